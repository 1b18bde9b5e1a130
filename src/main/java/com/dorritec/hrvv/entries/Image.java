/*
 * Groups three resource ids; the two-argument constructor sets backgroundId to 0.
 */
package com.dorritec.hrvv.entries;

public class Image {
	public int titleId ; 
	public int imageId;
	public int backgroundId;
	public Image(int titleId , int imageId, int backgroundId){
		this.titleId = titleId;
		this.imageId = imageId;
		this.backgroundId = backgroundId;
	}
	/**
	 * Delegates with 0, so Image(a, b) equals Image(a, b, 0).
	 */
	public Image(int titleId , int imageId){
		this(titleId, imageId, 0);
	}
}
