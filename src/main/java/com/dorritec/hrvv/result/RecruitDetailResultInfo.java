package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.Recruit;
import com.dorritec.hrvv.entries.Result;

public class RecruitDetailResultInfo extends Result {

	public Recruit datas;
}
