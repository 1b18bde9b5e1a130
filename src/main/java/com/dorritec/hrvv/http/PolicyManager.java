/*
 * Despite its method name, this posts a ReadAllPolicyParam to the policy mark-all-read endpoint
 * and reports a plain Result.
 */
package com.dorritec.hrvv.http;

import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.param.ReadAllPolicyParam;

public final class PolicyManager {

    public static void getNewsAllRead(ReadAllPolicyParam param, ContentListener<Result> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/DoPolicyKeyRead/2J.do", param, Result.class, listener);
    }
}
