/*
 * Choose strategy that opens the system image picker over external images and returns the pick to
 * the calling activity under the given request code. If starting the picker throws, it logs the
 * error and shows a short toast instead of crashing.
 */
package com.dorritec.hrvv.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.UIUtils;

public class SelectPictureChoose implements Choose{
    private static final  String TAG="SelectPictureChoose";
    /**
     * The extra bundle is not read here; only the activity and the request code matter.
     */
    @Override
    public void choose(Activity context, int requestCode, Bundle extra) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("orientation", 0);
        try {
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.e(TAG,"Error to open pictures, no open tools,",e);
            UIUtils.showShortMessage(context, R.string.toast_choose_fail);
        }
    }
}
