package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.Result;

public class MyQuestionDetailInfo extends Result {

	public MyQuestionDetail datas;

	public class MyQuestionDetail {
		public String title;
		public String insertTime;
		public String typeId;
		public String typeName;
		public String description;
		public String reply;
		public String picture;
	}
}
