/*
 * Connects the views of a ResetInitPasswdActivity to that activity. Each required view is looked
 * up by id, cast, and stored in one of the target's fields, then given a listener that calls back
 * into the target. All three text inputs call the same onTextChanged, and both clickable views
 * call the same OnClick, so the target must re-read its fields or check the view id to tell them
 * apart. unbind clears the same six fields that bind sets.
 */
package com.draranex.pocketoffice.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.domain.ClearEditText;

public class ResetInitPasswdActivity$$ViewBinder<T extends ResetInitPasswdActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * target is final so the anonymous listeners below can capture it and call its methods later.
     * bind must run before any of the target's view fields are read.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field and method being bound. findRequiredView uses it
        // in the error it raises when source has no view with this id, so a missing id fails here
        // at bind time instead of showing up later as a null field.
        view = finder.findRequiredView(source, R.id.et_reset_init_passwd_random_code_input, "field 'et_code' and method 'onTextChanged'");
        target.et_code = finder.castView(view, R.id.et_reset_init_passwd_random_code_input, "field 'et_code'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            // The target handles only onTextChanged, so the before and after callbacks in all
            // three watchers are left empty.
            @Override public void afterTextChanged(Editable p0) {
            }

            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChanged(p0, p1, p2, p3);
            }
        });
        view = finder.findRequiredView(source, R.id.et_reset_init_passwd_new_passwd_input, "field 'et_passwd' and method 'onTextChanged'");
        target.et_passwd = finder.castView(view, R.id.et_reset_init_passwd_new_passwd_input, "field 'et_passwd'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable p0) {
            }

            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChanged(p0, p1, p2, p3);
            }
        });
        view = finder.findRequiredView(source, R.id.et_reset_init_passwd_confirm_new_passwd_input, "field 'et_confirm' and method 'onTextChanged'");
        target.et_confirm = finder.castView(view, R.id.et_reset_init_passwd_confirm_new_passwd_input, "field 'et_confirm'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable p0) {
            }

            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChanged(p0, p1, p2, p3);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_reset_init_passwd_random_code_get, "field 'tv_get_code' and method 'OnClick'");
        target.tv_get_code = finder.castView(view, R.id.tv_reset_init_passwd_random_code_get, "field 'tv_get_code'");
        // DebouncingOnClickListener ignores a repeat click that arrives before the previous one
        // has been handled, so a quick double tap reaches OnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_reset_init_passwd_do, "field 'btn_do' and method 'OnClick'");
        target.btn_do = finder.castView(view, R.id.btn_reset_init_passwd_do, "field 'btn_do'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // tv_number is bound as a field only and gets no listener. initViews uses it to show the
        // phone number.
        view = finder.findRequiredView(source, R.id.tv_reset_init_passwd_phone, "field 'tv_number'");
        target.tv_number = finder.castView(view, R.id.tv_reset_init_passwd_phone, "field 'tv_number'");
    }

    /**
     * Only the target's references are cleared here. The listeners added in bind stay attached to
     * the views.
     */
    @Override public void unbind(T target) {
        target.et_code = null;
        target.et_passwd = null;
        target.et_confirm = null;
        target.tv_get_code = null;
        target.btn_do = null;
        target.tv_number = null;
    }
}
