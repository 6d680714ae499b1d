/*
 * Binds the three views of a grid item holder by id: the icon, the description text and the
 * superscript icon. Each lookup is required, so a layout without one of these ids fails at bind
 * time. Every result is cast to the field's declared type, and unbind sets all three fields back
 * to null.
 */
package com.draranex.poffice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.draranex.pocketoffice.R;

public class NewMainActivity$ItemOperationHolder$$ViewBinder<T extends NewMainActivity$ItemOperationHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    target.iv_item_ic = finder.castView((View) finder.findRequiredView(source, R.id.iv_main_rv_item_ic, "field 'iv_item_ic'"), R.id.iv_main_rv_item_ic, "field 'iv_item_ic'");
    target.tv_desc = finder.castView((View) finder.findRequiredView(source, R.id.tv_main_rv_item_desc, "field 'tv_desc'"), R.id.tv_main_rv_item_desc, "field 'tv_desc'");
    target.iv_item_superscript = finder.castView((View) finder.findRequiredView(source, R.id.iv_main_rv_item_superscript, "field 'iv_item_superscript'"), R.id.iv_main_rv_item_superscript, "field 'iv_item_superscript'");
  }

  @Override public void unbind(T target) {
    target.iv_item_ic = null;
    target.tv_desc = null;
    target.iv_item_superscript = null;
  }
}
