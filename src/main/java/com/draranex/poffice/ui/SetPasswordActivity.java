/*
 * Lets the user enter a password twice. Listener classes watch both fields, handle the editor
 * action on the confirmation field and handle the done button, and a SetPasswordHandler is created
 * along with the screen. finishWithResult returns RESULT_OK to the caller and closes the screen.
 */
package com.draranex.poffice.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.tools.TitleBar;

public class SetPasswordActivity extends BaseActivity {
	EditText passwordInput;
	EditText confirmPasswordInput;
	Button doneButton;
	/**
	 * Both flags start false, one for each password field.
	 */
	boolean firstPasswordFilled = false;
	boolean confirmPasswordFilled = false;
	protected ProgressDialog progressDialog;
	Handler handler = new SetPasswordHandler(this);
	private TitleBar titleBar;

	private void setupTitleBar() {
		titleBar = new TitleBar(this);
		titleBar.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title), null, new SetPasswordBackListener(this)).setTitle("设置密码").setRightButton(Integer.valueOf(0), new SetPasswordRightListener(this));
	}

	private void initViews()
	{
		doneButton = (Button) findViewById(R.id.btn_done);
		passwordInput = (EditText) findViewById(R.id.et_passwd1);
		confirmPasswordInput = (EditText) findViewById(R.id.et_passwd2);
		passwordInput.addTextChangedListener(new FirstPasswordWatcher(this));
		confirmPasswordInput.addTextChangedListener(new ConfirmPasswordWatcher(this));
		confirmPasswordInput.setOnEditorActionListener(new ConfirmEditorActionListener(this));
		doneButton.setOnClickListener(new DoneClickListener(this));
	}

	private void initTitleBar() {
		titleBar = new TitleBar(this);
	}

	final void finishWithResult() 
	{
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume assigns a new, unconfigured TitleBar to the field.
		initTitleBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.set_password);
		setDefualtHeadContentView();
		// The plain TitleBar made here is replaced two lines later by the configured one from
		// setupTitleBar.
		initTitleBar();
		initViews();
		setupTitleBar();
	}
}
