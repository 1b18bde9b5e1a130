package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.MineRecruitDetail;
import com.dorritec.hrvv.entries.Result;

public class MineRecruitDetailResultInfo extends Result {

	public MineRecruitDetail datas;
}
