/*
 * Collects an approval request (place, vehicle, start and end time, day and hour totals, reason,
 * one reviewer, optional copy recipients and up to six photos), then posts it with
 * ApprovalManager.addApprovalChuChai and closes when the result code is zero. The reviewer and
 * copy recipients are picked in DepartmentActivity and come back as People objects over the
 * default EventBus. currentView is set when that picker is opened, and onEvent uses it to decide
 * which of the two a choice fills. Photos come back through onActivityResult under REQUEST_CODE,
 * from both the picker and the photo pager, and submit reads them from photoAdapter.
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
import com.dorritec.hrvv.param.AddChuChaiParam;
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

public class ApprovalChuChaiActivity extends AbstractActivity implements
        View.OnClickListener {

    /**
     * One request code serves both the photo picker and the PhotoPagerActivity viewer, so
     * onActivityResult treats both results the same way and replaces the selection with the
     * returned list.
     */
    public static final int REQUEST_CODE = 0x01;

    private TextView textAddFile;

    private EditText inputPlace;

    private EditText inputTools;

    private EditText inputTimeBegin;

    private EditText inputTimeEnd;

    private EditText inputTimeTotalDay;
    private EditText inputTimeTotalHour;

    private EditText inputReason;

    private EditText inputReview;

    private EditText inputCopy;
    
    protected GridView copyGridView;
    
    protected ApprovalCopyAdapter copyAdapter;
    
    private RecyclerView recyclerView;

    private Dialog dialog;

    /**
     * Holds the view that last opened the contact picker. onEvent compares its id with the review
     * field to decide whether a chosen People becomes the reviewer or a copy recipient, so it must
     * be set before any People event arrives.
     */
    private View currentView;
    
    /**
     * These are parallel lists of copy recipients, kept at equal length, where index i of the
     * names matches index i of the user ids. submit joins each list with commas into ccUserName
     * and ccUserId.
     */
    public List<String> copyPeopleNames = new ArrayList<String>();
    public List<String> copyPeopleUserIds = new ArrayList<String>();

    /**
     * The reviewer is set only in onEvent, and submit refuses to send while it is null even if the
     * review field has text.
     */
    protected People reviewPeople;
    
    private ArrayList<String> selectedPhotos;
    private PhotoAdapter photoAdapter;
    
    /**
     * The same pattern writes picked times into the fields and parses them back in submit, so
     * picker output always parses. For example, 9:05 in the evening is written with HH:mm as
     * "21:05".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    /**
     * Holds the company record read from storage in onCreate; loadDevelopmentUI uses its id and
     * nickname to open the contact picker at company level.
     */
    private Fan fan;

    public ApprovalChuChaiActivity() {
        super(R.layout.activity_approval_chuchai);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = HrvvProgressDialog.create(this);
        fan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());
        
        selectedPhotos = new ArrayList<String>();
        
        // Placeholder entry that shows the "add" icon in the copy grid
        List<People> peoples = new ArrayList<>();
        People people = new People();
        people.userId = "icon";
        peoples.add(people);
    	// Clicking the add icon opens the contact picker with the clicked view as currentView.
    	// Because that view is not the review field, onEvent puts the selection into the copy
    	// list.
    	copyAdapter = new ApprovalCopyAdapter(this, peoples){
			@Override
			public void onImageClick(View v) {
				loadDevelopmentUI(v);
			}
			@Override
			public void onPeopleRemove(People people) {
				// Removes the first entry equal to the person's name from one list and to the
				// person's user id from the other, so both lists shrink together.
				copyPeopleNames.remove(people.userName);
				copyPeopleUserIds.remove(people.userId);
			}
    	};
    	copyGridView.setAdapter(copyAdapter);
    	
    	// Tapping a photo opens the pager at that position with the full path list. Its result
    	// returns under REQUEST_CODE and replaces the selection.
    	photoAdapter = new PhotoAdapter(this, selectedPhotos) {
    	    @Override
    	    protected void onPhotoClick(int position, ArrayList<String> photoPaths) {
    	        Intent intent = new Intent(ApprovalChuChaiActivity.this, PhotoPagerActivity.class);
    	        intent.putExtra("current_item", position);
    	        intent.putExtra("photos", photoPaths);
    	        startActivityForResult(intent,REQUEST_CODE);
    	    }
    	};
    	recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
    	recyclerView.setAdapter(photoAdapter);
    	// Registering lets EventBus deliver People choices to onEvent, and onDestroy unregisters
    	// so a closed screen receives none.
    	EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initComponents() {
        // onCreate dereferences copyGridView and recyclerView right after super.onCreate, so these
        // lookups must already have run by then.
        inputPlace = findView(R.id.activity_approval_chuchai_input_place);
        inputTools = findView(R.id.activity_approval_chuchai_input_tools);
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
        
        inputTimeBegin.setOnClickListener(this);
        inputTimeEnd.setOnClickListener(this);
        textAddFile.setOnClickListener(this);
        inputReview.setOnClickListener(this);
        inputCopy.setOnClickListener(this);

        Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
        buttonSubmit.setOnClickListener(this);
    }

    /**
     * Validates the fields in a fixed order, showing a toast for the first failure and stopping
     * there. Only when every check passes does it build AddChuChaiParam and send it.
     */
    private void submit() {
        String place = inputPlace.getText().toString();
        String tools = inputTools.getText().toString();
        String timeBegin = inputTimeBegin.getText().toString();
        String timeEnd = inputTimeEnd.getText().toString();
        String timeTotalDay = inputTimeTotalDay.getText().toString();
        String timeTotalHour = inputTimeTotalHour.getText().toString();
        String reason = inputReason.getText().toString();
        String review = inputReview.getText().toString();
        String copy = inputCopy.getText().toString();

        if (StringUtils.isNullOrEmpty(place)) {
            showShortToast(R.string.approval_chuchai_place_error);
        } else if (StringUtils.isNullOrEmpty(tools)) {
            showShortToast(R.string.approval_chuchai_tools_error);
        } else if (StringUtils.isNullOrEmpty(timeBegin)) {
            showShortToast(R.string.approval_qingjia_time_error);
        } else if (StringUtils.isNullOrEmpty(timeEnd)) {
            showShortToast(R.string.approval_qingjia_time_error);
        } else {
        	// The end must be strictly after the start, so a begin of 09:00 and an end of 09:00 on
        	// the same day give a delta of 0 and are refused. If either text fails to parse, the
        	// exception is only logged and the remaining checks still run.
        	try {
				Date d1 = formatter.parse(timeBegin);
				Date d2 = formatter.parse(timeEnd);
				long delta = d2.getTime() - d1.getTime();
				if (delta <= 0) {
		            showShortToast(R.string.approval_qingjia_end_over_start_error);
		            return;
		        }
        	} catch (Exception e) {
				e.printStackTrace();
        	}
        	// The totals are refused when both are empty or both are exactly "0". A day of "0"
        	// with an hour of "4" passes, because only one of them is zero.
        	if ((StringUtils.isNullOrEmpty(timeTotalDay) && StringUtils.isNullOrEmpty(timeTotalHour))
        			|| ("0".equals(timeTotalDay) && "0".equals(timeTotalHour))) {
        		showShortToast(R.string.approval_chuchai_time_total_error);
        	} else if (StringUtils.isNullOrEmpty(reason)) {
                showShortToast(R.string.approval_chuchai_reason_error);
            } else if (StringUtils.isNullOrEmpty(review) || reviewPeople == null) {
                showShortToast(R.string.approval_qingjia_review_error);
            } else {
                AddChuChaiParam param = new AddChuChaiParam();
                param.place = place;
                param.vehicle = tools;
                param.startTime = StringUtils.isNullOrEmpty(timeBegin)?"0":timeBegin;
                param.endTime = StringUtils.isNullOrEmpty(timeEnd)?"0":timeEnd;
                param.timeSumDay = timeTotalDay;
                param.timeSumDayHour = timeTotalHour;
                param.reasons = reason;
                // reviewPeople is set only from onEvent; a reviewer text restored without it was
                // refused above.
                param.approvalUserId = reviewPeople.userId;
                param.approvalUserName = review;
                // The copy fields of the param are left unset when nobody was picked.
                if (!copyPeopleUserIds.isEmpty()) {
                	param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
                	param.ccUserName = TextUtils.join(",", copyPeopleNames);                	
                }
                if (photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0) {
            		param.images = photoAdapter.getPhotoPaths();
            	}
                    
                // The progress dialog stays up until one of the two callbacks dismisses it.
                dialog.show();
                ApprovalManager.addApprovalChuChai(param, new ContentListener<ApprovalResult>() {
                    @Override
                    public void onSuccess(ApprovalResult result) {
                        dialog.dismiss();
                        // Code 0 means the request was accepted, so the screen shows a toast and
                        // closes. Any other code shows the server's info text and keeps the form
                        // open for editing.
                        if (result.code == 0) {
                            showShortToast(R.string.approval_chuchai_add_success);
                            finish();
                        } else {
                            showShortToast(result.info);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, String s) {
                        dialog.dismiss();
                        showErrorNetWork();
                    }
                });
            }
        }
    }
    
    /**
     * Opens a date-time picker that starts at the current moment in 24-hour mode. The chosen value
     * is formatted with formatter and written into the begin field when v is the begin field, and
     * into the end field for any other view.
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
     * Records v as currentView and sets the contact header title preference to the company
     * nickname, clearing it to an empty string first. It then opens DepartmentActivity at company
     * level, with extras marking that it came from an approval form and naming this class.
     */
    private void loadDevelopmentUI(View v) {
    	currentView = v;
        ConfigurationManager.instance()
                .setString("hrvv.prefs.contact.header.title", "");
        ConfigurationManager.instance()
                .setString("hrvv.prefs.contact.header.title", fan.getCompanyNickname());
        Intent i = new Intent(this, DepartmentActivity.class);
        GetContactParam param = new GetContactParam();
        param.companyId = fan.getCompanyId();
        param.departmentName = fan.getCompanyNickname();
        i.putExtra("hrvv.intent.contact.to.department", param);
        i.putExtra("hrvv.intent.approval.to.contact", true);
        i.putExtra("hrvv.intent.approval.to.contact.class.name", this.getClass().getName());
        startActivity(i);
    }
    
    /**
     * Receives a People choice from EventBus. When the picker was opened from the review field, it
     * replaces the reviewer text and reviewPeople. Otherwise it appends the person to both copy
     * lists and the grid unless their user id is already present, so picking the same person twice
     * adds them only once.
     */
    public void onEvent(People people){
    	if(currentView.getId() == R.id.activity_approval_qingjia_input_review){
    		inputReview.setText(people.userName);
    		reviewPeople = people;
    	}else{
    		if (copyPeopleUserIds.indexOf(people.userId) < 0) {
    			copyPeopleNames.add(people.userName);
    	    	copyPeopleUserIds.add(people.userId);
    			copyAdapter.addPeople(people);
    		}    		
    	}
    }
    
    /**
     * Opens the photo picker with at most six photos and a camera option, sliding the new screen
     * in with the given animations.
     */
    private void showSelectPhoto() {
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setPhotoCount(6);
        intent.setShowCamera(true);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.yoho_right_in,
				R.anim.yoho_normal);
    }

    /**
     * The review and copy fields open the same picker; onEvent later uses the clicked view to
     * decide where the choice goes.
     */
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
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes leave the current selection untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            // The list given to photoAdapter is cleared and refilled in place rather than
            // replaced, and then the adapter is notified. An empty or missing result clears the
            // selection and hides the grid.
            selectedPhotos.clear();

            if (photos != null && photos.size() > 0) {
            	selectedPhotos.addAll(photos);
            	recyclerView.setVisibility(View.VISIBLE);
            }else{
            	recyclerView.setVisibility(View.GONE);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }
}
