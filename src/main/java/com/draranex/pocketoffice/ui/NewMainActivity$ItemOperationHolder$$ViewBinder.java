/*
 * Fills the icon, label and corner-badge image fields of an operation tile holder from its
 * inflated item layout. ItemOperationHolder's constructor runs this through ButterKnife.bind. Each
 * lookup uses findRequiredView, so a layout lacking one of the three ids fails at bind time rather
 * than later. unbind clears all three references.
 */
package com.draranex.pocketoffice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draranex.pocketoffice.R;

public class NewMainActivity$ItemOperationHolder$$ViewBinder<T extends com.draranex.pocketoffice.ui.NewMainActivity.ItemOperationHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_main_rv_item_ic, "field 'iv_item_ic'");
        target.iv_item_ic = (ImageView) finder.castView(view, R.id.iv_main_rv_item_ic, "field 'iv_item_ic'");
        view = finder.findRequiredView(source, R.id.tv_main_rv_item_desc, "field 'tv_desc'");
        target.tv_desc = (TextView) finder.castView(view, R.id.tv_main_rv_item_desc, "field 'tv_desc'");
        view = finder.findRequiredView(source, R.id.iv_main_rv_item_superscript, "field 'iv_item_superscript'");
        target.iv_item_superscript = (ImageView) finder.castView(view, R.id.iv_main_rv_item_superscript, "field 'iv_item_superscript'");
    }

    @Override public void unbind(T target) {
        target.iv_item_ic = null;
        target.tv_desc = null;
        target.iv_item_superscript = null;
    }
}
