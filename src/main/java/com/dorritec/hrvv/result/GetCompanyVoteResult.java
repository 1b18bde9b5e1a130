package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.Vote;
import com.dorritec.hrvv.entries.ResultInfo;

public class GetCompanyVoteResult extends ResultInfo<Vote> {

}
