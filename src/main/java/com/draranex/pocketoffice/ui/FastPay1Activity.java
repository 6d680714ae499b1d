/*
 * Shows the payment amount passed in the "money" extra and collects a bank card number, prefilled
 * from the "19fuInfo" preferences. A text watcher regroups the digits into blocks of four
 * separated by spaces while the user types, and places the cursor so it does not sit just after an
 * inserted space. The pay button is enabled whenever the field is non-empty, and a click forwards
 * the card text and the amount to FastPay2Activity.
 */
package com.draranex.pocketoffice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.tools.TitleBarHolder;

public class FastPay1Activity extends BaseActivityNoWhiteEdge {
	
	private TextView amountView;
	private EditText cardNumberEdit;
	private Button payButton;

	private void initTitleBar() {
		TitleBarHolder titleBarHolder = new TitleBarHolder(this);
		titleBarHolder.setBackButton(R.drawable.cceim_ic_return_title, null,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				}).setContactNameClick(0, null);

		titleBarHolder.setTitle("银行卡信息");
	}

	private void initViews() {
		amountView = (TextView) findViewById(R.id.activity_fast_pay1_value);
		cardNumberEdit = (EditText) findViewById(R.id.activity_fast_pay1_et);
		payButton = (Button) findViewById(R.id.activity_fast_pay1_btn);

		Intent intent = getIntent();
		String amountText = intent.getStringExtra("money");
		amountView.setText(amountText);

		//预填银行卡号
		String cardInfo = getSharedPreferences("19fuInfo", Context.MODE_PRIVATE)
				.getString("bankCardNum", "");
		// Set before the watcher is attached, so the prefilled number is shown as stored, without
		// regrouping, and does not change the button state.
		cardNumberEdit.setText(cardInfo);
		
		//使用4位分割来输入卡号
		cardNumberEdit.addTextChangedListener(new TextWatcher() {
			
			// 为 true 时跳过由本监听器自身 setText 引起的回调
			private boolean isFirst = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int index = 0;
				// The setText below fires onTextChanged again; this flag makes that nested call a
				// no-op, which prevents endless regrouping.
				if (isFirst) {
					isFirst = false;
				} else {
					isFirst = true;
					int selectionStart = cardNumberEdit.getSelectionStart();
					String grouped = "";
					String digits = s.toString().replaceAll(" ", "");
					// Strips spaces and then adds a space after each full block that has digits
					// after it. For example, "123456789" becomes "1234 5678 9", and "12345678"
					// becomes "1234 5678" with no trailing space.
					for (; index + 4 < digits.length(); index += 4) {
						grouped = grouped + digits.substring(index, index + 4) + " ";
					}
					String formatted = grouped + digits.substring(index, digits.length());
					cardNumberEdit.setText(formatted);
					// 光标落在分隔空格之后时退回到空格前
					if (start == selectionStart && selectionStart <= formatted.length()) {
						if (selectionStart == 5) {
							cardNumberEdit.setSelection(4);
						} else if (selectionStart == 10) {
							cardNumberEdit.setSelection(9);
						} else if (selectionStart == 15) {
							cardNumberEdit.setSelection(14);
						} else {
							cardNumberEdit.setSelection(selectionStart);
						}
					} else if (selectionStart < formatted.length() && selectionStart > start && count > 0
							&& selectionStart + count < formatted.length()) {
						if (selectionStart != 5 && selectionStart != 10 && selectionStart != 15) {
							cardNumberEdit.setSelection(selectionStart - 1 + count);
						} else {
							cardNumberEdit.setSelection(selectionStart + count);
						}
					} else {
						cardNumberEdit.setSelection(formatted.length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					payButton.setEnabled(true);
				} else {
					payButton.setEnabled(false);
				}
			}
		});
		
		payButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FastPay2Activity.class);
				// Passes the field text with its grouping spaces, as a CharSequence.
				intent.putExtra("bankCard", cardNumberEdit.getText());
				intent.putExtra("money", amountView.getText());
				startActivity(intent);
			}
		});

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
