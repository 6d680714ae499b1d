/*
 * Form for redeeming a phone recharge card. createIntent passes a RechargeActionDomain and a card
 * type. readIntent picks these up with the registration info and target phone number, and
 * initViews sizes and labels the card number and password fields per card type. Card type 8 swaps
 * the card number field for a phone number field. onRechargeSuccess and onRechargeFailure close
 * out a submission, and the failure path prefers the server message held in response. Focus on
 * either card field scrolls the form, and onDestroy logs a statistics event per card type.
 */
package com.draranex.poffice.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.dial.domain.ClearEditText;
import com.draranex.poffice.dial.domain.RechargeActionDomain;
import com.draranex.poffice.domain.http.HttpBase;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.tools.statistics.StatisticsTracker;

public class FillRechargeNumberActivity extends BaseActivity2 implements
		View.OnFocusChangeListener {
	ClearEditText cardNumberEdit;
	ClearEditText cardPasswordEdit;
	ClearEditText phoneEdit;
	private Button submitButton;
	private LinearLayout cardNumberLayout;
	private LinearLayout phoneLayout;
	private LinearLayout tipsLayout;

	private ScrollView scrollView;
	String registrationId;
	RechargeActionDomain rechargeDomain;
	ProgressDialog progressDialog;
	Context context;
	HttpBase response;
	String phoneNumber;
	int cardType;
	Handler handler = new RechargeHandler(this);

	public static Intent createIntent(Context c,
			RechargeActionDomain rechargeDomain, int cardType) {
		Intent intent = new Intent(c, FillRechargeNumberActivity.class);
		// Put as an extra and read back with getSerializable, so RechargeActionDomain must be
		// Serializable.
		intent.putExtra("rechargeActionDomain", rechargeDomain);
		intent.putExtra("cardType", cardType);
		return intent;
	}

	@SuppressLint("DefaultLocale")
	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title), null,
				new BackClickListener4(this))
		.setTitle(rechargeDomain.activityName).setRightButton(Integer.valueOf(0), null);
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.sv_recharge_input_num_container);
		submitButton = (Button) findViewById(R.id.btn_commd);
		phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
		cardNumberLayout = (LinearLayout) findViewById(R.id.ll_card_number);
		tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
		phoneEdit = (ClearEditText) findViewById(R.id.et_phone_num);
		cardNumberEdit = (ClearEditText) findViewById(R.id.et_card_number);
		cardPasswordEdit = (ClearEditText) findViewById(R.id.ed_card_pw);
		cardPasswordEdit.setOnFocusChangeListener(this);
		cardNumberEdit.setOnFocusChangeListener(this);		

		// Both lengths come from the domain per card type and are enforced with LengthFilter, so
		// longer input is cut off as it is typed.
		int cardIdLength = this.rechargeDomain.getCardIdMaxLength(this.cardType);
		InputFilter[] filters = { new InputFilter.LengthFilter(cardIdLength)};
	    cardNumberEdit.setFilters(filters);
	    
	    int passwordLength = this.rechargeDomain.getCardPasswordLength(this.cardType);
	    InputFilter[] filtersPassword = new InputFilter[]{new InputFilter.LengthFilter(passwordLength)};
	    cardPasswordEdit.setFilters(filtersPassword);
	    
	    // For a card type other than 1, 2, 3 or 8, the name stays empty and the hints start
	    // directly with the length text.
	    String cardName = "";
	    switch (this.cardType) {
	    case 1:
	    	cardName = "移动充值卡";
	    	break;
	    case 2:
	    	cardName = "联通充值卡";
	    	break;
	    case 3:
	    	cardName = "电信充值卡";
	    	break;
	    case 8:
	    	cardName = "远特充值卡";
	    	// This card type is topped up by phone number. The card number row and tips are hidden
	    	// and the phone row shown; when a number is known it is filled in and focus moves to
	    	// the password.
	    	cardNumberLayout.setVisibility(View.GONE);
	    	phoneLayout.setVisibility(View.VISIBLE);
	    	tipsLayout.setVisibility(View.GONE);
	    	if (!TextUtils.isEmpty(phoneNumber)) {
	    		phoneEdit.setText(phoneNumber);
	    		cardPasswordEdit.requestFocusFromTouch();
			}
	    	break;
		}
	    
	    // Example: for card type 2 with lengths 15 and 19 from the domain, the hints read
	    // "联通充值卡卡号长度为15位" and "联通充值卡密码长度为19位".
	    cardNumberEdit.setHint(cardName + "卡号长度为" + cardIdLength +"位");
	    cardPasswordEdit.setHint(cardName + "密码长度为" + passwordLength +"位");
	    submitButton.setOnClickListener(new SubmitClickListener(this));
	}
	
	private void readIntent(){
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		rechargeDomain = (RechargeActionDomain) extras.getSerializable("rechargeActionDomain");
		// A missing extra gives card type 0, which matches no case in initViews or onDestroy.
		cardType = intent.getIntExtra("cardType", 0);
		if(rechargeDomain == null){
			finish();
		}else{
			registrationInfo = RegistrationManager.getRegistrationInfo(context);
			if(registrationInfo == null){
				finish();
			}else{
				String phoneNumberFromOutside = getIntent()
	                    .getStringExtra(
	                            "rechNumber");
				// An explicit "rechNumber" extra overrides the registered phone number.
				if (TextUtils.isEmpty(phoneNumberFromOutside)) {
					phoneNumber = registrationInfo.getPhoneNumber();
				}else {
					phoneNumber = phoneNumberFromOutside;
				}
				if(registrationInfo != null){
					registrationId = registrationInfo.getRegistrationId();
				}
			}
		}
	}

	final void onRechargeSuccess() {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// The toast uses the application context, so it still appears after the activity finishes.
		this.finish();
		Resources resources = getResources();
		String msg = resources.getString(R.string.fill_numver_recharge_submitted);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	final void onRechargeFailure(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// The server message takes precedence; with no response or an empty message, a generic
		// failure text is shown.
		if(response!= null && !TextUtils.isEmpty(response.msg)){
			Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, "充值失败，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.fill_number_layout);
		setDefualtHeadContentView();
		context = getApplicationContext();
		readIntent();
		// readIntent has already called finish in this case; returning skips initViews and
		// setupTitleBar, which both dereference rechargeDomain.
		if (rechargeDomain == null) {
			return;
		}
		initViews();
		setupTitleBar();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each known card type logs its own exit event; other types log nothing.
		switch (cardType) {
		case 1:
			StatisticsTracker.getInstance(mContext).onEvent("12040002");
			break;
		case 2:
			StatisticsTracker.getInstance(mContext).onEvent("12050002");
			break;
		case 3:
			StatisticsTracker.getInstance(mContext).onEvent("12060002");
			break;
		case 8://远特
			StatisticsTracker.getInstance(mContext).onEvent("12070002");
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// ScrollView clamps the offset to its scroll range, so this scrolls down by up to 1024
			// px, as far as the content allows.
			scrollView.scrollTo(0, 1024);
		}
	}
}
