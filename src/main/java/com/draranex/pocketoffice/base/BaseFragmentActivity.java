/*
 * Serves as a FragmentActivity base that gives subclasses a head, bottom and content frame to
 * fill, and that listens for app-wide alarm broadcasts between onStart and onStop. onCreate
 * inflates activity_base_activity, creates the receiver, caches the application context and
 * DataManager, and loads the current registration. onResume reloads that registration and may send
 * a binding broadcast. AlarmReceiver maps the intent's type extra to a conflict dialog, an
 * optional or blocking version dialog, a toast, or a reset-password prompt. Every dialog goes
 * through alarmDialog, which keeps only one showing.
 */
package com.draranex.pocketoffice.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

public class BaseFragmentActivity extends FragmentActivity{
    //上半部
    protected LinearLayout llHead;

    //底部
    protected LinearLayout llBottom;

    //中间内容
    protected LinearLayout llContent;

    /**
     * Passed as the sender tag to BindingBroadcaster in onResume.
     */
    protected final String tag = "BaseFragmentActivity";
    
    /**
     * Holds the application context, used to register and unregister the receiver and to load
     * registrations. Launch intents take their class from it.
     */
    protected Context context;
    
    /**
     * A single slot shared by the dialog helpers. A dialog still showing here makes newer alerts
     * return early.
     */
    protected Dialog alarmDialog;
    protected AlarmReceiver alarmReceiver;
    
    /**
     * First filled in prepareData, then reloaded in each onResume, so it reflects the latest
     * stored registration when the screen comes back.
     */
    protected RegistrationInfo registrationInfo;
    
    protected DataManager commDBDAO;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The frame layout must be set before initViews, whose findViewById calls search it.
		super.setContentView(R.layout.activity_base_activity);
		prepareData();
		initViews();
	}
    
    private void initViews() {
        llBottom = (LinearLayout)findViewById(R.id.ll_bottom);
        llContent = (LinearLayout)findViewById(R.id.ll_content);
        llHead = (LinearLayout)findViewById(R.id.ll_head);
    }
    
    @Override
	protected void onDestroy() {
		// Only delegates to the superclass. Receiver cleanup happens in onStop.
		super.onDestroy();
	}

	
    /**处理提醒广播**/
    private class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra becomes -1 and is ignored by default.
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
					// A validTag of 1 records the version as valid and offers an update. Any other
					// value records it as invalid, clears the user's concern data, zeroes the last
					// check time, and shows the blocking dialog. A null model does nothing.
					if(packageModel.validTag == 1){
						UpdateChecker.saveValidTag(getApplicationContext(), true, packageModel.showVersion, packageModel.filepath);
						//可更新新版本
						showVersionUpdateDialog(packageModel);
					} else {
						//不可用
						RegistrationInfo registrationInfo = RegistrationStore.loadRegistration(BaseFragmentActivity.this.context);
						if (registrationInfo != null){
							// The preferences name is the user id with "concernData" appended;
							// user id 15 clears "15concernData".
							SharedPreferences spConcernData = getSharedPreferences(registrationInfo.getUserId() + "concernData", MODE_PRIVATE);
							spConcernData.edit().clear().apply();
						}
						UpdateChecker.saveValidTag(getApplicationContext(), false, packageModel.showVersion, packageModel.filepath);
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
		// Returns early when the activity is finishing, so no dialog targets a closing window.
		if (this.isFinishing()) {
			return;
		}
		// A conflict alert is ignored unless a registration is stored.
		RegistrationInfo curRegistration = RegistrationStore.loadRegistration(context);
		if (curRegistration == null)
			return;
		
		// A showing dialog keeps priority and the new alert is dropped. A dismissed one is
		// released so the slot can hold the next dialog.
		if (alarmDialog != null){
			if (alarmDialog.isShowing())
				return;
			else
				alarmDialog = null;
		}
		
		// A null or empty message creates no dialog.
		if (!TextUtils.isEmpty(message)){
			alarmDialog = DialogUtils.createTipDialog(BaseFragmentActivity.this, message,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The button starts LoginActivity with FLAG_ACTIVITY_NEW_TASK,
							// refreshes the stored registration, and then finishes this activity.
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							
							RegistrationStore.refresh(context);
							//当前界面finish掉
							BaseFragmentActivity.this.finish();
						}
					}, "确定");
			
			try {
				alarmDialog.show();
			} catch (Exception e) {
				// Releases the dialog that failed to show, so a later alert builds a new one.
				alarmDialog = null;
				e.printStackTrace();
			}
		}
	}

	//prompt to reset the initial password
	private void showResetPasswdDialog(String resetPasswdprompt) {
		if (this.isFinishing()) {
			return;
		}
		if (alarmDialog != null) {
			if (alarmDialog.isShowing())
				return;
			else
				alarmDialog = null;
		}

		// Built even for an empty prompt, with no registration check. Its button opens
		// ResetInitPasswdActivity and finishes this activity.
		alarmDialog = DialogUtils.createTipDialog(BaseFragmentActivity.this,resetPasswdprompt,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context,ResetInitPasswdActivity.class);
								startActivity(intent);
							
								BaseFragmentActivity.this.finish();
							}
						}, "确定");
		try {
			this.alarmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			this.alarmDialog = null;
		}
	}

	private void showToast(String message)
	{
		if(this.isFinishing()){
			return;
		}
		if(!TextUtils.isEmpty(message)){
			// The toast bypasses alarmDialog, so it appears even while a dialog is up.
			Toast.makeText(BaseFragmentActivity.this, message, Toast.LENGTH_LONG).show();
		}
	}

	private void showVersionUpdateDialog(PackageModel model)
	{
		if(this.isFinishing()) {
			return;
		}
		if(this.alarmDialog != null) {
			if(this.alarmDialog.isShowing())
				return;
			else
				this.alarmDialog = null;
		}
		
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// DialogUtils builds the optional-update dialog from the ConnectivityManager and the
		// model.
		this.alarmDialog = DialogUtils.createUpdateDialog(this, conn, model);
		try {
			this.alarmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			this.alarmDialog = null;
		}
	}
	
	/**
	 * Protected, so subclasses can raise the blocking dialog; it still yields to a dialog that is
	 * already showing.
	 */
	protected void showCurrentVersionCannotUseDialog(PackageModel model)
	{
		if(this.isFinishing()) {
			return;
		}
		if(this.alarmDialog != null) {
			if(this.alarmDialog.isShowing())
				return;
			else
				this.alarmDialog = null;
		}
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both listeners call moveTaskToBack(true), which backgrounds the whole task even when
        // this activity is not its root, and does not finish the activity.
        this.alarmDialog = DialogUtils.createForceUpdateDialog(this, conn, model, new View.OnClickListener(){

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
			this.alarmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			this.alarmDialog = null;
		}
	}
    
    private void prepareData() {
        // Created here so that onStart always has a receiver instance to register.
        alarmReceiver = new AlarmReceiver();
        
        context = getApplicationContext();
        commDBDAO = DataManager.getInstance(context);
        
        // Loaded once at creation; onResume loads it again before it is used for the binding
        // check.
        registrationInfo = RegistrationStore.loadRegistration(context);
	}

	/**
     * 设置中间内容
     * @param res_id
     */
    public void setChildContentView(int res_id){
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing llContent makes each call replace the previous child layout.
        llContent.removeAllViews();

        // Inflated with no parent and attached with MATCH_PARENT params, so the child fills
        // llContent whatever its root declares.
        View view = inflater.inflate(res_id, null, false);
        llContent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 加载默认的标题内容
     */
    public void setDefaultHeadContentView(){
        setHeadContentView(R.layout.layout_poffice_title);
        // Also makes ll_head_group visible, which setHeadContentView leaves unchanged.
        findViewById(R.id.ll_head_group).setVisibility(View.VISIBLE);
    }
    /**
     * 设置上半部内容
     * @param res_id
     */
    public void setHeadContentView(int res_id){
        // llHead is not cleared, so repeated calls stack extra header views.
        llHead.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(res_id, null);

        llHead.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		
		try {
			// Broadcasts with this action go to AlarmReceiver, which switches on their "type"
			// extra.
			IntentFilter alarmFilter = new IntentFilter("com.draranex.pocketoffice.broadcast.alarm");
			// API 33 and above need an export flag, and RECEIVER_NOT_EXPORTED keeps other apps'
			// broadcasts out. Earlier releases call the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(alarmReceiver, alarmFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(alarmReceiver, alarmFilter);
			}
		} catch (Exception e) {
			// The failure is printed and swallowed, leaving the screen without alarm handling.
			e.printStackTrace();
		}
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		
		registrationInfo = RegistrationStore.loadRegistration(context);
		// All four conditions must hold: a registration, server city "1", a non-empty message tag,
		// and server region "0". City "1" with region "0" sends the broadcast; city "0" does not.
		if (registrationInfo != null && TextUtils.equals(commDBDAO.getServerCity(registrationInfo.getUserId()), "1") 
        		&& !TextUtils.isEmpty(AppSettings.MessageSettings.messageTag) && TextUtils.equals(commDBDAO.getServerRegion(registrationInfo.getUserId()), "0")){
			BindingBroadcaster.sendBindingBroadcast(context, tag, registrationInfo);
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Reverses the onStart registration. The catch absorbs the exception
			// unregisterReceiver throws for a receiver that is not registered.
			context.unregisterReceiver(alarmReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
