package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.Result;

public class GetBeijingTimeResult extends Result {

	public BeijingTime datas;

	public class BeijingTime {
		public String beijingTime;
	}
}
