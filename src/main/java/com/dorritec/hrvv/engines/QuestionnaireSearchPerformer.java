/*
 * Posts the given parameters to the questionnaire list endpoint and parses the JSON reply into an
 * InfoDetail.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.InfoDetail;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class QuestionnaireSearchPerformer extends WebSearchPerformer {
  
  public QuestionnaireSearchPerformer(String params) {
    super(0, params, Type.TYPE_POST);
  }

  @Override
  protected String getUrl(String params) {
    // params is appended as it stands, so any separator or encoding it needs must already be
    // present.
    return "http://server.example:7070/V0102/GetQuestionnaireList/2J.do" + params;
  }
  
  @Override
  protected Object searchPage(String result) {
    return JsonUtils.toObject(result, InfoDetail.class);
  }
}
