package com.draranex.poffice.web;

import android.view.View;

import com.draranex.poffice.tools.statistics.StatisticsTracker;

/**
 * Picks the last of the five categories, detailsCategory[4], with query type "5". The array must
 * hold at least five entries or this index fails. The title, label and defaultString update before
 * action() reruns.
 */
class FeeDetailsWebActivity$7
  implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$7(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    StatisticsTracker.getInstance(activity.mContext).trackEvent("13060005");
    
    activity.tv_title.setText(activity.detailsCategory[4]);
    activity.defaultString = activity.detailsCategory[4];
    activity.tv_range2.setText(activity.defaultString);
    activity.js.setQryType("5");
    activity.mWebView.loadUrl("javascript:action()");
    activity.dismiss();
  }
}
