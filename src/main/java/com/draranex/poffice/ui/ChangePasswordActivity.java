/*
 * Hosts the change-password form: old, new and confirm fields, a next button, and a scroll view.
 * Each watcher and listener is a separate class holding this activity, and they reach the
 * package-visible fields and helper methods such as scrollToConfirm and showPasswordChangedDialog.
 * onCreate sets content, then initHelpers, initViews and initTitleBar in that order. onResume runs
 * initHelpers again, and onDestroy records a statistics event through context.
 */
package com.draranex.poffice.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.statistics.StatisticsTracker;

/**
 * 修改密码Activity
 */
@SuppressLint("HandlerLeak")
public class ChangePasswordActivity extends BaseActivity2 {

	EditText oldPassword;
	EditText newPassword;
	EditText confirmPassword;

	Button nextButton;

	private ScrollView scrollView;
	Context context;

	/**
	 * Built with a reference to this activity.
	 */
	Handler handler = new PasswordChangeHandler(this);

	protected ProgressDialog progressDialog;

	private TitleBar titleBar;

	/**
	 * 初始化一体化抬头
	 */
	private void initTitleBar() {
		// Replaces the TitleBar that initHelpers created just before, and configures the buttons
		// on this one.
		titleBar = new TitleBar(this);

		titleBar.setLeftButton(R.drawable.cceim_ic_return_title, null, new ChangePasswordBackListener(this))
				.setTitle("修改密码").setRightButton(0, new PasswordBackListener(this));
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		nextButton = (Button) this.findViewById(R.id.btn_next);
		oldPassword = (EditText) this.findViewById(R.id.et_my_old_passwd);
		newPassword = (EditText) this.findViewById(R.id.et_my_new_passwd1);
		confirmPassword = (EditText) this.findViewById(R.id.et_my_new_passwd2);

		scrollView = (ScrollView) this.findViewById(R.id.sv_change_pwd);

		oldPassword.addTextChangedListener(new OldPasswordWatcher(this));

		newPassword.setOnEditorActionListener(new NewPasswordEditorListener(this));
		newPassword.addTextChangedListener(new NewPasswordWatcher(this));

		confirmPassword.setOnTouchListener(new ConfirmPasswordTouchListener(this));
		confirmPassword.addTextChangedListener(new ConfirmPasswordWatcher(this));
		confirmPassword.setOnEditorActionListener(new ConfirmPasswordEditorListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
	}

	/**
	 * 初始化工具类
	 */
	private void initHelpers() {
		// onDestroy's statistics call reads context, so this has to run before the activity is
		// destroyed.
		context = getApplicationContext();
		// Each onResume call assigns a fresh TitleBar to this field; the button setup from
		// initTitleBar was applied to an earlier instance.
		titleBar = new TitleBar(this);
	}

	final void showPasswordChangedDialog() {
		// show can throw when the window is no longer valid; the exception is only logged.
		try {
			DialogUtil.createPromptDialog(this, new PasswordChangedDialogListener(this), "提示",
					"您的密码已经修改成功，请重新登录！").show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滚动到确认控件，获得焦点
	 */
	final void scrollToConfirm() {
		// Scrolls to the bottom first so the confirm field is on screen when it takes focus.
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		confirmPassword.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.change_password);
		setDefualtHeadContentView();
		initHelpers();
		initViews();
		initTitleBar();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatisticsTracker.getInstance(context).addEvent("11050002");
	}

	@Override
	protected void onResume() {
		super.onResume();
		initHelpers();
	}

}
