/*
 * Lets an approver act on one approval request. The approver picks agree-and-close,
 * agree-and-forward or disagree, writes an advice text, can choose a next approver and copy
 * recipients, and then sends the result. Both pickers go through loadDevelopmentUI, which
 * remembers the tapped view and opens the department contact screen. The chosen People comes back
 * through EventBus to onEvent, which sends it to the reviewer field or the copy list depending on
 * that remembered view. submit reads processingResult, reviewPeople and the two parallel copy
 * lists to build an AddApprovalShenpiParam for ApprovalManager.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ApprovalCopyAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.ApprovalApplay;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.AddApprovalShenpiParam;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ApprovalShenPiSubmitActivity extends AbstractActivity implements
		View.OnClickListener {
	private Dialog dialog;
	private EditText inputReview;
	private EditText inputCopyView;
	private EditText inputReason;
	private People reviewPeople;
	private View viewReview;
	private CheckBox checkboxType1;
	private CheckBox checkboxType2;
	private CheckBox checkboxType3;
	/**
	 * Holds one of "agreeEnd", "agreeSubmit" or "disagree". onClick sets it, submit sends it
	 * as-is, and it decides which validation submit applies.
	 */
	private String processingResult;
	/**
	 * The view that last opened the contact picker. onEvent compares its id with the reviewer
	 * input to decide where a returned person goes, so it must be set before any People event
	 * arrives.
	 */
	private View currentView;
	private ApprovalApplay approvalApplay;
	protected ApprovalCopyAdapter copyAdapter;
	protected GridView copyGridView;

	private Fan fan;

	/**
	 * Names and user ids of copy recipients, kept index-aligned. onEvent adds to both,
	 * onPeopleRemove removes from both, and submit joins each with commas.
	 */
	public List<String> copyPeopleNames = new ArrayList<String>();
	public List<String> copyPeopleUserIds = new ArrayList<String>();

	public ApprovalShenPiSubmitActivity() {
		super(R.layout.activity_approval_shenpi_submit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		approvalApplay = (ApprovalApplay) getIntent().getSerializableExtra(
				"hrvv.action.approval.shenpi.to.detail.submit");
		// Default choice before any option row is tapped; the type_1 case in onClick sets the same
		// value.
		processingResult = "agreeEnd";
		dialog = HrvvProgressDialog.create(this);
		fan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());
		// The grid starts with one People whose userId is "icon" and has no name. It is never
		// added to copyPeopleUserIds, so it is never sent as a recipient.
		List<People> peoples = new ArrayList<>();
		People people = new People();
		people.userId = "icon";
		peoples.add(people);
		this.copyAdapter = new ApprovalCopyAdapter(this, peoples) {
			@Override
			public void onImageClick(View v) {
				loadDevelopmentUI(v);
			}
			@Override
			public void onPeopleRemove(People people) {
				// List.remove(Object) drops the first equal entry from each list.
				copyPeopleNames.remove(people.userName);
				copyPeopleUserIds.remove(people.userId);
			}
		};
		// copyGridView must already have been found at this point, because it is only assigned in
		// initComponents.
		copyGridView.setAdapter(this.copyAdapter);
		// Registers onEvent(People) to receive picks from the contact screen; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initComponents() {
		inputReview = findView(R.id.activity_approval_qingjia_input_review);
		inputCopyView = findView(R.id.activity_approval_qingjia_input_copy);
		inputReason = findView(R.id.activity_approval_shenpi_input_reason);
		viewReview = findView(R.id.activity_approval_qingjia_layout_review);
		copyGridView = findView(R.id.activity_approval_qingjia_input_copy_grid);
		LinearLayout layoutType1 = findView(R.id.activity_approval_shenpi_submit_layout_type_1);
		LinearLayout layoutType2 = findView(R.id.activity_approval_shenpi_submit_layout_type_2);
		LinearLayout layoutType3 = findView(R.id.activity_approval_shenpi_submit_layout_type_3);
		checkboxType1 = findView(R.id.activity_approval_shenpi_submit_checkbox_type_1);
		checkboxType2 = findView(R.id.activity_approval_shenpi_submit_checkbox_type_2);
		checkboxType3 = findView(R.id.activity_approval_shenpi_submit_checkbox_type_3);

		Button buttonSubmit = findView(R.id.activity_approval_shenpi_button_submit);
		layoutType1.setOnClickListener(this);
		layoutType2.setOnClickListener(this);
		layoutType3.setOnClickListener(this);
		buttonSubmit.setOnClickListener(this);
		inputReview.setOnClickListener(this);
		inputCopyView.setOnClickListener(this);
	}

	private void loadDevelopmentUI(View v) {
		// 联系人
		this.currentView = v;
		// The header-title preference is cleared first and then set to the company nickname.
		ConfigurationManager.instance().setString(
				"hrvv.prefs.contact.header.title", "");
		ConfigurationManager.instance().setString(
				"hrvv.prefs.contact.header.title", fan.getCompanyNickname());
		Intent i = new Intent(ApprovalShenPiSubmitActivity.this,
				DepartmentActivity.class);
		GetContactParam param = new GetContactParam();
		param.companyId = fan.getCompanyId();
		param.departmentName = fan.getCompanyNickname();
		i.putExtra("hrvv.intent.contact.to.department", param);
		// These extras mark the launch as an approval pick and pass this class name along with a
		// department param rooted at the company.
		i.putExtra("hrvv.intent.approval.to.contact", true);
		i.putExtra("hrvv.intent.approval.to.contact.class.name", this
				.getClass().getName());
		startActivity(i);
	}

	public void onEvent(People people) {
		// A reviewer pick replaces the previous one. A copy pick is appended only if its user id
		// is not already listed, so picking the same person twice leaves the grid unchanged.
		if (currentView.getId() == R.id.activity_approval_qingjia_input_review) {
			inputReview.setText(people.userName);
			reviewPeople = people;
		} else {
			if (copyPeopleUserIds.indexOf(people.userId) < 0) {
				copyPeopleNames.add(people.userName);
				copyPeopleUserIds.add(people.userId);
				copyAdapter.addPeople(people);
			}
		}
	}

	private void submit() {
		String reason = inputReason.getText().toString();
		String review = inputReview.getText().toString();
		// A next approver is required only for "agreeSubmit", and only the text field is checked
		// here.
		if (StringUtils.isNullOrEmpty(review)
				&& "agreeSubmit".equals(processingResult)) {
			showShortToast(R.string.approval_qingjia_review_error);
		} else {
			// Empty advice blocks "disagree". For the two agree choices the hint string is sent in
			// its place; for example, agreeEnd with blank text sends the hint's text.
			if (StringUtils.isNullOrEmpty(reason)) {
				if ("disagree".equals(processingResult)) {
					showShortToast(R.string.approval_approval_submit_reason_error);
					return;
				} else {
					reason = getString(R.string.approval_approval_submit_reason_hint);
				}
			}
			try {
				AddApprovalShenpiParam param = new AddApprovalShenpiParam();
				param.formDetailsId = approvalApplay.detailsFormId;
				param.type = approvalApplay.type;
				param.processingResult = processingResult;
				param.backUserId = "";
				// Advice, reviewer name and copy names are URL-encoded as UTF-8, while ids are
				// sent raw. backUserId is always empty.
				param.approvalAdvice = URLEncoder.encode(reason, "utf-8");
				// The approver fields are filled only when forwarding and a person was actually
				// picked.
				if (reviewPeople != null
						&& "agreeSubmit".equals(processingResult)) {
					param.approvalUserId = reviewPeople.userId;
					param.approvalUserName = URLEncoder.encode(review, "utf-8");
				}
				if (!copyPeopleUserIds.isEmpty()) {
					// Ids ["12","34"] become "12,34". With no copy recipients, both cc fields are
					// left unset.
					param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
					param.ccUserName = URLEncoder.encode(
							TextUtils.join(",", copyPeopleNames), "utf-8");
				}
				dialog.show();
				ApprovalManager.addApprovalShenpi(param,
						new ContentListener<Result>() {
							@Override
							public void onSuccess(Result result) {
								dialog.dismiss();
								// Code 0 means success. The shenpi-hidden preference is set to
								// true, RESULT_OK goes back to the caller and the screen closes.
								// Any other code shows the server's info text.
								if (result.code == 0) {
									showShortToast(R.string.approval_shenpi_success);
									ConfigurationManager.instance().setBoolean(
											"hrvv.prefs.approval.shenpi.hidden",
											true);
									ApprovalShenPiSubmitActivity.this
											.setResult(RESULT_OK);
									ApprovalShenPiSubmitActivity.this.finish();
								} else {
									showShortToast(result.info);
								}
							}

							@Override
							public void onError(Throwable throwable,
									String errorMessage) {
								dialog.dismiss();
								showErrorNetWork();
							}
						});
			} catch (Exception e) {
				// Any exception from building or sending the request is only logged; no message is
				// shown.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_approval_qingjia_input_review:
			loadDevelopmentUI(v);
			break;
		case R.id.activity_approval_qingjia_input_copy:
			loadDevelopmentUI(v);
			break;
		// The three option rows behave like a radio group: each checks its own box, clears the
		// other two and sets processingResult. Only the forward option shows the reviewer section,
		// and disagree switches the reason field to a different hint.
		case R.id.activity_approval_shenpi_submit_layout_type_1:
			checkboxType1.setChecked(true);
			checkboxType2.setChecked(false);
			checkboxType3.setChecked(false);
			processingResult = "agreeEnd";
			viewReview.setVisibility(View.GONE);
			inputReason.setHint(R.string.approval_approval_submit_reason_hint);
			break;
		case R.id.activity_approval_shenpi_submit_layout_type_2:
			checkboxType1.setChecked(false);
			checkboxType2.setChecked(true);
			checkboxType3.setChecked(false);
			processingResult = "agreeSubmit";
			viewReview.setVisibility(View.VISIBLE);
			inputReason.setHint(R.string.approval_approval_submit_reason_hint);
			break;
		case R.id.activity_approval_shenpi_submit_layout_type_3:
			checkboxType1.setChecked(false);
			checkboxType2.setChecked(false);
			checkboxType3.setChecked(true);
			processingResult = "disagree";
			viewReview.setVisibility(View.GONE);
			inputReason
					.setHint(R.string.approval_approval_submit_reason_not_agress_hint);
			break;
		case R.id.activity_approval_shenpi_button_submit:
			submit();
			break;
		}

	}
}
