package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.Result;

public class ApprovalResult extends Result {

}
