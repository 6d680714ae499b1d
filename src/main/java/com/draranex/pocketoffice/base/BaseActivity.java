/*
 * Provides a base Activity that lets subclasses place their own layouts into a shared frame of
 * head, content and bottom LinearLayouts, and that reacts to app-wide alarm broadcasts while
 * started. onCreate inflates the frame, caches the application context and the DataManager
 * singleton, and creates the receiver. onStart registers that receiver and onStop unregisters it,
 * so alerts arrive only between those two calls. The receiver dispatches on the intent's integer
 * type to helpers that show a login-conflict dialog, an update or blocking version dialog, a
 * toast, or a reset-password dialog. Those dialogs share mAlarmDialog, so at most one of them
 * shows at a time.
 */
package com.draranex.pocketoffice.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.domain.PackageModel;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.BindingBroadcaster;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.UpdateChecker;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.ResetInitPasswdActivity;

public class BaseActivity extends Activity {

	protected LinearLayout ll_bottom;
	protected LinearLayout ll_content;
	protected LinearLayout ll_head;
	
	/**
	 * Holds the application context rather than the activity; the alarm receiver is registered on
	 * it, and it is used for registration and DataManager lookups.
	 */
	public Context mContext;
	
	protected String TAG = "BaseActivity.class";
	
	/**
	 * The one dialog slot shared by every alert helper. While the dialog held here is showing, any
	 * later alert returns without building anything.
	 */
	protected Dialog mAlarmDialog;
	protected AlarmReceiver mAlarmReceiver;
	
	protected DataManager mCommDBDAO;
	
	/**
	 * Reloaded on every onResume, and null when no registration is stored, which suppresses the
	 * binding broadcast.
	 */
	protected RegistrationInfo mInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before prepareUI, because findViewById looks up ll_bottom, ll_content and
		// ll_head inside this layout.
		setContentView(R.layout.activity_base_activity);
		prepareData();
		prepareUI();
	}

	private void prepareData() {
		mContext = getApplicationContext();
		mCommDBDAO = DataManager.getInstance(mContext);
		mAlarmReceiver = new AlarmReceiver();
	}

	private void prepareUI() {
		ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);
		ll_content = (LinearLayout)findViewById(R.id.ll_content);
		ll_head = (LinearLayout)findViewById(R.id.ll_head);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		try {
			// Only broadcasts with this action reach AlarmReceiver; the kind of alert travels in
			// the intent's "type" extra.
			IntentFilter alarmFilter = new IntentFilter("com.draranex.pocketoffice.broadcast.alarm");
			// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so it does not
			// receive broadcasts sent by other apps; older releases use the two-argument overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(mAlarmReceiver, alarmFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mAlarmReceiver, alarmFilter);
			}
		} catch (Exception e) {
			// A registration failure is printed and swallowed, and the activity keeps running
			// without alarm handling.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mInfo = RegistrationStore.loadRegistration(mContext);
		// The binding broadcast is sent only when all four conditions hold: a stored registration,
		// server city "1", a non-empty message tag, and server region "0". For example, city "1"
		// with region "1" sends nothing.
		if (mInfo != null && TextUtils.equals(mCommDBDAO.getServerCity(mInfo.getUserId()), "1") 
        		&& !TextUtils.isEmpty(AppSettings.MessageSettings.messageTag) && TextUtils.equals(mCommDBDAO.getServerRegion(mInfo.getUserId()), "0")){
			BindingBroadcaster.sendBindingBroadcast(mContext, TAG, mInfo);
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Paired with the registration in onStart. The catch absorbs the exception
			// unregisterReceiver throws when the receiver is not registered, for example after
			// registration failed.
			mContext.unregisterReceiver(mAlarmReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setChildContentView(int res_id)
    {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clearing first makes each call replace the previous child layout instead of adding a
		// second one.
		ll_content.removeAllViews();
        
        // Inflated without a parent, then added with explicit MATCH_PARENT params, so the child
        // fills ll_content whatever its root declares.
        View view = inflater.inflate(res_id, null, false);

		ll_content.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
	
	public void setDefualtHeadContentView(){
	    // Also makes ll_head_group visible, which setHeadContentView alone does not change.
	    setHeadContentView(R.layout.layout_poffice_title);
	    findViewById(R.id.ll_head_group).setVisibility(View.VISIBLE);
	}

	public void setHeadContentView(int res_id)
	{
	    // Unlike setChildContentView, this does not clear ll_head, so a second call adds another
	    // header view next to the first.
	    ll_head.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View view = inflater.inflate(res_id, null);  

        ll_head.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); 
	}

	/**处理提醒广播**/
    private class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without a type extra yields -1 and reaches default, which ignores it.
			int type = intent.getIntExtra("type", -1);
			switch(type){
			
			//此账号已在别处登录
			case 513:
				String conflictMessage = intent.getStringExtra("msg");
				showConflictDialog(conflictMessage);
				break;
			
			//当前版本不可用
			case 514:
				PackageModel packageModel = (PackageModel)intent.getSerializableExtra("model");
				if(packageModel != null) {
					// A validTag of 1 takes the optional-update path. Any other value records the
					// version as invalid, clears the user's concern data, and shows the blocking
					// dialog. When the model extra is absent, nothing happens.
					if(packageModel.validTag == 1){
						UpdateChecker.saveValidTag(getApplicationContext(), true, packageModel.showVersion, packageModel.filepath);
						//可更新新版本
						showVersionUpdateDialog(packageModel);
					} else {
						//不可用
						RegistrationInfo registrationInfo = RegistrationStore.loadRegistration(BaseActivity.this.mContext);
						if (registrationInfo != null){
							// The preferences file name is the user id followed by "concernData";
							// a user id of 42 clears the file "42concernData".
							SharedPreferences spConcernData = getSharedPreferences(registrationInfo.getUserId() + "concernData", MODE_PRIVATE);
							spConcernData.edit().clear().apply();
						}
						UpdateChecker.saveValidTag(getApplicationContext(), false, packageModel.showVersion, packageModel.filepath);
						// Resets the stored last check time to 0 right after saving the invalid
						// tag.
						UpdateChecker.setLastCheckTime(getApplicationContext(), 0l);
						showCurrentVersionCannotUseDialog(packageModel);
					}
				}
				break;
			//报警
			case 515:
				String alarmMessage = intent.getStringExtra("msg");
				showToast(alarmMessage);
				break;
			//初始密码修改确认
			case 520:
				String resetPasswd = intent.getStringExtra("msg");
				showResetPasswdDialog(resetPasswd);
				break;
			default:
				break;
			}
		}
    }

	/**
	 * 此用户已在其他地方登陆
	 * 
	 * @param message
	 */
	private void showConflictDialog(String message) {
		// Each helper returns early while the activity is finishing, so no dialog is built for a
		// window that is closing.
		if (this.isFinishing()) {
			return;
		}
		// Without a stored registration, no conflict dialog is shown, even when a message arrived.
		RegistrationInfo curRegistration = RegistrationStore.loadRegistration(mContext);
		if (curRegistration == null)
			return;
		
		// A dialog that is still showing wins and the new alert is dropped. A dismissed dialog is
		// only dereferenced, so the slot can be reused.
		if (mAlarmDialog != null){
			if (mAlarmDialog.isShowing())
				return;
			else
				mAlarmDialog = null;
		}
		
		// A null or empty message leaves the slot empty and shows nothing.
		if (!TextUtils.isEmpty(message)){
			mAlarmDialog = DialogUtils.createTipDialog(BaseActivity.this, message,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The button opens LoginActivity as a new task, refreshes the stored
							// registration, and then finishes this screen.
							Intent intent = new Intent();
							intent.setClass(mContext, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							
							RegistrationStore.refresh(mContext);
							//当前界面finish掉
							BaseActivity.this.finish();
						}
					}, "确定");
			
			try {
				mAlarmDialog.show();
			} catch (Exception e) {
				// Drops the dialog that failed to show, so the next alert builds a fresh one.
				mAlarmDialog = null;
				e.printStackTrace();
			}
		}
	}

	//prompt to reset the initial password
	private void showResetPasswdDialog(String resetPasswdprompt) {
		if (this.isFinishing()) {
			return;
		}
		if (mAlarmDialog != null) {
			if (mAlarmDialog.isShowing())
				return;
			else
				mAlarmDialog = null;
		}

		// Unlike the conflict dialog, this one is built even for an empty prompt and needs no
		// stored registration. Its button opens ResetInitPasswdActivity and finishes this screen.
		mAlarmDialog = DialogUtils.createTipDialog(BaseActivity.this,resetPasswdprompt,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mContext,ResetInitPasswdActivity.class);
								startActivity(intent);
							
								BaseActivity.this.finish();
							}
						}, "确定");
		try {
			this.mAlarmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			this.mAlarmDialog = null;
		}
	}

	private void showToast(String message)
	{
		if(this.isFinishing()){
			return;
		}
		if(!TextUtils.isEmpty(message)){
			// The toast does not touch mAlarmDialog, so it appears even while an alert dialog is
			// showing.
			Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
		}
	}

	private void showVersionUpdateDialog(PackageModel model)
	{
		if(this.isFinishing()) {
			return;
		}
		if(this.mAlarmDialog != null) {
			if(this.mAlarmDialog.isShowing())
				return;
			else
				this.mAlarmDialog = null;
		}
		
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The ConnectivityManager is passed to DialogUtils together with the model, which builds
		// the optional-update dialog.
		this.mAlarmDialog = DialogUtils.createUpdateDialog(this, conn, model);
		try {
			this.mAlarmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			this.mAlarmDialog = null;
		}
	}
	
	/**
	 * Protected, so subclasses can raise the blocking version dialog themselves; it uses the same
	 * one-dialog guard as the private helpers.
	 */
	protected void showCurrentVersionCannotUseDialog(PackageModel model)
	{
		if(this.isFinishing()) {
			return;
		}
		if(this.mAlarmDialog != null) {
			if(this.mAlarmDialog.isShowing())
				return;
			else
				this.mAlarmDialog = null;
		}
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both buttons move the whole task to the background instead of finishing. With the
        // argument true, this works even when this activity is not the task root, and the activity
        // stays in its back stack.
        this.mAlarmDialog = DialogUtils.createForceUpdateDialog(this, conn, model, new View.OnClickListener(){

            public void onClick(View v)
            {
            	moveTaskToBack(true);
            }
        }, new View.OnClickListener(){
            public void onClick(View v)
            {
            	moveTaskToBack(true);
            }
        });
		try {
			this.mAlarmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			this.mAlarmDialog = null;
		}
	}
}
