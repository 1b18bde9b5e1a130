package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.ApprovalApplay;
import com.dorritec.hrvv.entries.ResultInfo;

public class ApprovalCopyResultInfo extends ResultInfo<ApprovalApplay> {

}
