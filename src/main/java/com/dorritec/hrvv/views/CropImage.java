package com.dorritec.hrvv.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.dorritec.hrvv.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drives a CropImageView: puts a square frame over the bitmap, rotates it, and cuts out and saves
 * the framed part.
 */
public class CropImage {

    private static final String TAG = "CropImage";

    private final Context context;
    private final CropImageView imageView;
    private final Handler handler;
    private Bitmap bitmap;

    public CropImage(Context context, CropImageView imageView, Handler handler) {
        this.context = context;
        this.imageView = imageView;
        this.handler = handler;
    }

    /**
     * Starts with a centred square four fifths of the shorter side.
     */
    public void crop(Bitmap bm) {
        // The bitmap is kept for startRotate and cropAndSave, so cropAndSave needs this method
        // called first.
        bitmap = bm;
        int width = bm.getWidth();
        int height = bm.getHeight();
        // For example, a 1000x800 bitmap gets a 640 px side, with left 180 and top 80.
        float side = Math.min(width, height) * 4f / 5f;
        float left = (width - side) / 2f;
        float top = (height - side) / 2f;
        imageView.setCropRect(new RectF(left, top, left + side, top + side));
    }

    /**
     * Rotates the image on the handler's thread and puts a fresh frame over the result.
     */
    public void startRotate(final float degrees) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Creating a bitmap from a recycled one throws, so the rotation is skipped then.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                Matrix m = new Matrix();
                m.setRotate(degrees);
                // For angles that aren't multiples of 90, the result grows to the rotated image's
                // bounding box. The true flag smooths the result.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                imageView.setImageBitmapResetBase(rotated, true);
                // The frame is reset because the old one may not fit the rotated size.
                crop(rotated);
            }
        });
    }

    /**
     * Cuts out the framed part only. Writing it out is left to saveToLocal.
     */
    public Bitmap cropAndSave() {
        RectF frame = imageView.getCropRect();
        Rect r = new Rect();
        // The frame is already in bitmap coordinates. Rounding and clamping to the bitmap keep
        // createBitmap from getting an area outside the bitmap.
        frame.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /**
     * Writes the bitmap as a JPEG into the app cache and returns its path, or null if writing
     * failed.
     */
    public String saveToLocal(Bitmap bm) {
        // The name carries the current time in milliseconds, so each save gets a new file unless
        // two saves fall in the same millisecond.
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e(TAG, "Error saving cropped image", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    // A failure to close is only logged and does not change the path already
                    // returned.
                    out.close();
                } catch (IOException e) {
                    Logger.e(TAG, "Error closing cropped image", e);
                }
            }
        }
    }
}
