/*
 * Checks a server endpoint for a newer app version, then prompts the user to download it, installs
 * a package that is already downloaded, or reports that the app is current. instance() must be
 * called with an Activity before any check, because it stores that Activity statically for
 * launching the installer and builds the progress dialog. checkForUpdate runs the request and the
 * local package check on an AsyncTask, then branches on an integer status in onPostExecute. The
 * download path in startDownloadTask reaches the same install step after verifying the file's MD5.
 * The Update, the download and the version flags are instance state shared across these steps.
 */
package com.dorritec.hrvv.engines;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.Constants;
import com.dorritec.hrvv.core.Engine;
import com.dorritec.hrvv.core.HttpDownload;
import com.dorritec.hrvv.entries.Update;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetHelper;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HttpDownloadListener;
import com.dorritec.hrvv.views.ShowMessageDialog;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class SoftWareUpdater {
  private static final String    TAG = "SoftWareUpdater";
  /**
   * Recreated on every instance() call for the Activity passed there; it is shown only for
   * button-triggered checks and is dismissed when the check finishes.
   */
  private static ProgressDialog  progressDialog;
  private boolean                oldVersion            = false;
  /**
   * Starts as the built-in version string and is replaced by the server's version after a
   * successful response.
   */
  private String                 lastestVersion        = Constants.HRVV_VERSION_STRING;
  /**
   * Last Activity given to instance(); the installer intent is started from it, not from the
   * context passed to checkForUpdate.
   */
  private static Activity        mContext;
  /**
   * 30 * 60 * 1000 = 1,800,000 milliseconds, which is thirty minutes.
   */
  private static final long      UPDATE_MESSAGE_TIMEOUT = 30 * 60 * 1000;
  private Update                 update;
  private long                   updateTimestamp;
  private HttpDownload           download;

  /**
   * Status codes returned by the background check and matched in onPostExecute: 0 and 1 lead to a
   * download prompt, 2 to a direct install, 3 to an optional up-to-date toast, and -1 to an error
   * message.
   */
  private static final int       UPDATE_NOT_NEED       = 3;
  private static final int       UPDATE_CORRECT        = 2;
  private static final int       UPDATE_LOCAL_MD5_MISTASK = 1;
  private static final int       UPDATE_LOCAL_NO_FILE     = 0;
  private static final int       UPDATE_NET_ERROR     = -1;
  /**
   * Action values the server may send: ota checks for a local package, while market skips that
   * check.
   */
  private static final String    UPDATE_ACTION_OTA    = "ota";
  private static final String    UPDATE_ACTION_MARKET = "market";

  private static SoftWareUpdater instance;

  /**
   * Replaces the stored Activity and builds a new progress dialog on every call, even when the
   * singleton already exists.
   */
  public static SoftWareUpdater instance(Activity context) {
    mContext = context;
    if (null == instance) {
      instance = new SoftWareUpdater();
    }
    progressDialog = new ProgressDialog(mContext);
    progressDialog.setMessage("检查新版本……");
    return instance;
  }

  private SoftWareUpdater() { }

  public boolean isOldVersion() {
    return oldVersion;
  }

  public String getLastestVersion() {
    return lastestVersion;
  }

  public void checkForUpdate(final Activity context) {
    checkForUpdate(context, false, false);
  }

  public void checkForUpdate(final Activity context, boolean isButtonChecked) {
    checkForUpdate(context, false, isButtonChecked);
  }

  public void checkForUpdate(final Activity context, boolean background, final boolean isButtonChecked) {
    // The progress dialog appears only for a check the user triggered; automatic checks run
    // silently.
    if( isButtonChecked && progressDialog != null){
      progressDialog.show();
    }

    updateTask = new AsyncTask<Void, Void, Integer>() {

      @Override
      protected Integer doInBackground(Void... params) {
        try {
          ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
          // The request posts a single form field, type=Android.
          param.add(new BasicNameValuePair("type", "Android"));

          String result = NetHelper.post("版本更新",
              "http://server.example:7070/V0102/GetVersion/2J.do", param);
          Datas datas = JsonUtils.toObject(result, Datas.class);
          update = datas.datas;

          // These fields are written on the background thread and read later by onPostExecute and
          // the dialog callbacks.
          lastestVersion = update.version;
          oldVersion = isHrvvOld(Constants.HRVV_VERSION_STRING, lastestVersion);
          // The service phone from the response is saved whether or not an update is needed.
          updateConfiguration(update);

          if (oldVersion) {
            if( update.action == null ){// 未配置action时默认使用ota
              update.action = UPDATE_ACTION_OTA;
            }
            // ota and any unrecognised action both check the local package; market returns
            // UPDATE_LOCAL_NO_FILE, so the user is always prompted. For example, an old version
            // with action market yields 0, and the update dialog opens.
            return update.action.equals(UPDATE_ACTION_OTA)?
                   downloadedLastestHrvv(update.md5):
                       update.action.equals(UPDATE_ACTION_MARKET)?UPDATE_LOCAL_NO_FILE
                       :downloadedLastestHrvv(update.md5);
          }

          return UPDATE_NOT_NEED;
        } catch (Throwable t) {
          Logger.e(TAG, "Error to get url", t);
        }
        return UPDATE_NET_ERROR;
      }

      @Override
      protected void onPostExecute(Integer result) {
        if( progressDialog != null){
          progressDialog.dismiss();
        }
        // Runs on the UI thread, so the dialog, toasts and installer intent can be started here.
        if (result == UPDATE_LOCAL_NO_FILE || result == UPDATE_LOCAL_MD5_MISTASK) {
          notifyUpdate(context);
        } else if (result == UPDATE_CORRECT) {
          // A package already on disk with a matching hash is installed without prompting.
          Engine.instance().notifyDownloadFinished();
          jump2InstallActivity(SystemUtils.getUpdateInstallerPath());
        }else if(result == UPDATE_NOT_NEED){
          if(isButtonChecked){
            UIUtils.showShortMessage(context, R.string.toast_version_is_new);
          }
        }else{
          UIUtils.showLongMessage(context, "请求异常");
        }
      }
    };

    updateTask.execute();
  }

  private void notifyUpdate(final Context context) {
    try {
      String message = StringUtils.getLocaleString(update.updateMessage);

      ShowMessageDialog dialog = new ShowMessageDialog();
      dialog.setMessage(message);
      dialog.setListener(new ShowMessageDialog.OnYesNoListener() {

        @Override
        public void onYes(ShowMessageDialog dialog) {
          // The values returned by the engine are passed to the download unchanged.
          Object[] object = Engine.instance().notifyDownload();
          startDownloadTask(context, object);
        }
        @Override
        public void onNo(ShowMessageDialog dialog) {
        }
      });
      // The cast requires the context to be an AbstractActivity; any other context throws, the
      // error is only logged, and no prompt is shown.
      dialog.show(((AbstractActivity) context).getSupportFragmentManager());
    } catch (Throwable t) {
      Logger.e(TAG, "Error to notify user", t);
    }
  }

  private void startDownloadTask(final Context context,Object[] object) {
    // The package is fetched from update.url and labelled with the app name and the expected size.
    HttpDownloadLink link = new HttpDownloadLink(update.url,
        context.getString(R.string.application_label), update.packageSize, false);
    download = new HttpDownload(SystemUtils.getUpdateInstallerPath(),link, object ,context);
    download.setListener(new HttpDownloadListener() {
      @Override
      public void onComplete(HttpDownload download) {
        Logger.i(TAG, "app download complete");
        // A downloaded file whose hash does not match, or an update without a 32-character md5,
        // stops the services and is not installed.
        if (!checkMD5(SystemUtils.getUpdateInstallerPath(), update.md5)) {
          Engine.instance().stopServices(false);
          return;
        }
        Engine.instance().notifyDownloadFinished();
        jump2InstallActivity(SystemUtils.getUpdateInstallerPath());
      }
    });
    download.start();
  }

  private AsyncTask<Void, Void, Integer> updateTask;

  private int downloadedLastestHrvv(String md5ForCheck) {

    if (!SystemUtils.getUpdateInstallerPath().exists()) {
      return UPDATE_LOCAL_NO_FILE;
    } else if (!checkMD5(SystemUtils.getUpdateInstallerPath(),
        md5ForCheck)) {
      return UPDATE_LOCAL_MD5_MISTASK;
    } else {
      return UPDATE_CORRECT;
    }
  }

  private void jump2InstallActivity(File envelope) {
    Intent i = new Intent();
    i.setAction(Intent.ACTION_VIEW);
    // The APK MIME type lets the system route the view intent to the package installer.
    i.setDataAndType(Uri.fromFile(envelope),
        "application/vnd.android.package-archive");
    mContext.startActivity(i);
  }

  private boolean isHrvvOld(String local, String last) {
    // Only a negative comparison marks the local build as old; zero or a positive result means no
    // update.
    int compareNum = StringUtils.compareVersion(local, last);

    if (compareNum == 0 || compareNum > 0) {
      return false;
    }

    return true;
  }

  /**
   * Does nothing if no download has been started.
   */
  public void cancel(boolean removeDownloaded) {
    if (download != null) {
      download.cancel(removeDownloaded);
    }
  }

  private static boolean checkMD5(File file, String md5ForCheck) {
    boolean relativeTrue = false;
    // Without a 32-character expected hash the check fails at once, and the file is never read.
    if (md5ForCheck != null && md5ForCheck.length() == 32) {
      final String md5 = StringUtils.getMD5(file);
      if (md5 != null) {
        // The comparison trims both sides and ignores case, so an upper-case server hash matches a
        // lower-case computed one.
        relativeTrue = md5.trim().equalsIgnoreCase(md5ForCheck.trim());
      }
      return relativeTrue;
    }
    return relativeTrue;
  }

  /**
   * Response envelope whose datas member carries the Update.
   */
  private final class Datas extends com.dorritec.hrvv.entries.Result {    
    public Update datas;
  }

  private void updateConfiguration(Update update) {
    // The stored phone is overwritten only when the response includes one.
    if (update.config != null && update.config.servicePhone != null) {
      ConfigurationManager.instance().setString("hrvv.prefs.customer.phone", update.config.servicePhone);
    }
  }
}
