/*
 * Fetch callbacks: streamed chunks with their length, the full result bytes, or a failure with
 * response code and headers.
 */
package com.dorritec.hrvv.views;

import java.util.Map;

public interface HttpFetcherListener {

    void onData(byte[] data, int dataLength);

    void onSuccess(byte[] result);

    void onError(Throwable exp, int responseCode,
            Map<String, String> responseHeader);

}
