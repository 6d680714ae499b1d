/*
 * Lets the user set a password by typing it twice, then sends it with the user name stored in the
 * "userInfo" preferences and the token from the saved registration. The two fields enable the
 * commit button through the isFirst and isSecond flags, and a match check runs before
 * ChangePasswordTask starts. The task calls the API in the background. Back on the main thread it
 * broadcasts non-200 codes as an alarm and routes success through MyHandler, which ends the screen
 * with RESULT_OK. Results are dropped once the activity is finishing or marked destroyed.
 */
package com.draranex.pocketoffice.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.base.BaseActivity;
import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

import java.lang.ref.WeakReference;

public class SetPasswordActivity extends BaseActivity {

	private TitleBarHolder titleBarHolder;
	private EditText passwd1Et, passwd2Et;
	private Button commitBtn;

	protected ProgressDialog progressDialog;
	/**
	 * isFirst and isSecond record whether passwd1Et and passwd2Et are non-empty; both must be true
	 * for the commit button to be enabled.
	 */
	private boolean isFirst = false;
	private boolean isSecond = false;
	/** Set once this instance is destroyed, for example when the screen rotates. */
	private boolean destroyed = false;

	/**初始化标题栏*/
	private void onCreateTitlebar() {
		titleBarHolder = new TitleBarHolder(SetPasswordActivity.this);
		// The back button only calls finish(), so the caller gets the default canceled result.
		titleBarHolder.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetPasswordActivity.this.finish();
			}
		}).setTitle("设置密码").setContactNameClick(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	private static final int MSG_UPDATE_PASSWORD = 271;

	/**
	 * Holds the activity through a WeakReference so a queued message cannot keep it alive; if it
	 * is gone, the message is ignored.
	 */
	private static class MyHandler extends Handler {
	    private WeakReference<SetPasswordActivity> mActivity;

	    public MyHandler(SetPasswordActivity setPasswordActivity) {
	        mActivity = new WeakReference<SetPasswordActivity>(setPasswordActivity);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	SetPasswordActivity theActivity = mActivity.get();
	        if (theActivity == null) {
	            return;
	        }
			switch (msg.what) {
			case MSG_UPDATE_PASSWORD:
				theActivity.onUpdated();
				break;
			}
		}
	}

	private MyHandler mHandler = new MyHandler(this);

	private void findViews() {
		commitBtn = (Button) findViewById(R.id.btn_done);
		passwd1Et = (EditText) findViewById(R.id.et_passwd1);
		passwd2Et = (EditText) findViewById(R.id.et_passwd2);

		// Each watcher updates its own flag from the edited field, then recomputes the button from
		// both flags, making it white and enabled only when both fields have text.
		passwd1Et.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					isFirst = true;
				} else {
					isFirst = false;
				}
				if(isFirst && isSecond){
					commitBtn.setTextColor(getResources().getColor(R.color.white));
					commitBtn.setEnabled(true);
				}else{
					commitBtn.setTextColor(getResources().getColor(R.color.login_btn_unable));
					commitBtn.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
			}
		});

		passwd2Et.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					isSecond = true;
				} else {
					isSecond = false;
				}
				if(isFirst && isSecond){
					commitBtn.setTextColor(getResources().getColor(R.color.white));
					commitBtn.setEnabled(true);
				}else{
					commitBtn.setTextColor(getResources().getColor(R.color.login_btn_unable));
					commitBtn.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
			}
		});

		// On the keyboard's Done action the keyboard is hidden and the commit button is clicked
		// only if already enabled; returning true marks the action consumed.
		passwd2Et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(SetPasswordActivity.this.INPUT_METHOD_SERVICE);
					if (imm.isActive())
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					if (commitBtn.isEnabled()) {
						commitBtn.performClick();
					}
					handled = true;
				}
				return handled;
			}
		});

		commitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String oldPassword = passwd1Et.getText().toString();
				String newPassword = passwd2Et.getText().toString();
				SharedPreferences userSp = getSharedPreferences("userInfo", MODE_PRIVATE);
				// userid falls back to an empty string when no user name is stored.
				String userid = userSp.getString("userName", "");
				// Because the two entries must be equal to pass this check, the request carries
				// the same string in both password positions.
				if (!TextUtils.equals(oldPassword, newPassword)) {
					Toast.makeText(SetPasswordActivity.this, "输入的两次新密码不一致，请检查重新输入！", Toast.LENGTH_SHORT).show();
				} else {
					// Created on first use and reused; onChangeResult or onDestroy dismisses it.
					if (progressDialog == null) {
						progressDialog = DialogUtils.createProgressDialog(SetPasswordActivity.this, null, "正在修改密码...", false);
					}
					progressDialog.show();
					new ChangePasswordTask().execute(new String[]{userid, oldPassword, newPassword});
				}
			}
		});
	}

	/**初始化标题栏*/
	private void createTitleBarHolder() {
		titleBarHolder = new TitleBarHolder(SetPasswordActivity.this);
	}

	private final class ChangePasswordTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return requestChange((String[]) params);
		}

		protected HttpBase requestChange(String... params) {
			String userid = params[0];
			String oldPassword = params[1];
			String newPassword = params[2];
			HttpBase base = null;
			// mContext comes from the base class; with no saved registration no request is made
			// and null is returned.
			RegistrationInfo registrationInfo = RegistrationStore.loadRegistration(mContext);
			if (registrationInfo != null) {
				base = PocketOfficeApi.setPassword(registrationInfo.getToken(), userid, oldPassword, newPassword);
			}
			return base;
		}

		@Override
		protected void onPostExecute(Object result) {
			onChangeResult((HttpBase) result);
		}

		protected void onChangeResult(HttpBase result) {
			super.onPostExecute(result);
			// isFinishing() stays false when the activity is destroyed without finishing, so the
			// destroyed flag is checked as well; either one drops the result.
			if (!isFinishing() && !destroyed) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A null result, including the no-registration case, only dismisses the dialog.
				if (result != null) {
					if (result.code != 200) {
						Intent intent = new Intent();
						intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
						intent.putExtra("type", 515);
						intent.putExtra("msg", result.msg);
						PofficeApp.getAppContext().sendBroadcast(intent);
					} else {
						// Success goes through MyHandler, so onUpdated runs on a later pass of the
						// main loop.
						Message message = mHandler.obtainMessage();
						message.what = MSG_UPDATE_PASSWORD;
						mHandler.sendMessage(message);
					}
				}
			}
		}
	}

	private void onUpdated() {
		// setResult is called before finish() so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews must come after setChildContentView, or findViewById finds no fields and the
		// listener setup fails. onCreateTitlebar then replaces the holder made by
		// createTitleBarHolder and adds the back button and title.
		setChildContentView(R.layout.set_password);
		setDefualtHeadContentView();
		createTitleBarHolder();
		findViews();
		onCreateTitlebar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh TitleBarHolder is built on each resume; only onCreateTitlebar sets the back
		// button and title.
		createTitleBarHolder();
	}

	@Override
	protected void onDestroy() {
		// Set before the dialog is dismissed so any ChangePasswordTask result delivered afterwards
		// is ignored.
		destroyed = true;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
