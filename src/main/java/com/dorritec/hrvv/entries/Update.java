/*
 * Update descriptor: version, action, md5, message, url, packageSize and a config holding
 * servicePhone.
 */
package com.dorritec.hrvv.entries;

public class Update {
	public String version;
	public String action;
	public String md5;
	public String updateMessage;
	public String url;
	public long packageSize;
	public Config config;

	public class Config {
		public String servicePhone;
	}
}
