/*
 * Lets the user fill in a request with begin and end times, day and hour totals, a reason, one
 * reviewer, optional copy recipients and up to six photos. It checks the fields in a fixed order
 * and sends them with ApprovalManager.addApprovalJiaBan. Reviewer and copy recipients are picked
 * in DepartmentActivity and come back as People events over EventBus. loadDevelopmentUI records
 * the view that started the pick in currentView, so onEvent knows where the person belongs. Photos
 * return through onActivityResult into selectedPhotos, the list given to photoAdapter. A zero
 * result code closes the screen; any other code shows the server's info text and keeps the form.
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
import com.dorritec.hrvv.param.AddJiaBanParam;
import com.dorritec.hrvv.result.ApprovalResult;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.StringUtils;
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

public class ApprovalJiaBanActivity extends AbstractActivity implements View.OnClickListener {
    /**
     * Shows the copy recipients that onEvent adds through copyAdapter.addPeople.
     */
    protected GridView copyGridView;
    protected ApprovalCopyAdapter copyAdapter;
    private EditText inputTimeBegin;
    private EditText inputTimeEnd;
    private EditText inputTimeTotalDay;
    private EditText inputTimeTotalHour;
    private EditText inputReason;
    private TextView textAddFile;
    private EditText inputReview;
    private EditText inputCopy;

    /**
     * Kept in step with copyPeopleUserIds: onEvent appends to both, onPeopleRemove drops the
     * matching name and id, and submit joins each with commas in the order added.
     */
    public List<String> copyPeopleNames = new ArrayList<>();
    public List<String> copyPeopleUserIds = new ArrayList<>();

    /**
     * Progress dialog shown just before the request is sent and dismissed in both callbacks.
     */
    private Dialog dialog;
    private Fan fan;

    /**
     * Used for both the photo picker and PhotoPagerActivity, so onActivityResult handles a result
     * from either one the same way.
     */
    public static final int REQUEST_CODE = 1;
    private PhotoAdapter photoAdapter;
    /**
     * The list handed to photoAdapter in onCreate; onActivityResult refills it in place and then
     * notifies the adapter.
     */
    private ArrayList<String> selectedPhotos;
    private RecyclerView recyclerView;

    /**
     * Set only by onEvent. It stays null until a reviewer is picked, and submit refuses to send
     * while it is null.
     */
    protected People reviewPeople;
    /**
     * The view that last opened the people picker; onEvent reads its id to decide between reviewer
     * and copy list.
     */
    private View currentView;

    /**
     * Shared by showApprovalTime, which writes the time fields, and submit, which parses them
     * back, so both sides use the same minute-precision pattern.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ApprovalJiaBanActivity() {
        super(R.layout.activity_approval_jiaban);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = HrvvProgressDialog.create(this);
        // Must be loaded before any pick, because loadDevelopmentUI reads the company id and
        // nickname from it.
        fan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());

        selectedPhotos = new ArrayList<>();

        // The copy grid starts with one entry whose userId is "icon". It is not added to
        // copyPeopleUserIds here, so it is not part of the submitted copy list.
        List<People> peoples = new ArrayList<>();
        People people = new People();
        people.userId = "icon";
        peoples.add(people);

        copyAdapter = new ApprovalCopyAdapter (this, peoples) {
            @Override
            public void onImageClick(View v) {
                // The clicked grid view becomes currentView, and onEvent routes the chosen person
                // by that view's id.
                loadDevelopmentUI(v);
            }
            @Override
            public void onPeopleRemove(People people) {
                // Removes by value: the first matching name and the matching id are dropped.
                copyPeopleNames.remove(people.userName);
                copyPeopleUserIds.remove(people.userId);
            }
        };
        copyGridView.setAdapter(copyAdapter);

        photoAdapter = new PhotoAdapter(this, selectedPhotos) {
            @Override
            protected void onPhotoClick(int position, ArrayList<String> photos) {
                // Opens the pager at the tapped position under REQUEST_CODE, so the list it
                // returns replaces the selection in onActivityResult.
                Intent intent = new Intent(ApprovalJiaBanActivity.this, PhotoPagerActivity.class);
                intent.putExtra("current_item", position);
                intent.putExtra("photos",photos);
                startActivityForResult(intent, REQUEST_CODE);
            }
        };

        // Thumbnails are laid out in four vertical columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);

        // Registers onEvent for People events. onDestroy unregisters it so nothing is delivered
        // after the screen is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initComponents() {
        // onCreate uses copyGridView and recyclerView right after super.onCreate, so it relies on
        // these lookups having run first.
        inputTimeBegin = findView(R.id.activity_approval_qingjia_input_time_begin);
        inputTimeEnd = findView(R.id.activity_approval_qingjia_input_time_end);
        inputTimeTotalDay = findView(R.id.activity_approval_qingjia_input_time_total_day);
        inputTimeTotalHour = findView(R.id.activity_approval_qingjia_input_time_total_hour);
        inputReason = findView(R.id.activity_approval_qingjia_input_reason);
        textAddFile = findView(R.id.activity_approval_qingjia_text_add_file);
        inputReview = findView(R.id.activity_approval_qingjia_input_review);
        inputCopy = findView(R.id.activity_approval_qingjia_input_copy);
        recyclerView = findView(R.id.activity_approval_qingjia_recycler_view);
        copyGridView = findView(R.id.activity_approval_qingjia_input_copy_grid);

        // Only the time, attachment, reviewer and copy fields react to clicks; the totals and the
        // reason are typed directly.
        inputTimeBegin.setOnClickListener(this);
        inputTimeEnd.setOnClickListener(this);
        textAddFile.setOnClickListener(this);
        inputReview.setOnClickListener(this);
        inputCopy.setOnClickListener(this);

        Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
        buttonSubmit.setOnClickListener(this);
    }

    /**
     * Shows one toast for the first failing check, in this order: begin, end, end after begin,
     * totals, reason, reviewer. Only when every check passes does it build the request and send
     * it.
     */
    private void submit() {
        String time_begin = inputTimeBegin.getText().toString();
        String time_end = inputTimeEnd.getText().toString();
        String time_total_day = inputTimeTotalDay.getText().toString();
        String time_total_hour = inputTimeTotalHour.getText().toString();
        String reason = inputReason.getText().toString();
        String review = inputReview.getText().toString();

        if (StringUtils.isNullOrEmpty(time_begin)) {
            showShortToast(R.string.approval_qingjia_time_error);
        } else if (StringUtils.isNullOrEmpty(time_end)) {
            showShortToast(R.string.approval_qingjia_time_error);
        } else {
            try {
                // Both texts come from showApprovalTime in formatter's pattern. Equal times give a
                // difference of 0 and are rejected, as is an end earlier than the begin. If either
                // text fails to parse, the exception is printed and the later checks still run.
                Date dt1 = formatter.parse(time_begin);
                Date dt2 = formatter.parse(time_end);
                if (dt2.getTime() - dt1.getTime() <= 0) {
                    showShortToast(R.string.approval_qingjia_end_over_start_error);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rejects only when both totals are empty or both are exactly "0". Day "0" with hour
            // "4" passes, and so does day "1" with an empty hour.
            if ((StringUtils.isNullOrEmpty(time_total_day) && StringUtils.isNullOrEmpty(time_total_hour)) || ("0".equals(time_total_day) && "0".equals(time_total_hour))) {
                showShortToast(R.string.approval_jiaban_time_total_error);
            } else if (StringUtils.isNullOrEmpty(reason)) {
                showShortToast(R.string.approval_jiaban_reason_error);
            } else if (StringUtils.isNullOrEmpty(review) || reviewPeople == null) {
                showShortToast(R.string.approval_qingjia_review_error);
            } else {
                AddJiaBanParam param = new AddJiaBanParam();
                param.startTime = StringUtils.isNullOrEmpty(time_begin) ? "0" : time_begin;
                param.endTime = StringUtils.isNullOrEmpty(time_end) ? "0" : time_end;
                // Totals are sent as typed, without being parsed as numbers.
                param.timeSumDay = time_total_day;
                param.timeSumDayHour = time_total_hour;
                param.reasons = reason;
                // reviewPeople is set only in onEvent. It is read here after both it and the
                // reviewer text have been checked.
                param.approvalUserId = reviewPeople.userId;
                param.approvalUserName = review;

                // The copy fields stay unset when nobody was added. Otherwise two recipients give
                // "id1,id2" and "name1,name2", in the order they were added.
                if (!copyPeopleUserIds.isEmpty()) {
                    param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
                    param.ccUserName = TextUtils.join(",", copyPeopleNames);
                }
                // Images are attached only when at least one photo path exists; otherwise the
                // field is left unset.
                if (photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0) {
                    param.images = photoAdapter.getPhotoPaths();
                }

                dialog.show();
                ApprovalManager.addApprovalJiaBan(param, new ContentListener<ApprovalResult>() {
                    @Override
                    public void onSuccess(ApprovalResult result) {
                        dialog.dismiss();
                        // A code of 0 counts as success: a toast is shown and the screen closes.
                        // Any other code leaves the form filled and shows result.info.
                        if (result.code == 0) {
                            showShortToast(R.string.approval_jiaban_add_success);
                            finish();
                        } else {
                            showShortToast(result.info);
                        }
                    }

                    @Override
                    public void onError(Throwable error, String content) {
                        // On a transport failure the dialog closes and a generic network message
                        // appears; the entered values stay in the form.
                        dialog.dismiss();
                        showErrorNetWork();
                    }
                });
            }
        }
    }

    /**
     * Opens a 24-hour date-time picker that starts at the current time. The picked value,
     * formatted with formatter, goes into the begin field when v is the begin field and into the
     * end field for any other view.
     */
    private void showApprovalTime(final View v) {
        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        String dateString = formatter.format(date);
                        if (v.getId() == R.id.activity_approval_qingjia_input_time_begin) {
                            inputTimeBegin.setText(dateString);
                        } else {
                            inputTimeEnd.setText(dateString);
                        }
                    }
                })
                .setInitialDate(new Date())
                .setIs24HourTime(true)
                .build()
                .show();
    }

    /**
     * Saves v as currentView, stores the company nickname as the contact header title, and starts
     * DepartmentActivity with the company id and nickname as the starting department. The extras
     * mark the pick as coming from an approval screen and pass this class's name. The chosen
     * person comes back through onEvent.
     */
    private void loadDevelopmentUI(View v) {
        currentView = v;

        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", "");
        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", fan.getCompanyNickname());

        Intent i = new Intent(ApprovalJiaBanActivity.this, DepartmentActivity.class);
        GetContactParam param = new GetContactParam();
        param.companyId = fan.getCompanyId();
        param.departmentName = fan.getCompanyNickname();
        i.putExtra("hrvv.intent.contact.to.department", param);
        i.putExtra("hrvv.intent.approval.to.contact", true);
        i.putExtra("hrvv.intent.approval.to.contact.class.name", getClass().getName());
        startActivity(i);
    }

    /**
     * Runs for each People event posted on the default EventBus while registered, and needs
     * currentView to have been set by loadDevelopmentUI. A pick started from the reviewer field
     * replaces the reviewer and its text. A pick from any other view joins the copy list unless
     * its userId is already there, so choosing the same person twice adds them once.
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
     * Lets the user pick up to 6 photos, with a camera option; the result arrives in
     * onActivityResult under REQUEST_CODE.
     */
    private void showSelectPhoto() {
        PhotoPickerIntent intent = new PhotoPickerIntent(ApprovalJiaBanActivity.this);
        intent.setPhotoCount(6);
        intent.setShowCamera(true);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.yoho_right_in, R.anim.yoho_normal);
    }

    public void onClick(View v) {
        // Reviewer and copy clicks both go to loadDevelopmentUI; the clicked view decides in
        // onEvent where the person ends up. Both time fields share showApprovalTime, which tells
        // them apart by id.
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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the whole selection with the returned list instead of appending to it. A result
        // with no data or an empty list clears the selection and hides the grid. A result that is
        // not RESULT_OK leaves everything unchanged.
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
