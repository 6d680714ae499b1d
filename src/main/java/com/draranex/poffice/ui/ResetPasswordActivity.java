/*
 * First step of a two-step password reset: the user types a phone number, and listener classes
 * handle its text and the next button. openResetPasswordStep2 opens ResetPasswordActivity2 with
 * the userId under request code 1111. onActivityResult finishes this screen only when that step
 * returns RESULT_OK, so cancelling step two lands the user back here.
 */
package com.draranex.poffice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.domain.http.HttpRandomCodeDomain;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.statistics.StatisticsTracker;

public class ResetPasswordActivity extends BaseActivity2 {
	Context appContext;
	EditText phoneInput;
	Button nextButton;
	ProgressDialog progressDialog;
	String userId;
	boolean requesting = false;
	Handler handler = new ResetPasswordHandler(this);
	private TitleBar titleBar;
	
	private void initContext()
	{
		appContext = getApplicationContext();
		titleBar = new TitleBar(this);
	}

	/**
	 * Opens userProfileActivity instead of step two, passing the received random key and the typed
	 * phone text as "userId", and shows a long toast asking the user to upload profile data first.
	 */
	final void onRandomCodeReceived(HttpRandomCodeDomain r)
	{
		String key = r.getRandomKey();
		Intent intent = new Intent(appContext, userProfileActivity.class);
		intent.putExtra("randomKey", key);
		intent.putExtra("userId", phoneInput.getText().toString());
		Toast.makeText(appContext, "您的用户资料未上传，无法获取验证码，请上传相关资料，审核通过之后才可以获取验证码！", Toast.LENGTH_LONG).show();
		startActivity(intent);
	}

	private void initViews()
	{
		phoneInput = (EditText) findViewById(R.id.et_my_phone);
		phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new NextButtonClickListener(this));
	}
	
	private void setupTitleBar() {
		titleBar = new TitleBar(this);
		titleBar.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title), null, new ResetPasswordBackListener(this)).setTitle("重置密码(1/2)").setRightButton(Integer.valueOf(0), null);
	}
	
	final void openResetPasswordStep2() 
	{
		Intent intent = new Intent(appContext, ResetPasswordActivity2.class);
		intent.putExtra("userId", userId);
		startActivityForResult(intent, 1111);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode==RESULT_OK&&requestCode==1111)
			finish();
	}

	@Override
	protected void onResume()
	{
		// Each resume calls initContext again, which refreshes appContext and assigns a new
		// TitleBar.
		super.onResume();
		initContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.reset_activity);
		setDefualtHeadContentView();
		initContext();
		initViews();
		setupTitleBar();
	}

	@Override
	protected void onDestroy()
	{
		// The event is tracked before super.onDestroy, using the appContext set in onCreate.
		StatisticsTracker.getInstance(appContext).trackEvent("11040003");
		super.onDestroy();
	}
}
