/*
 * Lets the user edit an existing shared experience entry. It fetches the entry by the id in the
 * launching intent, then fills the title, description, close reason and image grid. From there the
 * user either resubmits the edited entry or closes it on the server. The images list is shared by
 * the grid adapter, the picture chooser and the submit step: entries starting with "http" count as
 * already on the server, and any others count as new local files. Removed remote images collect in
 * deleteImages and go out as deletePic on submit. Both server actions show the progress dialog
 * and, on code 0, return RESULT_OK and finish.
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
import com.dorritec.hrvv.http.ExperienceManager;
import com.dorritec.hrvv.param.AddExperienceParam;
import com.dorritec.hrvv.param.CloseExperienceParam;
import com.dorritec.hrvv.param.GetExperienceDetailParam;
import com.dorritec.hrvv.result.GetExperienceDetailResult;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 经验分享编辑页面
 *
 */
public class ExperienceUpdateActivity extends AbstractActivity {

    /**
     * Request code for the picture chooser; onActivityResult reacts only to this code.
     */
    private static final int INTENT_REQUEST_CODE_ICON = 100;
    private GridView gridView;
    private TextView textTake;
    private TextView textReason;
    private LinearLayout layoutReason;
    private EditText inputTitle;
    private LinearLayout layoutPhoto;
    private LinearLayout layoutText;
    private ImageView imageTake;

    private EditText inputDesc;

    /**
     * Id of the entry being edited, read from the intent under EXTRA_INFO_ID and sent with every
     * request.
     */
    private String shareId;
    private Dialog dialog;
    /**
     * Image list shown in the grid; it stays null until the loaded entry has pictures or the
     * chooser returns a list.
     */
    private ArrayList<String> images;
    /**
     * Remote image URLs the user removed from the grid; created in onCreate so the delete callback
     * can always add to it.
     */
    private List<String> deleteImages;

    private FleaImageAdapter adapter;
    private GetExperienceDetailResult.ExperienceDetail detail;

    public ExperienceUpdateActivity() {
        super(R.layout.activity_experience_update);
    }

    /**
     * Binds the views and wires the add-image icon to the chooser, the reset button to
     * resubmitting the entry and the close button to closing it.
     */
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

        gridView = findView(R.id.activity_flea_market_grid_view);

        inputDesc = findView(R.id.activity_flea_market_input_desc);
        layoutReason = findView(R.id.activity_flea_market_layout_reason);
        textReason = findView(R.id.activity_flea_market_text_reason);
        Button buttonReset = findView(R.id.activity_flea_market_button_reset);
        Button buttonClose = findView(R.id.activity_flea_market_button_close);

        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetExperience();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeExperience();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created before any request so that closeExperience and resetExperience can
        // show it.
        dialog = HrvvProgressDialog.create(this);
        shareId = getIntent().getStringExtra(ExtraConstants.EXTRA_INFO_ID);
        deleteImages = new ArrayList<>();

        // The detail request starts at once, and its success callback fills the form.
        loadDetailData();
    }

    /**
     * 加载数据
     */
    private void loadDetailData() {
        GetExperienceDetailParam param = new GetExperienceDetailParam();
        param.shareId = shareId;
        ExperienceManager.getExperienceDetail(param, new ContentListener<GetExperienceDetailResult>() {
            @Override
            public void onSuccess(GetExperienceDetailResult response) {
                // Only code 0 carries usable data; any other code shows the server's info text and
                // leaves the form empty.
                if (response.code == 0) {
                    setupData(response.datas);
                } else {
                    showShortToast(response.info);
                }
            }

            @Override
            public void onError(Throwable exception, String content) {
                showErrorNetWork();
            }
        });
    }

    private void setupData(GetExperienceDetailResult.ExperienceDetail data) {
        this.detail = data;
        inputTitle.setText(data.title);
        inputDesc.setText(data.description);
        // The close reason row is shown only when the server sent a non-empty reason, which is
        // formatted into a tip string.
        if (StringUtils.isNullOrEmpty(data.deleteReason)) {
            layoutReason.setVisibility(View.GONE);
        } else {
            layoutReason.setVisibility(View.VISIBLE);
            textReason.setText(getResources().getString(R.string.flea_market_close_reason_tip, data.deleteReason));
        }
        // picture is a comma-separated list, so "a.jpg,b.jpg" gives two entries; Arrays.asList is
        // fixed-size, so it is copied into an ArrayList so that items can be removed from the
        // grid.
        if (!StringUtils.isNullOrEmpty(data.picture)) {
            String[] pics = data.picture.split(",");
            List<String> tempImages = Arrays.asList(pics);
            images = new ArrayList<>(tempImages);
            setImageAdapter();
        }
    }

    /**
     * Rebuilds the grid adapter from images and refreshes the add-photo text; it is called after
     * loading and after each chooser result.
     */
    private void setImageAdapter() {
        int count = images.size();
        if (images != null) {
            gridView.setVisibility(View.VISIBLE);
            setupImageState(count);
            adapter = new FleaImageAdapter(mContext, images, R.layout.view_flea_image_item);
            adapter.setListener(new FleaImageAdapter.OnDeleteImageListener() {
                @Override
                public void onDeleteImage(String item) {
                    // Only items starting with "http" are remembered for deletion, since they
                    // exist on the server; local paths are simply dropped from the list.
                    if (!StringUtils.isNullOrEmpty(item) && (item.startsWith("http") || item.startsWith("https"))) {
                        deleteImages.add(item);
                    }
                    images.remove(item);
                    // The adapter gets the shortened list and the add-photo prompt is recomputed
                    // from the new count.
                    adapter.setData(images);
                    setupImageState(images.size());
                }
            });
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Opens the chooser with the current list so it can show what is already picked; its result
     * later replaces images.
     */
    private void addImage() {
        Intent intent = new Intent(this, ChoosePictureActivity.class);
        intent.putStringArrayListExtra("hrvv.action.flea.to.choose.list", images);
        intent.putExtra("hrvv.action.flea.to.choose", true);
        startActivityForResult(intent, INTENT_REQUEST_CODE_ICON);
    }

    /**
     * 关闭
     */
    private void closeExperience() {
        CloseExperienceParam param = new CloseExperienceParam();
        param.shareId = shareId;
        // The dialog stays up until either callback dismisses it.
        dialog.show();
        ExperienceManager.closeExperience(param, new ContentListener<Result>() {
            @Override
            public void onSuccess(Result response) {
                dialog.dismiss();
                if (response.code == 0) {
                    showShortToast(R.string.flea_market_close_success);
                    // RESULT_OK tells the caller the entry changed before this screen finishes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showShortToast(response.info);
                }
            }

            @Override
            public void onError(Throwable exception, String content) {
                dialog.dismiss();
                // On error, any response body is parsed as a Result so the server's message can be
                // shown; without one, a generic network error appears.
                Result result = content != null ? JsonUtils.toObject(content, Result.class) : null;
                if (result != null) {
                    showShortToast(result.info);
                } else {
                    showErrorNetWork();
                }
            }
        });
    }

    /**
     * 修改内容
     */
    private void resetExperience() {
        String title = inputTitle.getText().toString();
        String description = inputDesc.getText().toString();
        // Checks run in order: empty title, title shorter than 2 by StringUtils.getStringLength,
        // then empty description; the first failing check shows its message and nothing is sent.
        if (StringUtils.isNullOrEmpty(title)) {
            showShortToast(R.string.please_input_fleamarket_title);
        } else if (StringUtils.getStringLength(title) < 2) {
            UIUtils.showShortMessage(this, R.string.please_input_fleamarket_2_more);
        } else if (StringUtils.isNullOrEmpty(description)) {
            showShortToast(R.string.please_input_fleamarket_desc);
        } else {
            AddExperienceParam param = new AddExperienceParam();
            param.title = title;
            param.description = description;
            param.shareId = shareId;

            ArrayList<String> tempImages = new ArrayList<>();
            if (images != null && images.size() > 0) {
                for (String image : images) {
                    if (!image.startsWith("http") && !image.startsWith("https")) {
                        tempImages.add(image);
                    }
                }
            }
            // Removed remote images are turned into the deletePic value by
            // StringUtils.getDeleteImages.
            param.deletePic = StringUtils.getDeleteImages(deleteImages);

            dialog.show();

            // addExperience is called with shareId set, so the request targets this existing
            // entry.
            ExperienceManager.addExperience(param, tempImages, new ContentListener<Result>() {
                @Override
                public void onSuccess(Result response) {
                    dialog.dismiss();
                    if (response.code == 0) {
                        showShortToast(R.string.flea_market_add_success);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showShortToast(response.info);
                    }
                }

                @Override
                public void onError(Throwable exception, String content) {
                    dialog.dismiss();
                    showErrorNetWork();
                }
            });
        }

    }

    /**
     * 更新界面状态
     *
     * @param count 数量
     */
    private void setupImageState(int count) {
        // Six images hide the add-photo row; zero shows it with the add text; any other count
        // shows it with the continue text.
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
        switch (requestCode) {
            case INTENT_REQUEST_CODE_ICON:
                if (resultCode == RESULT_OK) {
                    // The chooser's returned list replaces images wholesale, and the grid is
                    // rebuilt from it.
                    images = data.getStringArrayListExtra("hrvv.intent.choose.to.flea");
                    setImageAdapter();
                }
                break;
        }
    }

}
