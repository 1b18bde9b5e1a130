package com.dorritec.hrvv.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ApprovalCopyAdapter;
import com.dorritec.hrvv.adapters.PhotoAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

public class BaseApprovalActivity extends AbstractActivity implements View.OnClickListener {
    protected static final int REQUEST_CODE = 1;
    protected Fan fan;
    protected People reviewPeople;
    protected Dialog dialog;
    protected GridView copyGridView;
    protected View currentView;
    protected EditText inputCopy, inputReview;
    protected RecyclerView recyclerView;
    protected TextView textAddFile;
    protected PhotoAdapter photoAdapter;
    protected ApprovalCopyAdapter copyAdapter;
    protected ArrayList<String> selectedPhotos;
    protected int itemsRes;
    public List<String> copyPeopleNames = new ArrayList<>();
    public List<String> copyPeopleUserIds = new ArrayList<>();

    public BaseApprovalActivity(int layoutResID) {
        super(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = HrvvProgressDialog.create(this);
        fan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());
        selectedPhotos = new ArrayList<>();
        List<People> copyPeople = new ArrayList<>();
        People people = new People();
        people.userId = "icon";
        copyPeople.add(people);
        copyAdapter = new ApprovalCopyAdapter(BaseApprovalActivity.this, copyPeople) {
            @Override
            public void onImageClick(View view) {
                loadDevelopmentUI(view);
            }
        };
        copyGridView.setAdapter(copyAdapter);
        photoAdapter = new PhotoAdapter(this, selectedPhotos) {
            @Override
            protected void onPhotoClick(int position, ArrayList<String> photoPaths) {
                loadPhotoUI(position, photoPaths);
            }
        };
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);
        EventBus.getDefault().register(this);
    }

    private void loadPhotoUI(int position, ArrayList<String> photoPaths) {
        Intent intent = new Intent(this, PhotoPagerActivity.class);
        intent.putExtra("current_item", position);
        intent.putExtra("photos", photoPaths);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initComponents() {
        textAddFile = (TextView) findView(R.id.activity_approval_qingjia_text_add_file);
        inputReview = (EditText) findView(R.id.activity_approval_qingjia_input_review);
        inputCopy = (EditText) findView(R.id.activity_approval_qingjia_input_copy);
        recyclerView = (RecyclerView) findView(R.id.activity_approval_qingjia_recycler_view);
        copyGridView = (GridView) findView(R.id.activity_approval_qingjia_input_copy_grid);
        textAddFile.setOnClickListener(this);
        inputReview.setOnClickListener(this);
        inputCopy.setOnClickListener(this);
    }

    protected void submit() {
    }

    public void showApprovalType() {
        new MaterialDialog.Builder(BaseApprovalActivity.this)
                .items(itemsRes)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        typeSet(itemView, text.toString());
                    }
                })
                .show();
    }

    protected void typeSet(View view, String type) {

    }

    public void showApprovalTime(final View v) {
        SlideDateTimePicker builder = new SlideDateTimePicker.Builder(getSupportFragmentManager()).
                setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        timeSet(v, date);
                    }
                }).setInitialDate(new Date()).setIs24HourTime(true).build();
        builder.show();
    }

    protected void timeSet(View v, Date date) {
    }


    public void loadDevelopmentUI(View v) {
        currentView = v;
        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", "");
        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", fan.getCompanyNickname());
        Intent intent = new Intent(this, DepartmentActivity.class);
        GetContactParam getContactParam = new GetContactParam();
        getContactParam.companyId = fan.getCompanyId();
        getContactParam.departmentName = fan.getCompanyNickname();
        intent.putExtra("hrvv.intent.contact.to.department", getContactParam);
        intent.putExtra("hrvv.intent.approval.to.contact", true);
        intent.putExtra("hrvv.intent.approval.to.contact.class.name", getClass().getName());
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_approval_qingjia_text_add_file:
                showSelectPhoto();
                break;
            case R.id.activity_approval_qingjia_input_review:
                loadDevelopmentUI(v);
                break;
            case R.id.activity_approval_qingjia_input_copy:
                loadDevelopmentUI(v);
                break;
            case R.id.activity_approval_qingjia_button_submit:
                submit();
                break;
            case R.id.activity_approval_qingjia_input_time_begin:
                showApprovalTime(v);
                break;
            case R.id.activity_approval_qingjia_input_time_end:
                showApprovalTime(v);
                break;
            case R.id.activity_approval_qingjia_input_type:
                showApprovalType();
                break;
            default:
                break;
        }
    }

    public void showSelectPhoto() {
        PhotoPickerIntent intent = new PhotoPickerIntent(BaseApprovalActivity.this);
        intent.setPhotoCount(6);
        intent.setShowCamera(true);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.yoho_right_in, R.anim.yoho_normal);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> photos = null;
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            selectedPhotos.clear();
            if (photos != null && photos.size() > 0) {
                selectedPhotos.addAll(photos);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
            photoAdapter.notifyDataSetChanged();

        }
    }

}
