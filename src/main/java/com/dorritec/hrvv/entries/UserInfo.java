/*
 * Result answer whose datas holds the user's profile: a numeric loginId plus name, login, contact,
 * birth, photo, cpf and socialSecurity strings.
 */
package com.dorritec.hrvv.entries;

public class UserInfo extends Result {
	public UserData datas;

	public class UserData {
		public long loginId;
		public String userName;
		public String loginName;
		public String gender;
		public String birthday;
		public String birthplace2show;
		public String mail;
		public String photo;
		public String cellphone;
		public String cpf;
		public String socialSecurity;
	}
}
