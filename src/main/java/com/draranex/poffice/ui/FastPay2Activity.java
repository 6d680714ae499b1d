/*
 * Second step of a card payment. It shows the amount from the "money" extra and collects the bank,
 * card number, name, ID card number and phone, prefilled from the "19fuInfo" preferences. The pay
 * button is enabled only when a bank other than the placeholder is chosen and all four text fields
 * are non-empty. A bank chosen in another activity comes back through onActivityResult.
 * resolveBankCodes turns the displayed bank name into bankCode, accountType and cardType.
 */
package com.draranex.poffice.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.tools.TitleBar;

public class FastPay2Activity extends BaseActivity2 {
	TextView amountText;
	TextView bankText;
	EditText cardNumEdit;
	EditText nameEdit;
	EditText identityCardEdit;
	EditText phoneEdit;
	private LinearLayout saveLayout;
	RadioButton bankRadio1;
	private RadioButton bankRadio2;

	Button payButton;
	ScrollView scrollView;
	SharedPreferences prefs;
	BankPicker bankPicker = new BankPicker(this, this);
	ProgressDialog progressDialog;
	/**
	 * These stay null until resolveBankCodes finds a matching bank name.
	 */
	String bankCode, cardType, accountType;
	
	private final int requestCode = 1;

	private void loadPrefs() {
		// MODE_PRIVATE limits the file to this app; initViews reads the keys bank, bankCardNum,
		// name, identityCard and phoneNum from it.
		prefs = getSharedPreferences("19fuInfo", Activity.MODE_PRIVATE);
	}

	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title),
				null, new BackClickListener(this))
				.setRightButton(Integer.valueOf(0), null);
		titleBar.setTitle("验证银行卡信息");
	}

	private void initViews() {
		amountText = (TextView) findViewById(R.id.activity_fast_pay2_value);
		bankText = (TextView) findViewById(R.id.activity_fast_pay2_bank);
		cardNumEdit = (EditText) findViewById(R.id.activity_fast_pay2_card_num);
		nameEdit = (EditText) findViewById(R.id.activity_fast_pay2_name);
		identityCardEdit = (EditText) findViewById(R.id.activity_fast_pay2_identity_card_num);
		phoneEdit = (EditText) findViewById(R.id.activity_fast_pay2_phonenum);
		saveLayout = (LinearLayout) findViewById(R.id.activity_fast_pay2_save);
		bankRadio1 = (RadioButton) findViewById(R.id.activity_fast_pay2_rb1);
		bankRadio2 = (RadioButton) findViewById(R.id.activity_fast_pay2_rb2);
		payButton = (Button) findViewById(R.id.activity_fast_pay2_btn);
		scrollView = (ScrollView) findViewById(R.id.activity_fast_pay2_sv);
		amountText.setText(getIntent().getStringExtra("money"));
		// With no saved bank, the placeholder "请选择支持的银行" (choose a supported bank) is shown. The
		// completeness checks compare against this exact literal, so the two must stay identical.
		bankText.setText(prefs.getString("bank", "请选择支持的银行"));
		cardNumEdit.setText(prefs.getString("bankCardNum", ""));
		nameEdit.setText(prefs.getString("name", ""));
		identityCardEdit.setText(prefs.getString("identityCard", ""));
		phoneEdit.setText(prefs.getString("phoneNum", ""));
		// Example: a saved bank such as "招商银行" plus all four saved fields enables pay and hides
		// the save option. If any one field is empty, pay is greyed out and the save option is
		// shown.
		if (!TextUtils.equals(bankText.getText(), "请选择支持的银行") && !TextUtils.isEmpty(cardNumEdit.getText()) && !TextUtils.isEmpty(nameEdit.getText())
				&& !TextUtils.isEmpty(identityCardEdit.getText())&& !TextUtils.isEmpty(phoneEdit.getText())) {
			payButton.setEnabled(true);
			payButton.setTextColor(getResources().getColor(R.color.white));
			saveLayout.setVisibility(View.GONE);
		}else{
			payButton.setEnabled(false);
			payButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
			saveLayout.setVisibility(View.VISIBLE);
		}
		// Listeners are attached after prefilling, so the setText calls above do not fire the
		// watchers.
		bankText.setOnClickListener(new BankClickListener(this));
		cardNumEdit.addTextChangedListener(new CardNumWatcher(this));
		identityCardEdit.addTextChangedListener(new IdentityWatcher(this));
		nameEdit.addTextChangedListener(new NameWatcher(this));
		phoneEdit.addTextChangedListener(new PhoneWatcher(this));
		payButton.setOnClickListener(new PayClickListener(this));
		identityCardEdit.setOnFocusChangeListener(new IdentityFocusListener(
				this));
	}

	/** 判断所选的银行，确定编码 */
	final void resolveBankCodes() {
		// Matching is exact; for example, "中国工商银行" gives ICBC, PRIVATE and DEBITCARD. Every listed
		// bank sets the same account and card type. A name not in the list, such as the
		// placeholder, leaves all three fields at their previous values.
		String bank = bankText.getText().toString();
		if (TextUtils.equals(bank, "北京银行")) {
			bankCode = "BOB";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "中国农业银行")) {
			bankCode = "ABC";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "中国交通银行")) {
			bankCode = "COMM";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "浦东发展银行")) {
			bankCode = "SPDB";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "华夏银行")) {
			bankCode = "HXB";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "兴业银行")) {
			bankCode = "CIB";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "中国光大银行")) {
			bankCode = "CEB";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "中国银行")) {
			bankCode = "BOC";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "北京农商银行")) {
			bankCode = "BJCB";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "中国邮政储蓄银行")) {
			bankCode = "POSTGC";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "中国建设银行")) {
			bankCode = "CCB";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "中国工商银行")) {
			bankCode = "ICBC";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "中信银行")) {
			bankCode = "CITIC";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "招商银行")) {
			bankCode = "CMB";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "上海银行")) {
			bankCode = "BOS";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		} else if (TextUtils.equals(bank, "平安银行")) {
			bankCode = "PAB";
			accountType = "PRIVATE";
			cardType = "DEBITCARD";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every OK result is taken as a bank choice, with the name read from the result's "bank"
		// extra; the requestCode argument, which shadows the field, is not checked.
		if(resultCode == Activity.RESULT_OK){
			bankText.setText(data.getStringExtra("bank"));
			// Same completeness rule as in initViews, rerun because the bank text has just
			// changed.
			if (!TextUtils.equals(bankText.getText(), "请选择支持的银行") && !TextUtils.isEmpty(cardNumEdit.getText()) && !TextUtils.isEmpty(nameEdit.getText())
					&& !TextUtils.isEmpty(identityCardEdit.getText())&& !TextUtils.isEmpty(phoneEdit.getText())) {
				payButton.setEnabled(true);
				payButton.setTextColor(getResources().getColor(R.color.white));
			}else{
				payButton.setEnabled(false);
				payButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
			}
			// Unlike initViews, this shows the save option after any new bank choice, even when
			// the form is complete.
			saveLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_fast_pay2);
		setDefualtHeadContentView();
		// Preferences must be loaded before initViews, which reads them to prefill the form.
		loadPrefs();
		setupTitleBar();
		initViews();
	}
	
}
