/*
 * Banner item whose getPic derives the full image path from thumb.
 */
package com.dorritec.hrvv.entries;

public class Banner {
	public String id;
	public String objectType;
	public int resId ;
	public String objectId; 
	public String thumb;
	
	public String getPic(){
		// Removes every ".thumb.jpg", so "a/b.thumb.jpg" gives "a/b".
		return thumb.replace(".thumb.jpg", "");
	}
}
