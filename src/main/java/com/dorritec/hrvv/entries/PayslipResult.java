/*
 * Response whose datas is one raw string rather than parsed objects.
 */
package com.dorritec.hrvv.entries;

public class PayslipResult extends Result {

	public String datas;
}
