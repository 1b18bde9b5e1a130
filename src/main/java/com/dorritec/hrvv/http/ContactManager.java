/*
 * Posts a GetCommonContactParam to the common-contact endpoint and expects a
 * GetCommonContactResult back through the listener.
 */
package com.dorritec.hrvv.http;

import com.dorritec.hrvv.param.GetCommonContactParam;
import com.dorritec.hrvv.result.GetCommonContactResult;

public final class ContactManager {
    public static void getCommonContact(GetCommonContactParam param, ContentListener<GetCommonContactResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetCommonContact/2J.do", param, GetCommonContactResult.class, listener);
    }
}
