/*
 * Plain holder for one common phone entry: title, number and description.
 */
package com.dorritec.hrvv.entries;

/**常用电话号码*/
public class CommonContact {
	public String title;
	public String number ;
	public String description ;
}
