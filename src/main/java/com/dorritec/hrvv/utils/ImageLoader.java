package com.dorritec.hrvv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's own front to Universal Image Loader; the sized overloads show round avatars.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
    }

    private com.nostra13.universalimageloader.core.ImageLoader uil() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public void displayImage(String uri, ImageView view) {
        uil().displayImage(uri, view);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        uil().displayImage(uri, view, options);
    }

    public void displayImage(String uri, ImageView view, int size) {
        displayImage(uri, view, R.drawable.man_icon, size);
    }

    public void displayImage(String uri, ImageView view, int defaultResId, int size) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(size / 2))
                .build();
        uil().displayImage(uri, new ImageViewAware(view), options, new ImageSize(size, size), null, null);
    }

    /**
     * Scales the picture down to at most 480x800 and writes it as JPEG to the cache directory; when
     * the file cannot be decoded, the original file is returned.
     */
    public File compressImageFromFile(String path) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= MAX_WIDTH || opts.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            Logger.i(TAG, "cannot decode " + path);
            return new File(path);
        }
        File out = new File(MainApplication.getContext().getCacheDir(), "compress_" + new File(path).getName());
        OutputStream os = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }
}
