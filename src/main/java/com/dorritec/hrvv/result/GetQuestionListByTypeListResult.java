package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.MyQuestionType;
import com.dorritec.hrvv.entries.ResultInfo;

public class GetQuestionListByTypeListResult extends ResultInfo<MyQuestionType> {

}
