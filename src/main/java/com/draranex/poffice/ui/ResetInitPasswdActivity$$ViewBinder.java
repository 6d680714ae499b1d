/*
 * Binds a ResetInitPasswdActivity's six view fields to views found in the given source by id, and
 * attaches its listeners. The code, new-password and confirm fields each get a text watcher, and
 * the code-request text and the reset button each get a click listener. The phone label is bound
 * with no listener, and every listener is built from this binder and the target. bind must run
 * before the activity reads these fields; unbind only nulls the fields and leaves the listeners on
 * the views.
 */
package com.draranex.poffice.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.dial.domain.ClearEditText;

public class ResetInitPasswdActivity$$ViewBinder<T extends ResetInitPasswdActivity>
		implements ViewBinder<T>
{
	@Override
	public void bind(Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with this description in its message when the layout lacks the
		// id, so a renamed id breaks binding at once rather than leaving a null field.
		view = finder.findRequiredView(source, R.id.et_reset_init_passwd_random_code_input, "field 'et_code' and method 'onTextChanged'");
		// castView reports the field name in its message if the view found is not a ClearEditText.
		target.et_code = (ClearEditText) finder.castView(view, R.id.et_reset_init_passwd_random_code_input, "field 'et_code'");
		((TextView) view).addTextChangedListener(new CodeTextWatcher(this, target));

		view = finder.findRequiredView(source, R.id.et_reset_init_passwd_new_passwd_input, "field 'et_passwd' and method 'onTextChanged'");
		target.et_passwd = (ClearEditText) finder.castView(view, R.id.et_reset_init_passwd_new_passwd_input, "field 'et_passwd'");
		((TextView) view).addTextChangedListener(new PasswordTextWatcher(this, target));

		view = finder.findRequiredView(source, R.id.et_reset_init_passwd_confirm_new_passwd_input, "field 'et_confirm' and method 'onTextChanged'");
		target.et_confirm = (ClearEditText) finder.castView(view, R.id.et_reset_init_passwd_confirm_new_passwd_input, "field 'et_confirm'");
		((TextView) view).addTextChangedListener(new ConfirmTextWatcher(this, target));

		view = finder.findRequiredView(source, R.id.tv_reset_init_passwd_random_code_get, "field 'tv_get_code' and method 'OnClick'");
		target.tv_get_code = (TextView) finder.castView(view, R.id.tv_reset_init_passwd_random_code_get, "field 'tv_get_code'");
		view.setOnClickListener(new GetCodeClickListener(this, target));

		view = finder.findRequiredView(source, R.id.btn_reset_init_passwd_do, "field 'btn_do' and method 'OnClick'");
		target.btn_do = (Button) finder.castView(view, R.id.btn_reset_init_passwd_do, "field 'btn_do'");
		view.setOnClickListener(new ResetClickListener(this, target));

		view = finder.findRequiredView(source, R.id.tv_reset_init_passwd_phone, "field 'tv_number'");
		target.tv_number = (TextView) finder.castView(view, R.id.tv_reset_init_passwd_phone, "field 'tv_number'");
	}
	
	@Override
	public void unbind(T target) {
		target.et_code = null;
		target.et_passwd = null;
		target.et_confirm = null;
		target.tv_get_code = null;
		target.btn_do = null;
		target.tv_number = null;
	}
}
