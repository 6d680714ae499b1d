/*
 * SMS confirmation step of the card payment. It reads the phone number and order id from the
 * launching intent, shows the phone in a prompt, and wires the code field, resend button and
 * submit button to their listeners. The resend button starts disabled, and an empty message is
 * posted to countdownHandler one second after the views are built, with countdown starting at 90.
 * showDialog builds its dialog once and reuses it.
 */
package com.draranex.poffice.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.tools.ScreenUtil;
import com.draranex.poffice.tools.TitleBar;

public class FastPay3Activity extends BaseActivity2 {
	private TextView phoneText;
	EditText codeEdit;
	Button sendCodeButton;
	Button submitButton;
	ProgressDialog progressDialog;
	String phone;
	private Button dialogButton;
	Dialog dialog;
	String orderId;
	int countdown = 90;
	Handler countdownHandler = new CountdownHandler(this);
	
	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title),
				null, new BackClickListener2(this))
				.setRightButton(Integer.valueOf(0), null);
		titleBar.setTitle("短信验证");
	}
	
	private void initViews(){
		phoneText = (TextView) findViewById(R.id.activity_fast_pay3_phone);
		codeEdit = (EditText) findViewById(R.id.activity_fast_pay3_et);
		sendCodeButton = (Button) findViewById(R.id.activity_fast_pay3_code_btn);
		submitButton = (Button) findViewById(R.id.activity_fast_pay3_done);
		// Greyed out at start because the prompt states that a code has already been sent.
		sendCodeButton.setEnabled(false);
		sendCodeButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
		countdownHandler.sendEmptyMessageDelayed(0, 1000);
		phoneText.setText("为了保障您的资金安全，该笔交易需要短信确认，验证码已发送至手机："+phone);
		
		codeEdit.addTextChangedListener(new CodeWatcher(this));
		sendCodeButton.setOnClickListener(new SendCodeClickListener(this));
		submitButton.setOnClickListener(new DoneClickListener(this));
	}
	
	final void showDialog(){
		// The dialog is built only once; later calls reuse it and only reattach the button
		// listener.
		if(dialog == null){
			dialog = new Dialog(this, R.style.DisableDialogBorder);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View dialogView = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_yuanmeng_pay, null);
			dialogButton = (Button) dialogView
					.findViewById(R.id.dialog_yuanmeng_pay_btn);
			dialog.setContentView(dialogView);
		}
		dialogButton.setOnClickListener(new DialogClickListener(this));
		try{
			dialog.show();
			android.view.WindowManager.LayoutParams layParams = dialog.getWindow().getAttributes();
			// The width is four fifths of the screen width, with integer division done first. A
			// 1080 px screen gives 216 × 4 = 864, and a 1083 px screen also gives 864.
			layParams.width = (ScreenUtil.screenWidth / 5) * 4;
			dialog.getWindow().setAttributes(layParams);
		}catch(Exception exc){
			exc.printStackTrace();
			// Dropping the dialog after a failed show makes the next call build a fresh one.
			dialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_fast_pay3);
		setDefualtHeadContentView();
		// Read before initViews, which puts the phone number into the prompt text.
		phone = getIntent().getStringExtra("phone");
		orderId = getIntent().getStringExtra("orderId");
		setupTitleBar();
		initViews();
	}

}
