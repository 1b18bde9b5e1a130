/*
 * Edits or closes one of the user's listings. It loads the detail for the "infoID" extra, fills
 * editable fields, shows a close reason when one exists, and puts the pictures in a grid whose
 * items can be deleted. images mixes server pictures (strings starting with "http") and newly
 * chosen local ones. Deleting a server picture records it in deleteImages. Saving checks each
 * field in turn, then sends the listing through addFleaMarket with fleaId set, uploading only the
 * local pictures and naming the deleted server ones. Saving or closing successfully sets RESULT_OK
 * and finishes, which makes the published list reload.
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
import com.dorritec.hrvv.entries.FleaMarketDetailInfo;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.FleaMarketManager;
import com.dorritec.hrvv.param.AddFleaParam;
import com.dorritec.hrvv.param.CloseFleaParam;
import com.dorritec.hrvv.param.GetFleaDetailParam;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FleaMarketUpdateActivity extends AbstractActivity {

    private EditText inputTitle, inputPrice, inputDesc, inputContact, inputPhone;
    private ImageView imageTake;
    private TextView textTake, textReason;
    /**
     * layoutText holds the add-picture prompt, layoutReason the close-reason line.
     */
    private LinearLayout layoutPhoto, layoutText, layoutReason;

    private GridView gridView;

    private static final int INTENT_REQUEST_CODE_ICON = 100;

    private FleaImageAdapter adapter;
    /**
     * A mutable ArrayList, because deletes remove from it and the chooser intent needs an
     * ArrayList.
     */
    private ArrayList<String> images;
    /**
     * Server picture URLs the user removed; sent with the save so the server can drop them.
     */
    private List<String> deleteImages;

    /**
     * Progress dialog shown while a save or close request runs.
     */
    private Dialog dialog;

    private String fleaId;

    private FleaMarketDetailInfo.FleaMarketDetail detail;

    public FleaMarketUpdateActivity() {
        super(R.layout.activity_flea_market_update);
    }

    @Override
    protected void initComponents() {
        inputTitle = findView(R.id.activity_flea_market_input_title);

        layoutPhoto = findView(R.id.activity_flea_market_layout_photo);
        layoutText = findView(R.id.activity_flea_market_layout_text);
        textTake = findView(R.id.activity_flea_market_text_take);
        imageTake = findView(R.id.activity_flea_market_image_take);
        imageTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImage();
            }
        });


        inputPrice = findView(R.id.activity_flea_market_input_price);
        gridView = findView(R.id.activity_flea_market_grid_view);
        inputDesc = findView(R.id.activity_flea_market_input_desc);
        inputContact = findView(R.id.activity_flea_market_input_contact);
        inputPhone = findView(R.id.activity_flea_market_input_phone);

        layoutReason = findView(R.id.activity_flea_market_layout_reason);
        textReason = findView(R.id.activity_flea_market_text_reason);

        Button buttonReset = findView(R.id.activity_flea_market_button_reset);
        Button buttonClose = findView(R.id.activity_flea_market_button_close);

        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fleaReset();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fleaClose();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = HrvvProgressDialog.create(this);
        fleaId = getIntent().getStringExtra("infoID");

        // Created before any load, so the delete callback can always add to it.
        deleteImages = new ArrayList<String>();

        loadDetailData();
    }

    private void loadDetailData() {
        GetFleaDetailParam param = new GetFleaDetailParam();
        param.fleaId = fleaId;
        FleaMarketManager.getFleaMarketDetail(param,
                new ContentListener<FleaMarketDetailInfo>() {
                    @Override
                    public void onSuccess(FleaMarketDetailInfo result) {
                        if (result.code == 0) {
                            setupData(result.datas);
                        } else {
                            showShortToast(result.info);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, String errorMessage) {
                        showErrorNetWork();
                    }
                });
    }


    private void setupData(FleaMarketDetailInfo.FleaMarketDetail detail) {
        this.detail = detail;

        inputTitle.setText(detail.title);
        inputPrice.setText(detail.price);
        inputDesc.setText(detail.description);
        inputContact.setText(detail.contact);
        inputPhone.setText(detail.cellphone);

        // A non-empty deleteReason is shown through a formatted string; otherwise the reason row
        // is hidden.
        if (StringUtils.isNullOrEmpty(detail.deleteReason)) {
            layoutReason.setVisibility(View.GONE);
        } else {
            layoutReason.setVisibility(View.VISIBLE);
            textReason.setText(getResources().getString(R.string.flea_market_close_reason_tip, detail.deleteReason));
        }

        if (!StringUtils.isNullOrEmpty(detail.picture)) {
            String[] pics = detail.picture.split(",");
            List<String> tempImages = Arrays.asList(pics);
            // Copied into an ArrayList because remove on the fixed-size Arrays.asList view would
            // throw UnsupportedOperationException.
            images = new ArrayList<String>(tempImages);
            setImageAdapter();
        }
    }

    private void setImageAdapter() {
        // An empty list empties the grid too; only a missing one leaves the grid and its adapter
        // in their previous state.
        int count = images != null ? images.size() : 0;
        if (images != null) {
            gridView.setVisibility(View.VISIBLE);
            setupImageState(count);
            // A new adapter is built on every call, including after each return from the chooser.
            adapter = new FleaImageAdapter(mContext, images, R.layout.view_flea_image_item);
            adapter.setListener(new FleaImageAdapter.OnDeleteImageListener() {
                @Override
                public void onDeleteImage(String item) {
                    // Only server pictures go into deleteImages; a deleted local pick is simply
                    // dropped from images.
                    if (!StringUtils.isNullOrEmpty(item) && (item.startsWith("http") || item.startsWith("https"))) {
                        deleteImages.add(item);
                    }
                    images.remove(item);
                    adapter.setData(images);
                    // Recounts after the delete, so removing the sixth picture brings the add
                    // prompt back.
                    setupImageState(images.size());
                }
            });
            gridView.setAdapter(adapter);
        }
    }

    private void addImage() {
        Intent intent = new Intent(this, ChoosePictureActivity.class);
        // Sends the current pictures so the chooser can start from them; this is null while the
        // listing has none.
        intent.putStringArrayListExtra("hrvv.action.flea.to.choose.list", images);
        intent.putExtra("hrvv.action.flea.to.choose", true);
        startActivityForResult(intent, INTENT_REQUEST_CODE_ICON);
    }

    private void fleaClose() {
        CloseFleaParam param = new CloseFleaParam();
        param.fleaId = fleaId;
        dialog.show();
        FleaMarketManager.closeFlea(param, new ContentListener<Result>() {
            @Override
            public void onSuccess(Result result) {
                dialog.dismiss();
                if (result.code == 0) {
                    showShortToast(R.string.flea_market_close_success);
                    // RESULT_OK makes the published list reload when this screen finishes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showShortToast(result.info);
                }
            }

            @Override
            public void onError(Throwable throwable, String errorMessage) {
                dialog.dismiss();
                // A non-null errorMessage is read as a JSON Result to show the server's message;
                // otherwise a network error is shown.
                Result result = errorMessage != null ? JsonUtils.toObject(errorMessage, Result.class) : null;
                if (result != null) {
                    showShortToast(result.info);
                } else {
                    showErrorNetWork();
                }
            }
        });
    }

    private void fleaReset() {
        String title = inputTitle.getText().toString();
        String price = inputPrice.getText().toString();
        String description = inputDesc.getText().toString();
        String contact = inputContact.getText().toString();
        String phone = inputPhone.getText().toString();

        // Checks run in order and stop at the first failure, showing one toast. For example, an
        // empty price with a valid title reports only the price.
        if (StringUtils.isNullOrEmpty(title)) {
            showShortToast(R.string.please_input_fleamarket_title);
        } else if (StringUtils.getStringLength(title) < 2) {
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
            // fleaId on the add parameter ties the request to this existing listing.
            param.fleaId = fleaId;
            ArrayList<String> tempImages = new ArrayList<String>();
            // Only local pictures are uploaded. For a server URL plus /storage/b.jpg, tempImages
            // holds just /storage/b.jpg, and the server picture is kept unless deleteImages names
            // it.
            if (images != null && images.size() > 0) {
                for (String image : images) {
                    if (!image.startsWith("http") && !image.startsWith("https")) {
                        tempImages.add(image);
                    }
                }
            }
            // StringUtils.getDeleteImages turns the removed URLs into the single deletePic field.
            param.deletePic = StringUtils.getDeleteImages(deleteImages);
            dialog.show();
            FleaMarketManager.addFleaMarket(param, tempImages, new ContentListener<Result>() {
                @Override
                public void onSuccess(Result result) {
                    dialog.dismiss();
                    if (result.code == 0) {
                        showShortToast(R.string.flea_market_add_success);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showShortToast(result.info);
                    }
                }

                @Override
                public void onError(Throwable throwable, String errorMessage) {
                    dialog.dismiss();
                    showErrorNetWork();
                }
            });

        }
    }

    private void setupImageState(int count) {
        // Six pictures hides the prompt. Zero shows "add image", and one to five shows "continue
        // adding".
        if (count == 6) {
            layoutText.setVisibility(View.GONE);
        } else {
            if (count == 0) {
                layoutText.setVisibility(View.VISIBLE);
                textTake.setText(R.string.flea_market_add_image);
            } else {
                layoutText.setVisibility(View.VISIBLE);
                textTake.setText(R.string.flea_market_continue_image);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_REQUEST_CODE_ICON:
                if (resultCode == RESULT_OK) {
                    // The chooser's returned list replaces images completely, and setImageAdapter
                    // rebuilds the grid from it.
                    images = data.getStringArrayListExtra("hrvv.intent.choose.to.flea");
                    setImageAdapter();
                }
                break;
            default:
                break;
        }
    }

}
