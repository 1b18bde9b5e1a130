/*
 * Builds one POST on the IntentService worker thread, which handles queued intents one at a time.
 * The user and company ids come from ConfigurationManager, the text fields from the extras,
 * URL-encoded as UTF-8, and the image is compressed from the file named by the "path" extra.
 * SyncHttpClient blocks that thread and runs the response callbacks on it, so each outcome is
 * toasted through a Handler on the main looper. Only an answer with code 0 clears the four saved
 * hrvv.prefs.feedback values.
 */
package com.dorritec.hrvv.core;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Sends a feedback with its picture (extras "title", "keywords", "content", "path") as a multipart
 * SubmitFeedback request after FeedbackCommitActivity has closed, and toasts the outcome.
 */
public class SendPictureService extends IntentService {

    private static final String TAG = "SendPictureService";
    private static final String SUBMIT_FEEDBACK_URL = "http://hr.example:7070/V0102/SubmitFeedback/2J.do";

    private Handler handler;

    public SendPictureService() {
        super("SendPictureService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs before any onHandleIntent, so showMessage can rely on
        // it.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        RequestParams params = new RequestParams();
        try {
            params.put("loginId", String.valueOf(ConfigurationManager.instance().getLong("hrvv.prefs.userid")));
            params.put("companyId", String.valueOf(ConfigurationManager.instance().getLong("hrvv.prefs.companyid")));
            params.put("title", URLEncoder.encode(intent.getStringExtra("title"), "utf-8"));
            params.put("keywords", URLEncoder.encode(intent.getStringExtra("keywords"), "utf-8"));
            params.put("content", URLEncoder.encode(intent.getStringExtra("content"), "utf-8"));
            params.put("uploadImage", ImageLoader.getInstance().compressImageFromFile(intent.getStringExtra("path")));
        } catch (IOException e) {
            Logger.e(TAG, "Error to read the picture", e);
            showMessage(getString(R.string.toast_error_net));
            return;
        }
        new SyncHttpClient().post(SUBMIT_FEEDBACK_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A missing body, or one that yields no Result, counts as a network error; any
                // other non-zero code shows the server's info text.
                Result result = responseBody == null ? null : JsonUtils.toObject(new String(responseBody), Result.class);
                if (result != null && result.code == 0) {
                    ConfigurationManager.instance().remove("hrvv.prefs.feedback.title");
                    ConfigurationManager.instance().remove("hrvv.prefs.feedback.keywords");
                    ConfigurationManager.instance().remove("hrvv.prefs.feedback.content");
                    ConfigurationManager.instance().remove("hrvv.prefs.feedback.path");
                    showMessage(getString(R.string.feedback_toast_success));
                } else {
                    showMessage(result == null ? getString(R.string.toast_error_net) : result.info);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only logs and toasts; the saved feedback values are kept.
                Logger.e(TAG, "Error to send feedback, status " + statusCode, error);
                showMessage(getString(R.string.toast_error_net));
            }
        });
    }

    private void showMessage(final String message) {
        // The toast runs on the main thread and uses the application context, since the service
        // may already have stopped by the time the post runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
