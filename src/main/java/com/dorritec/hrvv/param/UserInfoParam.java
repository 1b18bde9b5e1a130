package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

import java.io.File;

/**
 * Profile update fields: the cellphone and password are prefilled from stored preference strings
 * at construction, while the mail, birth data, gender and photo file stay null until callers set
 * them.
 */
public class UserInfoParam {
    public String cellphone = ConfigurationManager.instance()
            .getString("hrvv.prefs.phone");
    public String pwd = ConfigurationManager.instance()
            .getString("hrvv.prefs.password");
    public String mail;
    public String birthday;
    public String birthplace;
    public String gender;
    public File photo;
}
