/*
 * A callback pair that receives either a typed result or a failure with its raw text.
 */
package com.dorritec.hrvv.http;

public interface ContentListener<T> {
    void onSuccess(T result);

    void onError(Throwable error, String content);
}
