/*
 * Result type declaring a nested photo entry: public id and title.
 */
package com.dorritec.hrvv.entries;

public class TravorNewsPhoto extends Result {

	public class TravorNewsPhotoDetail {
		public String id;
		public String title;
	}
}
