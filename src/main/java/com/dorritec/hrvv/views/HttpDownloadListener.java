/*
 * Callback that receives the finished HttpDownload when a download completes.
 */
package com.dorritec.hrvv.views;

import com.dorritec.hrvv.core.HttpDownload;

public interface HttpDownloadListener {

    void onComplete(HttpDownload download);

}
