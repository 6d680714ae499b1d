/*
 * Second step of the password reset: it takes a verification code, a new password and its
 * confirmation for the userId passed in the intent. onCreate sends message 274 to countdownHandler
 * at once. updateCountdown reschedules that message each second while it counts down, keeping the
 * get-code button disabled. onResetSuccess sets RESULT_OK before finishing, which makes
 * ResetPasswordActivity close itself as well.
 */
package com.draranex.poffice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.domain.User;
import com.draranex.poffice.tools.TitleBar;

public class ResetPasswordActivity2 extends BaseActivity2 {

	Context appContext;
	EditText verificationCodeInput;
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	private Button getCodeButton;
	Button nextButton;
	protected ProgressDialog progressDialog;
	String userId;
	public User user = new User();
	int countdownSeconds = 90;
	Handler countdownHandler = new ResetPasswordStep2Handler(this);
	private TitleBar titleBar;

	private void initContext()
	{
		appContext = getApplicationContext();
		titleBar = new TitleBar(this);
		userId = getIntent().getStringExtra("userId");
	}

	private void initViews()
	{
		verificationCodeInput = (EditText) findViewById(R.id.et_Verification_code);
		newPasswordInput = (EditText) findViewById(R.id.et_my_new_passwd1);
		confirmPasswordInput = (EditText) findViewById(R.id.et_my_new_passwd2);
		getCodeButton = (Button) findViewById(R.id.btn_reset_get);
		getCodeButton.setOnClickListener(new Step2GetCodeListener(this));
		nextButton = (Button) findViewById(R.id.btn_next2);
		nextButton.setOnClickListener(new Step2NextListener(this));
		verificationCodeInput.addTextChangedListener(new Step2CodeWatcher(
				ResetPasswordActivity2.this));
		newPasswordInput.addTextChangedListener(new Step2NewPasswordWatcher(
				this));
		confirmPasswordInput.addTextChangedListener(new Step2ConfirmWatcher(
				this));
		confirmPasswordInput
				.setOnEditorActionListener(new Step2EditorActionListener(this));
		// setOnClickListener replaces the listener set earlier, so Step2SubmitListener is the one
		// the next button ends up using.
		nextButton.setOnClickListener(new Step2SubmitListener(this));
	}
	
	private void setupTitleBar() {
		titleBar = new TitleBar(this);
		titleBar.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title), null, new Step2BackListener(this)).setTitle("重置密码(2/2)").setRightButton(Integer.valueOf(0), new Step2RightListener(this));
	}

	final void onResetSuccess() 
	{
		Toast.makeText(appContext, "重置密码成功！", Toast.LENGTH_SHORT).show();
		// The result must be set before finish so the caller's request 1111 receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Example: from 90 it shows 90 followed by the regist_second text, drops to 89 and schedules
	 * the next message in 1000 ms. After 90 such steps countdownSeconds is 0, and the next call
	 * shows regist_send_again and re-enables the button, about 90 seconds after the screen opened.
	 */
	final void updateCountdown() 
	{
		if (countdownSeconds > 0) 
		{
			getCodeButton.setEnabled(false);
			String str = ResetPasswordActivity2.this
					.getString(R.string.regist_second);
			getCodeButton.setText(countdownSeconds+str);
			getCodeButton.setTextColor(getResources().getColor(
					R.color.login_code_enable));
			countdownSeconds--;
			countdownHandler.sendEmptyMessageDelayed(274, 1000L);
		}
		else
		{
			getCodeButton.setText(R.string.regist_send_again);
			getCodeButton.setTextColor(getResources().getColor(R.color.white));
			getCodeButton.setEnabled(true);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// initContext re-reads userId from the intent and creates a new TitleBar on every resume.
		initContext();
		// getCodeButton is disabled again on resume while the countdown is still running. The
		// countdown's last branch is what turns it back on.
		if (countdownSeconds > 0)
		{
			this.getCodeButton.setEnabled(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.reset_activity2);
		setDefualtHeadContentView();
		initContext();
		initViews();
		setupTitleBar();
		// The first step is sent with no delay, so the button shows the countdown as soon as the
		// screen opens, before any code is requested here.
		this.countdownHandler.sendEmptyMessage(274);
	}
}
