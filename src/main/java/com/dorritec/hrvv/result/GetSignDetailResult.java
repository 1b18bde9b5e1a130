package com.dorritec.hrvv.result;

import java.util.List;

import com.dorritec.hrvv.entries.Result;

public class GetSignDetailResult extends Result {

	public SignDetail datas;

	public class SignDetail {
		public List<SignClassesData> classesData;

		public class SignClassesData {
			public String name;
		}
	}
}
