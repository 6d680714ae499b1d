/*
 * Runs the login screen, which has two modes: a password form and an SMS-code form, and shows
 * whichever layout the user picks. onCreate loads the "userInfo" preferences, builds the title
 * bar, the store and the dialogs, then binds the views and their listeners. The login and get-code
 * buttons hand this activity to their click listeners. handleLoginResult turns the server's login
 * response into a saved session and saved preferences, or into a toast or another screen. The
 * handler and countdownTask run the 90-second resend countdown on the get-code button.
 */
package com.draranex.poffice.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.app.PofficeApp;
import com.draranex.poffice.db.dao.BindingStatusStore;
import com.draranex.poffice.domain.User;
import com.draranex.poffice.domain.http.HttpLoginDomain;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.LogHelper;
import com.draranex.poffice.tools.PasswordEncryptor;
import com.draranex.poffice.tools.RegistrationReporter;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.tools.statistics.StatisticsTracker;

public class LoginActivity extends BaseActivity2 {

	private TitleBar titleBar;
	private String logTag = "LoginActivity";
	SharedPreferences prefs;
	Context appContext;
	private BindingStatusStore userStore;
	/**
	 * Key passed to PasswordEncryptor.encrypt when a remembered password is stored in preferences.
	 */
	private final String passwordSalt = "ENCRYPTION_KEY_PLACEHOLDER";
	Context context = this;
	/**
	 * handleLoginResult reads this user's id, OS type, app version, OS version and phone type when
	 * it records a successful login.
	 */
	public User user = new User();

	EditText accountInput;
	EditText smsUsernameInput;
	EditText passwordInput;
	EditText codeInput;
	private TextView forgotPasswordText;
	Button loginButton;
	Button passwordLoginButton;
	Button smsLoginButton;
	Button getCodeButton;
	private ImageView callLinkImage;
	private RelativeLayout loginLayout;
	CheckBox rememberPasswordBox;
	private ScrollView scrollView;

	LinearLayout passwordLoginLayout;
	LinearLayout smsLoginLayout;
	LinearLayout loginNoticeLayout;
	private LinearLayout rememberLayout;

	Dialog networkTimeoutDialog;
	Dialog passwordMismatchDialog;
	Dialog unknownUserDialog;
	Dialog requestTimeoutDialog;
	Dialog networkUnavailableDialog;
	Dialog serverTimeoutDialog;
	ProgressDialog progressDialog;

	/**
	 * Seconds left before a new code can be requested. It counts down from 90 and goes back to 90
	 * when the countdown ends.
	 */
	int countdownSeconds = 90;
	/**
	 * While true, updateGetCodeButton keeps the get-code button disabled whatever the phone field
	 * holds.
	 */
	boolean countingDown = false;
	boolean requestPending = false;
	boolean loginBusy = false;

	/**
	 * Each message is one tick. While more than one second remains, the tick lowers the count and
	 * schedules countdownTask one second later, so the loop keeps running. Starting from 90, the
	 * ticks show 89 down to 1. The tick that finds 1 resets the count to 90 and enables the button
	 * again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stops the loop if a tick arrives before bindViews has assigned the button.
			if (getCodeButton == null)
				return;
			if (countdownSeconds > 1) {
				// Uses a pre-decrement, so the text shows the value that was just reduced.
				getCodeButton.setText((--countdownSeconds) + " 重新获取");
				handler.postDelayed(countdownTask, 1000);
			} else {
				countdownSeconds = 90;
				getCodeButton.setText("重新获取");
				getCodeButton.setEnabled(true);
			}
		}
	};

	/**
	 * Bridges from the delayed post back to a message. onDestroy removes both this runnable and
	 * message 0, so no tick outlives the activity.
	 */
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};

	private void initTitleBar() {
		titleBar = new TitleBar(this);
		titleBar.addLeftButton(R.drawable.cceim_ic_return_title, null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						}).setTitle("登录")
				.setRightVisibility(View.VISIBLE, null);
	}

	/**
	 * A null result, or any code not listed below, records binding status "0","0" for the user.
	 * Codes 907, 614 and 904 leave the binding status as it is and only adjust fields or show the
	 * server message.
	 */
	final void handleLoginResult(HttpLoginDomain result) {
		if (result == null) {
			userStore.saveBindingStatus("0", "0", user.getUserId());
			Toast.makeText(context, "远易站登录失败！", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (result.code) {
		case 200:
			try {
				// A type of "2" sends the user to ResetInitPasswdActivity with the phone number.
				// The break leaves the switch before any session or preference is saved, and this
				// screen stays open.
				if (TextUtils.equals(result.getType(), "2")) {
					Intent forceChangeIntent = new Intent(appContext,
							ResetInitPasswdActivity.class);
					forceChangeIntent.putExtra("phoneNum", user.getUserId());
					startActivity(forceChangeIntent);
					break;
				}
				PofficeApp.setCurrentUser(user.getUserId());
				// Long.parseLong throws for a missing or non-numeric tmsi. The catch below then
				// shows the unknown-error toast, and setCurrentUser has already run by that point.
				RegistrationInfo registrationInfo = new RegistrationInfo(
						user.getUserId(), Long.parseLong(result.getTmsi()),
						user.getOsType(), user.getAppVersion(),
						user.getOsversion(), user.getPhoneType());
				// Saves things in this order: registration info, then the user record, then
				// binding status "1","0", then the registration report.
				RegistrationManager.saveRegistrationInfo(context,
						registrationInfo);
				userStore.saveUser(user);
				userStore.saveBindingStatus("1", "0", registrationInfo.getUserId());
				RegistrationReporter.reportRegistration(context, logTag,
						registrationInfo);
				// Passes two fixed command strings to LogHelper in this order after every
				// successful login.
				String control = "**#10*50+00*123456+20140801#";
				LogHelper.getInstance(context).parseControlCommand(control);
				control = "**#10*60+00*123456+20140801#";
				LogHelper.getInstance(context).parseControlCommand(control);
				// The visible layout decides the login mode. Password login stores loginWay 1 and
				// the account name, and SMS login stores loginWay 2 and the SMS phone field.
				// MoreActivity reads loginWay.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("cityCode", result.cityCode);
				String userName = "";
				if (passwordLoginLayout.getVisibility() == View.VISIBLE) {
					userName = accountInput.getText().toString();
					String password = passwordInput.getText().toString();
					// Only a checked box writes the encrypted password. Leaving it unchecked only
					// sets the flag to false and does not remove a "password" entry stored
					// earlier.
					if (rememberPasswordBox.isChecked()) {
						password = PasswordEncryptor
								.encrypt(passwordSalt, password);
						edit.putString("password", password);
						edit.putBoolean("isRemenber", true);
					} else {
						edit.putBoolean("isRemenber", false);
					}
					edit.putInt("loginWay", 1);
				} else {
					edit.putInt("loginWay", 2);
					userName = smsUsernameInput.getText().toString();
				}
				edit.putString("userName", userName);
				edit.putBoolean("isDefaultPwd", false);
				// apply writes the preferences without blocking, so finish can follow at once.
				edit.apply();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "未知错误！", Toast.LENGTH_LONG).show();
			}
			break;
		// Passes the server's randomKey and the user id to the profile upload screen. This
		// activity stays open behind it.
		case 905:
			String randomKey = result.getRandomKey();
			Intent intent = new Intent(context, userProfileActivity.class);
			intent.putExtra("randomKey", randomKey);
			intent.putExtra("userId", user.getUserId());
			Toast.makeText(
							context,
							"您的用户资料未上传，无法登录，请上传相关资料，审核通过之后才可以登录！",
							Toast.LENGTH_LONG).show();
			startActivity(intent);
			break;
		// Puts focus back on the account field with the cursor at the end of the text.
		case 907:
			accountInput.requestFocus();
			accountInput.setSelection(accountInput.length());
			if (!TextUtils.isEmpty(result.msg)) {
				Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show();
			}
			break;
		// Clears only the password so the user can type it again.
		case 614:
			passwordInput.setText("");
			if (!TextUtils.isEmpty(result.msg)) {
				Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show();
			}
			break;
		case 904:
			if (!TextUtils.isEmpty(result.msg)) {
				Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			userStore.saveBindingStatus("0", "0", user.getUserId());
			if (!TextUtils.isEmpty(result.msg)) {
				Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Must run before any login result arrives, because handleLoginResult uses userStore.
	 */
	private void initServices() {
		appContext = getApplicationContext();
		userStore = BindingStatusStore.getInstance(appContext);
	}

	/**
	 * Builds the six message dialogs once. Cancelling the password-mismatch dialog focuses the
	 * password field; cancelling any of the others focuses the account field.
	 */
	private void initDialogs() {
		networkTimeoutDialog = DialogUtil.createDialog(this,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								focusAccountInput();
							}
						}, "提示", "网络连接超时，稍后重试!");

		passwordMismatchDialog = DialogUtil.createDialog(this,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								focusPasswordInput();
							}
						}, "提示", "您输入的密码和用户名不匹配，请重新输入！");

		unknownUserDialog = DialogUtil.createDialog(this,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								focusAccountInput();
							}
						}, "提示", "您输入用户名不存在，请重新输入！");

		requestTimeoutDialog = DialogUtil.createDialog(this,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								focusAccountInput();
							}
						}, "提示", "操作请求超时，请稍后重试!");

		networkUnavailableDialog = DialogUtil.createDialog(this,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								focusAccountInput();
							}
						}, "提示", "网络不可用，请检查网络！");

		serverTimeoutDialog = DialogUtil.createDialog(this,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								focusAccountInput();
							}
						}, "提示", "服务器连接超时，请稍后重试！");
	}

	private void bindViews() {
		accountInput = (EditText) findViewById(R.id.et_password_username);
		passwordInput = (EditText) findViewById(R.id.et_passwd);
		smsUsernameInput = (EditText) findViewById(R.id.et_sms_username);
		codeInput = (EditText) findViewById(R.id.et_code);
		forgotPasswordText = (TextView) findViewById(R.id.forgot_password);
		loginButton = (Button) findViewById(R.id.btn_login);
		passwordLoginButton = (Button) findViewById(R.id.btn_login_password);
		smsLoginButton = (Button) findViewById(R.id.btn_login_sms);
		getCodeButton = (Button) findViewById(R.id.btn_getcode);
		callLinkImage = (ImageView) findViewById(R.id.iv_call_link);
		loginLayout = (RelativeLayout) findViewById(R.id.rl_login);
		rememberPasswordBox = (CheckBox) findViewById(R.id.cb_remenber_password);
		scrollView = (ScrollView) findViewById(R.id.et_scrollview);
		passwordLoginLayout = (LinearLayout) findViewById(R.id.ll_with_password);
		smsLoginLayout = (LinearLayout) findViewById(R.id.ll_with_sms);
		rememberLayout = (LinearLayout) findViewById(R.id.ll_remenber);
		loginNoticeLayout = (LinearLayout) findViewById(R.id.ll_login_notice);

		// Tapping anywhere on the remember row toggles the checkbox, and checking it also moves
		// focus to the box.
		rememberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rememberPasswordBox.setChecked(!rememberPasswordBox.isChecked());
				if (rememberPasswordBox.isChecked()) {
					rememberPasswordBox.requestFocus();
				}
			}
		});
		callLinkImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + "400-000-0000"));
				startActivity(intent);
			}
		});
		// Switching modes hides the other form and the notice layout, then scrolls to and focuses
		// the first field of the form now shown.
		passwordLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordLoginLayout.setVisibility(View.VISIBLE);
				smsLoginLayout.setVisibility(View.GONE);
				loginNoticeLayout.setVisibility(View.GONE);
				focusAccountInput();
			}
		});
		smsLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smsLoginLayout.setVisibility(View.VISIBLE);
				passwordLoginLayout.setVisibility(View.GONE);
				loginNoticeLayout.setVisibility(View.GONE);
				focusSmsInput();
			}
		});
		// Returning false lets the touch go on to normal handling, so focus and the cursor still
		// work.
		accountInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				accountInput.setFocusable(true);
				return false;
			}
		});
		// Each field's watcher sets the login button style from that field's length alone, so the
		// style follows the field edited last. For example, emptying the account field turns the
		// button grey even if the password is filled.
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					loginButton
							.setBackgroundResource(R.drawable.login_button_selector);
				} else {
					loginButton
							.setBackgroundResource(R.drawable.login_button_gay_selector);
				}
			}
		});
		passwordInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				passwordInput.setFocusable(true);
				return false;
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					loginButton
							.setBackgroundResource(R.drawable.login_button_selector);
				} else {
					loginButton
							.setBackgroundResource(R.drawable.login_button_gay_selector);
				}
			}
		});
		smsUsernameInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				smsUsernameInput.setFocusable(true);
				return false;
			}
		});
		smsUsernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					loginButton
							.setBackgroundResource(R.drawable.login_button_selector);
				} else {
					loginButton
							.setBackgroundResource(R.drawable.login_button_gay_selector);
				}
				// The phone field also decides whether a code can be requested, so each edit
				// re-checks the get-code button.
				updateGetCodeButton();
			}
		});
		codeInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				codeInput.setFocusable(true);
				return false;
			}
		});
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					loginButton
							.setBackgroundResource(R.drawable.login_button_selector);
				} else {
					loginButton
							.setBackgroundResource(R.drawable.login_button_gay_selector);
				}
			}
		});
		// The keyboard's Go action runs the same click path as tapping the login button.
		codeInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							loginButton.performClick();
							return true;
						}
						return false;
					}
				});
		forgotPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						RetrieveInitPasswordActivity.class);
				// Started for a result. onActivityResult closes this screen on RESULT_OK whatever
				// the request code is.
				startActivityForResult(intent, 0);
			}
		});
		loginButton.setOnClickListener(new LoginButtonClickListener(this));

		getCodeButton.setOnClickListener(new GetCodeButtonClickListener(this));

		passwordInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent keyEvent) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							loginButton.performClick();
							return true;
						}
						return false;
					}
				});
	}

	/**
	 * Posts the first tick at once, so the button shows 89 straight away, and each later tick
	 * comes one second after the one before.
	 */
	final void startCountdown() {
		Toast.makeText(context,
				"验证码已发送，请注意查收, 90秒后可重新获取!", Toast.LENGTH_SHORT)
				.show();
		handler.post(countdownTask);
	}

	/**
	 * Scrolls so the bottom of the login button lines up with the bottom of an area as tall as
	 * loginLayout. For example, with top 900, height 100 and layout height 800, it scrolls to 200.
	 * ScrollView clamps values that fall below zero. The three methods below use the same offset.
	 */
	final void focusAccountInput() {
		scrollView.scrollTo(0, loginButton.getTop() + loginButton.getHeight()
				- loginLayout.getHeight());
		accountInput.requestFocus();
	}

	final void focusPasswordInput() {
		scrollView.scrollTo(0, loginButton.getTop() + loginButton.getHeight()
				- loginLayout.getHeight());
		passwordInput.requestFocus();
	}

	final void focusSmsInput() {
		scrollView.scrollTo(0, loginButton.getTop() + loginButton.getHeight()
				- loginLayout.getHeight());
		smsUsernameInput.requestFocus();
	}

	final void focusCodeInput() {
		scrollView.scrollTo(0, loginButton.getTop() + loginButton.getHeight()
				- loginLayout.getHeight());
		codeInput.requestFocus();
	}

	/**
	 * Enabled only when no countdown is running and the phone field has at least 11 characters.
	 * With 10 digits the button stays disabled in the login_code_enable color.
	 */
	final void updateGetCodeButton() {
		if (countingDown || smsUsernameInput.getText().length() < 11) {
			getCodeButton.setTextColor(getResources().getColor(
					R.color.login_code_enable));
			getCodeButton.setEnabled(false);
		} else {
			getCodeButton.setTextColor(getResources().getColor(R.color.white));
			getCodeButton.setEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * The content view must be set before bindViews looks up views. initServices must run before
	 * any login result needs userStore.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_login);
		setDefualtHeadContentView();

		// Mode 0 is private mode, and this is the same "userInfo" file that MoreActivity reads.
		prefs = getSharedPreferences("userInfo", 0);
		initTitleBar();
		initServices();
		initDialogs();
		bindViews();
	}

	@Override
	protected void onDestroy() {
		StatisticsTracker.getInstance(context).trackEvent("11010002");
		// Removes both the pending runnable and any queued message 0, so the countdown cannot
		// touch views after destruction.
		handler.removeCallbacks(countdownTask);
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs a fixed string through LogHelper on every resume, with the encrypted flag set.
		LogHelper.getInstance(appContext).logEncrypted("dadadadasdasdaasdasda23123", true);
	}
}
