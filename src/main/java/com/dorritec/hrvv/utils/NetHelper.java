/*
 * Sends form-encoded POST requests with HttpURLConnection and returns the response body as a
 * string. Both public entry points log their description and URL, then reach rootPost. rootPost
 * encodes the pairs, posts them and reads the whole response. A non-200 status, or an exception
 * while requesting or reading, yields a JSON-like error body whose status is the HTTP code or
 * "-100". Request and read failures therefore come back as a string rather than an exception, and
 * callers must check its status field.
 */
package com.dorritec.hrvv.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

import android.net.Uri;

public class NetHelper {

    /**
     * Milliseconds: 5 s to connect, then 10 s to wait for data once connected.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int SOCKET_TIMEOUT = 10000;
    /**
     * Status put in the error body when the request or read throws, as opposed to an HTTP status
     * code.
     */
    private static final String RESULT_CODE_EXCEPTION = "-100";  //异常自定义错误码

    private static final String TAG = "NetHelper";
    private static final String SOCKET_TIMEOUT_MSG = "网络超时";
    private static final String CONNECTION_ERROR_CODE = "状态码：";

    /**
     * 根据post方式进行接口请求
     *
     * @param url      请求的接口地址
     * @param valuePairs        请求的参数
     * @param chineseComment    接口的中文注释
     */
    public static String post(String chineseComment, String url, ArrayList<NameValuePair> valuePairs) {
        // chineseComment is only logged.
        Logger.i(TAG, "post接口中文注释:  " + chineseComment + " - url:" + url);
        return post(url, valuePairs);
    }

    /**
     * Same path as post, except that isHasClientKey is passed on to rootPost.
     */
    public static String postYohood(String chineseComment,String url, ArrayList<NameValuePair> postParaList, boolean isHasClientKey) {
        Logger.i(TAG, "post接口中文注释:  " + chineseComment + " - url:" + url);
        return postYohood(url, postParaList, isHasClientKey);
    }

    private static String post(String url, ArrayList<NameValuePair> postParaList) {
        return rootPost(url, postParaList, false);
    }

    /**
     * @param url               请求的接口地址
     * @param postParaList      请求参数
     * @param isHasClientSecret 目前未使用
     */
    private static String postYohood(String url, ArrayList<NameValuePair> postParaList, boolean isHasClientSecret) {
        return rootPost(url, postParaList, isHasClientSecret);
    }

    private static String rootPost(String url, ArrayList<NameValuePair> postParaList, boolean isHasClientSecret) {
        String strParas = setUpParamsToString(postParaList, isHasClientSecret);

        // The URL and body are logged in query form only for reading; the parameters travel in the
        // POST body, not the URL.
        Logger.i(TAG, "post完整的请求:  " + url + "?" + strParas);

        // getBytes uses the default charset, but the body is all ASCII because valuePairToString
        // percent-encodes names and values, so the byte count matches the character count.
        InputStream is = postRequestConnection(url, strParas.getBytes());
        String json = getInputStreamToString(is);
        return json;
    }

    /**
     * 发送post请求
     */
    private static InputStream postRequestConnection(String url, byte[] postValues) {
        InputStream is = null;
        try {
            // Anything thrown from here through reading the status, including connect and read
            // timeouts, reaches the catch and becomes the "-100" error body.
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(SOCKET_TIMEOUT);
            conn.setRequestProperty("User-agent", "Mozilla/4.0");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", postValues.length + "");
            conn.connect();
            OutputStream out = conn.getOutputStream();
            out.write(postValues);
            // Only 200 counts as success; for example, 404 gives an error body with status "404"
            // and message "状态码：404".
            int oCode = conn.getResponseCode();
            if (oCode == 200) {
                is = conn.getInputStream();
            } else {
                //返回的网络状态有异常，自定义json转为InputStream返回
                is = stringToInputStream(getErrorJson(oCode+"", CONNECTION_ERROR_CODE + oCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
            //请求异常，自定义json转为InputStream返回
            is = stringToInputStream(getErrorJson(RESULT_CODE_EXCEPTION, SOCKET_TIMEOUT_MSG));
        }
        // Never null: either the live response stream or an in-memory error body.
        return is;
    }

    private static String setUpParamsToString(ArrayList<NameValuePair> postParaList, boolean isHasClientSecret) {
        String strParas = valuePairToString(postParaList);
        Logger.i(TAG, "post请求的参数：" + strParas);
        return strParas;
    }

    /**
     * Joins as name=value pairs with '&' and drops the trailing '&', e.g. a=1&b=2; names and values
     * are URL-encoded (UTF-8), so '&', '=', '+' or '%' in a value arrive as typed. An empty list gives "".
     */
    private static String valuePairToString(ArrayList<NameValuePair> postParaLsit) {
        String strParas = "";
        for (NameValuePair nvp : postParaLsit) {
            strParas += (Uri.encode(nvp.getName()) + "=" + Uri.encode(nvp.getValue()) + "&");
        }
        if (strParas.length() > 0) {
            strParas = strParas.substring(0, strParas.length() - 1);
        }
        return strParas;
    }

    /**
     * Reads the stream to its end in 1 KB chunks, closes it, then decodes the bytes with the
     * platform default charset.
     */
    private static String getInputStreamToString(InputStream is) {
        String json = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            json = baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure discards any partial data and returns the "-100" error body instead.
            json = getErrorJson(RESULT_CODE_EXCEPTION, SOCKET_TIMEOUT_MSG);
        }
        Logger.i(TAG, "post结果返回json：" + json);
        return json;
    }

    private static String getErrorJson(String code, String message) {
        // Built with single quotes and no escaping; code "-100" gives
        // {'message':'网络超时','data':{},'status':'-100','code':200000}, and data is always empty
        // while the outer code is always 200000.
        String msg = "{'message':'" + message + "','data':{},'status':'" + code + "','code':200000}";
        return msg;
    }
    private static InputStream stringToInputStream(String st) {
        return new ByteArrayInputStream(st.getBytes());
    }

    /**
     * 将unicode转汉字
     * @param unicodeStr
     * @return
     */
    private static String unicodeToString(String unicodeStr) {
        Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher m = p.matcher(unicodeStr);
        char ch;
        while (m.find()) {
            ch = (char) Integer.parseInt(m.group(2), 16);
            // replace swaps every copy of this escape at once while the matcher keeps scanning the
            // unchanged original, so a repeated escape is matched again later with nothing left to
            // replace.
            unicodeStr = unicodeStr.replace(m.group(1), ch + "");
        }
        return unicodeStr;
    }

}
