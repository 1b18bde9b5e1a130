/*
 * Builds the HTTP request parameters shared by all approval forms from an AddBaseApprovalParam.
 * Text that may hold non-ASCII characters is URL-encoded as UTF-8, and image paths become numbered
 * file attachments.
 */
package com.dorritec.hrvv.param;

import com.loopj.android.http.RequestParams;
import com.dorritec.hrvv.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;

/**
 * 基础审批参数
 */
public class BaseApprovalRequestParams extends RequestParams {

	/**
	 * Only the shared base fields are put here. Any exception from encoding or from put stops the
	 * remaining puts and is only printed, so the object can end up partly filled.
	 */
	public BaseApprovalRequestParams(AddBaseApprovalParam addParam) {
		try {
			put("loginId", addParam.loginId);
			put("companyId", addParam.companyId);
			put("formName", URLEncoder.encode(addParam.formName, "utf-8"));
			put("approvalUserId", addParam.approvalUserId);
			put("approvalUserName", URLEncoder.encode(addParam.approvalUserName, "utf-8"));
			// An empty or null copy recipient is sent as an empty string rather than left out.
			put("ccUserId", (StringUtils.isNullOrEmpty(addParam.ccUserId)) ? "" : addParam.ccUserId);
			put("ccUserName", (StringUtils.isNullOrEmpty(addParam.ccUserName)) ? ""
					: URLEncoder.encode(addParam.ccUserName, "utf-8"));
			if (addParam.images != null && addParam.images.size() > 0) {
				for (int i = 0; i < addParam.images.size(); i++) {
					// The first file gets the bare key and later ones get their 1-based position:
					// with three paths, the keys are attachment, attachment2 and attachment3.
					if (i == 0) {
						put("attachment", new File(addParam.images.get(i)));
					} else {
						put("attachment" + (i + 1), new File(addParam.images.get(i)));
					}
				}
			}
		} catch (Exception e) {
			// The catch is needed because URL encoding and file puts declare checked exceptions.
			e.printStackTrace();
		}
	}
}
