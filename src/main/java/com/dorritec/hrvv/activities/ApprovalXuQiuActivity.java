/*
 * Collects a request form and sends it with ApprovalManager.addApprovalXuQiu. The form holds three
 * detail fields, an entry date, requirements text, a reviewer, and optional copy recipients and
 * photos. onCreate builds the copy-recipient grid and the photo list and registers with EventBus;
 * onDestroy unregisters. Tapping the reviewer field, the copy field or the copy grid's image
 * stores that view in currentView and opens DepartmentActivity. The People later delivered to
 * onEvent is routed by currentView to the reviewer or to the copy lists. Photos return through
 * onActivityResult into selectedPhotos, which submit reads through photoAdapter together with the
 * form fields.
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
import com.dorritec.hrvv.param.AddXuQiuParam;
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

public class ApprovalXuQiuActivity extends AbstractActivity implements View.OnClickListener{
    /**
     * One request code serves both the photo picker and the photo pager, so onActivityResult
     * treats a result from either one the same way.
     */
    public static final int REQUEST_CODE = 1;

    private EditText inputDetail1;
    private EditText inputDetail2;
    private EditText inputDetail3;
    private EditText inputTimeBegin;
    private EditText inputRequest;
    private TextView textAddFile;
    private EditText inputReview;
    private EditText inputCopy;

    /**
     * Set only by onEvent for a reviewer pick; submit refuses to send while it is null.
     */
    protected People reviewPeople;
    /**
     * Parallel lists: index i of the names matches index i of the ids. onEvent appends to both,
     * onPeopleRemove removes from both, and submit joins each with commas.
     */
    public List<String> copyPeopleNames = new ArrayList<String>();
    public List<String> copyPeopleUserIds = new ArrayList<String>();
    /**
     * The view that last opened the contact screen. onEvent compares its id with the reviewer
     * field to decide where a picked People goes.
     */
    private View currentView;

    private Dialog dialog;

    private Fan fan;

    /**
     * Date-only pattern, so the time of day chosen in the picker is dropped from the entry date.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    private PhotoAdapter photoAdapter;
    private ArrayList<String> selectedPhotos;
    private RecyclerView recyclerView;

    protected ApprovalCopyAdapter copyAdapter;
    protected GridView copyGridView;

    public ApprovalXuQiuActivity(){
        super(R.layout.activity_approval_xuqiu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = HrvvProgressDialog.create(this);

        // Company data read back from a stored file. loadDevelopmentUI dereferences it for the
        // company id and nickname.
        fan = (Fan)StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());

        selectedPhotos = new ArrayList<String>();
        // The copy adapter starts with one People whose userId is "icon". It is never put into
        // copyPeopleUserIds, so it is never sent as a copy recipient. The adapter's image click
        // opens the contact screen the same way the copy field does.
        List<People> peoples = new ArrayList<People>();
        People people = new People();
        people.userId = "icon";
        peoples.add(people);
        copyAdapter = new ApprovalCopyAdapter(this, peoples){
            @Override
            public void onImageClick(View v) {
                loadDevelopmentUI(v);
            }
            @Override
            public void onPeopleRemove(People people) {
                // Removes the person by value from both lists so they stay in step with the grid.
                copyPeopleNames.remove(people.userName);
                copyPeopleUserIds.remove(people.userId);
            }
        };
        // copyGridView and recyclerView are dereferenced here, so initComponents must already have
        // bound them.
        copyGridView.setAdapter(copyAdapter);

        // Tapping a thumbnail opens PhotoPagerActivity at that position under REQUEST_CODE, so
        // whatever it returns replaces the selection in onActivityResult.
        photoAdapter = new PhotoAdapter(this, selectedPhotos) {
            @Override
            protected void onPhotoClick(int position, ArrayList<String> paths) {
                Intent intent = new Intent(ApprovalXuQiuActivity.this, PhotoPagerActivity.class);
                intent.putExtra("current_item", position);
                intent.putExtra("photos", paths);
                startActivityForResult(intent, REQUEST_CODE);
            }
        };
        // Four columns, laid out vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);

        // Registering lets EventBus deliver People to onEvent. The unregister in onDestroy is its
        // pair, so no event reaches a destroyed screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the views and click listeners. Several ids carry the qingjia prefix, and the xuqiu
     * layout must declare them for these lookups to find views.
     */
    protected void initComponents(){
        inputDetail1 = findView(R.id.activity_approval_xuqiu_input_detail_1);
        inputDetail2 = findView(R.id.activity_approval_xuqiu_input_detail_2);
        inputDetail3 = findView(R.id.activity_approval_xuqiu_input_detail_3);
        inputTimeBegin = findView(R.id.activity_approval_qingjia_input_time_begin);
        inputRequest = findView(R.id.activity_approval_xuqiu_input_request);
        textAddFile = findView(R.id.activity_approval_qingjia_text_add_file);
        inputReview = findView(R.id.activity_approval_qingjia_input_review);
        inputCopy = findView(R.id.activity_approval_qingjia_input_copy);
        recyclerView = findView(R.id.activity_approval_qingjia_recycler_view);
        copyGridView = findView(R.id.activity_approval_qingjia_input_copy_grid) ;

        inputTimeBegin.setOnClickListener(this);
        textAddFile.setOnClickListener(this);
        inputReview.setOnClickListener(this);
        inputCopy.setOnClickListener(this);
        Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
        buttonSubmit.setOnClickListener(this);
    }


    private void submit() {
        String detail1 = inputDetail1.getText().toString();
        String detail2 = inputDetail2.getText().toString();
        String detail3 = inputDetail3.getText().toString();
        String timeBegin = inputTimeBegin.getText().toString();
        String request = inputRequest.getText().toString();
        String review = inputReview.getText().toString();

        // The checks run in order and only the first failing field is reported; nothing is sent
        // until all six pass.
        if(StringUtils.isNullOrEmpty(detail1)){
            showShortToast(R.string.approval_xuqiu_hint1_error);
        }else if (StringUtils.isNullOrEmpty(detail2)){
            showShortToast(R.string.approval_xuqiu_hint2_error);
        }else if (StringUtils.isNullOrEmpty(detail3)){
            showShortToast(R.string.approval_xuqiu_hint3_error);
        } else if (StringUtils.isNullOrEmpty(timeBegin)) {
            showShortToast(R.string.approval_xuqiu_time_error);
        } else if(StringUtils.isNullOrEmpty(request)){
            showShortToast(R.string.approval_xuqiu_request_error);
        } else if (StringUtils.isNullOrEmpty(review) || reviewPeople == null){
            showShortToast(R.string.approval_qingjia_review_error);
        }else {
            AddXuQiuParam param = new AddXuQiuParam();
            param.recruitmentPost = detail1;
            param.recruitmentNum = detail2;
            param.educationalRequirements = detail3;
            if(StringUtils.isNullOrEmpty(timeBegin)){
                timeBegin = "0";
            }
            param.requireEntryDate = timeBegin;
            param.jobRequirements = request;
            // reviewPeople is set by onEvent together with the reviewer text; a reviewer text
            // restored without it was refused above.
            param.approvalUserId = reviewPeople.userId;
            param.approvalUserName = review;
            // Ids and names are joined in the same order, so copies a and b become "a,b". Both cc
            // fields stay unset when no one is copied.
            if(!copyPeopleUserIds.isEmpty()){
                param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
                param.ccUserName = TextUtils.join(",", copyPeopleNames);
            }
            // images is set only when at least one photo path exists; otherwise the field keeps
            // its default.
            if(photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0){
                param.images = photoAdapter.getPhotoPaths();
            }

            // The dialog is shown before sending and dismissed in both callbacks. A code of 0
            // closes the screen; any other code shows the returned info text and keeps the form.
            dialog.show();
            ApprovalManager.addApprovalXuQiu(param, new ContentListener<ApprovalResult>() {
                @Override
                public void onSuccess(ApprovalResult result) {
                    dialog.dismiss();
                    if(result.code == 0){
                        showShortToast(R.string.approval_xuqiu_add_success);
                        finish();
                    }else{
                        showShortToast(result.info);
                    }
                }

                @Override
                public void onError(Throwable error, String content) {
                    dialog.dismiss();
                    showErrorNetWork();
                }
            });
        }
    }

    /**
     * Opens a 24-hour date-time picker that starts at the current moment. Only the begin field is
     * written; for any other view the chosen date is discarded.
     */
    private void showApprovalTime(final View v){
        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        String dateString = formatter.format(date);
                        if (v.getId() == R.id.activity_approval_qingjia_input_time_begin) {
                            inputTimeBegin.setText(dateString);
                        }
                    }
                })
                .setInitialDate(new Date())
                .setIs24HourTime(true)
                .build()
                .show();
    }

    @Override
    public void onClick(View v) {
        // The reviewer and copy fields both open the contact screen, and the view passed in is
        // what onEvent later uses to tell them apart. The time_end case shares the picker, which
        // writes nothing for it.
        switch (v.getId()){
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
            default:
                break;
        }
    }

    /**
     * Records the tapped view for onEvent. It stores the company nickname under the contact header
     * title preference, then starts DepartmentActivity. The extras are a GetContactParam for the
     * company id and nickname, a true flag, and this activity's class name.
     */
    private void loadDevelopmentUI(View view){
        currentView = view;

        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", "");
        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title",
                fan.getCompanyNickname());

        Intent i = new Intent(this, DepartmentActivity.class);
        GetContactParam param = new GetContactParam();
        param.companyId = fan.getCompanyId();
        param.departmentName = fan.getCompanyNickname();
        i.putExtra("hrvv.intent.contact.to.department", param);
        i.putExtra("hrvv.intent.approval.to.contact", true);
        i.putExtra("hrvv.intent.approval.to.contact.class.name", getClass().getName());
        this.startActivity(i);
    }

    /**
     * A reviewer pick replaces the reviewer name and reviewPeople. Any other pick is appended to
     * both copy lists and the grid, unless its userId is already present, so picking the same
     * person twice adds them once.
     */
    public void onEvent(People people) {
        if(currentView.getId() == R.id.activity_approval_qingjia_input_review){
            inputReview.setText(people.userName);
            reviewPeople = people;
        } else if(copyPeopleUserIds.indexOf(people.userId) < 0){
            copyPeopleNames.add(people.userName);
            copyPeopleUserIds.add(people.userId);
            copyAdapter.addPeople(people);
        }
    }

    /**
     * Starts the photo picker for at most 6 photos with a camera option, using a custom slide-in
     * transition.
     */
    private void showSelectPhoto(){
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setPhotoCount(6);
        intent.setShowCamera(true);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.yoho_right_in, R.anim.yoho_normal);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> photos = null;
        // Only an OK result under REQUEST_CODE is handled, and the selection is replaced rather
        // than merged. Three returned paths leave three entries and show the list; no data or an
        // empty list clears the selection and hides the list. The list is refilled in place
        // because it is the one given to photoAdapter, which is then notified.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }

            selectedPhotos.clear();

            if(photos != null && photos.size() > 0){
                selectedPhotos.addAll(photos);
                recyclerView.setVisibility(View.VISIBLE);
            }else {
                recyclerView.setVisibility(View.GONE);
            }

            photoAdapter.notifyDataSetChanged();
        }
    }
}
