/*
 * Loads one existing question by the id passed in the "infoID" extra and fills the form with its
 * title, type, description, reply and comma-separated pictures, so the user can edit and resubmit
 * it. setupData keeps the loaded detail, and its typeId is the fallback when no new type is
 * picked. Pictures are held in images: entries starting with "http" count as already on the
 * server, so removing one records it in deleteImages, while the other entries are uploaded as new
 * files. The type and picture choosers report back through onActivityResult, which replaces
 * questionType or images and rebuilds the grid.
 */
package com.dorritec.hrvv.activities;

import android.app.Activity;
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
import com.dorritec.hrvv.param.GetMyQuestionDetailParam;
import com.dorritec.hrvv.result.MyQuestionDetailInfo;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 更新提问
 */
public class MyQuestionUpdateActivity extends AbstractActivity {
    
    /**
     * 类型请求
     */
    private static final int INTENT_REQUEST_TYPE_CODE = 100;
    
    
    /**
     * 图片请求
     */
    private static final int INTENT_REQUEST_CODE_ICON = 101;
    
    private GridView gridView;
    
    private FleaImageAdapter adapter;
    
    private LinearLayout layoutPhoto;
    
    /**
     * 拍摄文本布局
     */
    private LinearLayout layoutText;
    
    /**
     * 拍摄图片
     */
    private ImageView imageTake;
    
    /**
     * 拍摄文本提示
     */
    private TextView textTake;
    
    /**
     * Shows the reply text of the loaded question; resetQuestion does not send it back.
     */
    private TextView textReplay;
    
    /**
     * 问题标题
     */
    private EditText inputTitle;
    
    /**
     * 问题类型
     */
    private EditText inputType;
    
    /**
     * 问题描述
     */
    private EditText inputDesc;
    
    /**
     * 图片
     */
    private ArrayList<String> images;
    
    /**
     * 详情
     */
    private MyQuestionDetailInfo.MyQuestionDetail detail;
    
    /**
     * 新问题类型
     */
    private MyQuestionType questionType;
    
    /**
     * 提问Id
     */
    private String questionId;
    
    /**
     * Progress dialog created in onCreate, shown while the submit request runs and dismissed in
     * both submit callbacks.
     */
    private Dialog dialog;
    
    /**
     * Server picture URLs the user removed from the grid; resetQuestion joins them with
     * StringUtils.getDeleteImages into deletePic. It is created in onCreate, before any grid
     * delete callback can add to it.
     */
    private List<String> deleteImages;
    
    public MyQuestionUpdateActivity() {
        super(R.layout.activity_myquestion_update);
    }

    /* (non-Javadoc)
     * @see com.dorritec.hrvv.views.AbstractActivity#initComponents()
     */
    @Override
    protected void initComponents() {
        textReplay = findView(R.id.activity_myquestion_detail_text_replay);
        inputTitle = findView(R.id.activity_question_input_title);
        inputType = findView(R.id.activity_question_input_type);
        inputDesc = findView(R.id.activity_question_input_desc);
        layoutPhoto = findView(R.id.activity_question_layout_photo);
        layoutText = findView(R.id.activity_question_layout_text);
        gridView = findView(R.id.activity_question_grid_view);
        imageTake = findView(R.id.activity_question_image_take);
        // Tapping the camera image opens the picture chooser, tapping the type field opens the
        // type list, and the submit button runs resetQuestion.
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
        
        Button buttonSubmit = findView(R.id.activity_question_button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                resetQuestion();
            }
        });
    }
    
    /* (non-Javadoc)
     * @see com.dorritec.hrvv.views.AbstractActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = HrvvProgressDialog.create(this);
        deleteImages = new ArrayList<String>();
        // A missing extra leaves questionId null, and that null is then used for both the detail
        // request and the submit.
        questionId = getIntent().getStringExtra("infoID");
        // Runs after dialog and deleteImages exist, because the callbacks this request leads to
        // use them.
        loadDetailData();
    }
    
    /**
     * 加载详情数据
     */
    private void loadDetailData(){
        GetMyQuestionDetailParam param = new GetMyQuestionDetailParam();
        param.questionId = questionId;
        MyQuestionManager.getMyQuestionDetail(param, new ContentListener<MyQuestionDetailInfo>() {
            
            @Override
            public void onSuccess(MyQuestionDetailInfo result) {
                // A code of 0 means success; any other code shows the server's info message, and
                // the form stays empty.
                if(result.code == 0){
                    setupData(result.datas);
                }else{
                    showShortToast(result.info);
                }
            }
            
            @Override
            public void onError(Throwable throwable, String errorMessage) {
                // After a failure detail stays null, so resetQuestion can only find a type if one
                // is picked in this session.
                showErrorNetWork();
            }
        });
    }
    
    /**
     * 初始化数据
     * @param detail
     */
    private void setupData(MyQuestionDetailInfo.MyQuestionDetail detail){
        this.detail = detail;
        inputTitle.setText(detail.title);
        inputType.setText(detail.typeName);
        inputDesc.setText(detail.description);
        textReplay.setText(detail.reply);
        
        // With no pictures, images stays null and the grid is not set up.
        if(!StringUtils.isNullOrEmpty(detail.picture)){
            // For example "a.jpg,b.jpg" gives two entries. Arrays.asList returns a fixed-size
            // list, so it is copied into an ArrayList that the delete listener can remove from.
            String[] pics = detail.picture.split(",");
            List<String> tempImages = Arrays.asList(pics);
            images = new ArrayList<String>(tempImages);
            setImageAdapter();
        }
    }
    
    /**
     * 设置图片
     */
    private void setImageAdapter(){
        // An empty list builds an empty adapter, so the grid no longer shows the previous
        // pictures; only a missing list leaves the grid as it was.
        int count = images == null ? 0 : images.size();
        if(images != null){
            gridView.setVisibility(View.VISIBLE);
            setupImageState(count);
            // A new adapter is built over the current images list on every call, so it replaces
            // any adapter from an earlier load or chooser result.
            adapter = new FleaImageAdapter(mContext, images, R.layout.view_flea_image_item);
            adapter.setListener(new FleaImageAdapter.OnDeleteImageListener() {
                
                @Override
                public void onDeleteImage(String item) {
                    //添加到删除列表中
                    if(!StringUtils.isNullOrEmpty(item) && (item.startsWith("http") || item.startsWith("https"))){
                        deleteImages.add(item);
                    }
                    // remove(Object) takes out the first matching entry, and the adapter and
                    // prompt are then refreshed from the shortened list.
                    images.remove(item);
                    adapter.setData(images);
                    setupImageState(images.size());
                }
            });
            gridView.setAdapter(adapter);
        }
    }
    
    /**
     * 加载问题类型界面
     */
    private void loadQuestionTypeUI(){
        Intent i = new Intent(this, QuestionTypeActivity.class);
        startActivityForResult(i, INTENT_REQUEST_TYPE_CODE);
    }
    
    /**
     * 添加图片
     */
    private void addImage(){
        Intent intent = new Intent(this, ChoosePictureActivity.class);
        // Passes the current selection, which may be null, so the chooser starts from the pictures
        // already shown.
        intent.putStringArrayListExtra("hrvv.action.flea.to.choose.list", images);
        intent.putExtra("hrvv.action.flea.to.choose", true);
        startActivityForResult(intent, INTENT_REQUEST_CODE_ICON);
    }
    
    /**
     * 设置图片状态
     */
    private void setupImageState(int count){
        // At six pictures the prompt layout is hidden; at zero it asks to add a picture, and
        // otherwise to continue adding. For example three loaded pictures show the continue
        // prompt.
        if(count == 6){
            layoutText.setVisibility(View.GONE);
        }else if(count == 0){
            layoutText.setVisibility(View.VISIBLE);
            textTake.setText(R.string.flea_market_add_image);
        }else{
            layoutText.setVisibility(View.VISIBLE);
            textTake.setText(R.string.flea_market_continue_image);
        }
    }
    
    /**
     * 发布问题
     */
    private void resetQuestion(){
        String title = inputTitle.getText().toString();
        String typeId = null;
        // With no type chosen in this session, the type the question was loaded with is kept;
        // when the question never loaded there is none.
        if(questionType == null){
            typeId = detail == null ? null : detail.typeId;
        }else{
            typeId = questionType.id;
        }
        String description = inputDesc.getText().toString();
        
        // The checks run in the order title, type, description; the first empty one shows its
        // toast, and nothing is sent.
        if(StringUtils.isNullOrEmpty(title)){
            showShortToast(R.string.please_input_myquestion_title);
        }else if(StringUtils.isNullOrEmpty(typeId)){
            showShortToast(R.string.please_input_myquestion_type);
        }else if(StringUtils.isNullOrEmpty(description)){
            showShortToast(R.string.please_input_myquestion_content);
        }else{
            AddQuestionParam param = new AddQuestionParam();
            param.title = title;
            param.description = description;
            param.typeId = typeId;
            param.questionId = this.questionId;
            // Only local paths are uploaded. For example one server URL plus one local path
            // uploads just the path. Server pictures still in the list are neither uploaded nor
            // listed in deletePic.
            ArrayList<String> tempImages = new ArrayList<String>();
            if(images != null && images.size() > 0){
                for (String image : images) {
                    if(!image.startsWith("http") && !image.startsWith("https")){
                        tempImages.add(image);
                    }
                }
            }
            param.deletePic = StringUtils.getDeleteImages(deleteImages);
            
            dialog.show();
            
            // The add request carries questionId, so this same call submits the update of the
            // loaded question.
            MyQuestionManager.addQuestion(param, tempImages, new ContentListener<Result>() {
                
                @Override
                public void onSuccess(Result result) {
                    dialog.dismiss();
                    if(result.code == 0){
                        showShortToast(R.string.question_add_success);
                        // RESULT_OK tells the activity that started this screen that the question
                        // changed.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }else{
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
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
            case INTENT_REQUEST_TYPE_CODE:
                if(resultCode == Activity.RESULT_OK){
                    // The picked type replaces the loaded one, both in the field and as the typeId
                    // that resetQuestion sends.
                    MyQuestionType questionType = (MyQuestionType) data.getSerializableExtra("hrvv.intent.question_type_to_my_question");
                    this.questionType = questionType;
                    inputType.setText(questionType.title);
                }
                break;
            case INTENT_REQUEST_CODE_ICON:
                if(resultCode == Activity.RESULT_OK){
                    // The chooser's list replaces images as a whole, because the chooser was given
                    // the current list. If the extra is absent, images becomes null and
                    // setImageAdapter leaves the grid unchanged.
                    images = data.getStringArrayListExtra("hrvv.intent.choose.to.flea");
                    setImageAdapter();
                }
                break;
            default:
                break;
        }
    }
}
