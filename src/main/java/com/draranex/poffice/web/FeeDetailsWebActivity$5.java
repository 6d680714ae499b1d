package com.draranex.poffice.web;

import android.view.View;

import com.draranex.poffice.tools.statistics.StatisticsTracker;

/**
 * Picks detailsCategory[2] with query type "4", not "3". Category order and type codes differ here
 * and in the next listener, so keep each pair together. It then reruns action() and calls
 * dismiss().
 */
class FeeDetailsWebActivity$5
  implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$5(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    StatisticsTracker.getInstance(activity.mContext).trackEvent("13060003");
    
    activity.tv_title.setText(activity.detailsCategory[2]);
    activity.defaultString = activity.detailsCategory[2];
    activity.tv_range2.setText(activity.defaultString);
    activity.js.setQryType("4");
    activity.mWebView.loadUrl("javascript:action()");
    activity.dismiss();
  }
}
