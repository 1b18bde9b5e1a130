/*
 * Adapts HttpManager callbacks to ContentListener by parsing each raw JSON body into a
 * caller-given class with JsonUtils.toObject. post handles failures defensively: a null parsed
 * result, a null error body or a throw from the listener becomes an error call carrying
 * ERROR_JSON, or an empty string. upload forwards success and failure unchanged, so a null parse
 * result reaches onSuccess as null.
 */
package com.dorritec.hrvv.http;

import com.loopj.android.http.RequestParams;
import com.dorritec.hrvv.utils.JsonUtils;

import org.apache.http.Header;

public class BaseHttpManager extends HttpManager {

    /**
     * Fallback body with code 10000, empty datas and a backend-error info text, given to listeners
     * when no usable response exists.
     */
    private static final String ERROR_JSON = "{\"code\": 10000,\"datas\": \"\",\"info\": \"后台异常\"}";//得到一个出错的JSON串

    public static <T, G> void post(
            String url,
            T param, final Class<G> resultClass,
            final ContentListener<G> listener) {

        HttpListener<G> httpListener = new HttpListener<G>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, G response) {
                try {
                    if (listener != null) {
                        if (response == null) {
                            listener.onError(null, ERROR_JSON);
                        } else if (response != null) {
                            listener.onSuccess(response);
                        }
                    }
                } catch (Throwable t) {
                    // Reached only when a listener call throws, since the null check keeps
                    // listener from being null here; the listener is then told of an error with
                    // ERROR_JSON.
                    listener.onError(null, ERROR_JSON);
                }
            }

            @Override
            public void onError(int statusCode, Header[] headers, Throwable throwable, String rawJsonData) {
                try {
                    if (listener != null) {
                        // A failure with no body is still reported with a JSON string, ERROR_JSON,
                        // and with a null throwable.
                        if (rawJsonData == null) {
                            listener.onError(null, ERROR_JSON);
                        } else {
                            listener.onError(throwable, rawJsonData);
                        }
                    }
                } catch (Throwable t) {
                    // If the listener's own onError throws, it is called once more with an empty
                    // string as the data.
                    listener.onError(null, "");
                }
            }

            @Override
            public G parseResponse(String rawJsonData, boolean isFailure) {
                // Both success and failure bodies are parsed this way, with isFailure ignored, so
                // the response passed to onSuccess is whatever toObject returns for that text.
                return JsonUtils.toObject(rawJsonData, resultClass);
            }

        };
        HttpManager.post(url, param, httpListener);
    }

    public static <T, G> void upload(
            String url,
            RequestParams param, final Class<G> resultClass,
            final ContentListener<G> listener) {

        HttpListener<G> httpListener = new HttpListener<G>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  G response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, Header[] headers, Throwable throwable,
                                String rawJsonData) {
                if (listener != null) {
                    listener.onError(throwable, rawJsonData);
                }
            }

            @Override
            public G parseResponse(String rawJsonData, boolean isFailure) {
                return JsonUtils.toObject(rawJsonData, resultClass);
            }
        };
        // Unlike post, there is no null check on the response and no catch here, so exceptions
        // from the listener are not handled by this class.
        HttpManager.upload(url, param, httpListener);
    }

}
