/*
 * Shows and edits user settings: message sound and vibrate, the outgoing-call display, the message
 * ringtone and the launch page, plus entries for the default area code, call-back mode and quick
 * dial. onCreate reads the saved ringtone name and path before initViews, which uses them to fill
 * the ringtone label. A picked ringtone returns through onActivityResult and is stored with
 * ActivityTracker. onResume refreshes the outgoing-call box from CallSettingsManager.
 */
package com.draranex.poffice.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.data.store.BindingStatusStore;
import com.draranex.poffice.tools.ActivityTracker;
import com.draranex.poffice.tools.AppSettings;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.ccs.CallSettingsManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity2 {
	
	Context appContext;
	CheckBox outgoingCallCheckBox;
	CallSettingsManager settingsManager;
	SharedPreferences dataPrefs;
	Dialog dialog;
	TextView defaultAreaCodeName;
	TextView callBackModeName;
	TextView launchPageName;
	private TitleBar titleBar;
	private CheckBox msgSoundCheckBox;
	private CheckBox msgVibrateCheckBox;
	private RelativeLayout callBackModeLayout;
	private RelativeLayout defaultAreaCodeLayout;
	private RelativeLayout quickDialLayout;//快速拨号选项
	private SharedPreferences defaultPrefs;
	private TextView ringtoneNameView;
	private int messageReminder;
	private String ringtoneName;
	private String ringtonePath;
	private BindingStatusStore dialSettings;
	ArrayAdapter<String> launchPageAdapter;
	List<String> launchPages = new ArrayList<String>();
	
	private void initTitleBar() {
		titleBar = new TitleBar(this);
		titleBar.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title), null, new SettingsBackListener(this)).setTitle("设置").setRightButton(Integer.valueOf(0), new SettingsRightListener(this));
	}
	
	/**
	 * The name passed on is the ringtoneName field, not the parameter. In the one call here both
	 * hold the same value, because onActivityResult passes the fields.
	 */
	private void saveRingtone(String ringtonePath, String ringtoneName) 
	{ActivityTracker.saveRingtone(SettingsActivity.this, ringtonePath, this.ringtoneName);}
	
	private void initViews() 
	{
		settingsManager= CallSettingsManager.getInstance(getApplicationContext());
		this.callBackModeName = ((TextView)findViewById(R.id.tv_call_back_mode_name));
		this.defaultAreaCodeName = ((TextView)findViewById(R.id.tv_default_area_code_name));
		msgSoundCheckBox = ((CheckBox)findViewById(R.id.cb_msg_sound));
		msgVibrateCheckBox = ((CheckBox)findViewById(R.id.cb_msg_vibrate));
		outgoingCallCheckBox = ((CheckBox)findViewById(R.id.cg_show_outgoing_call));
		defaultAreaCodeLayout = (RelativeLayout)findViewById(R.id.rl_default_area_code);
		callBackModeLayout = (RelativeLayout)findViewById(R.id.rl_call_back_mode);
		msgSoundCheckBox.setOnCheckedChangeListener(new MsgSoundCheckedListener(this));
		msgVibrateCheckBox.setOnCheckedChangeListener(new MsgVibrateCheckedListener(this));
		outgoingCallCheckBox.setOnCheckedChangeListener(new OutgoingCallCheckedListener(this));
		findViewById(R.id.rl_msg_ringtone).setOnClickListener(new RingtoneClickListener(this));
		ringtoneNameView = (TextView)findViewById(R.id.tv_msg_ringtone_name);
		// The label changes only when both path and name are non-empty; otherwise the layout's own
		// text stays.
		if ((ringtonePath != null) && (!ringtonePath.equals("")) && (ringtoneName != null) && (!ringtoneName.equals("")))
			ringtoneNameView.setText(ringtoneName);
		// Order matters, because the stored tab indexes this list: 0 is the home page, 1 contacts
		// and 2 last. A stored 2 shows the set_launch_last text, and a value outside 0 to 2 makes
		// get throw IndexOutOfBoundsException.
		launchPages.add(getString(R.string.set_launch_homepage));
		launchPages.add(getString(R.string.set_launch_contacts));
		launchPages.add(getString(R.string.set_launch_last));
		// The adapter wraps the same list, so its positions match the stored index.
		launchPageAdapter = new ArrayAdapter<String>(this, R.layout.conversation_dialog_item, launchPages);
		dataPrefs = getSharedPreferences("data", MODE_PRIVATE);
		int tab = dataPrefs.getInt("sys_first_screen_tab", 0);
		String firstScreenName = launchPages.get(tab);
		launchPageName = ((TextView)findViewById(R.id.tv_launche_default_name));
		launchPageName.setText(firstScreenName);
		findViewById(R.id.rl_settings_launche).setOnClickListener(new LaunchPageClickListener(this));
		defaultAreaCodeLayout.setOnClickListener(new DefaultAreaCodeClickListener(this));
		// An AppSettings value of 1 checks a box and any other value unchecks it. The listeners
		// attached above fire here only when this changes a box's state, because setChecked
		// notifies only on a change.
		if (AppSettings.msgSound == 1)
			msgSoundCheckBox.setChecked(true);
		else
			msgSoundCheckBox.setChecked(false);
		if (AppSettings.msgVibrate == 1)
			msgVibrateCheckBox.setChecked(true);
		else
			msgVibrateCheckBox.setChecked(false);
		
		callBackModeLayout.setOnClickListener(new CallBackModeClickListener(this));
		quickDialLayout = (RelativeLayout)findViewById(R.id.rl_settings_quick_dial);
		quickDialLayout.setOnClickListener(new QuickDialClickListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. A null picked URI, which the picker returns for silent, leaves
		// the label and the saved values unchanged.
		if ((100 == requestCode) && (-1 == resultCode)) 
		{
			Uri localUri = (Uri)data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
			if (localUri != null) 
			{
				Ringtone localRingtone = RingtoneManager.getRingtone(this, localUri);
				ringtonePath = localUri.toString();
				ringtoneName = localRingtone.getTitle(this);
				if ((ringtonePath != null) && (!ringtonePath.equals("")) && (ringtoneName != null) && (!ringtoneName.equals(""))) 
				{
					ringtoneNameView.setText(ringtoneName);
					saveRingtone(ringtonePath, ringtoneName);
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The box is re-read on every resume so a change made on another screen shows here. This
		// also fires its listener when the value differs.
		outgoingCallCheckBox.setChecked(CallSettingsManager.getInstance(appContext).isShowOutgoingCall());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.beim_settings_layout);
		setDefualtHeadContentView();
		appContext = this.getApplicationContext();
		titleBar = new TitleBar(this);
		dialSettings = BindingStatusStore.getInstance(appContext);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The defaults are 3 for the reminder and null for the ringtone name and path, which keeps
		// the ringtone label at its layout text.
		messageReminder = defaultPrefs.getInt("message_reminder", 3);
		ringtoneName = defaultPrefs.getString("sys_msg_ringtone_name", null);
		ringtonePath = defaultPrefs.getString("sys_msg_ringtone_path", null);
		initViews();
		initTitleBar();
	}
	
}
