package com.dorritec.hrvv.result;

import java.util.List;

import com.dorritec.hrvv.entries.CommonContact;
import com.dorritec.hrvv.entries.Result;

public class GetCommonContactResult extends Result {

	public CommonContactData datas;

	public class CommonContactData {
		public List<CommonContact> contactDatas;
	}
}
