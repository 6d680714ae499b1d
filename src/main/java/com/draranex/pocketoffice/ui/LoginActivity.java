/*
 * Runs a login screen with two modes, password and SMS code, and the visible input layout decides
 * which mode the login button uses. Each login attempt runs a background task that fills the
 * shared `user` field with device details and calls the API. The task's post-execute step
 * dismisses the progress dialog and posts message 257 to LoginHandler, which calls
 * handleLoginResult on the main thread. Requesting a code follows the same path but posts 258 to
 * start a one-second countdown; `isCodeSending` blocks new requests until that countdown ends. A
 * successful login saves registration data, the user record and preferences, then closes the
 * activity.
 */
package com.draranex.pocketoffice.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.domain.DeviceInfo;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.domain.http.HttpLoginDomain;
import com.draranex.pocketoffice.domain.http.HttpRandomCodeDomain;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.AesUtil;
import com.draranex.pocketoffice.tools.AsyncTaskBase;
import com.draranex.pocketoffice.tools.BindingBroadcaster;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.NetworkUtils;
import com.draranex.pocketoffice.tools.PhoneNumberFormatter;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;

import java.lang.ref.WeakReference;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivityNoWhiteEdge {

	/**
	 * Holds the activity only through a weak reference, so pending delayed messages do not keep a
	 * destroyed activity alive; once it is collected, messages are dropped. The no-argument
	 * super() binds the handler to the looper of the thread constructing the activity.
	 */
	private static class LoginHandler extends Handler {
		private WeakReference<LoginActivity> activityWeakReference;

		public LoginHandler(LoginActivity activity) {
			super();
			activityWeakReference = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity activity = activityWeakReference.get();
			if (activity != null) {
				// 257 carries a login result from either login task, 258 means a code was sent,
				// and 516 to 519 are the delayed focus requests posted by the touch listeners of
				// the four input fields.
				switch (msg.what) {
				case 257:
					activity.handleLoginResult((HttpLoginDomain) msg.obj);
					break;
				case 258:
					activity.startCountdown();
					break;
				case 516:
					activity.focusUsername();
					break;
				case 517:
					activity.focusPassword();
					break;
				case 518:
					activity.focusSmsUsername();
					break;
				case 519:
					activity.focusCode();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The constructor writes into the activity's single `user` object rather than a copy, and
	 * handleLoginResult later reads the user id from that same object.
	 */
	private class PasswordLoginTask extends AsyncTaskBase {

		public PasswordLoginTask(String username, String password) {
			// By this point the login click handler has stripped spaces from the username and
			// replaced the password with its lowercase MD5 hex.
			user.setUserId(username);
			user.setPassword(password);
			DeviceInfo info = PofficeApp.getDeviceInfo();
			/** 城市编号 */
			user.setCityCode("-1");
			/** 系统版本. */
			user.setOsversion(info.osversion);
			/**
			 * 网络类型.
			 */
			user.setNet(info.net);
			/** APP版本号. */
			user.setAppVersion(info.appVersion);
			/** 手机型号号. */
			user.setPhoneType(info.phoneType);
			/**
			 * 操作系统标志.
			 */
			user.setOsType(info.osType);
			// statistics start
			StatisticsReporter.getInstance(context)
					.reportAction("11010001");
		}

		/**
		 * The varargs parameters are ignored; everything sent comes from `user`. This runs on the
		 * background thread via doInBackground.
		 */
		protected HttpLoginDomain requestPasswordLogin(String... params) {
			return PocketOfficeApi.loginUser(user);
		}

		protected void handlePasswordLoginResult(HttpLoginDomain result) {
			// The base post-execute runs first. The isFinishing check skips all UI work once the
			// activity is closing, so a late result never touches dismissed views.
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The result goes through the handler, so handleLoginResult runs on a later turn
				// of the main looper instead of inside this callback.
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 257;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast only succeeds because every caller passes a String array to execute; any
			// other array type would throw ClassCastException here.
			return requestPasswordLogin((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePasswordLoginResult((HttpLoginDomain) result);
		}
	}

	private class RandomCodeTask extends AsyncTaskBase {

		/**
		 * An empty phone number returns null without any network call, and handleRandomCodeResult
		 * treats null by re-allowing requests.
		 */
		protected HttpRandomCodeDomain requestRandomCode(String... params) {
			String phone = params[0];
			if (TextUtils.isEmpty(phone)) {
				return null;
			} else {
				return PocketOfficeApi.getAuthCode(phone);
			}
		}

		protected void handleRandomCodeResult(HttpRandomCodeDomain result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A null result only clears `isCodeSending`. The click handler is gated by that
				// flag rather than by the button's enabled state, so the next tap can retry.
				if (result == null) {
					isCodeSending = false;
					return;
				}
				// Any non-200 code is reported as a broadcast carrying type 515 and the server
				// message for whichever receiver listens on that action, and the flag is cleared
				// so a new request is possible.
				if (result.code != 200) {
					Intent intent = new Intent();
					intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
					intent.putExtra("type", 515);
					intent.putExtra("msg", result.msg);
					PofficeApp.getAppContext().sendBroadcast(intent);
					isCodeSending = false;
					return;
				}
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 258;
				// This is called while `isCodeSending` is still true, which disables the button
				// for the countdown; message 258 then starts the countdown itself.
				updateGetCodeButton();
				handler.sendMessage(msg);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestRandomCode((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleRandomCodeResult((HttpRandomCodeDomain) result);
		}
	}

	/**
	 * Mirrors PasswordLoginTask but sets the SMS code instead of the password, sends no statistics
	 * event, and uses the code-login API.
	 */
	private class SmsLoginTask extends AsyncTaskBase {

		public SmsLoginTask(String username, String code) {
			user.setUserId(username);
			user.setAuthCode(code);
			DeviceInfo info = PofficeApp.getDeviceInfo();
			/** 城市编号 */
			user.setCityCode("-1");
			/** 系统版本. */
			user.setOsversion(info.osversion);
			/**
			 * 网络类型.
			 */
			user.setNet(info.net);
			/** APP版本号. */
			user.setAppVersion(info.appVersion);
			/** 手机型号号. */
			user.setPhoneType(info.phoneType);
			/**
			 * 操作系统标志.
			 */
			user.setOsType(info.osType);
		}

		protected HttpLoginDomain requestSmsLogin(String... params) {
			return PocketOfficeApi.loginByCode(user);
		}

		/**
		 * Posts the same message code, 257, as the password task, so both modes share one result
		 * handler.
		 */
		protected void handleSmsLoginResult(HttpLoginDomain result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 257;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestSmsLogin((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSmsLoginResult((HttpLoginDomain) result);
		}
	}

	private class TitleBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * `tag` is passed to BindingBroadcaster on success. `context` is the activity itself, and UI
	 * toasts use it.
	 */
	private TitleBarHolder titleBar;
	private SharedPreferences prefs;
	private String tag = "LoginActivity";
	private Context context = this;
	private ProgressDialog progressDialog;
	/** 网络不可用提示框 */
	private Dialog networkUnavailableDialog;
	/** 服务器连接超时，请稍后重试的提示框 */
	private Dialog serverTimeoutDialog;
	/** 网络连接超时，请稍后重试的提示框 */
	private Dialog networkTimeoutDialog;
	/** 操作请求超时，请稍后重试的提示框 */
	private Dialog requestTimeoutDialog;
	/** 用户密码不匹配的提示框 */
	private Dialog pwdMismatchDialog;
	/** 用户不存在的提示框 */
	private Dialog userNotExistDialog;

	private Context appContext;
	private DataManager loginRecordDao;

	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button passwordTabButton;

	private EditText smsUsernameEdit;
	private EditText codeEdit;
	private Button smsTabButton;

	private Button getCodeButton;

	private Button loginButton;
	private TextView forgotPasswordText;
	private ImageView callLinkImage;
	private RelativeLayout loginLayout;
	private CheckBox rememberCheckBox;
	private LinearLayout passwordLoginLayout;
	private LinearLayout smsLoginLayout;
	private ScrollView scrollView;
	private LinearLayout loginNoticeLayout;
	private LinearLayout rememberLayout;

	/**
	 * The same key must be used for AesUtil.encrypt when saving a remembered password and
	 * AesUtil.decrypt when refilling it. If the values differ, decrypt throws, the exception is
	 * swallowed, and the password field is left as it was.
	 */
	private final String secretKey = "ENCRYPTION_KEY_PLACEHOLDER";
	/**
	 * This one User is shared by both login tasks and handleLoginResult. Fields set by one attempt
	 * stay on it unless a later attempt overwrites them.
	 */
	public User user = new User();
	/**
	 * Countdown length in one-second ticks; countdownRunnable resets `countdown` back to this
	 * value when it finishes.
	 */
	private final int Get_Code_CountDonw = 90;
	private int countdown = Get_Code_CountDonw;
	private Handler handler = new LoginHandler(this);

	/**
	 * True from a get-code tap until the request fails or the countdown finishes. While true, the
	 * click handler starts no task and updateGetCodeButton disables the button.
	 */
	private boolean isCodeSending = false;

	/**
	 * Maintained by the username and password text watchers; the login button is enabled only when
	 * both are true.
	 */
	private boolean usernameFilled = false;
	private boolean passwordFilled = false;

	/**
	 * 验证码的倒计时
	 */
	private Runnable countdownRunnable = new Runnable() {
		// Each run shows the current count, then decrements and reposts itself 1000 ms later.
		// Starting from 90, the screen shows 90 down to 1 over 90 seconds. On the run where the
		// count is 0, "0秒" is immediately replaced by the retry text, the count resets and the
		// flag clears.
		public void run() {
			getCodeButton.setText(countdown + "秒");
			if (countdown > 0) {
				countdown--;
				handler.postDelayed(this, 1000);
			} else {
				getCodeButton.setText("重新获取");
				countdown = Get_Code_CountDonw;
				isCodeSending = false;
				updateGetCodeButton();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_login);
		// 设置默认的headView
		setDefualtHeadContentView();

		// Prefs must be loaded before initViews, because initViews ends by clicking the password
		// tab, which reads the remembered credentials from these prefs.
		prefs = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		
		initTitleBar();
		initServices();
		initDialogs();
		initViews();

	}

	@Override
	protected void onDestroy() {
		// Stops the self-reposting countdown, so it no longer updates the button after
		// destruction.
		handler.removeCallbacks(countdownRunnable);
		StatisticsReporter.getInstance(context).reportAction(
				"11010002");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.getInstance(appContext).writeLine("dadadadasdasdaasdasda23123",true);
	}

	/**
	 * A null result counts as a failed request: a failure record is saved and a toast is shown.
	 * Otherwise the server code picks the branch, and only the 200 path with a type other than "2"
	 * closes the activity.
	 */
	private void handleLoginResult(HttpLoginDomain result) {
		
		if (result == null) {
			//登录失败
			// statistics start
			loginRecordDao.saveServerRecord("0", "0", user.getUserId());
			Toast.makeText(context, "远易站登录失败！", Toast.LENGTH_SHORT).show();
		} else {
			
			switch (result.code) {
			case 200:
			
				try {
					String type = result.getType();//type=2 是默认密码
					// For this type nothing is saved and this activity stays open underneath the
					// reset screen.
					if (TextUtils.equals(type, "2")) {
						Intent intent = new Intent(appContext, ResetInitPasswdActivity.class);
						intent.putExtra("phoneNum", user.getUserId());
						startActivity(intent);
					} else {
						// The connection call happens before the tmsi is parsed. A null or
						// non-numeric tmsi makes Long.parseLong throw, which lands in the catch
						// below with the generic error toast and nothing saved.
						PofficeApp.connect(user.getUserId());
						String tmsi = result.getTmsi();
						RegistrationInfo info = new RegistrationInfo(user.getUserId(), Long.parseLong(tmsi), user.getOsType(), user.getAppVersion(), user.getOsversion(), user.getPhoneType());
						RegistrationStore.saveRegistration(context, info);
						user.setRealName(result.getRealName());
						// 记录用户信息
						loginRecordDao.saveUser(user);
						//登录成功
						loginRecordDao.saveServerRecord("1", "0", info.getUserId());
						BindingBroadcaster.sendBindingBroadcast(context, tag, info);
						LogHelper.getInstance(context).parseControlCommand("**#10*50+00*123456+20140801#");
						LogHelper.getInstance(context).parseControlCommand("**#10*60+00*123456+20140801#");
						// Saved keys: cityCode from the server, loginWay 1 for password or 2 for
						// SMS, userName without spaces, the remember flag and isDefaultPwd=false.
						// apply writes them asynchronously, before finish.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("cityCode", result.cityCode);
						String userName;
						// Uses the same visibility test as the login click handler to decide which
						// mode succeeded.
						if (passwordLoginLayout.getVisibility() == View.VISIBLE) {
							userName = usernameEdit.getText().toString().replaceAll(" ", "");
							String pwd = passwordEdit.getText().toString();
							
							if (rememberCheckBox.isChecked()) {
								// The typed plain password is stored encrypted, not the MD5 value
								// sent to the server, so the password tab can decrypt it straight
								// back into the field.
								editor.putString("password", AesUtil.encrypt(secretKey, pwd));
								editor.putBoolean("isRemenber", true);
							} else {
								editor.putBoolean("isRemenber", false);
							}
							editor.putInt("loginWay", 1);
						} else {
							editor.putInt("loginWay", 2);
							userName = smsUsernameEdit.getText().toString().replaceAll(" ", "");
						}
						editor.putString("userName", userName);
						editor.putBoolean("isDefaultPwd", false);
						editor.apply();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "未知错误！", Toast.LENGTH_LONG).show();
				}
			
				break;

			case 614://密码错误
				// Only the password field is cleared; the username is kept for a retry.
				passwordEdit.setText("");
				if (!TextUtils.isEmpty(result.msg)) {
					Toast.makeText(context, result.msg, Toast.LENGTH_LONG)
							.show();
				}
		
				break;

			case 904:

				// Shows the server message only; unlike the default branch, no failure record is
				// saved.
				if (!TextUtils.isEmpty(result.msg))
					Toast.makeText(context, result.msg, Toast.LENGTH_SHORT)
							.show();
	
				break;
				
			case 905:
				//上传资料
				String randomKey = result.getRandomKey();
				// Passes the server's random key and the user id to the profile screen, and this
				// activity stays open.
				Intent intent = new Intent(context, userProfileActivity.class);
				intent.putExtra("randomKey", randomKey);
				intent.putExtra("userId", user.getUserId());
				Toast.makeText(context, "您的用户资料未上传，无法登录，请上传相关资料，审核通过之后才可以登录！", Toast.LENGTH_LONG)
				.show();
				startActivity(intent);
		
				break;
			case 907:
			
				// Moves the cursor to the end of the username so it can be corrected directly.
				usernameEdit.requestFocus();
				usernameEdit.setSelection(usernameEdit.length());
				if (!TextUtils.isEmpty(result.msg)) {
					Toast.makeText(context, result.msg, Toast.LENGTH_LONG)
							.show();
				}
	
				break;


			default:
				// statistics start
				loginRecordDao.saveServerRecord("0", "0", user.getUserId());
	
				if (!TextUtils.isEmpty(result.msg))
					Toast.makeText(context, result.msg, Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(context, "请求失败，请稍后再试！", Toast.LENGTH_LONG)
							.show();
				
				break;
		
			}
		}

	}

	/**
	 * Each callback reads its dialog field at click time, after the assignment has completed, so
	 * it can dismiss its own dialog. The OK handlers, except the network-timeout one, also call
	 * RegistrationStore.refresh before dismissing.
	 */
	private void initDialogs() {
		this.networkTimeoutDialog = DialogUtils.createTextDialog(this,
				new DialogUtils.DialogCallback() {

					@Override
					public boolean onCancelClick(View view) {
						if (networkTimeoutDialog != null
								&& networkTimeoutDialog.isShowing()) {
							networkTimeoutDialog.dismiss();
						}
						return false;
					}

					@Override
					public void onInitDialog(Dialog dialog, ViewGroup rootView) {
					}

					@Override
					public boolean onNeutralClick(View view) {
						return false;
					}

					@Override
					public boolean onOkClick(View view) {
						if (networkTimeoutDialog != null
								&& networkTimeoutDialog.isShowing()) {
							networkTimeoutDialog.dismiss();
						}
						return true;
					}
				}, "提示", "网络连接超时，稍后重试!");

		this.pwdMismatchDialog = DialogUtils.createTextDialog(this,
				new DialogUtils.DialogCallback() {

					@Override
					public boolean onCancelClick(View view) {
						if (pwdMismatchDialog != null
								&& pwdMismatchDialog.isShowing()) {
							pwdMismatchDialog.dismiss();
						}
						return false;
					}

					@Override
					public void onInitDialog(Dialog dialog, ViewGroup rootView) {
					}

					@Override
					public boolean onNeutralClick(View view) {
						if (pwdMismatchDialog != null
								&& pwdMismatchDialog.isShowing()) {
							pwdMismatchDialog.dismiss();
						}
						return false;
					}

					@Override
					public boolean onOkClick(View view) {
						RegistrationStore.refresh(context);
						if (pwdMismatchDialog != null
								&& pwdMismatchDialog.isShowing()) {
							pwdMismatchDialog.dismiss();
						}
						return true;
					}
				}, "提示", "您输入的密码和用户名不匹配，请重新输入！");
		this.userNotExistDialog = DialogUtils.createTextDialog(this,
				new DialogUtils.DialogCallback() {

					@Override
					public boolean onCancelClick(View view) {
						return false;
					}

					@Override
					public void onInitDialog(Dialog dialog, ViewGroup rootView) {
					}

					@Override
					public boolean onNeutralClick(View view) {
						return false;
					}

					@Override
					public boolean onOkClick(View view) {
						RegistrationStore.refresh(context);
						if (userNotExistDialog != null
								&& userNotExistDialog.isShowing()) {
							userNotExistDialog.dismiss();
						}
						return true;
					}
				}, "提示", "您输入用户名不存在，请重新输入！");
		this.requestTimeoutDialog = DialogUtils.createTextDialog(this,
				new DialogUtils.DialogCallback() {

					@Override
					public boolean onCancelClick(View view) {
						if (requestTimeoutDialog != null
								&& requestTimeoutDialog.isShowing()) {
							requestTimeoutDialog.dismiss();
						}
						return false;
					}

					@Override
					public void onInitDialog(Dialog dialog, ViewGroup rootView) {
					}

					@Override
					public boolean onNeutralClick(View view) {
						return false;
					}

					@Override
					public boolean onOkClick(View view) {
						RegistrationStore.refresh(context);
						if (requestTimeoutDialog != null
								&& requestTimeoutDialog.isShowing()) {
							requestTimeoutDialog.dismiss();
						}
						return true;
					}
				}, "提示", "操作请求超时，请稍后重试!");
		this.networkUnavailableDialog = DialogUtils.createTextDialog(this,
				new DialogUtils.DialogCallback() {

					@Override
					public boolean onCancelClick(View view) {
						if (networkUnavailableDialog != null
								&& networkUnavailableDialog.isShowing()) {
							networkUnavailableDialog.dismiss();
						}
						return false;
					}

					@Override
					public void onInitDialog(Dialog dialog, ViewGroup rootView) {
					}

					@Override
					public boolean onNeutralClick(View view) {
						return false;
					}

					@Override
					public boolean onOkClick(View view) {
						RegistrationStore.refresh(context);
						if (networkUnavailableDialog != null
								&& networkUnavailableDialog.isShowing()) {
							networkUnavailableDialog.dismiss();
						}
						return true;
					}
				}, "提示", "网络不可用，请检查网络！");
		this.serverTimeoutDialog = DialogUtils.createTextDialog(this,
				new DialogUtils.DialogCallback() {

					@Override
					public boolean onCancelClick(View view) {
						if (serverTimeoutDialog != null
								&& serverTimeoutDialog.isShowing()) {
							serverTimeoutDialog.dismiss();
						}
						return false;
					}

					@Override
					public void onInitDialog(Dialog dialog, ViewGroup rootView) {
					}

					@Override
					public boolean onNeutralClick(View view) {
						return false;
					}

					@Override
					public boolean onOkClick(View view) {
						RegistrationStore.refresh(context);
						if (serverTimeoutDialog != null
								&& serverTimeoutDialog.isShowing()) {
							serverTimeoutDialog.dismiss();
						}
						return true;
					}
				}, "提示", "服务器连接超时，请稍后重试！");
	}

	/**
	 * The data manager is obtained with the application context rather than the activity.
	 */
	private void initServices() {
		appContext = getApplicationContext();
		loginRecordDao = DataManager.getInstance(appContext);
	}

	private void initTitleBar() {
		titleBar = new TitleBarHolder(this);
		titleBar.setBackButton(R.drawable.cceim_ic_return_title, null,
				new TitleBackListener()).setTitle("登录").setContactNameClick(
				0, null);
	}

	/**
	 * Finds the views and wires every listener. The final click on the password tab makes password
	 * mode the starting state and fills in remembered credentials, so this must run after `prefs`
	 * is set.
	 */
	private void initViews() {
		usernameEdit = (EditText) this.findViewById(R.id.et_password_username);
		passwordEdit = (EditText) this.findViewById(R.id.et_passwd);
		smsUsernameEdit = (EditText) this.findViewById(R.id.et_sms_username);
		codeEdit = (EditText) this.findViewById(R.id.et_code);
		forgotPasswordText = (TextView) this.findViewById(R.id.forgot_password);
		loginButton = (Button) this.findViewById(R.id.btn_login);
		passwordTabButton = (Button) this.findViewById(R.id.btn_login_password);
		smsTabButton = (Button) this.findViewById(R.id.btn_login_sms);
		getCodeButton = (Button) this.findViewById(R.id.btn_getcode);
		callLinkImage = (ImageView) this.findViewById(R.id.iv_call_link);
		loginLayout = (RelativeLayout) this.findViewById(R.id.rl_login);
		rememberCheckBox = (CheckBox) this
				.findViewById(R.id.cb_remenber_password);
		scrollView = (ScrollView) this.findViewById(R.id.et_scrollview);
		passwordLoginLayout = (LinearLayout) this
				.findViewById(R.id.ll_with_password);
		smsLoginLayout = (LinearLayout) this.findViewById(R.id.ll_with_sms);
		rememberLayout = (LinearLayout) this.findViewById(R.id.ll_remenber);
		loginNoticeLayout = (LinearLayout) this.findViewById(R.id.ll_login_notice);
		// Tapping anywhere on the row flips the checkbox, so the whole row acts as its touch
		// target.
		rememberLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rememberCheckBox.isChecked()) {
					rememberCheckBox.setChecked(false);
				} else {
					rememberCheckBox.setChecked(true);
				}
			}

		});

		// ACTION_CALL places the call directly rather than opening the dialer, which requires the
		// platform's call-phone permission.
		callLinkImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:5550100"));
				startActivity(intent);
			}
		});

		passwordTabButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only when the remember flag is set are the saved username and decrypted password
				// filled in. Setting the text also fires the watchers, and for the username that
				// includes the phone formatter.
				if (Boolean.valueOf(prefs.getBoolean("isRemenber",
						false))) {
					rememberCheckBox.setChecked(true);
					usernameFilled = true;
					passwordFilled = true;
					loginButton.setTextColor(getResources().getColor(
							R.color.white));
					loginButton.setEnabled(true);
					String userName = prefs.getString("userName", "");
					String password = prefs.getString("password", "");
					usernameEdit.setText(userName);
					usernameEdit.setSelection(userName.length());
					try {
						passwordEdit.setText(AesUtil.decrypt(secretKey,
								password));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					rememberCheckBox.setChecked(false);
				}
				// Recomputes the button from the actual field contents, so a failed decrypt that
				// left the password empty still ends with the button disabled.
				if(!TextUtils.isEmpty(usernameEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText())){
					loginButton.setTextColor(getResources().getColor(
							R.color.white));
					loginButton.setEnabled(true);
				}else{
					loginButton.setTextColor(getResources().getColor(
							R.color.login_btn_unable));
					loginButton.setEnabled(false);
				}

				passwordTabButton
						.setBackgroundResource(R.drawable.login_btn_left);
				smsTabButton.setBackgroundResource(0);

				passwordTabButton.setTextColor(getResources().getColor(
						R.color.white));
				smsTabButton.setTextColor(Color.parseColor("#7b7b7b"));

				passwordLoginLayout.setVisibility(View.VISIBLE);
				smsLoginLayout.setVisibility(View.GONE);
				loginNoticeLayout.setVisibility(View.VISIBLE);
			}

		});

		// Switching to SMS mode reads nothing from prefs and only re-derives the login button from
		// the phone and code fields.
		smsTabButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(!TextUtils.isEmpty(smsUsernameEdit.getText()) && !TextUtils.isEmpty(codeEdit.getText())){
					loginButton.setTextColor(getResources().getColor(
							R.color.white));
					loginButton.setEnabled(true);
				}else{
					loginButton.setTextColor(getResources().getColor(
							R.color.login_btn_unable));
					loginButton.setEnabled(false);
				}

				passwordTabButton.setBackgroundResource(0);
				smsTabButton.setBackgroundResource(R.drawable.login_btn_right);
				smsTabButton.setTextColor(getResources().getColor(R.color.white));
				passwordTabButton.setTextColor(Color.parseColor("#7b7b7b"));

				passwordLoginLayout.setVisibility(View.GONE);
				smsLoginLayout.setVisibility(View.VISIBLE);
				loginNoticeLayout.setVisibility(View.VISIBLE);
			}

		});

		// On touch-down, the scroll-and-focus is posted 400 ms later rather than done immediately.
		// Returning false leaves the event unconsumed, so the field still handles the touch
		// normally.
		usernameEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Message msg = new Message();
					msg.what = 516;
					handler.sendMessageDelayed(msg, 400);
				}
				return false;
			}

		});

		usernameEdit.addTextChangedListener(new TextWatcher() {
			// The flag flips on every onTextChanged call, so the formatter runs on alternate
			// calls; if the formatter edits the text, that nested callback is the one skipped.
			private boolean ignoreChange = false;

			@Override
			public void afterTextChanged(Editable s) {
				// Updates this field's fill flag and re-derives the login button from both flags.
				// Example: username typed while the password is empty leaves it disabled.
				if (s.length() > 0) {
					usernameFilled = true;
				} else {
					usernameFilled = false;
				}
				if (usernameFilled && passwordFilled) {
					loginButton.setTextColor(getResources().getColor(
							R.color.white));
					loginButton.setEnabled(true);
				} else {
					loginButton.setTextColor(getResources().getColor(
							R.color.login_btn_unable));
					loginButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (ignoreChange) {
					ignoreChange = false;
				} else {
					ignoreChange = true;
					PhoneNumberFormatter.formatPhoneNumber(usernameEdit, s, start,
							count);
				}

			}
		});

		passwordEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Message msg = new Message();
					msg.what = 517;
					handler.sendMessageDelayed(msg, 400);
				}
				return false;
			}

		});

		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the username watcher, so the button tracks both fields whichever
				// one changes last.
				if (s.length() > 0) {
					passwordFilled = true;
				} else {
					passwordFilled = false;
				}
				if (usernameFilled && passwordFilled) {
					loginButton.setTextColor(getResources().getColor(
							R.color.white));
					loginButton.setEnabled(true);
				} else {
					loginButton.setTextColor(getResources().getColor(
							R.color.login_btn_unable));
					loginButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		smsUsernameEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Message msg = new Message();
					msg.what = 518;
					handler.sendMessageDelayed(msg, 400);
				}
				return false;
			}

		});

		smsUsernameEdit.addTextChangedListener(new TextWatcher() {
			private boolean ignoreChange = false;

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the code field directly instead of fill flags. It also refreshes the
				// get-code button, because whether a code can be requested depends on this field's
				// length.
				if (TextUtils.isEmpty(codeEdit.getText()) || s.length() <= 0) {
					loginButton.setTextColor(getResources().getColor(
							R.color.login_btn_unable));
					loginButton.setEnabled(false);
				} else {
					loginButton.setTextColor(getResources().getColor(
							R.color.white));
					loginButton.setEnabled(true);
				}
				updateGetCodeButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (ignoreChange) {
					ignoreChange = false;
				} else {
					ignoreChange = true;
					PhoneNumberFormatter.formatPhoneNumber(smsUsernameEdit, s,
							start, count);
				}
			}
		});

		codeEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Message msg = new Message();
					msg.what = 519;
					handler.sendMessageDelayed(msg, 400);
				}
				return false;
			}

		});

		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Enables login only when both the phone field and the code field are non-empty.
				if (TextUtils.isEmpty(smsUsernameEdit.getText())
						|| s.length() <= 0) {
					loginButton.setTextColor(getResources().getColor(
							R.color.login_btn_unable));
					loginButton.setEnabled(false);
				} else {
					loginButton.setTextColor(getResources().getColor(
							R.color.white));
					loginButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		// The keyboard's Done action hides the soft keyboard and submits through the login button
		// only if it is enabled. Returning true consumes the action.
		codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}

					if (loginButton.isEnabled()) {
						loginButton.performClick();
					}
					return true;
				}
				return false;
			}
		});

		forgotPasswordText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//忘记密码 click
				StatisticsReporter.getInstance(getApplicationContext())
						.reportAction("11040000");
				Intent intent = new Intent(getApplicationContext(),
						ResetPasswordActivity.class);
				startActivity(intent);
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String userName = "";
				String phoneNum = "";
				String sms = "";
				String password = "";
				// The mode is decided by the visibility of the password layout; the variables for
				// the other mode stay empty strings.
				if (passwordLoginLayout.getVisibility() == View.VISIBLE) {
					userName = usernameEdit.getText().toString()
							.replaceAll(" ", "");
					// The typed password with a fixed suffix appended is MD5-hashed and
					// lowercased, so the value sent is the same whatever hex case `md5` returns.
					password = RegistrationStore.md5(passwordEdit.getText()
							.toString() + "PASSWORD_SALT_PLACEHOLDER").toLowerCase();
				} else {
					phoneNum = smsUsernameEdit.getText().toString()
							.replaceAll(" ", "");
					sms = codeEdit.getText().toString();
				}

				// No task starts offline, and the network dialog is shown instead. The task starts
				// before the progress dialog is shown, and its post-execute step dismisses that
				// dialog.
				if (NetworkUtils.isNetworkConnected(context)) {
					if (passwordLoginLayout.getVisibility() == View.VISIBLE) {
						// The single empty-string argument only satisfies execute; the tasks
						// ignore their parameters.
						new PasswordLoginTask(userName, password)
								.execute(new String[] { "" });
					} else {
						new SmsLoginTask(phoneNum, sms).execute(new String[] { "" });
					}
					// The progress dialog is created once and reused. If show throws, the field is
					// nulled so the next click builds a new one.
					if (progressDialog == null) {
						progressDialog = DialogUtils.createProgressDialog(
								LoginActivity.this, null, "正在登录到服务器，请稍等", false);
					}
					try {
						progressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
						progressDialog = null;
					}
				} else {
					if (null != networkUnavailableDialog
							&& !networkUnavailableDialog.isShowing()) {
						try {
							networkUnavailableDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
							// Once show has failed, the field stays null, so later offline clicks
							// show no dialog.
							networkUnavailableDialog = null;
						}
					}
				}
			}
		});

		getCodeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				String phoneNumber = smsUsernameEdit.getText().toString()
						.replaceAll(" ", "");
				// The flag is set before the task starts, so repeated taps start only one request
				// until the flag is cleared again.
				if (PhoneNumberFormatter.hasText(phoneNumber)
						&& !isCodeSending) {
					isCodeSending = true;
					new RandomCodeTask()
							.execute(new String[] { phoneNumber });
					StatisticsReporter.getInstance(appContext).reportAction(
							"11020001");
				}
			}
		});

		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}
					if (loginButton.isEnabled()) {
						loginButton.performClick();
					}
					return true;
				}
				return false;
			}
		});

		// 打开时即为密码登录页：记住的账号和密码立即填入
		passwordTabButton.performClick();
	}

	/**
	 * Posts the runnable with no delay, so the first tick shows 90 immediately.
	 */
	private void startCountdown() {
		Toast.makeText(context, "验证码已发送，请注意查收, 90秒后可重新获取!",
				Toast.LENGTH_SHORT).show();
		handler.post(countdownRunnable);
	}

	private void focusUsername() {
		// Scroll target is the login button's bottom minus the layout height; for example top 800,
		// height 100 and layout height 600 give y=300. ScrollView clamps the value to its scroll
		// range.
		scrollView.scrollTo(0, loginButton.getTop() + loginButton.getHeight()
				- loginLayout.getHeight());
		usernameEdit.requestFocus();
	}

	private void focusPassword() {
		scrollView.scrollTo(0, loginButton.getTop() + loginButton.getHeight()
				- loginLayout.getHeight());
		passwordEdit.requestFocus();
	}

	private void focusSmsUsername() {
		scrollView.scrollTo(0, loginButton.getTop() + loginButton.getHeight()
				- loginLayout.getHeight());
		smsUsernameEdit.requestFocus();
	}

	private void focusCode() {
		scrollView.scrollTo(0, loginButton.getTop() + loginButton.getHeight()
				- loginLayout.getHeight());
		codeEdit.requestFocus();
	}

	/**
	 * Length counts the field text as displayed, spaces included: 13 characters enables the
	 * button, 12 does not.
	 */
	private void updateGetCodeButton() {
		// 未在获取验证码且手机号输入完整时才可获取
		if (!isCodeSending
				&& smsUsernameEdit.getText().length() >= 13) {
			// White text marks the enabled state; the other color is applied whenever a request is
			// in flight, the countdown is running or the number is too short.
			getCodeButton.setTextColor(getResources().getColor(R.color.white));
			getCodeButton.setEnabled(true);
		} else {
			getCodeButton.setTextColor(getResources().getColor(
					R.color.login_code_enable));
			getCodeButton.setEnabled(false);
		}
	}

}
