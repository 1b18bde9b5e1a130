/*
 * Lets the user fill in a request with a type chosen from a list, an object, a reason, one
 * reviewer, optional copy recipients and up to six photos. The fields are checked in that order
 * and sent with ApprovalManager.addApprovalJiangFa. Reviewer and copy recipients are picked in
 * DepartmentActivity and delivered back as People events on EventBus. currentView, set by
 * loadDevelopmentUI, tells onEvent which of the two roles the person fills. Photos from the picker
 * or the pager refill selectedPhotos, the list behind photoAdapter.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ApprovalCopyAdapter;
import com.dorritec.hrvv.adapters.PhotoAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.AddJiangFaParam;
import com.dorritec.hrvv.result.ApprovalResult;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

public class ApprovalJiangFaActivity extends AbstractActivity implements View.OnClickListener {
    /**
     * Displays the recipients that onEvent adds through copyAdapter.addPeople.
     */
    protected GridView copyGridView;
    protected ApprovalCopyAdapter copyAdapter;
    private EditText inputType;
    private EditText inputObject;
    private EditText inputReason;
    private TextView textAddFile;
    private EditText inputReview;
    private EditText inputCopy;

    /**
     * Updated together with copyPeopleUserIds: onEvent appends to both, onPeopleRemove removes the
     * matching name and id, and submit joins each with commas.
     */
    public List<String> copyPeopleNames = new ArrayList<>();
    public List<String> copyPeopleUserIds = new ArrayList<>();

    /**
     * Progress dialog shown while the request runs and closed in both the success and the error
     * callback.
     */
    private Dialog dialog;
    private Fan fan;

    /**
     * Shared by the photo picker and PhotoPagerActivity, so results from both are handled alike in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1;
    private PhotoAdapter photoAdapter;
    private ArrayList<String> selectedPhotos;
    private RecyclerView recyclerView;

    /**
     * Null until onEvent stores a reviewer; submit refuses to send while it is null.
     */
    protected People reviewPeople;
    /**
     * The view that opened the people picker last; onEvent routes the chosen person by its id.
     */
    private View currentView;

    public ApprovalJiangFaActivity() {
        super(R.layout.activity_approval_jiangfa);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = HrvvProgressDialog.create(this);
        // loadDevelopmentUI reads the company id and nickname from this object, so it must be
        // loaded before any pick.
        fan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());

        selectedPhotos = new ArrayList<>();

        // The copy grid is seeded with one entry whose userId is "icon". That entry is not put
        // into copyPeopleUserIds here, so it is not submitted.
        List<People> peoples = new ArrayList<>();
        People people = new People();
        people.userId = "icon";
        peoples.add(people);

        copyAdapter = new ApprovalCopyAdapter (this, peoples) {
            @Override
            public void onImageClick(View v) {
                // The clicked grid view becomes currentView, which onEvent then uses to route the
                // chosen person.
                loadDevelopmentUI(v);
            }
            @Override
            public void onPeopleRemove(People people) {
                // Removal is by value: the first matching name and the matching id are dropped.
                copyPeopleNames.remove(people.userName);
                copyPeopleUserIds.remove(people.userId);
            }
        };
        copyGridView.setAdapter(copyAdapter);

        photoAdapter = new PhotoAdapter(this, selectedPhotos) {
            @Override
            protected void onPhotoClick(int position, ArrayList<String> photos) {
                // The pager opens at the tapped position under REQUEST_CODE, and its returned list
                // replaces the selection.
                Intent intent = new Intent(ApprovalJiangFaActivity.this, PhotoPagerActivity.class);
                intent.putExtra("current_item", position);
                intent.putExtra("photos",photos);
                startActivityForResult(intent, REQUEST_CODE);
            }
        };

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);

        // Registers onEvent for People events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initComponents() {
        // onCreate uses copyGridView and recyclerView just after super.onCreate, so these lookups
        // must already have run.
        inputType = findView(R.id.activity_approval_qingjia_input_type);
        inputObject = findView(R.id.activity_approval_jiangfa_input_object);
        inputReason = findView(R.id.activity_approval_jiangfa_input_reason);
        textAddFile = findView(R.id.activity_approval_qingjia_text_add_file);
        inputReview = findView(R.id.activity_approval_qingjia_input_review);
        inputCopy = findView(R.id.activity_approval_qingjia_input_copy);
        recyclerView = findView(R.id.activity_approval_qingjia_recycler_view);
        copyGridView = findView(R.id.activity_approval_qingjia_input_copy_grid);

        // Only the type field opens a chooser; the object and the reason are typed.
        inputType.setOnClickListener(this);
        textAddFile.setOnClickListener(this);
        inputReview.setOnClickListener(this);
        inputCopy.setOnClickListener(this);

        Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
        buttonSubmit.setOnClickListener(this);
    }

    /**
     * Shows a toast for the first failing check, in this order: type, object, reason, reviewer.
     * The request is built and sent only when all of them pass.
     */
    private void submit() {
        String type = inputType.getText().toString();
        String object = inputObject.getText().toString();
        String reason = inputReason.getText().toString();
        String review = inputReview.getText().toString();

        if (StringUtils.isNullOrEmpty(type)) {
            showShortToast(R.string.approval_jiangfa_type_error);
        } else if (StringUtils.isNullOrEmpty(object)) {
            showShortToast(R.string.approval_jiangfa_object_error);
        } else if (StringUtils.isNullOrEmpty(reason)) {
            showShortToast(R.string.approval_jiangfa_reason_error);
        } else if (StringUtils.isNullOrEmpty(review) || reviewPeople == null) {
            showShortToast(R.string.approval_qingjia_review_error);
        } else {
            AddJiangFaParam param = new AddJiangFaParam();
            // Holds the text of the chosen list item, not its index.
            param.type = type;
            param.object = object;
            param.reasons = reason;
            // reviewPeople comes from onEvent. Both it and the reviewer text have been checked
            // before it is read here.
            param.approvalUserId = reviewPeople.userId;
            param.approvalUserName = review;

            // With no recipients the copy fields stay unset. Two recipients give "id1,id2" and
            // "name1,name2", in the order they were added.
            if (!copyPeopleUserIds.isEmpty()) {
                param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
                param.ccUserName = TextUtils.join(",", copyPeopleNames);
            }
            // Photo paths are attached only when the list is non-empty.
            if (photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0) {
                param.images = photoAdapter.getPhotoPaths();
            }

            dialog.show();
            ApprovalManager.addApprovalJiangFa(param, new ContentListener<ApprovalResult>() {
                @Override
                public void onSuccess(ApprovalResult result) {
                    dialog.dismiss();
                    // Result code 0 shows a toast and closes the screen. Any other code keeps the
                    // form and shows result.info.
                    if (result.code == 0) {
                        showShortToast(R.string.approval_jiangfa_add_success);
                        finish();
                    } else {
                        showShortToast(result.info);
                    }
                }

                @Override
                public void onError(Throwable error, String content) {
                    // A transport failure closes the dialog and shows the generic network message;
                    // the form keeps its values.
                    dialog.dismiss();
                    showErrorNetWork();
                }
            });
        }
    }

    /**
     * Lists the entries of R.array.jiangfa_type and writes the tapped item's text into the type
     * field.
     */
    private void showApprovalType() {
        new MaterialDialog.Builder(this)
                .items(R.array.jiangfa_type)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        inputType.setText(text);
                    }
                })
                .show();
    }

    /**
     * Records v as currentView, stores the company nickname as the contact header title, and opens
     * DepartmentActivity at the company level. The extras mark an approval pick and pass this
     * class's name; the selection returns through onEvent.
     */
    private void loadDevelopmentUI(View v) {
        currentView = v;

        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", "");
        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", fan.getCompanyNickname());

        Intent i = new Intent(ApprovalJiangFaActivity.this, DepartmentActivity.class);
        GetContactParam param = new GetContactParam();
        param.companyId = fan.getCompanyId();
        param.departmentName = fan.getCompanyNickname();
        i.putExtra("hrvv.intent.contact.to.department", param);
        i.putExtra("hrvv.intent.approval.to.contact", true);
        i.putExtra("hrvv.intent.approval.to.contact.class.name", getClass().getName());
        startActivity(i);
    }

    /**
     * Called for each People event while registered, and needs currentView to be set. A pick from
     * the reviewer field replaces the reviewer. A pick from any other view is added to the copy
     * list only if its userId is not already present.
     */
    public void onEvent(People event) {
        if (currentView.getId() == R.id.activity_approval_qingjia_input_review) {
            inputReview.setText(event.userName);
            reviewPeople = event;
        } else {
            if (copyPeopleUserIds.indexOf(event.userId) < 0) { // 没有相同的
                copyPeopleNames.add(event.userName);
                copyPeopleUserIds.add(event.userId);

                copyAdapter.addPeople(event);
            }
        }

    }

    /**
     * Allows up to 6 photos with a camera option; the chosen paths come back in onActivityResult.
     */
    private void showSelectPhoto() {
        PhotoPickerIntent intent = new PhotoPickerIntent(ApprovalJiangFaActivity.this);
        intent.setPhotoCount(6);
        intent.setShowCamera(true);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.yoho_right_in, R.anim.yoho_normal);
    }

    public void onClick(View v) {
        // Reviewer and copy clicks share loadDevelopmentUI; the view passed in decides the role in
        // onEvent.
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
            case R.id.activity_approval_qingjia_input_type:
                showApprovalType();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result replaces the selection with the returned list. A missing or empty list
        // clears it and hides the grid, and any other result leaves it unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            List<String> photos = null;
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
