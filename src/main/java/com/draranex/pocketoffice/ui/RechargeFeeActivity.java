/*
 * Lets the user top up a phone balance: it fills in the registered phone number, takes an amount
 * from one of six preset tiles or typed into a field, and opens RechargePayActivity with both once
 * the input passes its checks. Two text watchers keep the next-step button's enabled state and
 * text colour in step with the fields. The amount watcher also highlights the tile whose value
 * equals the typed number. Moving from the phone field to the amount field goes through a delayed
 * message on a handler that holds the activity weakly; it scrolls to the bottom and then focuses.
 * initViews must run before initData, because initData sets the phone text, and the phone watcher
 * then reads the fee field and the button.
 */
package com.draranex.pocketoffice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.PhoneNumberFormatter;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;

import java.lang.ref.WeakReference;

/**
 * 话费充值Activity
 */
public class RechargeFeeActivity extends BaseActivityNoWhiteEdge implements OnClickListener {

	private TitleBarHolder titleBar;
	/**
	 * Message code for the delayed scroll-and-focus step. Both the phone field's Next action and a
	 * touch on the amount field post it, and RechargeHandler is the only code that reads it.
	 */
	private static final int TO_BOTTOM = 270;
	/**
	 * Set in initData and used for the amount toasts. It is still null while initViews registers
	 * the listeners, but the toasts only fire on later edits of the fee field.
	 */
	private Context appContext;

	private EditText phoneEditText, feeEditText;
	private RelativeLayout amount30Layout, amount50Layout, amount100Layout, amount200Layout, amount300Layout, amount500Layout;
	private ScrollView contentScrollView;
	private Button nextStepButton;
	private RegistrationInfo registrationInfo;
	/**
	 * Created when the field is initialised, so it exists before any listener posts to it. It is a
	 * static nested class that holds the activity weakly, so a pending delayed message does not
	 * keep a closed activity reachable.
	 */
	private Handler handler = new RechargeHandler(this);


	// handler
	private static class RechargeHandler extends Handler {

		private WeakReference<RechargeFeeActivity> activityRef;

		public RechargeHandler(RechargeFeeActivity activityRef) {
			this.activityRef = new WeakReference<RechargeFeeActivity>(activityRef);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A null reference means the activity has already been collected, so the message is
			// dropped without touching any view.
			RechargeFeeActivity activity = activityRef.get();

			if (activity != null) {
				switch (msg.what) {
					case TO_BOTTOM:
						activity.focusFeeInput();
						break;

					default:
						break;
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.recharge_fee_activity);
		setDefualtHeadContentView();

		initTitleBar();
		initViews();
		initData();

	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		phoneEditText = (EditText) findViewById(R.id.tv_phone_number);
		feeEditText = (EditText) findViewById(R.id.et_number1);
		contentScrollView = (ScrollView) findViewById(R.id.sv_content);
		amount30Layout = (RelativeLayout) findViewById(R.id.rl_30);
		amount50Layout = (RelativeLayout) findViewById(R.id.rl_50);
		amount100Layout = (RelativeLayout) findViewById(R.id.rl_100);
		amount200Layout = (RelativeLayout) findViewById(R.id.rl_200);
		amount300Layout = (RelativeLayout) findViewById(R.id.rl_300);
		amount500Layout = (RelativeLayout) findViewById(R.id.rl_500);
		nextStepButton = (Button) findViewById(R.id.btn_next_step);

		amount30Layout.setOnClickListener(this);
		amount50Layout.setOnClickListener(this);
		amount100Layout.setOnClickListener(this);
		amount200Layout.setOnClickListener(this);
		amount300Layout.setOnClickListener(this);
		amount500Layout.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		// The button starts disabled and only the two watchers below turn it on. The fee watcher
		// checks that the amount is from 1 to 1000; the phone watcher also requires non-empty
		// phone text.
		nextStepButton.setEnabled(false);

		//滑动界面隐藏软键盘
		contentScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a drag hides the keyboard. A plain tap, down and up without a move, leaves
				// it open.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive())
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls.
				return false;
			}
		});

		//处理手机号码输入框
		phoneEditText.addTextChangedListener(new TextWatcher() {
			//标志自动添加空格时，执行此屏蔽自身的TextChange事件
			private boolean skipNextChange = false;


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The flag alternates. A change that runs the formatter arms it, and the following
				// change only clears it, so the formatter's own edit to the field is not formatted
				// again.
				if (skipNextChange)
					skipNextChange = false;
				else {
					skipNextChange = true;
					PhoneNumberFormatter.formatPhoneNumber(phoneEditText, s, start, count);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The amount is checked again here, so editing the phone number cannot enable the
				// button while the amount is empty or outside 1 to 1000. For example, fee "1500"
				// keeps the button disabled even with a full phone number. Any non-empty phone
				// text counts here; its length is checked only when the button is clicked.
				int feeAmount = parseAmount(feeEditText.getText().toString());
				if (s.length() > 0 && !TextUtils.isEmpty(feeEditText.getText()) && feeAmount >= 1 && feeAmount <= 1000) {
					nextStepButton.setEnabled(true);
					nextStepButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					nextStepButton.setEnabled(false);
					nextStepButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
				}
			}
		});

		//设置手机号键盘的下一步按钮
		phoneEditText.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consuming Next stops the default focus move. The handler moves focus after 400
				// ms instead, and scrolls to the bottom first.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					//使用handler延时切换焦点至金额输入框
					Message msg = new Message();
					msg.what = TO_BOTTOM;
					handler.sendMessageDelayed(msg, 400);
					//事件已处理
					return true;
				} else {
					return false;
				}
			}
		});

		//设置金额键盘的完成按钮
		feeEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done hides the keyboard and, when the button is enabled, runs the same onClick
				// path as a tap on it. The event is consumed either way, so with a disabled button
				// the user stays on this screen with the keyboard closed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					//先收起输入法
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}

					//处理‘下一步’按钮
					if (nextStepButton.isEnabled()) {
						nextStepButton.performClick();
						//还原按钮颜色
						nextStepButton.setTextColor(getResources().getColor(R.color.white));
					}

					//事件已处理
					return true;
				}
				return false;
			}
		});


		//点击金额输入框时，执行主动向下滚动至底部事件
		feeEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only ACTION_DOWN posts the delayed scroll. Returning false lets the EditText
				// still handle the touch itself, placing the cursor and taking focus.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Message msg = new Message();
					msg.what = TO_BOTTOM;
					handler.sendMessageDelayed(msg, 400);
				}
				return false;
			}
		});


		//处理输入金额栏
		feeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field only disables the button and shows no toast, so clearing the
				// amount gives no message.
				if (s.length() > 0) {
					// Text that is not a plain number parses to 0 and lands in the invalid branch.
					// An over-long digit string parses to Integer.MAX_VALUE and lands in the
					// over-limit branch.
					int amount = parseAmount(s.toString());
					// 1000 itself is accepted; 1001 shows the toast, clears every tile highlight
					// and disables the button.
					if (amount > 1000) {
						Toast.makeText(appContext, "金额超过1000元，请输入小于1000元的金额", Toast.LENGTH_SHORT).show();
						amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
						amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
						amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
						amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
						amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
						amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);

						nextStepButton.setEnabled(false);
						nextStepButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
					} else if (amount < 1) {
						Toast.makeText(appContext, "无效金额，请输入大于0元的金额", Toast.LENGTH_SHORT).show();
						amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
						amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
						amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
						amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
						amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
						amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);

						nextStepButton.setEnabled(false);
						nextStepButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
					} else {
						// Highlights the tile whose value equals the parsed number and resets the
						// others. "050" parses to 50 and highlights the 50 tile, while an amount
						// such as 75 falls to default and leaves all six tiles plain.
						switch (amount) {
							case 30:
								amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_s);
								amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
								amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
								amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
								amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
								amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
								break;
							case 50:
								amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
								amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_s);
								amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
								amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
								amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
								amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
								break;
							case 100:
								amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
								amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
								amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_s);
								amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
								amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
								amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
								break;
							case 200:
								amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
								amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
								amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
								amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_s);
								amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
								amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
								break;
							case 300:
								amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
								amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
								amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
								amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
								amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_s);
								amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
								break;
							case 500:
								amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
								amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
								amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
								amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
								amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
								amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_s);
								break;
							default:
								amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
								amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
								amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
								amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
								amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
								amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
								break;
						}

						//当金额不为空时，充值‘下一步’按钮
						if (!TextUtils.isEmpty(feeEditText.getText())) {
							nextStepButton.setEnabled(true);
							nextStepButton.setTextColor(getResources().getColor(R.color.white));
						} else {
							nextStepButton.setEnabled(false);
							nextStepButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
						}
					}
				} else {
					nextStepButton.setEnabled(false);
					nextStepButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
				}
			}
		});
	}

	/**
	 * 初始化充值信息
	 */
	private void initData() {
		// Set before the store and DataManager calls, which both take this context.
		appContext = getApplicationContext();
		commDBDAO = DataManager.getInstance(appContext);

		//读取已注册手机号
		this.registrationInfo = RegistrationStore.loadRegistration(appContext);
		// With no stored registration, or an empty phone number, the screen closes at once and the
		// phone field is never filled.
		if (registrationInfo == null || TextUtils.isEmpty(registrationInfo.getPhoneNumber())) {
			finish();
			return;
		}

		phoneEditText.setText(registrationInfo.getPhoneNumber());
		phoneEditText.setSelection(registrationInfo.getPhoneNumber().length() + 2);
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		titleBar = new TitleBarHolder(this);
		// The back button finishes without setting a result code.
		titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();               // 关闭当前Activity
			}
		})
				.setTitle("手机充值")    // 设置标题
				.setContactNameClick(0, new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
	}

	/**
	 * 解析金额：位数过多的数字视为超限，非数字视为无效
	 */
	private int parseAmount(String text) {
		// Example: "300" returns 300. "99999999999" overflows int, matches \d+ and returns
		// Integer.MAX_VALUE. "" and "3a" fail the match and return 0. Callers treat MAX_VALUE as
		// more than 1000 and 0 as an invalid amount.
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return text.matches("\\d+") ? Integer.MAX_VALUE : 0;
		}
	}

	/**
	 * 滚动至底部并聚焦金额输入框
	 */
	private void focusFeeInput() {
		// Runs on the main thread from RechargeHandler, 400 ms after a listener posted TO_BOTTOM.
		// The scroll comes before the focus request.
		contentScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		feeEditText.requestFocus();

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.rl_30:
				// setText fires the amount watcher, which for 30 already highlights this tile and
				// enables the button. The explicit background calls that follow set the same tile
				// state again.
				feeEditText.setText("30");
				amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_s);
				amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
				amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
				amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
				amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
				amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
				//将光标移动至末尾
				feeEditText.setSelection(feeEditText.getText().length());
				break;
			case R.id.rl_50:
				// Each preset case follows the same order: set the text, set the six tile
				// backgrounds, then move the cursor to the end of the new text.
				feeEditText.setText("50");
				amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
				amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_s);
				amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
				amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
				amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
				amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
				//将光标移动至末尾
				feeEditText.setSelection(feeEditText.getText().length());
				break;
			case R.id.rl_100:
				feeEditText.setText("100");
				amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
				amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
				amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_s);
				amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
				amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
				amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
				//将光标移动至末尾
				feeEditText.setSelection(feeEditText.getText().length());
				break;
			case R.id.rl_200:
				feeEditText.setText("200");
				amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
				amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
				amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
				amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_s);
				amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
				amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
				//将光标移动至末尾
				feeEditText.setSelection(feeEditText.getText().length());
				break;
			case R.id.rl_300:
				feeEditText.setText("300");
				amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
				amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
				amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
				amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
				amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_s);
				amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);
				//将光标移动至末尾
				feeEditText.setSelection(feeEditText.getText().length());
				break;
			case R.id.rl_500:
				feeEditText.setText("500");
				amount30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
				amount50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
				amount100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
				amount200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
				amount300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
				amount500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_s);
				//将光标移动至末尾
				feeEditText.setSelection(feeEditText.getText().length());
				break;
			case R.id.btn_next_step:
				//埋点
				StatisticsReporter.getInstance(mContext).reportAction("12010001");
				//判断输入框中手机号是否合法
				if (phoneEditText.getText().length() < 13) {
					Toast.makeText(RechargeFeeActivity.this, "手机号码长度不足11位，请检查重新输入！", Toast.LENGTH_LONG).show();
				} else {
					//跳转至充值页
					Intent intent = new Intent(getApplicationContext(), RechargePayActivity.class);
					// The spaces are removed, so the next screen receives the number without the
					// separators that formatting added.
					String phoneStr = phoneEditText.getText().toString().replaceAll(" ", "");
					intent.putExtra("phoneNum", phoneStr);
					// The amount is passed as the raw field text, so "050" is sent exactly as
					// typed.
					intent.putExtra("fee", feeEditText.getText().toString());
					// Request code 1 is the value onActivityResult checks for.
					startActivityForResult(intent, 1);
				}
				break;
		}
	}

	/**
	 * 处理充值结果后返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful return closes this screen. A cancel or any other result leaves the
		// entered number and amount in place for another try.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
