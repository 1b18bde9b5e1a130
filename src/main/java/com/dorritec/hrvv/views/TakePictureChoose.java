/*
 * Choose strategy that starts the camera capture intent and passes on a save location from the
 * extra bundle when one is present.
 */
package com.dorritec.hrvv.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorritec.hrvv.utils.Logger;

/**
 * take picture, optionally saving it to the output uri given in extra
 */
public class TakePictureChoose implements Choose {
    private static final  String TAG="TakePictureChoose";
    @Override
    public void choose(Activity context, int requestCode, Bundle extra) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // extra is dereferenced, so it must not be null; without an output uri the camera app
        // returns a small thumbnail in the result data instead of writing a file.
        Uri savePath = extra.getParcelable(MediaStore.EXTRA_OUTPUT);
        if (savePath != null) {
            Logger.i(TAG,"savePath: "+savePath);
            i.putExtra(MediaStore.EXTRA_OUTPUT, savePath);
              
        }
        // There is no try/catch here, so if no camera app handles the intent, the exception
        // reaches the caller.
        context.startActivityForResult(i, requestCode);
    }

}
