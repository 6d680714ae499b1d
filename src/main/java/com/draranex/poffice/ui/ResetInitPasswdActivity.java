/*
 * Resets a password with a verification code sent to a phone number. onCreate picks where the
 * number comes from. When the "from" extra equals WebGoActivityUtils' simple name, it uses the
 * stored registration and redirects to login if there is none; otherwise it uses the "phoneNum"
 * extra. Clicks start RandomCodeTask or ResetPasswordTask, each behind a progress dialog, and the
 * two result methods act on response code 200.
 */
package com.draranex.poffice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.dial.domain.ClearEditText;
import com.draranex.poffice.domain.http.HttpPassWordResetDataDomain;
import com.draranex.poffice.domain.http.HttpRandomCodeDomain;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.tools.statistics.StatisticsTracker;
import com.draranex.poffice.web.utils.WebGoActivityUtils;

public class ResetInitPasswdActivity extends BaseActivity2 {

	@Bind(R.id.tv_reset_init_passwd_phone)
	TextView tv_number;
	@Bind(R.id.et_reset_init_passwd_random_code_input)
	ClearEditText et_code;
	@Bind(R.id.et_reset_init_passwd_new_passwd_input)
	ClearEditText et_passwd;
	@Bind(R.id.et_reset_init_passwd_confirm_new_passwd_input)
	ClearEditText et_confirm;
	@Bind(R.id.tv_reset_init_passwd_random_code_get)
	TextView tv_get_code;
	@Bind(R.id.btn_reset_init_passwd_do)
	Button btn_do;

	private String phoneNumber;
	private TitleBar titleBar;
	ProgressDialog randomCodeProgressDialog;
	CountdownHandler2 countdownHandler;
	/**
	 * The countdown starts at 90. countdownRunnable is posted to countdownHandler when a code is
	 * sent and removed when the request fails.
	 */
	int countdownSeconds = 90;private Runnable countdownRunnable = new CountdownRunnable(this);
	private RandomCodeTask randomCodeTask;
	ProgressDialog resetProgressDialog;
	boolean randomCodeInProgress = false;
	boolean resetInProgress = false;
	private ResetPasswordTask resetTask;
	private boolean showBack = false;
	
	/**
	 * The intent carries only "ShowBack" and "from". A caller whose "from" is not
	 * WebGoActivityUtils' simple name must add "phoneNum" itself, or the label and both requests
	 * get a null number.
	 */
	public static Intent createIntent(Context context, boolean showBack, String from) {
		Intent intend = new Intent(context, ResetInitPasswdActivity.class);
		intend.putExtra("ShowBack", showBack);
		intend.putExtra("from", from);
		return intend;
	}

	/**
	 * When there is no registration or its phone number is empty, this opens LoginActivity,
	 * finishes and returns false. onCreate then skips binding, so no view field gets set.
	 */
	private boolean ensureRegistered() {
		registrationInfo = RegistrationManager.getRegistrationInfo(mContext);
		if (registrationInfo == null || TextUtils.isEmpty(registrationInfo.getPhoneNumber())) {
			StatisticsTracker.getInstance(mContext).trackEvent("11010000");
			Intent goLogin = new Intent();
			goLogin.setClass(mContext, LoginActivity.class);
			goLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goLogin);
			finish();
			return false;
		}
		phoneNumber = registrationInfo.getPhoneNumber();
		return true;
	}
	
	private void setupTitleBar() {
		titleBar = new TitleBar(this);
		titleBar.setTitle("重置密码").setRightButton(Integer.valueOf(0), null);
		showBack = getIntent().getBooleanExtra("ShowBack", false);
		titleBar.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title), null, new BackClickListener(this));
	}
	
	/**
	 * countdownHandler is created here, before any code can be requested, because
	 * onRandomCodeResult posts to it. onDestroy checks it for null because the failed-registration
	 * path never reaches this.
	 */
	private void initPhoneView() {
		countdownHandler = new CountdownHandler2(this);
		tv_number.setText(phoneNumber);
	}

	@OnClick({R.id.tv_reset_init_passwd_random_code_get, R.id.btn_reset_init_passwd_do})
	public void OnClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_reset_init_passwd_random_code_get) {
			if (!randomCodeInProgress) {
				if (randomCodeProgressDialog == null) {
					randomCodeProgressDialog = DialogUtil.createProgressDialog(this, null, "正在获取验证码，请稍候...", false);
				}
				// The dialog is made once and reused on later clicks. If show throws, the
				// reference is dropped so the next click builds a new one, and the request still
				// starts without a dialog.
				try {
					randomCodeProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					randomCodeProgressDialog = null;
				}
				randomCodeTask = new RandomCodeTask(this,
						phoneNumber);
				randomCodeTask.execute();
			}
		}
		else if (id == R.id.btn_reset_init_passwd_do) {
			if (!resetInProgress) {
				if (resetProgressDialog == null) {
					resetProgressDialog = DialogUtil.createProgressDialog(this, null, "正在重置密码，请稍候...", false);
				}
				try {
					resetProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					resetProgressDialog = null;
				}
				// Only the code and the password are sent. Their match with the confirmation is
				// enforced earlier, because onTextChanged decides whether the button is enabled.
				String vfCode = et_code.getText().toString();
				String password = et_passwd.getText().toString();
				resetTask = new ResetPasswordTask(this, phoneNumber, vfCode, password);
				resetTask.execute();
			}
		}
	}
	
	/**
	 * Success clears the stored registration, so the next login needs the new password. Failure
	 * empties and refocuses the code field and clears resetInProgress so the button can resubmit.
	 */
	public void onResetPasswordResult(HttpPassWordResetDataDomain r) {
		if (r.code == 200) {
			Toast.makeText(mContext, "重置密码成功，请重新登录!", Toast.LENGTH_SHORT).show();
			StatisticsTracker.getInstance(mContext).trackEvent("11010000");
			RegistrationManager.clearRegistrationInfo(mContext);
			Intent goLogin = new Intent();
			goLogin.setClass(mContext, LoginActivity.class);
			goLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goLogin);
			finish();
		} else {
			if (TextUtils.isEmpty(r.msg)) {
				Toast.makeText(mContext, "重置密码失败，请稍候再试!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, r.msg, Toast.LENGTH_SHORT).show();
			}
			et_code.setText("");
			et_code.requestFocusFromTouch();
			resetInProgress = false;
		}
	}

	public void onRandomCodeResult(HttpRandomCodeDomain r) {
		if (r.code == 200) {
			countdownHandler.post(countdownRunnable);
			Toast.makeText(mContext, "验证码已发送，请注意查收!", Toast.LENGTH_SHORT).show();
		} else {
			countdownHandler.removeCallbacks(countdownRunnable);
			Toast.makeText(mContext, "获取验证码失败，请稍候再试!", Toast.LENGTH_SHORT).show();
			randomCodeInProgress = false;
		}
	}
	
	/**
	 * Example: password "abc", confirm "abc" and code "12345" disable the button, since the code
	 * has only 5 characters; code "123456" enables it. A password of only spaces disables it,
	 * because trim is used for the emptiness test while the equality test compares the untrimmed
	 * strings.
	 */
	@OnTextChanged(value = {R.id.et_reset_init_passwd_new_passwd_input, R.id.et_reset_init_passwd_confirm_new_passwd_input, R.id.et_reset_init_passwd_random_code_input}, callback = OnTextChanged.Callback.TEXT_CHANGED)
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		String passwd = et_passwd.getText().toString();
		String confirm = et_confirm.getText().toString();
		String code = et_code.getText().toString();
		if (passwd.trim().length() > 0 && TextUtils.equals(passwd, confirm) && code.length() >= 6) {
			btn_do.setEnabled(true);
			btn_do.setTextColor(getResources().getColor(R.color.white));
		} else {
			btn_do.setEnabled(false);
			btn_do.setTextColor(getResources().getColor(R.color.login_code_enable));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_reset_init_passwd);
		setDefualtHeadContentView();
		if (TextUtils.equals(getIntent().getStringExtra("from"), WebGoActivityUtils.class.getSimpleName())) {
			if(ensureRegistered()) {
				ButterKnife.bind(this);
				setupTitleBar();
				initPhoneView();
			}
		} else {
			ButterKnife.bind(this);
			phoneNumber = getIntent().getStringExtra("phoneNum");
			setupTitleBar();
			initPhoneView();
		}
	}
	
	/**
	 * removeCallbacksAndMessages(null) drops every pending countdown step, so none runs after the
	 * screen is gone.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		if (randomCodeTask != null)
			randomCodeTask.cancel(true);

		if (countdownHandler != null)
			countdownHandler.removeCallbacksAndMessages(null);
	}
}
