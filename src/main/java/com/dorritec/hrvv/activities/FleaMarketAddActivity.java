/*
 * Lets the user pick pictures, fill in a listing and publish it. The picture button opens
 * ChoosePictureActivity in multi-pick mode with the current list. The returned list replaces
 * images and is shown in a grid where each picture can be removed. Submit checks the fields in
 * order, shows the progress dialog and hands the param and images to FleaMarketManager, closing
 * the page when the server answers code 0.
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
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.FleaMarketManager;
import com.dorritec.hrvv.param.AddFleaParam;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.ArrayList;

/**
 * Publishes a new listing with up to six chosen pictures, the way FleaMarketUpdateActivity
 * re-publishes an edited one (an empty fleaId makes the server create it).
 */
public class FleaMarketAddActivity extends AbstractActivity {

    /**
     * Request code for the picture chooser, checked in onActivityResult.
     */
    private static final int INTENT_REQUEST_CODE_ICON = 100;

    private EditText inputTitle, inputPrice, inputDesc, inputContact, inputPhone;
    /**
     * Holds the add-picture prompt, which is hidden once six pictures are shown.
     */
    private LinearLayout layoutText;
    private TextView textTake;
    private GridView gridView;

    private FleaImageAdapter adapter;
    /**
     * Null until the chooser first returns a list; replaced by each later result and shrunk by
     * deletions.
     */
    private ArrayList<String> images;

    private Dialog dialog;

    public FleaMarketAddActivity() {
        super(R.layout.activity_flea_market_add);
    }

    @Override
    protected void initComponents() {
        inputTitle = findView(R.id.activity_flea_market_input_title);
        inputPrice = findView(R.id.activity_flea_market_input_price);
        inputDesc = findView(R.id.activity_flea_market_input_desc);
        inputContact = findView(R.id.activity_flea_market_input_contact);
        inputPhone = findView(R.id.activity_flea_market_input_phone);
        layoutText = findView(R.id.activity_flea_market_layout_text);
        textTake = findView(R.id.activity_flea_market_text_take);
        gridView = findView(R.id.activity_flea_market_grid_view);
        ImageView imageTake = findView(R.id.activity_flea_market_image_take);
        imageTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImage();
            }
        });
        Button buttonSubmit = findView(R.id.activity_flea_market_button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fleaAdd();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once and reused for every submission.
        dialog = HrvvProgressDialog.create(this);
    }

    private void addImage() {
        Intent intent = new Intent(this, ChoosePictureActivity.class);
        // The current pictures go back to the chooser as its starting selection; a null list is
        // allowed because the chooser skips a missing list.
        intent.putStringArrayListExtra("hrvv.action.flea.to.choose.list", images);
        intent.putExtra("hrvv.action.flea.to.choose", true);
        startActivityForResult(intent, INTENT_REQUEST_CODE_ICON);
    }

    private void fleaAdd() {
        String title = inputTitle.getText().toString();
        String price = inputPrice.getText().toString();
        String description = inputDesc.getText().toString();
        String contact = inputContact.getText().toString();
        String phone = inputPhone.getText().toString();

        // Only the first failing check shows a message, in the order title, title length, price,
        // description, contact, phone.
        if (StringUtils.isNullOrEmpty(title)) {
            showShortToast(R.string.please_input_fleamarket_title);
        } else if (StringUtils.getStringLength(title) < 2) {
            // Reached when the title measures below 2 by StringUtils.getStringLength.
            UIUtils.showShortMessage(this, R.string.please_input_fleamarket_2_more);
        } else if (StringUtils.isNullOrEmpty(price)) {
            showShortToast(R.string.please_input_fleamarket_price);
        } else if (StringUtils.isNullOrEmpty(description)) {
            showShortToast(R.string.please_input_fleamarket_desc);
        } else if (StringUtils.isNullOrEmpty(contact)) {
            showShortToast(R.string.please_input_fleamarket_contact);
        } else if (StringUtils.isNullOrEmpty(phone)) {
            showShortToast(R.string.please_input_fleamarket_phone);
        } else {
            AddFleaParam param = new AddFleaParam();
            param.title = title;
            param.price = price;
            param.description = description;
            param.contact = contact;
            param.cellphone = phone;
            // The dialog stays up until either callback dismisses it.
            dialog.show();
            // images may still be null when no picture was chosen.
            FleaMarketManager.addFleaMarket(param, images, new ContentListener<Result>() {
                @Override
                public void onSuccess(Result result) {
                    dialog.dismiss();
                    // Code 0 means success and closes the page; any other code shows the server's
                    // info text and keeps the form.
                    if (result.code == 0) {
                        showShortToast(R.string.flea_market_add_success);
                        finish();
                    } else {
                        showShortToast(result.info);
                    }
                }

                @Override
                public void onError(Throwable throwable, String errorMessage) {
                    dialog.dismiss();
                    // A network failure leaves the form filled in as it was.
                    showErrorNetWork();
                }
            });
        }
    }

    /**
     * Sets the prompt from the picture count: 6 hides it, matching the chooser's limit; 0 shows
     * the add text; 1 to 5, such as 3, show the continue text.
     */
    private void setupImageState(int count) {
        if (count == 6) {
            layoutText.setVisibility(View.GONE);
        } else if (count == 0) {
            layoutText.setVisibility(View.VISIBLE);
            textTake.setText(R.string.flea_market_add_image);
        } else {
            layoutText.setVisibility(View.VISIBLE);
            textTake.setText(R.string.flea_market_continue_image);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_CODE_ICON && resultCode == RESULT_OK) {
            // The returned list replaces the old one rather than adding to it, since the chooser
            // was given the old one to start from.
            images = data.getStringArrayListExtra("hrvv.intent.choose.to.flea");
            int count = images != null ? images.size() : 0;
            // A result with no list leaves the grid and prompt unchanged.
            if (images != null) {
                gridView.setVisibility(View.VISIBLE);
                setupImageState(count);
                adapter = new FleaImageAdapter(mContext, images, R.layout.view_flea_image_item);
                adapter.setListener(new FleaImageAdapter.OnDeleteImageListener() {
                    @Override
                    public void onDeleteImage(String item) {
                        // Removes the first equal path from the same list the next chooser call
                        // receives, then refreshes the grid and the prompt; at zero the prompt
                        // shows the add text again.
                        images.remove(item);
                        adapter.setData(images);
                        setupImageState(images.size());
                    }
                });
                gridView.setAdapter(adapter);
            }
        }
    }
}
