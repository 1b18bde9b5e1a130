/*
 * Sends asynchronous POST requests with the loopj AsyncHttpClient and routes each response through
 * an HttpListener. That listener both parses the raw body into a typed value and receives the
 * success or error callback. post serializes its parameter object into a JSON body, while upload
 * sends prebuilt RequestParams as they are. Each call creates its own client and handler, so
 * requests share no state. Within one request the handler asks the listener to parse first, then
 * passes the parsed value to onSuccess, or reports onError on failure.
 */
package com.dorritec.hrvv.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HttpManager {
    protected static final String TAG = "HttpManager";

    /**
     * This returns before the response arrives. A null listener still lets the request go out, but
     * the parse step then yields null and both callbacks do nothing.
     */
    public static <T, G> void post(String url, T param, final HttpListener<G> listener) {
        final AsyncHttpClient client = new AsyncHttpClient();
        try {
            // The parameter object is written as JSON text and sent as a UTF-8 body labelled
            // application/json, so the server receives one JSON document rather than form fields.
            client.post(MainApplication.getContext(), url, new StringEntity(JsonUtils.toJson(param), "UTF-8"),
                    "application/json", new BaseJsonHttpResponseHandler<G>() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, G response) {
                            if (listener != null)
                                listener.onSuccess(statusCode, headers, rawJsonResponse, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                              G errorResponse) {
                            if (listener != null)
                                listener.onError(statusCode, headers, throwable, rawJsonData);
                        }

                        @Override
                        protected G parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            // A null or empty body yields a null response without calling the
                            // listener, so listener.parseResponse only ever sees non-empty text.
                            // An empty body on a success status therefore reaches onSuccess with
                            // response null.
                            return listener != null && !StringUtils.isNullOrEmpty(rawJsonData) ?
                                    listener.parseResponse(rawJsonData, isFailure) : null;
                        }
                    });
        } catch (Exception e) {
            // An exception thrown while building the body or starting the request is logged and
            // then reported with status 400 and null headers. Callers must not assume headers are
            // present in onError.
            Logger.e(TAG, "Error to get Message, " + e.getMessage(), e);
            if (listener != null)
                listener.onError(400, null, e, e.getMessage());
        }
    }

    public static <T, G> void get(String url, T param, HttpListener<G> listener) {

    }

    /**
     * The RequestParams go out as form fields, not as JSON. When they hold files, loopj sends them
     * as a multipart form.
     */
    public static <T, G> void upload(String url, RequestParams param, final HttpListener<G> listener) {
        final AsyncHttpClient client = new AsyncHttpClient();
        client.post(MainApplication.getContext(), url, param,
                new BaseJsonHttpResponseHandler<G>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, G response) {
                        if (listener != null)
                            listener.onSuccess(statusCode, headers, rawJsonResponse, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          G errorResponse) {
                        if (listener != null)
                            listener.onError(statusCode, headers, throwable, rawJsonData);
                    }

                    @Override
                    protected G parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // Unlike post, this passes the raw body to the listener even when it is
                        // null or empty, so the listener's parseResponse must handle that case
                        // itself.
                        return listener != null ? listener.parseResponse(rawJsonData, isFailure) : null;
                    }
                });
    }
}
