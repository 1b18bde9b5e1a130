/*
 * Shows a web page, named by intent extras, in a WebView. It also lets the user scan a QR code or
 * act on a long-pressed image. A long press on an image starts DownLoadAsyncTask, which downloads
 * the image and writes it to external storage, keeping that file in file. It then tries to decode
 * a QR code into result and isQR. The option dialog opens at once with two entries, and the
 * handler adds a third only if decoding succeeds. Picking that entry, or a scan returned to
 * onActivityResult, opens a new instance of this activity on the decoded URL. Company and login
 * ids are appended when the host matches a fixed domain.
 */
package com.dorritec.hrvv.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.DecodeImage;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.ShowQRDialog;
import com.dorritec.hrvv.views.TitleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class TrainningDetailActivity extends AbstractActivity {

    private static final String TAG = "TrainningDetailActivity";
    private TitleView webViewTitle;
    private ProgressBar progressBar;
    private WebView contentWebView;

    private String title;
    private String url;
    private String classId;

    private ArrayAdapter<String> adapter;
    private ShowQRDialog mCustomDialog;
    /**
     * Written by decodeImage on the background thread, then read on the main thread by
     * onPostExecute and the handler.
     */
    private boolean isQR;
    /**
     * Last decoded QR result. goIntent uses its toString() as the target URL, so dialog position 2
     * must be reachable only after a successful decode.
     */
    private com.google.zxing.Result result;
    private String qrUrl;
    /**
     * The image most recently written by saveMyBitmap. sendToFriends and saveImageToGallery return
     * early while it is still null.
     */
    private File file;

    public TrainningDetailActivity() {
        super(R.layout.activity_trainning_detail_webview);
    }

    @Override
    protected void initComponents() {
        webViewTitle = findView(R.id.activity_webview_title);
        contentWebView = findView(R.id.activity_webview_content);
        progressBar = findView(R.id.activity_webview_progress);

        // Starts the scanner by action string with request code 100, which onActivityResult checks
        // before reading the result.
        webViewTitle.setOnTitleRightImgActionListener(R.drawable.btn_scan, new TitleView.OnTitleRrightActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent("com.hrvv.android.qrcode.scan");
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title and URL come from the launching intent. The scan paths and goIntent fill these
        // same keys when they reopen this activity.
        title = getIntent().getStringExtra("com.dorritec.hrvv.extra.webview.info.title");
        url = getIntent().getStringExtra("com.dorritec.hrvv.extra.webview.info.url");
        classId = getIntent().getStringExtra("classId");
        dialog = HrvvProgressDialog.create(this);
        // webViewTitle and contentWebView are dereferenced here, so initComponents must already
        // have bound them by the time super.onCreate returns.
        webViewTitle.setTitleText(title);

        WebSettings settings = contentWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        contentWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Logger.i(TAG, "progress: " + progress);
                progressBar.setProgress(progress);
                // The bar is hidden once loading reaches 100. Nothing here shows it again for
                // later navigations.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                // A non-empty title from the page replaces the title passed in the intent.
                if (!TextUtils.isEmpty(title)) {
                    webViewTitle.setTitleText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        contentWebView.loadUrl(url);
        contentWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult htr = contentWebView.getHitTestResult();   //获取所点击的内容
                // Only image hits continue. For IMAGE_TYPE, getExtra() is the image's URL, which
                // the download uses.
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {     //判断被点击的类型为图片
                    String imageUri = htr.getExtra();       //获取图片URI
                    qrUrl = imageUri;
                    DownLoadAsyncTask mTask = new DownLoadAsyncTask();
                    // The download runs off the main thread because getBitmap does network I/O.
                    mTask.execute(new String[]{
                            imageUri
                    });
                    // The dialog is shown before decoding finishes, so it first has only the two
                    // fixed entries.
                    showDialog();
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    //加载二维码图片
    public class DownLoadAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on the main thread after decoding and posts message 0 only when a QR code was
         * found.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isQR) {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Decoding updates result and isQR as a side effect. The task's own return value is
            // always null.
            decodeImage(params[0]);
            return null;
        }
    }

    private boolean decodeImage(String sUrl) {
        // getBitmap yields null on any download failure, and that value is passed on as is. isQR
        // then mirrors whether result is non-null.
        result = DecodeImage.handleQRCodeFormBitmap(getBitmap(sUrl));

        if (result == null) {
            isQR = false;
        } else {
            isQR = true;
        }
        return isQR;
    }

    public Bitmap getBitmap(String sUrl) {
        // The connect timeout is 5 seconds. Only a 200 response produces a bitmap. Any other code,
        // or any exception (which is printed), returns null.
        try {
            URL url = new URL(sUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // Saving here, before returning, makes file point at this image for sharing and
                // for saving to the gallery.
                saveMyBitmap(bitmap, "code");   //将图片保存到本地
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //dialog
    private void showDialog() {
        // The adapter is rebuilt on each call, so every dialog starts with just the two fixed
        // entries.
        initAdapter();
        mCustomDialog = new ShowQRDialog(this) {
            @Override
            public void initViews() {
                ListView mListView = (ListView) findViewById(R.id.lv_dialog);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Positions follow the order of adapter.add calls: 0 and 1 come from
                        // initAdapter, and 2 exists only after the handler adds the QR entry.
                        switch (position) {
                            case 0://发送给朋友
                                sendToFriends();
                                closeDialog();
                                break;
                            case 1://保存到手机
                                saveImageToGallery(TrainningDetailActivity.this);
                                closeDialog();
                                break;
                            case 2:
                                goIntent();
                                closeDialog();
                                break;
                        }
                    }
                });
            }
        };
        mCustomDialog.show();
    }

    //将Bitmap保存本地
    public void saveMyBitmap(Bitmap mBitmap, String bitName) {
        // The fixed name code.jpg in the external storage root means each download overwrites the
        // previous image.
        file = new File(Environment.getExternalStorageDirectory() + "/" + bitName + ".jpg");
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Written as JPEG at quality 100, the highest setting.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //将二维码图片保存到相册
    public void saveImageToGallery(Context context) {
        if (file == null) {
            return;
        }
        try {
            // Inserts a copy of the saved file into the media store with the title "code". The
            // broadcast then asks the media scanner to index the file itself.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), "code", null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + file)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void goIntent() {
        Intent intent = new Intent(this, TrainningDetailActivity.class);
        intent.putExtra("com.dorritec.hrvv.extra.webview.info.title",
                getString(R.string.trainning_course_detail_title));
        intent.putExtra("classId", classId);
        // The decoded QR text is used as the URL. classId is carried over to the new activity.
        String url = result.toString();
        // For a matching host, ids are joined with '&', onto an existing query. For example,
        // ...?id=7 becomes ...?id=7&companyId=12&loginId=34.
        if (isConedotUrl(url)) {
            // Appending "" turns the stored long into its decimal string.
            String userId = ConfigurationManager.instance().getLong(
                    "hrvv.prefs.userid") + "";
            String companyId = ConfigurationManager.instance().getLong(
                    "hrvv.prefs.companyid") + "";
            url=result + "&companyId=" + companyId + "&loginId=" + userId;
        }
        intent.putExtra("com.dorritec.hrvv.extra.webview.info.url",url
               );
        startActivity(intent);
    }

    //发送给朋友
    private void sendToFriends() {
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The saved image is shared as a file URI through the system chooser, titled with this
        // activity's title.
        Uri imageUri = Uri.fromFile(file);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

    /**
     * Message 0 arrives only after showDialog has run, since execute and showDialog are called in
     * the same long-click callback. So adapter is already set when the third entry is added.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (isQR) {
                    adapter.add("识别图中二维码");
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns false when the string has no host, such as plain scanned text. Lowercasing with
     * Locale.US makes the match case-insensitive. The leading dot in the subdomain check stops a
     * host that merely ends in the same letters from matching.
     */
    private static boolean isConedotUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("conedot.com") || host.endsWith(".conedot.com");
    }

    private void initAdapter() {
        adapter = new ArrayAdapter<String>(this, R.layout.item_dialog);
        adapter.add("发送给朋友");
        adapter.add("保存到手机");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is being destroyed.
        contentWebView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful return from the scanner started with request code 100. The
        // scanned text is in the result extra.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String result = data.getStringExtra("com.hrvv.android.qrcode.result");
            String userId = ConfigurationManager.instance().getLong(
                    "hrvv.prefs.userid") + "";
            String companyId = ConfigurationManager.instance().getLong(
                    "hrvv.prefs.companyid") + "";
            String url;
            // Same rule as goIntent: ids are appended only for a matching host, and any other text
            // is opened as scanned.
            if (isConedotUrl(result)) {
                url=result + "&companyId=" + companyId + "&loginId=" + userId;
            }else {
                url=result;
            }
            Logger.e("TrainningManagerCourseActivity", "result : " + url);
            Intent intent = new Intent(this, TrainningDetailActivity.class);
            intent.putExtra("com.dorritec.hrvv.extra.webview.info.title",
                    getString(R.string.trainning_course_detail_title));
            // Unlike the course tab screen, this path keeps classId when opening the new page.
            intent.putExtra("classId", classId);
            intent.putExtra("com.dorritec.hrvv.extra.webview.info.url",url
                    );
            startActivity(intent);
        }
    }
}
