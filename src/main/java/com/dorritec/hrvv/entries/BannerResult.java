/*
 * Response that adds a list of Banner items to the inherited code and info.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class BannerResult extends Result{
	public List<Banner> datas;
}
