/*
 * Response whose datas is a single raw string rather than parsed objects.
 */
package com.dorritec.hrvv.entries;

public class CompanyMenuResult extends Result{
	public String datas;
}
