package com.draranex.pocketoffice.widget.pulltozoomrefresh.loading;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The refresh indicator of the pull-to-zoom-refresh views: a small spinner and a line of text
 * on a dark rounded pill.
 */
public class DefaultLoadingLayout extends LinearLayout {

    public DefaultLoadingLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xB3000000);
        background.setCornerRadius(16 * density);
        setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(Math.round(16 * density), Math.round(16 * density)));

        TextView text = new TextView(context);
        text.setText("正在刷新...");
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(13);
        LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.leftMargin = pad;
        addView(text, textLp);
    }
}
