/*
 * Lets a signed-in user change their password and, on success, sends them back to login. The three
 * password fields share text watchers that enable the next button only when all three hold text,
 * and a weakly held Handler receives message 270 to scroll down and focus the confirm field, or
 * 269 to show the success dialog. A click on the next button checks that the two new passwords
 * match, shows a progress dialog and starts PasswordChangeTask. That task sends the stored token
 * and the three values off the main thread, then either broadcasts the server's error message or
 * posts 269 back through the handler.
 */
package com.draranex.pocketoffice.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;

import java.lang.ref.WeakReference;

public class ChangePasswordActivity extends BaseActivityNoWhiteEdge {
	private TitleBarHolder titleBar;
	/**
	 * Application context set by initData; used by the statistics reporter, the registration store
	 * and the login intent, so it must be set before any of these listeners or the task can run.
	 */
	private Context context;
	private Button nextButton; // 下一步密码修改的按钮
	private EditText oldPasswordEdit; // 旧密码的输入框
	private EditText newPasswordEdit; // 新密码的输入框
	private EditText confirmPasswordEdit; // 确认新密码的输入框
	private ScrollView scrollView;
	/**
	 * Created with the field initializers, so it exists before onCreate wires the listeners that
	 * post delayed messages to it.
	 */
	private Handler handler = new PasswordHandler(this);
	protected ProgressDialog progressDialog;

	/**
	 * Static, and holding only a WeakReference, so a message still queued after the activity is
	 * collected finds null and is dropped.
	 */
	private static class PasswordHandler extends Handler {
		private WeakReference<ChangePasswordActivity> activityRef;

		public PasswordHandler(ChangePasswordActivity activity) {
			this.activityRef = new WeakReference<ChangePasswordActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChangePasswordActivity activity = activityRef.get();
			if (activity != null) {
				// 269 comes from a 200 response in PasswordChangeTask; 270 comes 400 ms after the
				// next action on the new-password field or after a press on the confirm field.
				switch (msg.what) {
				case 269:
					activity.showPasswordChangedDialog();
					break;

				case 270:
					activity.scrollAndFocusConfirm();
					break;

				default:
					break;
				}
			}
		}
	}

	private void initTitleBar() {
		titleBar = new TitleBarHolder(this);
		titleBar.setBackButton(R.drawable.cceim_ic_return_title, null,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}).setTitle("修改密码").setContactNameClick(0, new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}

	/**
	 * 初始化主要的组件
	 */
	private void initViews() {
		nextButton = (Button) findViewById(R.id.btn_next);
		oldPasswordEdit = (EditText) findViewById(R.id.et_my_old_passwd);
		newPasswordEdit = (EditText) findViewById(R.id.et_my_new_passwd1);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_my_new_passwd2);
		scrollView = (ScrollView) findViewById(R.id.sv_change_pwd);

		oldPasswordEdit.addTextChangedListener(new TextWatcher() {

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
				// Each of the three watchers checks its own field plus the other two. For example,
				// with old "a", new "b" and confirm empty, typing "c" into confirm enables the
				// button; clearing old then disables it again.
				if (s.length() > 0) {
					String nPsd = newPasswordEdit.getText().toString();
					String cPsd = confirmPasswordEdit.getText().toString();
					if (TextUtils.isEmpty(nPsd)
							|| TextUtils.isEmpty(cPsd)) {

						nextButton.setEnabled(false);
						nextButton.setTextColor(getResources().getColor(
								R.color.login_btn_unable));

					} else {
						nextButton.setEnabled(true);
						nextButton.setTextColor(getResources().getColor(
								R.color.white));
					}
				} else {
					nextButton.setEnabled(false);
					nextButton.setTextColor(getResources().getColor(
							R.color.login_btn_unable));
				}
			}

		});
		newPasswordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true consumes the next action, so the keyboard does not move
						// focus itself; the delayed 270 message scrolls and focuses the confirm
						// field instead.
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							// 发送一条消息
							Message msg = new Message();
							msg.what = 270;
							// 延时400毫秒再发送
							handler.sendMessageDelayed(msg, 400);
							return true;
						}
						return false;
					}
				});

		newPasswordEdit.addTextChangedListener(new TextWatcher() {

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

					String oPsd = oldPasswordEdit.getText().toString();
					String cPsd = confirmPasswordEdit.getText().toString();
					if (TextUtils.isEmpty(oPsd)
							|| TextUtils.isEmpty(cPsd)) {

						nextButton.setEnabled(false);
						nextButton.setTextColor(getResources().getColor(
								R.color.login_btn_unable));

					} else {
						nextButton.setEnabled(true);
						nextButton.setTextColor(getResources().getColor(
								R.color.white));
					}
				} else {
					nextButton.setEnabled(false);
					nextButton.setTextColor(getResources().getColor(
							R.color.login_btn_unable));
				}
			}

		});
		
		confirmPasswordEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 发送一条消息
					Message msg = new Message();
					msg.what = 270;
					// 延时400毫秒再发送
					handler.sendMessageDelayed(msg, 400);
				}
				
				// Returns false so the touch still reaches the EditText for its normal focus and
				// cursor handling; the delayed scroll only adds to it.
				return false;
			}
		});
		
		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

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

					String oPsd = oldPasswordEdit.getText().toString();
					String nPsd = newPasswordEdit.getText().toString();
					String cPsd = confirmPasswordEdit.getText().toString();
					if (TextUtils.isEmpty(oPsd)
							|| TextUtils.isEmpty(nPsd)
							|| TextUtils.isEmpty(cPsd)) {

						nextButton.setEnabled(false);
						nextButton.setTextColor(getResources().getColor(
								R.color.login_btn_unable));

					} else {
						nextButton.setEnabled(true);
						nextButton.setTextColor(getResources().getColor(
								R.color.white));
					}
				} else {
					nextButton.setEnabled(false);
					nextButton.setTextColor(getResources().getColor(
							R.color.login_btn_unable));
				}
			}

		});

		confirmPasswordEdit
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							// 先关闭输入法，再触发下一步按钮
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// Hides the keyboard before clicking, so the progress dialog that
							// follows is not covered by the keyboard.
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}

							// Clicks only when the watchers have enabled the button, so DONE on an
							// incomplete form just closes the keyboard.
							if (nextButton.isEnabled()) {
								nextButton.performClick();
							}
							return true;
						}
						return false;
					}
				});

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsReporter.getInstance(context).reportAction("11050001");
				String oldPassword = oldPasswordEdit.getText().toString();
				String newPassword = newPasswordEdit.getText().toString();
				String genNewPassword = confirmPasswordEdit.getText().toString();
				// Only the two new passwords are compared here; the old password is sent as typed.
				// For example, "abc" against "abd" shows the toast and no request is made.
				if (!TextUtils.equals(newPassword, genNewPassword)) {
					Toast.makeText(ChangePasswordActivity.this,
							"输入的两次新密码不一致，请检查重新输入！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Created once and reused on later clicks; if show() throws, it is set to null so
				// handleResult and onDestroy skip dismissing it.
				if (progressDialog == null) {
					progressDialog = DialogUtils
							.createProgressDialog(
									ChangePasswordActivity.this,
									null, 
									"正在修改密码...", false);
				}

				try {
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog = null;
				}

				// The argument order must be old, new, confirm, because requestPasswordChange
				// reads the values by index 0, 1 and 2.
				new PasswordChangeTask().execute(oldPassword, newPassword, genNewPassword);
			}
		});
	}

	private void initData() {
		context = this.getApplicationContext();
		// Also runs on every onResume; in onCreate this holder is replaced by the one initTitleBar
		// builds afterwards.
		titleBar = new TitleBarHolder(this);
	}

	private final class PasswordChangeTask extends
			AsyncTask<String, Void, HttpBase> {

		protected HttpBase requestPasswordChange(String... params) {
			HttpBase result = null;
			String oldPwd = params[0];
			String newPwd = params[1];
			String confirmPwd = params[2];

			// With no stored registration there is no token, so no request is sent and null is
			// returned; handleResult then only dismisses the progress dialog.
			RegistrationInfo reg = RegistrationStore.loadRegistration(context);
			if (reg != null) {
				result = PocketOfficeApi.modifyPassword(reg.getToken(), oldPwd, newPwd, confirmPwd);
			}
			return result;
		}

		protected void handleResult(HttpBase result) {
			super.onPostExecute(result);
			// If the activity is finishing, it returns without touching views or the dialog;
			// onDestroy dismisses the dialog instead.
			if (isFinishing()) {
				return;
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			Intent i = null;
			if (result != null) {
				// Any code other than 200 is sent as an app-wide broadcast carrying the server's
				// msg, for a receiver elsewhere to show. Success goes through the handler so the
				// dialog is shown from the handler's queue.
				if (result.code != 200) {
					i = new Intent();
					i.setAction("com.draranex.pocketoffice.broadcast.alarm");
					i.putExtra("type", 515);
					i.putExtra("msg", result.msg);
					PofficeApp.getAppContext().sendBroadcast(i);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 269;
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		protected HttpBase doInBackground(String... params) {
			return requestPasswordChange(params);
		}

		@Override
		protected void onPostExecute(HttpBase result) {
			handleResult(result);
		}

	}

	/** 显示修改成功之后的对话框 */
	private void showPasswordChangedDialog() {
		try {
			DialogUtils.createTextDialog(ChangePasswordActivity.this,
					new DialogUtils.DialogCallback() {

						@Override
						public boolean onOkClick(View v) {
							// After OK, login is started, the registration store is refreshed and
							// this screen is closed, so the user has to sign in again with the new
							// password.
							Intent i = new Intent();
							i.setClass(context, LoginActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);

							RegistrationStore.refresh(context);
							finish();
							return true;
						}

						@Override
						public boolean onNeutralClick(View v) {
							return false;
						}

						@Override
						public boolean onCancelClick(View v) {
							return false;
						}

						@Override
						public void onInitDialog(Dialog dialog, ViewGroup view) {}
					}, "提示", "您的密码已经修改成功，请重新登录！").show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void scrollAndFocusConfirm() {
		// Scrolls first so the confirm field is in view when it takes focus.
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		confirmPasswordEdit.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.change_password);

		setDefualtHeadContentView();
		// Must run before initViews, because the click listener and the task read context.
		initData();
		initViews();
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		// Runs after super.onDestroy and uses the application context, which is still valid after
		// the activity is torn down.
		StatisticsReporter.getInstance(context).reportAction("11050002");
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
}
