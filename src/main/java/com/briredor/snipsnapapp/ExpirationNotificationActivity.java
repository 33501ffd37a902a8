/*
 * Settings screen for expiration reminders: a switch turns them on or off and a radio group picks
 * the lead time, and both are saved through SettingsProxy. Toggling the switch also starts
 * ReminderService to add or remove the reminder and fades the radio group in or out. On open, the
 * saved time is loaded, with two days used when none is set. That time is checked in the group and
 * written back, and the group is shown or hidden at once.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.ls.widget.Switch;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.SettingsProxy;
import com.briredor.services.ReminderService;

public class ExpirationNotificationActivity  extends BaseActivity {
	
	private static final String TAG = ExpirationNotificationActivity.class.getName();
	
	/**
	 * Kept as a field because switchRadioButton checks buttons on it; it must be assigned before
	 * that call.
	 */
	private RadioGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BrireDorUsersStateUtils.addScreenViewed("Expiration Notification");
		
		setActionbarTitle(getString(R.string.settings_expiration));
		
		initWidgets();
	}
	
	@Override
	public int getContentView() {
		return R.layout.settings_expiration_notification;
	}

	private void initWidgets() {
		final SettingsProxy proxy = 
				(SettingsProxy)Model.instance().getProxy("settings.proxy");
		Switch switchexp = (Switch) findViewById(android.R.id.toggle);
		switchexp.setChecked(proxy.isExpNotificationsOn());
		switchexp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Passes first=false, so the fade runs at its normal length.
				showTimeSelector(isChecked, false);
				proxy.setExpNotificationsOn(ExpirationNotificationActivity.this, isChecked);
				Intent intent = new Intent(getApplicationContext(), ReminderService.class);
				// 1 removes the reminder, 0 adds it
				if(!isChecked){
					intent.putExtra(ReminderService.EXTRA_ACTION, 1);
				}else{
					intent.putExtra(ReminderService.EXTRA_ACTION, 0);
				}
				startService(intent);
			}
		});
		
		ExpirationEnum exp = AppSettings.getExpirationTime(this);
		
		// A time that was never set reads as UNDEFINED and becomes two days, the same default the
		// radio listener uses.
		if(ExpirationEnum.UNDEFINED.equals(exp)){
			exp = ExpirationEnum.TWO_DAYS;
		}
		
		group = (RadioGroup)findViewById(android.R.id.widget_frame);
		// Set before switchRadioButton, so the check() call there fires this listener and the same
		// time is saved a second time.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// An id without a case falls back to two days.
				ExpirationEnum theState = ExpirationEnum.TWO_DAYS; //default value
				
				switch(checkedId){
				case android.R.id.button1:
					theState = ExpirationEnum.DAY;
					break;
				case android.R.id.button2:
					theState = ExpirationEnum.TWO_DAYS;
					break;
				case android.R.id.button3:
					theState = ExpirationEnum.THREE_DAYS;
					break;
				case R.id.button4:
					theState = ExpirationEnum.WEEK;
					break;
				case R.id.button5:
					theState = ExpirationEnum.TWO_WEEK;
					break;
				}
				
				SettingsProxy proxy = 
						(SettingsProxy)Model.instance().getProxy("settings.proxy");
				proxy.setExpirationTime(getApplicationContext(), theState);
				
			}
		});
		
		switchRadioButton(exp);
		
		// first=true gives the fade zero length, so the group opens already shown or hidden
		// without visible motion.
		showTimeSelector(switchexp.isChecked(), true);
	}
	
	private void showTimeSelector(boolean show, boolean first) {
		Animation anim = AnimationUtils.loadAnimation(this, show ? android.R.anim.fade_in : android.R.anim.fade_out);
		if (first){
			anim.setDuration(0);	
		}
		// Keeps the final alpha after the animation ends, so a faded-out group stays hidden.
		anim.setFillAfter(true);
		findViewById(android.R.id.widget_frame).startAnimation(anim);
	}
	
	/**
	 * Saves the time and then checks its button; ON, OFF and UNDEFINED save but check nothing.
	 */
	private void switchRadioButton(ExpirationEnum theState){
		
		SettingsProxy proxy = 
				(SettingsProxy)Model.instance().getProxy("settings.proxy");
		proxy.setExpirationTime(this, theState);
		
		switch(theState){
		case DAY:
			group.check(android.R.id.button1);
			break;
		case TWO_DAYS:
			group.check(android.R.id.button2);
			break;
		case THREE_DAYS:
			group.check(android.R.id.button3);
			break;
		case WEEK:
			group.check(R.id.button4);
			break;
		case TWO_WEEK:
			group.check(R.id.button5);
			break;
		default:
			break;
		}
	}

}
