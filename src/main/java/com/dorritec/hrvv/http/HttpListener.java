/*
 * Per-request callbacks that first turn the raw response text into a typed value and then receive
 * either that value with status and headers, or the error with the raw text.
 */
package com.dorritec.hrvv.http;

import org.apache.http.Header;

public interface HttpListener<T> {
    T parseResponse(String rawJsonData, boolean isFailure);

    void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response);

    void onError(int statusCode, Header[] headers, Throwable throwable, String rawJsonData);
}
