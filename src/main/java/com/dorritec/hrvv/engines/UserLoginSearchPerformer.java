/*
 * Posts the given parameters to the DoLogin endpoint and parses the JSON reply into a UserInfo.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class UserLoginSearchPerformer extends WebSearchPerformer {
  
  public UserLoginSearchPerformer(String params) {
    super(0, params, Type.TYPE_POST);
  }

  @Override
  protected String getUrl(String params) {
    // params is appended as it stands, so it must already hold any query separator it needs.
    return "http://server.example:7070/V0102/DoLogin/2J.do" + params;
  }
  
  @Override
  protected Object searchPage(String result) {
    return JsonUtils.toObject(result, UserInfo.class);
  }
}
