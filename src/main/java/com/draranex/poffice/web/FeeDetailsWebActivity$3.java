package com.draranex.poffice.web;

import android.view.View;

import com.draranex.poffice.tools.statistics.StatisticsTracker;

/**
 * Selects detailsCategory[0]. It logs the tap, shows the text as the title and in tv_range2, keeps
 * it in defaultString for later tab changes, and sets query type "1" on js. It then reruns
 * action() in the page and calls dismiss().
 */
class FeeDetailsWebActivity$3
  implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$3(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    StatisticsTracker.getInstance(activity.mContext).trackEvent("13060001");
    
    activity.tv_title.setText(activity.detailsCategory[0]);
    activity.defaultString = activity.detailsCategory[0];
    activity.tv_range2.setText(activity.defaultString);
    activity.js.setQryType("1");
    activity.mWebView.loadUrl("javascript:action()");
    activity.dismiss();
  }
}
