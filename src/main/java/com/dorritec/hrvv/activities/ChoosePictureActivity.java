/*
 * Reads the device's jpeg and png pictures, groups them by folder and shows one folder at a time
 * in a grid, with a dialog to switch folders. Reading waits until the storage or media-images
 * permission is held. Every adapter shares the activity's selected list, which the title action
 * returns in multi-pick mode. In single mode a clicked picture goes to CropImageActivity, and the
 * cropped file is copied to the icon path. The camera tile inserts a media store row for the
 * camera to write into.
 */
package com.dorritec.hrvv.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ChoosePictureAdapter;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.TitleView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks pictures from the device, one folder at a time.
 * With "hrvv.action.flea.to.choose" up to six pictures are ticked, starting from
 * "hrvv.action.flea.to.choose.list", and returned in "hrvv.intent.choose.to.flea"; the sign-in page
 * ("hrvv.action.sign.to.choose") also gets a camera tile. Without it one picture is picked,
 * cropped and saved as the user's icon (SystemUtils.getIconName()).
 */
public class ChoosePictureActivity extends AbstractActivity {

    private static final String TAG = "ChoosePictureActivity";
    /**
     * Marker item placed first in the grid's list in sign mode; a click on it opens the camera
     * instead of a picture.
     */
    private static final String TAKE_PICTURE = "takpicture";
    /**
     * Limit for the camera path and the count shown in the done label.
     */
    private static final int MAX_PICTURES = 6;
    private static final int REQUEST_CROP = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_PERMISSION = 3;

    private TitleView titleView;
    private GridView gridView;
    private TextView textFolder;
    private TextView textEmpty;

    /**
     * True for multi-pick mode; it decides whether a click updates the label or starts cropping.
     */
    private boolean multiple;
    private boolean sign;
    /**
     * Starts with the caller's list and is the same object each adapter receives, so it is what
     * gets counted and returned.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    /**
     * Maps a folder path to its file names, kept in the order the folders were first met.
     */
    private LinkedHashMap<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
    private String currentFolder;
    /**
     * Kept across the camera call so onActivityResult can read or delete the row it names.
     */
    private Uri cameraUri;

    public ChoosePictureActivity() {
        super(R.layout.activity_choose_picture);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first so selected holds the incoming list before anything is shown.
        multiple = getIntent().getBooleanExtra("hrvv.action.flea.to.choose", false);
        sign = getIntent().getBooleanExtra("hrvv.action.sign.to.choose", false);
        ArrayList<String> chosen = getIntent().getStringArrayListExtra("hrvv.action.flea.to.choose.list");
        if (chosen != null) {
            selected.addAll(chosen);
        }
        super.onCreate(savedInstanceState);
        // updateDoneText uses titleView, which initComponents assigns.
        updateDoneText();
        // Pictures are read only once the permission is held; otherwise the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, readPermission()) == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        } else {
            ActivityCompat.requestPermissions(this, new String[] { readPermission() }, REQUEST_PERMISSION);
        }
    }

    @Override
    protected void initComponents() {
        titleView = findView(R.id.activity_choose_picture_title);
        titleView.setTitleText(R.string.choose_picture_title);
        gridView = findView(R.id.activity_choose_picture_grid);
        textEmpty = findView(R.id.activity_choose_picture_text_empty);
        textFolder = findView(R.id.activity_choose_picture_text_folder);
        textFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFolders();
            }
        });
    }

    private String readPermission() {
        // API 33 and up uses the media-images permission, older versions the external storage one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPictures();
            } else {
                // A refusal shows the empty state, with only the camera tile in sign mode.
                showFolder(null);
            }
        }
    }

    /**
     * Reads every jpeg and png from the media store, newest first, grouped by folder.
     */
    private void loadPictures() {
        // Cleared first so loading again does not append the names twice.
        folders.clear();
        // Asks only for the file path column of jpeg or png rows, newest modification first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA },
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                // Grouped by parent directory: /a/x.jpg, /b/y.png, /a/z.jpg in that order give /a
                // with x.jpg and z.jpg, then /b with y.png.
                List<String> names = folders.get(file.getParent());
                if (names == null) {
                    names = new ArrayList<String>();
                    folders.put(file.getParent(), names);
                }
                names.add(file.getName());
            }
            cursor.close();
        }
        // The first key is the folder that held the newest picture, because the map keeps the
        // query's order; no pictures means the empty state.
        showFolder(folders.isEmpty() ? null : folders.keySet().iterator().next());
    }

    private void showFolder(String folder) {
        currentFolder = folder;
        List<String> items = new ArrayList<String>();
        // The camera tile goes first, ahead of the folder's names.
        if (sign) {
            items.add(TAKE_PICTURE);
        }
        if (folder != null) {
            items.addAll(folders.get(folder));
            // The folder label is left as it was when folder is null.
            textFolder.setText(folderLabel(folder));
        }
        ChoosePictureAdapter adapter = new ChoosePictureAdapter(this, items, R.layout.view_choose_picture_item,
                folder, multiple);
        // Passes the list object itself, not a copy, so the selection carries across folders as
        // every new adapter gets the same list.
        adapter.selectedImage = selected;
        adapter.setListener(new ChoosePictureAdapter.OnChoosePictureItemClickListener() {

            @Override
            public void onChoosePictureItemClick(String item) {
                if (TAKE_PICTURE.equals(item)) {
                    takePicture();
                } else if (multiple) {
                    updateDoneText();
                } else {
                    // Items are bare file names, so the full path is rebuilt from the current
                    // folder.
                    crop(currentFolder + "/" + item);
                }
            }
        });
        gridView.setAdapter(adapter);
        textEmpty.setVisibility(folder == null ? View.VISIBLE : View.GONE);
    }

    private String folderLabel(String folder) {
        // Folder name and picture count, so /a with 12 names gives "a (12)".
        return new File(folder).getName() + " (" + folders.get(folder).size() + ")";
    }

    private void showFolders() {
        // There is nothing to choose before any pictures have loaded.
        if (folders.isEmpty()) {
            return;
        }
        // Copied in key order so the clicked index picks the folder whose label was shown at that
        // position.
        final List<String> paths = new ArrayList<String>(folders.keySet());
        String[] labels = new String[paths.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = folderLabel(paths.get(i));
        }
        new AlertDialog.Builder(this).setTitle(R.string.choose_picture_folder)
                .setItems(labels, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFolder(paths.get(which));
                    }
                }).show();
    }

    private void updateDoneText() {
        if (!multiple) {
            return;
        }
        // Each call replaces the title's right action; its label carries the count and the limit,
        // for example 2 and 6.
        titleView.setOnTitleRrightActionListener(new TitleView.OnTitleRrightActionListener() {

            @Override
            public void onAction() {
                finishWithSelection();
            }
        }, getString(R.string.choose_picture_done, selected.size(), MAX_PICTURES));
    }

    private void finishWithSelection() {
        Intent intent = new Intent();
        // Returns the whole selected list, including pictures passed in at the start.
        intent.putStringArrayListExtra("hrvv.intent.choose.to.flea", selected);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void takePicture() {
        // No camera shot is taken once six pictures are already chosen.
        if (selected.size() >= MAX_PICTURES) {
            showShortToast(R.string.at_least_6);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting an empty jpeg row first gives the camera a content Uri to write into.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (cameraUri == null) {
            showShortToast(R.string.toast_choose_fail);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the placeholder row is removed so no empty entry stays in the
            // media store.
            getContentResolver().delete(cameraUri, null, null);
            showShortToast(R.string.toast_choose_fail);
        }
    }

    private void crop(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        // The crop result comes back under this same extra key.
        intent.putExtra("hrvv.action.to.crop.image.path", path);
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && cameraUri != null) {
            if (resultCode == RESULT_OK) {
                // The captured picture's file path is read from the row, appended to the
                // selection, and the selection is returned at once; if no path is found, the
                // activity just stays open.
                String path = queryPath(cameraUri);
                if (path != null) {
                    selected.add(path);
                    finishWithSelection();
                }
            } else {
                // On a cancelled or failed capture, the placeholder row is deleted.
                getContentResolver().delete(cameraUri, null, null);
            }
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("hrvv.action.to.crop.image.path");
            try {
                if (path == null) {
                    // A missing path is turned into an IOException so both failures share one log
                    // line and one toast.
                    throw new IOException("no cropped image");
                }
                saveIcon(path);
                // The caller gets RESULT_OK with no data; the icon is at the fixed icon path.
                setResult(RESULT_OK);
                finish();
            } catch (IOException e) {
                Logger.e(TAG, "Error saving the icon", e);
                showShortToast(R.string.toast_choose_fail);
            }
        }
    }

    /**
     * Looks up the DATA column of one media store row; returns null when the query gives no cursor
     * or no row.
     */
    private String queryPath(Uri uri) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private void saveIcon(String path) throws IOException {
        File target = new File(SystemUtils.getIconName());
        File source = new File(path);
        // A FileOutputStream on the source itself would empty it before it is read, so copying a
        // file onto itself is skipped.
        if (source.equals(target)) {
            return;
        }
        // Creates the icon's folder if it does not exist yet.
        target.getParentFile().mkdirs();
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                // Copies in 8 KiB chunks until read returns -1; both streams close even if a write
                // fails.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
