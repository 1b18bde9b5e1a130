/*
 * Login request fields: callers set the cellphone and password, userId and channelId start as the
 * text "0", and the channel, device token and client id are filled once, when the object is
 * constructed.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.Constants;
import com.dorritec.hrvv.utils.StringUtils;

public class LoginParam {
    public String cellphone;
    public String pwd;
    public String userId = "0";
    public String channel = Constants.APP_CHANNEL;
    /**
     * Worked out from the application context at construction, so a LoginParam built before that
     * context exists cannot get this value.
     */
    public String deviceToken = StringUtils.getDeviceId(MainApplication.getContext());
    public String channelId = "0";
    public String clientId = ConfigurationManager.instance().getString(Constants.GETUI_CLIENT_ID);
}
