/*
 * Shows one question, whose id comes from the "infoID" extra. onCreate loads the detail through
 * MyQuestionManager, and on code 0 setupData fills the title, time, type, description and reply
 * views. When the picture field is non-empty, it is split on commas into image paths shown in a
 * grid. Tapping any grid cell opens PhotoViewActivity with the whole image list. adapter and
 * images are assigned together in setupData, so the click handler uses adapter to tell whether
 * images exist.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.FleaImageAdapter;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.MyQuestionManager;
import com.dorritec.hrvv.param.GetMyQuestionDetailParam;
import com.dorritec.hrvv.result.MyQuestionDetailInfo;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.TimeUtils;
import com.dorritec.hrvv.views.AbstractActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyQuestionDetailActivity extends AbstractActivity {

    private TextView textTitle;
    private TextView textTime;
    private TextView textType;
    private TextView textDesc;
    private GridView gridView;
    private TextView textReplay;
    private String questionId;
    private FleaImageAdapter adapter;
    private List<String> images;

    public MyQuestionDetailActivity() {
        super(R.layout.activity_myquestion_detail);
    }

    @Override
    protected void initComponents() {
        textTitle = findView(R.id.activity_myquestion_detail_text_title);
        textTime = findView(R.id.activity_myquestion_detail_text_time);
        gridView = findView(R.id.activity_myquestion_detail_grid_view);
        textType = findView(R.id.activity_myquestion_detail_text_type);
        textDesc = findView(R.id.activity_myquestion_detail_text_desc);
        textReplay = findView(R.id.activity_myquestion_detail_text_replay);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter is non-null only after a detail with pictures has loaded; until then,
                // taps do nothing.
                if (adapter != null) {
                    Intent i = new Intent(MyQuestionDetailActivity.this, PhotoViewActivity.class);
                    // The list is copied into an ArrayList because putStringArrayListExtra takes
                    // an ArrayList; the tapped position is not passed.
                    ArrayList<String> data = new ArrayList<String>(images);
                    i.putStringArrayListExtra("hrvv.intent.flea.to.show.images", data);
                    startActivity(i);
                }

            }
        });
    }

    private void setupData(MyQuestionDetailInfo.MyQuestionDetail data) {
        textTitle.setText(data.title);
        // insertTime is turned into display text by TimeUtils before it is shown.
        textTime.setText(TimeUtils.getTimeFormString(this, data.insertTime));
        textType.setText(data.typeName);
        textDesc.setText(data.description);
        textReplay.setText(data.reply);
        if ((!StringUtils.isNullOrEmpty(data.picture))) {
            // For example, "a.jpg,b.jpg" gives two images, while "a.jpg," gives one, because
            // String.split drops trailing empty strings.
            String[] array = data.picture.split(",");
            images = Arrays.asList(array);
            adapter = new FleaImageAdapter(this, images, R.layout.view_flea_image_item);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // questionId is null if the caller sent no "infoID" extra, and it is passed to the request
        // as is.
        questionId = getIntent().getStringExtra("infoID");
        loadDetailData();
    }

    private void loadDetailData() {
        GetMyQuestionDetailParam param = new GetMyQuestionDetailParam();
        param.questionId = questionId;
        ContentListener<MyQuestionDetailInfo> listener = new ContentListener<MyQuestionDetailInfo>() {
            @Override
            public void onSuccess(MyQuestionDetailInfo content) {
                // A non-zero code shows the server's info text and leaves every view empty.
                if (content.code == 0) {
                    setupData(content.datas);
                } else {
                    showShortToast(content.info);
                }
            }

            @Override
            public void onError(Throwable error, String content) {
                // Unlike the list screens, the error body is not parsed; the generic network
                // message is always shown.
                showErrorNetWork();
            }
        };
        MyQuestionManager.getMyQuestionDetail(param, listener);
    }

}
