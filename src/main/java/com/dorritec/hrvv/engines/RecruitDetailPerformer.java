/*
 * Posts the given parameters to the resume detail endpoint and parses the reply into
 * RecruitDetailResult, whose datas field holds the Recruit.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Recruit;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class RecruitDetailPerformer extends WebSearchPerformer {
  
  public RecruitDetailPerformer(String params) {
    super(0, params, Type.TYPE_POST);
  }

  @Override
  protected String getUrl(String params) {
    return "http://server.example:7070/V0102/GetResumeDetail/2J.do" + params;
  }
  
  @Override
  protected Object searchPage(String result) {
    return JsonUtils.toObject(result, RecruitDetailResult.class);
  }
  
  /**
   * Wraps the common Result fields and carries the Recruit payload in datas.
   */
  public class RecruitDetailResult extends Result {    
    public Recruit datas;
  }
}
