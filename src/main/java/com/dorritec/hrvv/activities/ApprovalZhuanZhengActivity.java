/*
 * Collects two day-precision dates, a work status text, a self-description, one reviewer, optional
 * copy recipients and photos, and posts them as an AddZhuanZhengParam through ApprovalManager.
 * Unlike the other approval screens it extends AbstractActivity directly and keeps its own
 * reviewer, copy, photo and dialog state. onClick routes taps to the date picker, the photo
 * picker, the contact screen or submit. People picked on the contact screen arrive through the
 * EventBus onEvent handler. Photo choices arrive through onActivityResult. The bus registration
 * made in onCreate is removed in onDestroy.
 */
package com.dorritec.hrvv.activities;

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

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ApprovalCopyAdapter;
import com.dorritec.hrvv.adapters.PhotoAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.AddZhuanZhengParam;
import com.dorritec.hrvv.result.ApprovalResult;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

import static com.dorritec.hrvv.utils.StringUtils.isNullOrEmpty;

public class ApprovalZhuanZhengActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Shared by the photo picker and the photo pager, so onActivityResult handles both returns the
     * same way.
     */
    public final static int REQUEST_CODE = 1;

    /**
     * This is the list given to PhotoAdapter in onCreate. onActivityResult clears and refills it
     * in place instead of replacing it.
     */
    private ArrayList<String> selectedPhotos;

    private RecyclerView recyclerView;

    protected GridView copyGridView;

    protected ApprovalCopyAdapter copyAdapter;

    private PhotoAdapter photoAdapter;

    private EditText inputTimeBegin;

    private EditText inputTimeEnd;

    private EditText inputStatus;

    private EditText inputDesc;

    private TextView textAddFile;

    private EditText inputReview;

    private EditText inputCopy;

    /**
     * Parallel lists: index i of the names and of the ids describe the same picked person. onEvent
     * appends to both together.
     */
    public List<String> copyPeopleNames = new ArrayList<>();
    public List<String> copyPeopleUserIds = new ArrayList<>();

    protected People reviewPeople;

    /**
     * The view that last opened the contact screen. onEvent reads its id to decide between
     * reviewer and copy recipient.
     */
    private View currentView;

    private Dialog dialog;

    private Fan fan;

    /**
     * Day precision only, so any time of day chosen in the picker is dropped when written to the
     * fields.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    public ApprovalZhuanZhengActivity() {
        super(R.layout.activity_approval_zhuanzheng);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog= HrvvProgressDialog.create(this);
        // Company data read from storage; loadDevelopmentUI needs its id and nickname to open the
        // department screen.
        fan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());
        selectedPhotos = new ArrayList<>();

        // The copy adapter starts with one People whose userId is "icon" and has no name. Tapping
        // its image opens the contact screen through onImageClick.
        final List<People> copyPeoples = new ArrayList<>();

        People adapterPeople = new People();
        adapterPeople.userId = "icon";
        copyPeoples.add(adapterPeople);

        copyAdapter = new ApprovalCopyAdapter(this, copyPeoples) {

            @Override
            public void onImageClick(View view) {
                loadDevelopmentUI(view);
            }
            @Override
            public void onPeopleRemove(People people) {
                copyPeopleNames.remove(people.userName);
                copyPeopleUserIds.remove(people.userId);
            }
        };
        copyGridView.setAdapter(copyAdapter);

        photoAdapter = new PhotoAdapter(this, selectedPhotos) {
            @Override
            protected void onPhotoClick(int position, ArrayList<String> photos) {
                // Tapping a photo opens the pager at that position with the current list. Its
                // result comes back under REQUEST_CODE and replaces the selection.
                final Intent intent = new Intent(ApprovalZhuanZhengActivity.this, PhotoPagerActivity.class);
                intent.putExtra("current_item", position);
                intent.putExtra("photos", photos);
                startActivityForResult(intent, REQUEST_CODE);
            }
        };

        // The photo grid shows four columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);

        // Registration lets EventBus deliver People events to onEvent. It is undone in onDestroy
        // to stop delivery after the screen is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initComponents() {

        inputTimeBegin = findView(R.id.activity_approval_qingjia_input_time_begin);
        inputTimeEnd = findView(R.id.activity_approval_qingjia_input_time_end);
        inputStatus = findView(R.id.activity_approval_zhuanzhueng_input_status);
        inputDesc = findView(R.id.activity_approval_zhuanzhuang_input_desc);
        textAddFile = findView(R.id.activity_approval_qingjia_text_add_file);
        inputReview = findView(R.id.activity_approval_qingjia_input_review);
        inputCopy = findView(R.id.activity_approval_qingjia_input_copy);
        recyclerView = findView(R.id.activity_approval_qingjia_recycler_view);
        copyGridView = findView(R.id.activity_approval_qingjia_input_copy_grid);

        inputTimeBegin.setOnClickListener(this);
        inputTimeEnd.setOnClickListener(this);
        textAddFile.setOnClickListener(this);
        inputReview.setOnClickListener(this);
        inputCopy.setOnClickListener(this);

        final Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
        buttonSubmit.setOnClickListener(this);
    }

    private void submit() {

        String timeBegin = inputTimeBegin.getText().toString();
        String timeEnd = inputTimeEnd.getText().toString();
        String status = inputStatus.getText().toString();
        String desc = inputDesc.getText().toString();
        String review = inputReview.getText().toString();

        if (isNullOrEmpty(timeBegin) || isNullOrEmpty(timeEnd)) {
            showShortToast(R.string.approval_zhuanzheng_time_error);
        } else {
            try {
                Date dateBegin = formatter.parse(timeBegin);
                Date dateEnd = formatter.parse(timeEnd);
                // With day-only dates, picking the same day for both fields gives a diff of 0.
                // That is refused with the end-before-start toast, so the end must fall on a later
                // day.
                long diff = dateEnd.getTime() - dateBegin.getTime();
                if (diff <= 0) {
                    showShortToast(R.string.approval_qingjia_end_over_start_error);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isNullOrEmpty(status)) {
                showShortToast(R.string.approval_zhuanzhen_status_error);
            } else if (isNullOrEmpty(desc)) {
                showShortToast(R.string.approval_zhuanzhen_desc_error);
            } else if (isNullOrEmpty(review) || reviewPeople == null) {
                showShortToast(R.string.approval_qingjia_review_error);
            } else {

                AddZhuanZhengParam param = new AddZhuanZhengParam();
                // The begin field is sent as entryDate and the end field as positiveDate.
                param.entryDate = timeBegin;
                param.positiveDate = timeEnd;
                param.workCompletionSituation = status;
                param.selfEvaluation = desc;
                param.approvalUserId = reviewPeople.userId;
                param.approvalUserName = review;

                // Copy recipients are sent only when someone was picked, as comma-joined ids and
                // names in matching order.
                if (!copyPeopleUserIds.isEmpty()) {
                    param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
                    param.ccUserName = TextUtils.join(",", copyPeopleNames);
                }

                if (photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0) {
                    param.images = photoAdapter.getPhotoPaths();
                }

                dialog.show();
                ApprovalManager.addApprovalZhuanZheng(param, new ContentListener<ApprovalResult>() {
                    @Override
                    public void onSuccess(ApprovalResult result) {
                        dialog.dismiss();
                        // Code 0 closes the screen after a success toast. Any other code shows
                        // result.info and keeps the entered data.
                        if (result.code == 0) {
                            showShortToast(R.string.approval_zhuangzhen_add_success);
                            finish();
                        } else {
                            showShortToast(result.info);
                        }
                    }

                    @Override
                    public void onError(Throwable e, String error) {
                        dialog.dismiss();
                        showErrorNetWork();
                    }
                });
            }
        }

    }

    private void showApprovalTime(final View v) {
        // The picker opens at the current moment in 24-hour mode. The id of the view passed in
        // picks which field receives the formatted date, and any view other than the begin field
        // writes to the end field.
        new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                final String dateString = formatter.format(date);
                if (v.getId() == R.id.activity_approval_qingjia_input_time_begin) {
                    inputTimeBegin.setText(dateString);
                } else {
                    inputTimeEnd.setText(dateString);
                }
            }
        }).setInitialDate(new Date()).setIs24HourTime(true).build().show();
    }

    private void loadDevelopmentUI(View view) {

        // Recorded before leaving so that onEvent can later tell a reviewer pick from a copy pick.
        currentView = view;

        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", "");
        // The second write overwrites the first, leaving the contact header title set to the
        // company nickname.
        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", fan.getCompanyNickname());

        // The department screen is opened at the company level with the approval flag and this
        // class name as extras. This activity is started without a result, since the picked person
        // comes back over EventBus.
        Intent intent = new Intent(this, DepartmentActivity.class);
        GetContactParam param = new GetContactParam();
        param.companyId = fan.getCompanyId();
        param.departmentName = fan.getCompanyNickname();
        intent.putExtra("hrvv.intent.contact.to.department", param);
        intent.putExtra("hrvv.intent.approval.to.contact", true);
        intent.putExtra("hrvv.intent.approval.to.contact.class.name", getClass().getName());
        startActivity(intent);
    }

    public void onEvent(People event) {

        if (currentView.getId() == R.id.activity_approval_qingjia_input_review) {
            inputReview.setText(event.userName);
            reviewPeople = event;
        } else {
            if (copyPeopleUserIds.indexOf(event.userId) < 0) {
                copyPeopleNames.add(event.userName);
                copyPeopleUserIds.add(event.userId);
                copyAdapter.addPeople(event);
            }
        }
    }

    private void showSelectPhoto() {
        // At most 6 photos can be chosen, with the camera offered. The result arrives under the
        // same REQUEST_CODE as the pager.
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setPhotoCount(6);
        intent.setShowCamera(true);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.yoho_right_in, R.anim.yoho_normal);
    }

    @Override
    public void onClick(View view) {
        // Review and copy both go to loadDevelopmentUI, and the view passed along decides in
        // onEvent where the pick lands. Both date fields share one picker.
        switch (view.getId()) {
            case R.id.activity_approval_qingjia_text_add_file:
                showSelectPhoto();
                break;
            case R.id.activity_approval_qingjia_input_review:
                loadDevelopmentUI(view);
                break;
            case R.id.activity_approval_qingjia_input_copy:
                loadDevelopmentUI(view);
                break;
            case R.id.activity_approval_qingjia_button_submit:
                submit();
                break;
            case R.id.activity_approval_qingjia_input_time_begin:
                showApprovalTime(view);
                break;
            case R.id.activity_approval_qingjia_input_time_end:
                showApprovalTime(view);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a cancel or another request code nothing changes. On an OK result the selection is
        // replaced: an empty or missing photo list clears it and hides the grid, and a non-empty
        // one shows the grid with exactly the returned paths.
        super.onActivityResult(requestCode, resultCode, data);

        List<String> photos = null;
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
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
