package com.dorritec.hrvv.result;

import java.util.List;

import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.SignList;

public class SignListResult extends Result {

	public SignListData datas;

	public class SignListData {
		public List<SignList> signData;
	}
}
