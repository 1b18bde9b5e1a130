/*
 * Displays a local image file by its path and offers a delete action in the title bar, reporting
 * the choice through the activity result.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.TitleView;

/**
 * Shows the picture a form has attached. Deleting it returns "hrvv.action.to.back.to.feedback" =
 * true; leaving any other way returns false. The caller always gets an Intent back.
 */
public class ShowPictureActivity extends AbstractActivity {

    private static final String EXTRA_BACK_TO_FEEDBACK = "hrvv.action.to.back.to.feedback";

    public ShowPictureActivity() {
        super(R.layout.activity_show_picture);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that a back press, which never calls setResult, still hands back this
        // Intent with false.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_BACK_TO_FEEDBACK, false));
        String path = getIntent().getStringExtra("hrvv.action.to.show.image.path");
        ImageView imageView = findView(R.id.activity_show_picture_image);
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }

    @Override
    protected void initComponents() {
        TitleView titleView = findView(R.id.activity_show_picture_title);
        titleView.setTitleText(R.string.show_picture_title);
        titleView.setOnTitleRrightActionListener(new TitleView.OnTitleRrightActionListener() {

            @Override
            public void onAction() {
                // Overwrites the default set in onCreate, then closes the screen so the caller
                // receives true at once.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_BACK_TO_FEEDBACK, true));
                finish();
            }
        }, getString(R.string.show_picture_delete));
    }
}
