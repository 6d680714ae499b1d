/*
 * Login screen that signs in with a phone number and an SMS code. The constructor sets up the
 * state that needs no views: a 90-second countdown value, three cleared flags, the handler and the
 * countdown runnable, each given this activity. onCreate builds the title bar and the six error
 * dialogs, then looks up the views and attaches their listeners. updateGetCodeButton enables the
 * get-code button only when no countdown is running and the phone field holds at least 11
 * characters. onResume re-applies that rule, and onDestroy records a statistics event.
 */
package com.draranex.poffice.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.actionstatistics.ActionStatistics;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.comm.DialogHelper;
import com.draranex.poffice.common.domain.User;
import com.draranex.poffice.dbdao.CallLogDao;
import com.draranex.poffice.tools.TitleBar;

public class LoginWithCodeActivity extends BaseActivity {
	
	SharedPreferences userPrefs;
	RelativeLayout loginLayout;
	ScrollView scrollView;
	LinearLayout passwordLayout;
	LinearLayout smsLayout;
	
	EditText phoneInput;
	EditText codeInput;
	Button loginButton;
	Button passwordLoginButton;
	Button smsLoginButton;
	
	Button getCodeButton;
	
	private ImageView callLinkImage;
	
	Dialog networkTimeoutDialog;
	ProgressDialog progressDialog;
	Dialog networkUnavailableDialog;
	Dialog serverTimeoutDialog;
	Dialog operationTimeoutDialog;
	Dialog userNotFoundDialog;
	Dialog passwordMismatchDialog;
	
	CallLogDao dbHelper;
	
	Context applicationContext;
	Handler handler;
	private InputMethodManager inputMethodManager;
	
	String logTag = "LoginWithCodeActivity";
	
	Runnable countdownTask;
	int countdownSeconds;
	
	/** 是否正在倒计时 */
	boolean countingDown;
	
	/** 是否获取验证码 */
	boolean requestPending;
	
	/** 是否验证 */
	boolean verifyPending;
	
	public User currentUser;
	Context context;
	private final String appName = "draranex";
	private TitleBar titleBar;

	/**
	 * This runs before onCreate, so only objects that need no views or context services are
	 * created here.
	 */
	public LoginWithCodeActivity() {
		context = this;
		currentUser = new User();
		
		// The countdown starts from 90. countingDown starts false, so the get-code button can be
		// enabled once a valid number is typed.
		countdownSeconds = 90;
		countingDown = false;
		requestPending = false;
		verifyPending = false;
		
		// The handler and the countdown runnable both receive this activity.
		handler = new LoginHandler(this);
		
		countdownTask = new CountdownRunnable(this);
		
	}
	
	/**
	 * 更新获取验证码按钮
	 */
	final void updateGetCodeButton() {
		// Ten characters leave the button disabled in the login_code_enable colour. Eleven
		// characters with no countdown turn it white and enabled. The check counts characters, not
		// digits.
		if (countingDown || phoneInput.getText().length() < 11) {
			getCodeButton.setTextColor(getResources().getColor(R.color.login_code_enable));
			getCodeButton.setEnabled(false);
		} else {
			getCodeButton.setTextColor(getResources().getColor(R.color.white));
			getCodeButton.setEnabled(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The keyboard is hidden only when the input method is active and one of the two fields
		// has focus; both calls use the phone field's window token.
		if (inputMethodManager.isActive()) {
			if (phoneInput.hasFocus()) {
				inputMethodManager.hideSoftInputFromWindow(phoneInput.getApplicationWindowToken(), 0);
			}
			if (codeInput.hasFocus()) {
				inputMethodManager.hideSoftInputFromWindow(phoneInput.getApplicationWindowToken(), 0);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setChildContentView(R.layout.activity_login_with_code);
		setDefualtHeadContentView();
		
		// Private preferences file named "userInfo".
		userPrefs = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		titleBar = new TitleBar(this);
		// The title bar gets a back button with its own listener, the title text, and a right
		// button with resource 0 and a menu listener.
		titleBar.setLeftButton(R.drawable.cceim_ic_return_title, null,
						new BackClickListener(this)).setTitle("短信验证码登录")
						.setRightButton(0, new MenuClickListener(this));
		
		applicationContext = getApplicationContext();
		dbHelper = CallLogDao.getInstance(applicationContext);
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		// 网络连接超时对话框
		networkTimeoutDialog = DialogHelper.create(this,
				new NetworkTimeoutListener(this),
				"网络连接超时，稍后重试!");
		
		// 密码不匹配对话框
		passwordMismatchDialog = DialogHelper.create(this,
				new PasswordMismatchListener(this),
				"您输入的密码和账户名不匹配，请重新输入！");
		
		// 用户不存在对话框
		userNotFoundDialog = DialogHelper.create(this,
				new UserNotFoundListener(this),
				"您输入用户名不存在，请重新输入！");
		
		// 操作超时对话
		operationTimeoutDialog = DialogHelper.create(this,
				new OperationTimeoutListener(this), 
				"操作请求超时，请稍后重试!");
		
		// 网络不可用对话框
		networkUnavailableDialog = DialogHelper.create(this,
				new NetworkUnavailableListener(this),
				"网络不可用，请检查网络！");
		
		// 服务器连接超时对话框
		serverTimeoutDialog = DialogHelper.create(this,
				new ServerTimeoutListener(this),
				"服务器连接超时，请稍后重试！");
		
		// Views are looked up only after the content view is set, because findViewById would
		// return null before that.
		phoneInput = (EditText) findViewById(R.id.et_sms_username);
		
		codeInput = (EditText) findViewById(R.id.et_code);
		loginButton = (Button) findViewById(R.id.btn_login);
		
		passwordLoginButton = (Button) findViewById(R.id.btn_login_password);
		smsLoginButton = (Button) findViewById(R.id.btn_login_sms);
		
		getCodeButton = (Button) findViewById(R.id.btn_getcode);
		callLinkImage = (ImageView)findViewById(R.id.iv_call_link);
		loginLayout = (RelativeLayout)findViewById(R.id.rl_login);
		scrollView = (ScrollView)findViewById(R.id.et_scrollview);
		passwordLayout = (LinearLayout)findViewById(R.id.ll_with_password);
		smsLayout = (LinearLayout) findViewById(R.id.ll_with_sms);
		
		callLinkImage.setOnClickListener(new CallLinkClickListener(this));
		passwordLoginButton.setOnClickListener(new PasswordLoginClickListener(this));
		smsLoginButton.setOnClickListener(new SmsLoginClickListener(this));
		
		
		// Each input field gets its own touch listener and text watcher, and the code field also
		// gets an editor action listener.
		phoneInput.setOnTouchListener(new PhoneTouchListener(this));
		phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
		
		codeInput.setOnTouchListener(new CodeTouchListener(this));
		codeInput.addTextChangedListener(new CodeTextWatcher(this));
		codeInput.setOnEditorActionListener(new CodeEditorActionListener(this));
		
		loginButton.setOnClickListener(new LoginClickListener(this));
		getCodeButton.setOnClickListener(new GetCodeClickListener(this));
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// applicationContext was set in onCreate, so it is available here.
		ActionStatistics.getInstance(applicationContext).record("11020003");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so the views exist, and the button is re-checked each time
		// the screen comes back to the front.
		updateGetCodeButton();
		
	}
}
