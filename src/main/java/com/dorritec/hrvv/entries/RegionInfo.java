/*
 * Result answer whose datas lists regions, each carrying regionCode, regionName, cpfAddress and
 * socialSecurity strings readable only through getters; nothing in this type sets them.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class RegionInfo extends Result {

	private List<Region> datas;

	public List<Region> getDatas() {
		return datas;
	}

	public class Region {
		private String regionCode;
		private String regionName;
		private String cpfAddress;
		private String socialSecurity;

		public String getRegionCode() {
			return regionCode;
		}

		public String getRegionName() {
			return regionName;
		}

		public String getCpfAddress() {
			return cpfAddress;
		}

		public String getSocialSecurity() {
			return socialSecurity;
		}
	}
}
