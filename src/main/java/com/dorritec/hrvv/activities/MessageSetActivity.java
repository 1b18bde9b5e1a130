/*
 * Settings screen for new-message notifications, backed by three boolean preferences in
 * ConfigurationManager. Each checkbox starts from its stored value and writes the new value back
 * as soon as it is toggled. The sound and shake rows are shown only while the notification
 * preference is on, both at start-up and whenever that checkbox changes.
 */
package com.dorritec.hrvv.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.TitleView;

public class MessageSetActivity extends AbstractActivity {
	private View viewSound;
	private View viewShake;
	public MessageSetActivity() {
		super(R.layout.activity_message_set);
	}
	@Override
	protected void initComponents() {
		((TitleView)findView(R.id.activity_view_title)).setTitleText(R.string.settings_title);
		viewSound = findView(R.id.activity_message_set_layout_sound);
		// Kept as fields because the notification listener shows and hides these rows after
		// initComponents returns.
		viewShake = findView(R.id.activity_message_set_layout_shake);
		
		CheckBox checkNewMessage = findView(R.id.activity_message_set_checkbox_msg_notification);
		// The initial state is set before the listener is attached, so this setChecked call does
		// not write the preference back.
		if(ConfigurationManager.instance().getBoolean("hrvv.prefs.new.message.notification")){
			checkNewMessage.setChecked(true);
			viewSound.setVisibility(View.VISIBLE);
			viewShake.setVisibility(View.VISIBLE);
		}else{
			checkNewMessage.setChecked(false);
			viewSound.setVisibility(View.GONE);
			viewShake.setVisibility(View.GONE);
		}
		checkNewMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning notifications off only hides the sound and shake rows; their own
				// preferences keep their stored values.
				if(isChecked){
					viewSound.setVisibility(View.VISIBLE);
					viewShake.setVisibility(View.VISIBLE);
					ConfigurationManager.instance().setBoolean("hrvv.prefs.new.message.notification", true);
				}else{
					viewSound.setVisibility(View.GONE);
					viewShake.setVisibility(View.GONE);
					ConfigurationManager.instance().setBoolean("hrvv.prefs.new.message.notification",false);
				}
			}
		});
		
		CheckBox checkSound = findView(R.id.activity_message_set_checkbox_sound);
		checkSound.setChecked(ConfigurationManager.instance().getBoolean("hrvv.prefs.new.message.sound"));
		checkSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the box's new state; the shake checkbox below follows the same pattern.
				if(!isChecked){
					ConfigurationManager.instance().setBoolean("hrvv.prefs.new.message.sound", false);
				}else{
					ConfigurationManager.instance().setBoolean("hrvv.prefs.new.message.sound", true);
				}
			}
		});
		
		CheckBox checkShake = findView(R.id.activity_message_set_checkbox_shake);
		checkShake.setChecked(ConfigurationManager.instance().getBoolean("hrvv.prefs.new.message.shake"));
		checkShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					ConfigurationManager.instance().setBoolean("hrvv.prefs.new.message.shake", false);
				}else{
					ConfigurationManager.instance().setBoolean("hrvv.prefs.new.message.shake", true);
				}
			}
		});
	}

}
