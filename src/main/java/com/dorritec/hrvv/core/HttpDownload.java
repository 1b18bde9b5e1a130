/*
 * Streams link.url into a sibling ".part" file on a daemon thread started by start(), then renames
 * it onto savePath and calls the listener from that same thread. Progress goes to the notification
 * passed in as a [NotificationManager, Notification.Builder] pair, updated only when the whole
 * percent changes. cancel() may be called from any thread; the loop sees it before its next read,
 * drops the partial file and, on request, an existing file at savePath. Cancels and I/O failures
 * both end in Engine.instance().stopServices(false) and never reach the listener.
 */
package com.dorritec.hrvv.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dorritec.hrvv.engines.HttpDownloadLink;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.views.HttpDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads link.url to savePath on its own thread, reporting progress in the notification from
 * Engine.notifyDownload(); the listener is called on that thread once the file is complete.
 */
public class HttpDownload {

    private static final String TAG = "HttpDownload";

    private final File savePath;
    private final HttpDownloadLink link;
    private final Object[] notification;
    /**
     * Read on the download thread without synchronization; set it before start() so the ordering
     * that Thread.start guarantees makes it visible there.
     */
    private HttpDownloadListener listener;
    /**
     * Both flags are written by the caller's thread and read by the download thread, hence
     * volatile.
     */
    private volatile boolean cancelled;
    private volatile boolean removeDownloaded;

    public HttpDownload(File savePath, HttpDownloadLink link, Object[] notification, Context context) {
        this.savePath = savePath;
        this.link = link;
        this.notification = notification;
    }

    public void setListener(HttpDownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "HttpDownload");
        t.setDaemon(true);
        t.start();
    }

    public void cancel(boolean removeDownloaded) {
        // Written before cancelled, so once the download thread reads cancelled as true it also
        // sees this value.
        this.removeDownloaded = removeDownloaded;
        cancelled = true;
    }

    private void download() {
        // Bytes land here first, so savePath never holds a half-written file.
        File temp = new File(savePath.getAbsolutePath() + ".part");
        try {
            savePath.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(link.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            try {
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " from " + link.url);
                }
                // Falls back to link.size when the server sends no length; with neither, progress
                // stays at 0.
                long total = conn.getContentLength() > 0 ? conn.getContentLength() : link.size;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Whole percent by integer division: 8192 of 200000 bytes gives 819200 /
                        // 200000 = 4.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            showProgress(percent);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            // Checked after the streams are closed so the partial file can be deleted.
            if (cancelled) {
                temp.delete();
                if (removeDownloaded) {
                    savePath.delete();
                }
                Engine.instance().stopServices(false);
                return;
            }
            // File.renameTo may not replace an existing target, so the old file is removed first.
            savePath.delete();
            if (!temp.renameTo(savePath)) {
                throw new IOException("Cannot move " + temp + " to " + savePath);
            }
            if (listener != null) {
                listener.onComplete(this);
            }
        } catch (IOException e) {
            Logger.e(TAG, "Error to download " + link.url, e);
            temp.delete();
            Engine.instance().stopServices(false);
        }
    }

    private void showProgress(int percent) {
        if (notification == null || notification.length < 2) {
            return;
        }
        NotificationManager manager = (NotificationManager) notification[0];
        Notification.Builder builder = (Notification.Builder) notification[1];
        builder.setProgress(100, percent, false);
        manager.notify(Engine.DOWNLOAD_NOTIFICATION_ID, builder.build());
    }
}
