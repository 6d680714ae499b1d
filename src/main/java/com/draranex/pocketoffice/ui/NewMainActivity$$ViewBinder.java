/*
 * Binds the two @Bind fields of NewMainActivity. For each one, the finder looks up a required view
 * by id in the source, casts it to the field's type and stores it on the target. unbind nulls both
 * fields so the target no longer holds either view.
 */
package com.draranex.pocketoffice.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.widget.pulltozoomrefresh.recyclerviewex.PullToZoomRecyclerViewEx;

public class NewMainActivity$$ViewBinder<T extends com.draranex.pocketoffice.ui.NewMainActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rv_main, "field 'rv_main'");
        target.rv_main = (PullToZoomRecyclerViewEx) finder.castView(view, R.id.rv_main, "field 'rv_main'");
        view = finder.findRequiredView(source, R.id.fl_main_root, "field 'fl_main_root'");
        target.fl_main_root = (FrameLayout) finder.castView(view, R.id.fl_main_root, "field 'fl_main_root'");
    }

    @Override public void unbind(T target) {
        target.rv_main = null;
        target.fl_main_root = null;
    }
}
