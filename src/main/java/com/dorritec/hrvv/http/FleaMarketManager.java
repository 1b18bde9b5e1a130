/*
 * Wraps the flea-market endpoints: closing an item, submitting one with pictures, and reading
 * published lists, full lists and details. Reads and closing go through BaseHttpManager.post with
 * the parameter object and the expected result class. addFleaMarket builds form fields and files
 * itself and sends them through BaseHttpManager.upload. No state is shared between calls, and
 * results arrive only through the ContentListener.
 */
package com.dorritec.hrvv.http;

import com.loopj.android.http.RequestParams;
import com.dorritec.hrvv.entries.FleaMarketDetailInfo;
import com.dorritec.hrvv.entries.FleaMarketResultInfo;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.param.AddFleaParam;
import com.dorritec.hrvv.param.CloseFleaParam;
import com.dorritec.hrvv.param.GetFleaDetailParam;
import com.dorritec.hrvv.param.GetFleaListParam;
import com.dorritec.hrvv.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public final class FleaMarketManager {

    public static void closeFlea(CloseFleaParam param, ContentListener<Result> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/DoShutDownFlea/2J.do", param, Result.class, listener);
    }
    /**
     * An exception while filling the form ends in listener.onError with a fixed message, and
     * nothing is uploaded. Causes include a missing picture file and a null title, description,
     * price or contact. The listener must therefore be non-null.
     */
    public static void addFleaMarket(AddFleaParam addFlea, List<String> images, ContentListener<Result> listener) {
        RequestParams param = new RequestParams();
        try {
            param.put("loginId",addFlea.loginId);
            param.put("companyId",addFlea.companyId);
            // A null or empty fleaId is sent as an empty string rather than being left out of the
            // form.
            param.put("fleaId",StringUtils.isNullOrEmpty(addFlea.fleaId) ? "" :addFlea.fleaId);
            param.put("title", URLEncoder.encode(addFlea.title,"utf-8"));
            param.put("description",URLEncoder.encode(addFlea.description,"utf-8"));
            // The price is sent as encoded text, not as a number, so it follows the same encoding
            // as the other free-text fields.
            param.put("price",URLEncoder.encode(addFlea.price, "utf-8"));
            param.put("deletePic",addFlea.deletePic);
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    // Files are numbered from 1 in list order, so two paths become uploadImage1
                    // and uploadImage2. A null or empty list adds none.
                    param.put("uploadImage" + (i + 1), new File(images.get(i)));
                }
            }
            // The contact name is URL-encoded, but the cellphone value goes into the form exactly
            // as given.
            param.put("contact",URLEncoder.encode(addFlea.contact, "utf-8"));
            param.put("cellphone",addFlea.cellphone);
            BaseHttpManager.upload("http://service.example:7070/V0102/SubmitFlea/2J.do", param, Result.class, listener);
        } catch (Exception e) {
            listener.onError(e, "Error to get file");
        }
    }

    public static void getAllFleaPublishedList(GetFleaListParam param, ContentListener<FleaMarketResultInfo> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetPublishedFleaList/2J.do", param, FleaMarketResultInfo.class, listener);
    }

    public static void getAllFleaMarketList(GetFleaListParam param, ContentListener<FleaMarketResultInfo> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetFleaList/2J.do", param, FleaMarketResultInfo.class, listener);
    }

    public static void getFleaMarketDetail(GetFleaDetailParam param, ContentListener<FleaMarketDetailInfo> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetFleaDetail/2J.do", param, FleaMarketDetailInfo.class, listener);
    }
}
