package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.Experience;
import com.dorritec.hrvv.entries.ResultInfo;

public class GetExperienceListResult extends ResultInfo<Experience> {

}
