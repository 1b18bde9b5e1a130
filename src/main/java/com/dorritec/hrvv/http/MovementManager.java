/*
 * Posts a ReadAllNewsParam to the activity mark-all-read endpoint and reports the plain Result
 * through the listener.
 */
package com.dorritec.hrvv.http;

import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.param.ReadAllNewsParam;

public final class MovementManager {

    public static void getMovementAllRead(ReadAllNewsParam param, ContentListener<Result> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/DoActivityKeyRead/2J.do", param, Result.class, listener);
    }
}
