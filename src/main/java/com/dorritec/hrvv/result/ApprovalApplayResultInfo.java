package com.dorritec.hrvv.result;

import java.util.List;

import com.dorritec.hrvv.entries.ApprovalApplay;
import com.dorritec.hrvv.entries.Result;

public class ApprovalApplayResultInfo extends Result {

	public List<ApprovalApplay> datas;
}
