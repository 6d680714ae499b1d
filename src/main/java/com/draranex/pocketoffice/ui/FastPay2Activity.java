/*
 * Collects the bank card details for a quick-pay top-up, asks the server to create an order, and
 * on success hands the order to FastPay3Activity. Fields are pre-filled from the private
 * preferences file and can be saved back there. Text watchers group the card and phone digits with
 * spaces and keep the pay button's enabled state in line with the form. Pressing pay checks the
 * entered name against the stored user's real name, then runs OrderTask. OrderTask resolves the
 * selected bank's codes, sends the amount in hundredths, and routes on the response code.
 */
package com.draranex.pocketoffice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.domain.http.HttpFastPayOrderGetDomain;
import com.draranex.pocketoffice.domain.http.HttpFastPayOrderGetResult;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Every callback here runs on the UI thread, except OrderTask.doInBackground, which only reads
 * fields copied when the task was built.
 */
public class FastPay2Activity extends BaseActivityNoWhiteEdge {

	private TextView amountText;
	private TextView bankText;
	private EditText cardNumInput;
	private EditText nameInput;
	private EditText idCardInput;
	private EditText phoneInput;
	private LinearLayout saveLayout;
	private RadioButton saveRadio;
	private RadioButton skipSaveRadio;
	private Button payButton;
	/**
	 * Stores bank, bankCardNum, name, identityCard and phoneNum exactly as displayed, so the card
	 * and phone values keep their grouping spaces.
	 */
	private SharedPreferences prefs;
	private ProgressDialog progressDialog;
	private ScrollView scrollView;
	
	/**
	 * These three are filled by resolveBankCodes from the bank label and read by OrderTask. They
	 * stay null if the label matches no known bank.
	 */
	private String bankCode;
	private String acctType;
	private String acctAttr;
	
	/**
	 * This is a final int with a constant initializer, so it is a constant variable and can serve
	 * as the case label in ScrollHandler.
	 */
	private final int scrollWhat = 1;
	private FastPay2Activity.ScrollHandler scrollHandler= new ScrollHandler(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setChildContentView(R.layout.activity_fast_pay2);
		setDefualtHeadContentView();

		// loadPrefs must run before initViews, which reads prefs to pre-fill the form.
		loadPrefs();
		setupTitleBar();
		initViews();

	}
	
	private void loadPrefs() {
		prefs = getSharedPreferences("19fuInfo", Context.MODE_PRIVATE);
	}
	
	private void setupTitleBar() {
		TitleBarHolder holder = new TitleBarHolder(this);
		holder.setBackButton(R.drawable.cceim_ic_return_title, null,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				}).setContactNameClick(0, null);
		holder.setTitle("验证银行卡信息");
	}
	
	/**
	 * The enable rule checked below is repeated in each text watcher and in onActivityResult. The
	 * rule is: a bank other than the placeholder prompt is chosen and all four inputs are
	 * non-empty.
	 */
	private void initViews() {
		amountText = (TextView) findViewById(R.id.activity_fast_pay2_value);
		bankText = (TextView) findViewById(R.id.activity_fast_pay2_bank);
		cardNumInput = (EditText) findViewById(R.id.activity_fast_pay2_card_num);
		nameInput = (EditText) findViewById(R.id.activity_fast_pay2_name);
		idCardInput = (EditText) findViewById(R.id.activity_fast_pay2_identity_card_num);
		phoneInput = (EditText) findViewById(R.id.activity_fast_pay2_phonenum);
		saveLayout = (LinearLayout) findViewById(R.id.activity_fast_pay2_save);
		saveRadio = (RadioButton) findViewById(R.id.activity_fast_pay2_rb1);
		skipSaveRadio = (RadioButton) findViewById(R.id.activity_fast_pay2_rb2);
		payButton = (Button) findViewById(R.id.activity_fast_pay2_btn);
		scrollView = (ScrollView) findViewById(R.id.activity_fast_pay2_sv);
		// The amount comes from the launching intent as text and is later parsed as a decimal by
		// OrderTask.
		String money = getIntent().getStringExtra("money");
		amountText.setText(money);
		bankText.setText(prefs.getString("bank", "请选择支持的银行"));
		cardNumInput.setText(prefs.getString("bankCardNum", ""));
		nameInput.setText(prefs.getString("name", ""));
		idCardInput.setText(prefs.getString("identityCard", ""));
		phoneInput.setText(prefs.getString("phoneNum", ""));
		// A fully pre-filled form means the details were saved earlier, so the save choice is
		// hidden. Pay then reads saveRadio's current state, which this layout does not set.
		if (!TextUtils.equals(bankText.getText(), "请选择支持的银行") && !TextUtils.isEmpty(cardNumInput.getText())
				 && !TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(idCardInput.getText())
				 && !TextUtils.isEmpty(phoneInput.getText()) ) {
			payButton.setEnabled(true);
			payButton.setTextColor(getResources().getColor(R.color.white));
			saveLayout.setVisibility(View.GONE);
		} else {
			payButton.setEnabled(false);
			payButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
			saveLayout.setVisibility(View.VISIBLE);
		}
		bankText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result comes back through onActivityResult and replaces the bank label. The
				// request code 0 is not checked there.
				Intent intent = new Intent(mContext, PickBankCardActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		cardNumInput.addTextChangedListener(new TextWatcher() {
			
			// setText inside onTextChanged fires onTextChanged again. This flag makes that nested
			// call reset the flag and return instead of reformatting forever.
			private boolean isChanged = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if(isChanged){
                    isChanged = false;
                    return ;
                }
                isChanged = true;
                int index = cardNumInput.getSelectionStart();  //获取光标位置
                // Spaces are stripped first, so each pass regroups the raw digits whatever spacing
                // the edit left behind.
                String charSequence = s.toString().replaceAll(" ", "");
                String res = "";
                int i;
				// The loop emits groups of four while more than four digits remain, then appends
				// the tail. For example, 1234567890123456 becomes "1234 5678 9012 3456", and
				// exactly four digits get no trailing space.
				for (i = 0; i + 4 < charSequence.length(); i += 4) {
					res = res + charSequence.substring(i, i + 4)+" ";
				}
				res = res + charSequence.substring(i, charSequence.length());
                cardNumInput.setText(res);
                // The cursor is still at the edit start, so the text was deleted or replaced in
                // place. Positions 5, 10 and 15 sit just after a space.
                if(start==index && index<=res.length()){
                	if(index==5){
                		cardNumInput.setSelection(4);	//当光标处于空格位置时，手动左移一位，否则光标出现在空格之后
                	}else if(index==10){
                		cardNumInput.setSelection(9);	//当光标处于空格位置时，手动左移一位，否则光标出现在空格之后
                	}else if(index==15){
                		cardNumInput.setSelection(14);	//当光标处于空格位置时，手动左移一位，否则光标出现在空格之后
                	}else{
                		cardNumInput.setSelection(index);
                	}
				}else{
                	// After an insert in the middle of the text, the cursor is moved forward by
                	// the inserted count, minus one unless it sits at a group boundary. Any other
                	// case puts the cursor at the end.
                	if(index<res.length() && index>start && ((index+count)<res.length()) && count>0){
                	    //未达末端
                		if(index==5 || index==10 || index==15){
                			index=index+count;
                		}else{
                			index=index-1+count; 
                		}
						cardNumInput.setSelection(index);
					}else{
						//光标出现在结尾
						cardNumInput.setSelection(res.length());
					}
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This runs after the nested setText as well, so the button state reflects the
				// final spaced text.
				if (s.length()>0
						&& !TextUtils.isEmpty(nameInput.getText())
						&& !TextUtils.isEmpty(phoneInput.getText())
						&& !TextUtils.isEmpty(idCardInput.getText())
						&& !TextUtils.equals(bankText.getText(), "请选择支持的银行")) {
					payButton.setEnabled(true);
					payButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					payButton.setEnabled(false);
					payButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
				}
			}
		});
		
		idCardInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the card watcher, with this field as the one taken from the
				// Editable.
				if (s.length()>0
						&& !TextUtils.isEmpty(nameInput.getText())
						&& !TextUtils.isEmpty(phoneInput.getText())
						&& !TextUtils.isEmpty(cardNumInput.getText())
						&& !TextUtils.equals(bankText.getText(), "请选择支持的银行")) {
					payButton.setEnabled(true);
					payButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					payButton.setEnabled(false);
					payButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
				}
			}
		});
		
		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0
						&& !TextUtils.isEmpty(cardNumInput.getText())
						&& !TextUtils.isEmpty(phoneInput.getText())
						&& !TextUtils.isEmpty(idCardInput.getText())
						&& !TextUtils.equals(bankText.getText(), "请选择支持的银行")) {
					payButton.setEnabled(true);
					payButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					payButton.setEnabled(false);
					payButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
				}
			}
		});
		
		phoneInput.addTextChangedListener(new TextWatcher() {
			
			private boolean isChanged = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if(isChanged){
					isChanged = false;
					return ;
				}
				isChanged = true;
				int index = phoneInput.getSelectionStart();  //获取光标位置
				String charSequence = s.toString().replaceAll(" ", "");
				String res = "";
				int i = 0;
				// Phone numbers are grouped 3-4-4. For example, 12345678901 becomes "123 4567
				// 8901", while three digits or fewer get no space at all.
				if (3 < charSequence.length()) {
					res = charSequence.substring(0,3)+" ";
					i = 3;
				}
				for (; i + 4 < charSequence.length(); i += 4) {
					res = res + charSequence.substring(i, i + 4)+" ";
				}
				res = res + charSequence.substring(i, charSequence.length());
				phoneInput.setText(res);
				// Here the spaces sit at positions 3 and 8, so a cursor at 4 or 9 is pulled back
				// one place.
				if(start==index && index<=res.length()){
					if(index==4){
						phoneInput.setSelection(3);	//当光标处于空格位置时，手动左移一位，否则光标出现在空格之后
					}else if(index==9){
						phoneInput.setSelection(8);	//当光标处于空格位置时，手动左移一位，否则光标出现在空格之后
					}else{
						phoneInput.setSelection(index);
					}
				}else{
					// This uses the same insert-in-the-middle adjustment as the card field, with
					// the boundaries of the phone layout.
					if(index<res.length() && index>start && ((index+count)<res.length()) && count>0){
						//未达末端
						if(index==3 || index==9){
							index=index+count;
						}else{
							index=index-1+count; 
						}
						phoneInput.setSelection(index);
					}else{
						//光标出现在结尾
						phoneInput.setSelection(res.length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0
						&& !TextUtils.isEmpty(nameInput.getText())
						&& !TextUtils.isEmpty(cardNumInput.getText())
						&& !TextUtils.isEmpty(idCardInput.getText())
						&& !TextUtils.equals(bankText.getText(), "请选择支持的银行")) {
					payButton.setEnabled(true);
					payButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					payButton.setEnabled(false);
					payButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
				}
			}
		});
		
		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    //判断当前用户的姓名跟银行卡中的姓名一致，如果不一致 给出提示
				User user = commDBDAO.getUserByPhone(registrationInfo.getUserId());
				if (user!=null) {
					// The comparison is exact, so extra spaces or differing case in the entered
					// name count as a mismatch.
					if (!TextUtils.equals(user.getRealName(), nameInput.getText().toString())) {
						Toast.makeText(mContext, "银行卡快捷支付要求客户姓名与持卡人的姓名必须一致", Toast.LENGTH_LONG).show();
					}else{
						// commit writes synchronously before the request starts. Without the radio
						// checked, nothing is saved.
						if (saveRadio.isChecked()) {
							Editor editor = prefs.edit();
							editor.putString("bank", bankText.getText().toString());
							editor.putString("bankCardNum", cardNumInput.getText().toString());
							editor.putString("name", nameInput.getText().toString());
							editor.putString("identityCard", idCardInput.getText().toString());
							editor.putString("phoneNum", phoneInput.getText().toString());
							editor.commit();
						}

						// The dialog is created once and reused on later presses.
						// OrderTask.onPostExecute dismisses it.
						if (progressDialog == null) {
							progressDialog = DialogUtils.createProgressDialog(FastPay2Activity.this,
									null, "正在向服务器发起请求，请稍等", false);
						}
						progressDialog.show();
						// The task's field initializers and resolveBankCodes run here on the UI
						// thread, when it is constructed, before execute. The string argument is
						// ignored by doInBackground.
						new OrderTask().execute("");
						
					}
				}
			}
		});
		
		idCardInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//获取焦点时延时500ms后发送消息使得ScrollView滚动到底部
				if(hasFocus){
					// The delay lets the keyboard open and shrink the layout before ScrollHandler
					// scrolls to the bottom.
					scrollHandler.sendEmptyMessageDelayed(scrollWhat, 500);
				}
			}
		});
		
	}
	
	/**
	 * This matches the exact bank label returned by PickBankCardActivity or restored from
	 * preferences. Every listed bank maps to the PRIVATE and DEBITCARD attributes. An unlisted
	 * label leaves all three fields as they were.
	 */
	private void resolveBankCodes() {
		String bank = bankText.getText().toString();
		if (TextUtils.equals(bank, "北京银行")) {
			bankCode="BOB";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "中国农业银行")) {
			bankCode="ABC";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "中国交通银行")) {
			bankCode="COMM";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "浦东发展银行")) {
			bankCode="SPDB";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "华夏银行")) {
			bankCode="HXB";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "兴业银行")) {
			bankCode="CIB";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "中国光大银行")) {
			bankCode="CEB";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "中国银行")) {
			bankCode="BOC";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "北京农商银行")) {
			bankCode="BJCB";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "中国邮政储蓄银行")) {
			bankCode="POSTGC";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "中国建设银行")) {
			bankCode="CCB";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "中国工商银行")) {
			bankCode="ICBC";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "中信银行")) {
			bankCode="CITIC";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "招商银行")) {
			bankCode="CMB";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "上海银行")) {
			bankCode="BOS";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}else if (TextUtils.equals(bank, "平安银行")) {
			bankCode="PAB";
			acctAttr="PRIVATE";
			acctType="DEBITCARD";
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the label and button state as they were.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("bank");
			bankText.setText(name);
			if (!TextUtils.equals(bankText.getText(), "请选择支持的银行") && !TextUtils.isEmpty(cardNumInput.getText())
					&& !TextUtils.isEmpty(nameInput.getText())
					 && !TextUtils.isEmpty(idCardInput.getText())
					 && !TextUtils.isEmpty(phoneInput.getText())) {
				payButton.setEnabled(true);
				payButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				payButton.setEnabled(false);
				payButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
			}
			// The save choice is shown after any successful pick, even when the form was
			// pre-filled, so a new selection can be saved.
			saveLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Instance field initializers run in textual order when the task is constructed. They snapshot
	 * the form on the UI thread, stripping spaces from the card and phone numbers, so the
	 * background thread never touches views.
	 */
	private class OrderTask extends AsyncTask<String, Void, HttpFastPayOrderGetResult> {
		
		String amount = amountText.getText().toString();
		String cardNum = cardNumInput.getText().toString().replace(" ", "");
		String phone = phoneInput.getText().toString().replace(" ", "");
		String name = nameInput.getText().toString();
		String idCard = idCardInput.getText().toString();
		String rechargeNum = getIntent().getStringExtra("rechNumber");
		
		{
			resolveBankCodes();
		}

		@Override
		protected HttpFastPayOrderGetResult doInBackground(String... params) {
			RegistrationInfo registrationInfo = RegistrationStore.loadRegistration(mContext);
			// Without stored registration, null is returned and onPostExecute only dismisses the
			// dialog.
			if (registrationInfo == null) {
				return null;
			}

			String token = registrationInfo.getToken();
			DecimalFormat form = new DecimalFormat("0");
			// The displayed amount is scaled to hundredths and formatted with no decimals. For
			// example, "12.5" gives 1250, and any finer fraction is rounded by DecimalFormat's
			// default HALF_EVEN mode.
			BigDecimal num = new BigDecimal(amount).movePointRight(2);
			String formattedAmount = form.format(num);
			HttpFastPayOrderGetResult result=  PocketOfficeApi.getFastPayOrder(new HttpFastPayOrderGetDomain(token,
					formattedAmount, bankCode, cardNum, phone, acctType, acctAttr, name, idCard, rechargeNum));
			return result;
		}

		@Override
		protected void onPostExecute(HttpFastPayOrderGetResult result) {
			super.onPostExecute(result);

			// The dialog is dismissed whatever the outcome, including a null result.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// A null result, meaning no registration or no response from getFastPayOrder, shows no
			// message.
			if (result != null){
				if(result.code == 200) {
					// The space-free card and phone numbers, the amount text and the resolved bank
					// codes go on to FastPay3Activity. This screen stays on the back stack.
					Intent intent = new Intent(mContext, FastPay3Activity.class);
					intent.putExtra("orderId", result.getOrder_id());
					intent.putExtra("phone", phone);
					intent.putExtra("money", amount);
					intent.putExtra("bankCard", cardNum);
					intent.putExtra("idCard", idCard);
					intent.putExtra("name", name);
					intent.putExtra("pc_id", bankCode);
					intent.putExtra("acct_type", acctType);
					intent.putExtra("acct_attr", acctAttr);
					intent.putExtra("recharge_num", rechargeNum);

					startActivity(intent);
				}else if (result.code == 10003) {
					Toast.makeText(mContext, result.msg, Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
				}else{
					Toast.makeText(mContext, result.msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	private class ScrollHandler extends Handler {
		private WeakReference<FastPay2Activity> activityReference;
		
		public ScrollHandler(FastPay2Activity activity) {
			this.activityReference = new WeakReference<FastPay2Activity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference lets the activity be collected while a delayed message is
			// pending, and a message that arrives after that is dropped.
			FastPay2Activity activity = activityReference.get();
			if (activity == null) {
				return;
			}
			switch(msg.what) {
			case scrollWhat:
				// scrollTo clamps to the content's scroll range, so passing the view's bottom
				// coordinate brings the ScrollView to its last visible position.
				scrollView.scrollTo(0, scrollView.getBottom());
				break;
			}
		}
	}
}
