/*
 * Grid cell holder for the main screen's operation items; it keeps the owning activity and binds
 * three views.
 */
package com.draranex.poffice.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.tools.ScreenUtil;

/**
 * {@link RecyclerView.ViewHolder} holding an operation item of the
 * main grid.
 */
public class NewMainActivity$ItemOperationHolder extends RecyclerView.ViewHolder
{

    final NewMainActivity mainActivity;
    @Bind(R.id.iv_main_rv_item_ic)
    ImageView iv_item_ic;
    @Bind(R.id.tv_main_rv_item_desc)
    TextView tv_desc;
    @Bind(R.id.iv_main_rv_item_superscript)
    ImageView iv_item_superscript;

    public NewMainActivity$ItemOperationHolder(NewMainActivity act, View v) {
        super(v);
        mainActivity = act;
        // Binding fills iv_item_ic, tv_desc and iv_item_superscript through the generated binder.
        // Each cell is a quarter of the screen wide, matching the four grid spans, and 15 dp
        // taller than wide. A 1080 px screen gives 270 px width and 270 px plus 15 dp height.
        ButterKnife.bind(this, v);
        v.setLayoutParams(new
                RecyclerView.LayoutParams(
                ScreenUtil.screenWidth / 4,
                ScreenUtil.screenWidth / 4
                        + ScreenUtil.dp2px(15)));
    }


}
