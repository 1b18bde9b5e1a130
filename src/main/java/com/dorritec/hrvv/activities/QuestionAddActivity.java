/*
 * Collects a question's title, type, description and optional images, then submits them. The type
 * and the images are picked in QuestionTypeActivity and ChoosePictureActivity. Their results come
 * back through onActivityResult, told apart by request code, and are stored in the questionType
 * and images fields that addQuestion later reads. addQuestion checks the three text fields, shows
 * the dialog made in onCreate, sends everything through MyQuestionManager.addQuestion, and closes
 * the screen only when the response code is 0.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.FleaImageAdapter;
import com.dorritec.hrvv.entries.MyQuestionType;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.MyQuestionManager;
import com.dorritec.hrvv.param.AddQuestionParam;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.ArrayList;

public class QuestionAddActivity extends AbstractActivity {

    /**
     * Request codes that let onActivityResult tell the type picker's result from the image
     * picker's.
     */
    private static final int INTENT_REQUEST_TYPE_CODE = 100;
    private static final int INTENT_REQUEST_CODE_ICON = INTENT_REQUEST_TYPE_CODE + 1;

    private EditText inputTitle;
    private EditText inputType;
    private EditText inputDesc;

    private LinearLayout layoutPhoto;
    private GridView gridView;
    private ImageView imageTake;

    private LinearLayout layoutText;
    private TextView textTake;

    /**
     * Stays null until the image picker returns a list; it is then shared with the grid adapter
     * and passed as-is to the submit call.
     */
    private ArrayList<String> images;

    /**
     * Null until a type is picked; addQuestion then treats the type id as empty and refuses to
     * submit.
     */
    private MyQuestionType questionType;

    private FleaImageAdapter adapter;
    private Dialog dialog;


    public QuestionAddActivity() {
        super(R.layout.activity_question);
    }

    @Override
    protected void initComponents() {

        inputTitle = findView(R.id.activity_question_input_title);
        inputType = findView(R.id.activity_question_input_type);
        inputDesc = findView(R.id.activity_question_input_desc);

        layoutPhoto = findView(R.id.activity_question_layout_photo);

        layoutText = findView(R.id.activity_question_layout_text);

        gridView = findView(R.id.activity_question_grid_view);

        imageTake = findView(R.id.activity_question_image_take);
        imageTake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addImage();
            }

        });

        textTake = findView(R.id.activity_question_text_take);

        inputType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadQuestionTypeUI();
            }

        });

        // Submit button
        Button buttonSubmit = findView(R.id.activity_question_button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addQuestion();
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One dialog is created here and reused for every submit.
        dialog = HrvvProgressDialog.create(this);

    }

    private void loadQuestionTypeUI() {

        Intent intent = new Intent(this, QuestionTypeActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_TYPE_CODE);

    }

    private void addImage() {

        Intent intent = new Intent(this, ChoosePictureActivity.class);        
        // The current selection is passed along, null if none has been made, so the picker can
        // start from it.
        intent.putStringArrayListExtra("hrvv.action.flea.to.choose.list", images);
        intent.putExtra("hrvv.action.flea.to.choose", true);
        startActivityForResult(intent, INTENT_REQUEST_CODE_ICON);

    }

    private void setupImageState(int size) {

        // With 6 images the add prompt is hidden. With 0 it reads as add image, and with 1 to 5 as
        // continue adding.
        if (size == 6) {
            layoutText.setVisibility(View.GONE);
        } else if (size == 0) {
            layoutText.setVisibility(View.VISIBLE);
            textTake.setText(R.string.flea_market_add_image);   
        } else {
            layoutText.setVisibility(View.VISIBLE);
            textTake.setText(R.string.flea_market_continue_image);   
        }

    }

    private void addQuestion() {

        // Fields are checked in order title, type, description; the first empty one shows its
        // toast and nothing is sent.
        String title = inputTitle.getText().toString();
        String typeId = "";
        if (questionType != null) {
            typeId = questionType.id;
        }
        String desc = inputDesc.getText().toString();

        if (StringUtils.isNullOrEmpty(title)) {
            showShortToast(R.string.please_input_myquestion_title);
        } else if (StringUtils.isNullOrEmpty(typeId)) {
            showShortToast(R.string.please_input_myquestion_type);
        } else if (StringUtils.isNullOrEmpty(desc)) {
            showShortToast(R.string.please_input_myquestion_content);
        } else {

            AddQuestionParam param = new AddQuestionParam();            
            param.title = title;
            param.description = desc;
            param.typeId = typeId;

            // The dialog is shown before the request and dismissed in both the success and the
            // error callback.
            dialog.show();

            MyQuestionManager.addQuestion(param, images, new ContentListener<Result>() {

                @Override
                public void onSuccess(Result result) {

                    dialog.dismiss();

                    if (result.code == 0) {

                        showShortToast(R.string.question_add_success);
                        // The screen closes only on success; a non-zero code or a network error
                        // leaves the form filled in for another try.
                        finish();

                    } else {
                        showShortToast(result.info);
                    }

                }

                @Override
                public void onError(Throwable error, String content) {
                    dialog.dismiss();
                    showErrorNetWork();
                }

            });

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

        case INTENT_REQUEST_TYPE_CODE:

            if (resultCode == RESULT_OK) {

                // The chosen type is kept for the submit call, and its title is shown in the type
                // field.
                this.questionType = (MyQuestionType) data.getSerializableExtra("hrvv.intent.question_type_to_my_question");
                inputType.setText(this.questionType.title);

            }

            break;

        case INTENT_REQUEST_CODE_ICON:

            if (resultCode == RESULT_OK) {

                images = data.getStringArrayListExtra("hrvv.intent.choose.to.flea");
                final int size = images != null ? images.size() : 0;

                // An empty selection empties the grid too; only a missing one leaves the old grid
                // and adapter as they were.
                if (images != null) {

                    // A new adapter is built on every return from the picker, backed by the same
                    // list object that images now holds.
                    gridView.setVisibility(View.VISIBLE);
                    setupImageState(size);                    

                    adapter = new FleaImageAdapter(mContext, images, R.layout.view_flea_image_item);
                    adapter.setListener(new FleaImageAdapter.OnDeleteImageListener() {

                        @Override
                        public void onDeleteImage(String image) {

                            // Removing an image changes the shared images list itself, so the next
                            // submit and the next picker launch both see the shorter list.
                            images.remove(image);
                            adapter.setData(images);
                            setupImageState(images.size());

                        }
                    });

                    gridView.setAdapter(adapter);

                }

            }

            break;

        }

    }

}
