/*
 * Plain holder for a content item's id, title and body text.
 */
package com.dorritec.hrvv.entries;

public class ContentInfo {
	public String id;
	public String title;
	public String content;

}
