/*
 * Fills NewMainActivity's two view fields from the inflated layout and clears them again. bind
 * looks up each id as a required view, which fails when the view is absent, and casts it to the
 * field's type. unbind sets both fields to null so the views can be released.
 */
package com.draranex.poffice.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.widget.pulltozoomrefresh.recyclerviewex.PullToZoomRecyclerViewEx;

public class NewMainActivity$$ViewBinder<T extends NewMainActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    target.rv_main = finder.castView((View) finder.findRequiredView(source, R.id.rv_main, "field 'rv_main'"), R.id.rv_main, "field 'rv_main'");
    target.fl_main_root = finder.castView((View) finder.findRequiredView(source, R.id.fl_main_root, "field 'fl_main_root'"), R.id.fl_main_root, "field 'fl_main_root'");
  }

  @Override public void unbind(T target) {
    target.rv_main = null;
    target.fl_main_root = null;
  }
}
