/*
 * Shows the question types fetched from the server and returns the one the user taps to the
 * calling screen as the activity result. onCreate builds a progress dialog, then starts the
 * request. The request callback closes the dialog and either installs a QuestionTypeAdapter on the
 * list or shows the server's message. The click listener reads from that adapter, so rows can only
 * be tapped after a successful response.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.QuestionTypeAdapter;
import com.dorritec.hrvv.entries.MyQuestionResultInfo;
import com.dorritec.hrvv.entries.MyQuestionType;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.MyQuestionManager;
import com.dorritec.hrvv.param.GetQuestionTypeListParam;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

public class QuestionTypeActivity extends AbstractActivity {

	private ListView listView;
	private QuestionTypeAdapter adapter;
	private Dialog dialog;
	
	public QuestionTypeActivity(){
		super(R.layout.activity_question_type);
	}
	@Override
	protected void initComponents() {
	    listView = findView(R.id.activity_my_question_listview);
		
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    Intent i = new Intent();
			    // The row position is used as the adapter index unchanged. The chosen type goes
			    // back in the intent, and finish ends the screen so the caller receives the
			    // result.
			    MyQuestionType questionType = (MyQuestionType) adapter.getItem(position);
			    i.putExtra("hrvv.intent.question_type_to_my_question", questionType);
			    setResult(RESULT_OK, i);
			    finish();
			}
	    	
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog must exist before getMyQuestionTypeList, which shows it straight away.
		setupDialog();
		getMyQuestionTypeList();
	}
	
	private void setupDialog(){
		dialog = HrvvProgressDialog.create(mContext);
	}
	
	private void getMyQuestionTypeList(){
		dialog.show();
		GetQuestionTypeListParam params = new GetQuestionTypeListParam();
		MyQuestionManager.getAllQuestionTypeList(params, new ContentListener<MyQuestionResultInfo>() {

			@Override
			public void onSuccess(MyQuestionResultInfo result) {
				dialog.dismiss();
				// Only a code of 0 fills the list. Any other code leaves the list as it was and
				// shows result.info instead.
				if(result.code==0){
					adapter = new QuestionTypeAdapter(mContext , result.datas , R.layout.view_question_type_item);
					
					listView.setAdapter(adapter);
				}else {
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
