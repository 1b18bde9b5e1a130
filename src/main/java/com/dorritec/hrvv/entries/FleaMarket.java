/*
 * List entry for one flea market post, with price and title kept as strings.
 */
package com.dorritec.hrvv.entries;

public class FleaMarket{
	
	public String id;
	public String insertTime;
	public String postedBy;
	public String thumb;
	public String price;
	public String title;
	public String usingStatus2show;

}
