/*
 * Base screen for approval forms that collects a reviewer, copy recipients and up to six photos;
 * subclasses supply the layout, the item array in itemsRes and the submit, typeSet and timeSet
 * hooks. onCreate builds the copy grid and photo adapters and registers for EventBus events.
 * Tapping the reviewer field or a copy tile records that view in currentView and opens the contact
 * screens; the picked People comes back through onEvent, which uses currentView to decide its
 * role. A subclass's submit can read fields with texts, fill its parameter object with
 * withReviewer, and pass sent as the request listener, which closes the progress dialog that
 * withReviewer opened.
 */
package com.dorritec.hrvv.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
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
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.AddBaseApprovalParam;
import com.dorritec.hrvv.result.ApprovalResult;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.StringUtils;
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
    /**
     * One request code serves both the photo picker and the photo pager, so onActivityResult
     * treats the result of either as the new photo list.
     */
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
    /**
     * The PhotoAdapter is built on this very list, and onActivityResult changes it in place before
     * notifying the adapter, so the list must not be replaced after onCreate.
     */
    protected ArrayList<String> selectedPhotos;
    /**
     * Array resource listed by showApprovalType; a subclass sets it before that dialog opens.
     */
    protected int itemsRes;
    /**
     * Kept parallel with copyPeopleUserIds: the name at index i belongs to the id at index i, and
     * withReviewer joins both lists in that order.
     */
    public List<String> copyPeopleNames = new ArrayList<>();
    public List<String> copyPeopleUserIds = new ArrayList<>();

    public BaseApprovalActivity(int layoutResID) {
        super(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // copyGridView and recyclerView are used below, so they must already be found by the time
        // super.onCreate returns, or setAdapter is called on null.
        super.onCreate(savedInstanceState);
        dialog = HrvvProgressDialog.create(this);
        fan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());
        selectedPhotos = new ArrayList<>();
        List<People> copyPeople = new ArrayList<>();
        People people = new People();
        // The grid starts with one entry whose userId is "icon"; it never enters
        // copyPeopleUserIds, so it never reaches the submitted copy list.
        people.userId = "icon";
        copyPeople.add(people);
        copyAdapter = new ApprovalCopyAdapter(BaseApprovalActivity.this, copyPeople) {
            @Override
            public void onImageClick(View view) {
                // Passing the tapped view makes onEvent treat the picked person as a copy, because
                // its id is not the reviewer field's id.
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
        // Registration makes onEvent receive the People posted from the contact screens; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    private void loadPhotoUI(int position, ArrayList<String> photoPaths) {
        Intent intent = new Intent(this, PhotoPagerActivity.class);
        // The pager gets the tapped position and all paths so it opens on that photo; its result
        // returns under REQUEST_CODE.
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
        textAddFile = findView(R.id.activity_approval_qingjia_text_add_file);
        inputReview = findView(R.id.activity_approval_qingjia_input_review);
        inputCopy = findView(R.id.activity_approval_qingjia_input_copy);
        recyclerView = findView(R.id.activity_approval_qingjia_recycler_view);
        copyGridView = findView(R.id.activity_approval_qingjia_input_copy_grid);
        textAddFile.setOnClickListener(this);
        inputReview.setOnClickListener(this);
        inputCopy.setOnClickListener(this);
    }

    protected void submit() {
    }

    /**
     * The texts of the fields, each id followed by the message shown when it is empty (0 for a
     * field that may stay empty); null once the first missing field's message is shown.
     */
    protected String[] texts(int... idsAndMessages) {
        // For example, texts(R.id.a, R.string.errA, R.id.b, 0) reads two fields; if field a is
        // empty it shows errA and returns null, while b may stay empty. An odd trailing id is
        // ignored by the integer division.
        String[] values = new String[idsAndMessages.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((TextView) findView(idsAndMessages[2 * i])).getText().toString();
            if (idsAndMessages[2 * i + 1] != 0 && StringUtils.isNullOrEmpty(values[i])) {
                showShortToast(idsAndMessages[2 * i + 1]);
                return null;
            }
        }
        return values;
    }

    /**
     * Puts the reviewer, the copies and the pictures on the form and shows the progress; false,
     * after its message, when no reviewer is chosen.
     */
    protected boolean withReviewer(AddBaseApprovalParam param) {
        String review = inputReview.getText().toString();
        // Both the typed text and a picked person are required; the name sent is the field's text,
        // and the id comes from reviewPeople.
        if (StringUtils.isNullOrEmpty(review) || reviewPeople == null) {
            showShortToast(R.string.approval_qingjia_review_error);
            return false;
        }
        param.approvalUserId = reviewPeople.userId;
        param.approvalUserName = review;
        if (!copyPeopleUserIds.isEmpty()) {
            // For example, ids ["7","9"] become "7,9"; with no copies, ccUserId and ccUserName are
            // left as the parameter object set them.
            param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
            param.ccUserName = TextUtils.join(",", copyPeopleNames);
        }
        if (photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0) {
            param.images = photoAdapter.getPhotoPaths();
        }
        // The dialog is left showing for the request; both callbacks of the listener from sent
        // dismiss it.
        dialog.show();
        return true;
    }

    /** Closes the form with the message once the server keeps it; otherwise shows the server's answer. */
    protected ContentListener<ApprovalResult> sent(final int message) {
        return new ContentListener<ApprovalResult>() {
            @Override
            public void onSuccess(ApprovalResult result) {
                dialog.dismiss();
                // A code of 0 means the server accepted the form, so the toast is shown and the
                // screen closes; any other code shows the server's info text and keeps the form
                // open.
                if (result.code == 0) {
                    showShortToast(message);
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
        };
    }

    /** The person picked in the contact screens: the reviewer, or one more copy. */
    public void onEvent(People people) {
        // currentView was set by loadDevelopmentUI; any view other than the reviewer field counts
        // as the copy picker.
        if (currentView.getId() == R.id.activity_approval_qingjia_input_review) {
            inputReview.setText(people.userName);
            // A new pick replaces the previous reviewer.
            reviewPeople = people;
        } else if (copyPeopleUserIds.indexOf(people.userId) < 0) {
            copyPeopleNames.add(people.userName);
            copyPeopleUserIds.add(people.userId);
            copyAdapter.addPeople(people);
        }
    }

    public void showApprovalType() {
        new MaterialDialog.Builder(BaseApprovalActivity.this)
                .items(itemsRes)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The tapped row and its text go to the subclass hook typeSet.
                        typeSet(itemView, text.toString());
                    }
                })
                .show();
    }

    protected void typeSet(View view, String type) {

    }

    public void showApprovalTime(final View v) {
        new SlideDateTimePicker.Builder(getSupportFragmentManager()).
                setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        // The tapped begin or end field is passed on, so timeSet can tell which
                        // field the date belongs to.
                        timeSet(v, date);
                    }
                }).setInitialDate(new Date()).setIs24HourTime(true).build().show();
    }

    protected void timeSet(View v, Date date) {
    }


    public void loadDevelopmentUI(View v) {
        // onEvent later reads this view to decide whether the returned person is the reviewer or a
        // copy.
        currentView = v;
        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", "");
        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", fan.getCompanyNickname());
        // The screen is started without a result; the chosen person comes back as an EventBus
        // People event instead.
        Intent intent = new Intent(this, DepartmentActivity.class);
        GetContactParam getContactParam = new GetContactParam();
        getContactParam.companyId = fan.getCompanyId();
        getContactParam.departmentName = fan.getCompanyNickname();
        intent.putExtra("hrvv.intent.contact.to.department", getContactParam);
        intent.putExtra("hrvv.intent.approval.to.contact", true);
        // The extras tell the contact screens which company to list, that they were opened from an
        // approval form, and which form class opened them.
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
            // initComponents registers this listener only on the add-file, reviewer and copy
            // views; a subclass has to set it on the submit, time and type views for those cases
            // to run.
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
        // The picker allows at most six photos and offers the camera.
        intent.setPhotoCount(6);
        intent.setShowCamera(true);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.yoho_right_in, R.anim.yoho_normal);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> photos = null;
        // Every OK result under REQUEST_CODE replaces the whole photo list, so photos removed in
        // the pager disappear here as well.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            // With null data or an empty list, the photos are cleared and the grid is hidden; for
            // example, returning three paths shows a grid of three.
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
