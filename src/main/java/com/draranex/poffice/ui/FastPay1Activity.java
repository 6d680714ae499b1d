/*
 * Shows the first fast-pay page: the amount passed in the "money" extra and a bank card field. The
 * field is prefilled from the "bankCardNum" entry in the "19fuInfo" private preferences, with an
 * empty default. A text watcher and a next-button listener, each holding this activity, take over
 * from there, and onCreate builds the title bar before the views.
 */
package com.draranex.poffice.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.tools.TitleBar;

/**
 * 快速支付-第一页：输入银行卡号
 */
public class FastPay1Activity extends BaseActivity2 {

	TextView moneyText;
	EditText bankCardEdit;
	Button nextButton;

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftButton(R.drawable.cceim_ic_return_title, null, new FastPayBackListener(this))
				.setRightButton(0, null);
		titleBar.setTitle("银行卡信息");
	}

	private void initViews() {
		moneyText = (TextView) findViewById(R.id.activity_fast_pay1_value);
		bankCardEdit = (EditText) findViewById(R.id.activity_fast_pay1_et);
		nextButton = (Button) findViewById(R.id.activity_fast_pay1_btn);
		String money = getIntent().getStringExtra("money");
		moneyText.setText(money);
		SharedPreferences preferences = this.getSharedPreferences("19fuInfo", Context.MODE_PRIVATE);
		// The stored card number is set before the watcher is attached, so prefilling does not
		// trigger BankCardTextWatcher.
		String data = preferences.getString("bankCardNum", "");
		bankCardEdit.setText(data);
		bankCardEdit.addTextChangedListener(new BankCardTextWatcher(this));
		// Reads nextButton and bankCardEdit through this activity's package-visible fields.
		nextButton.setOnClickListener(new FastPayNextClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_fast_pay1);
		setDefualtHeadContentView();
		initTitleBar();
		initViews();
	}

}
