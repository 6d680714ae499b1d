package com.draranex.poffice.web;

import android.view.View;

import com.draranex.poffice.tools.statistics.StatisticsTracker;

/**
 * Picks detailsCategory[1] and query type "2" after tracking the statistics event first. The text
 * also goes to defaultString, which the tab listener reapplies to tv_range2, before action()
 * reruns and dismiss() is called.
 */
class FeeDetailsWebActivity$4
  implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$4(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    StatisticsTracker.getInstance(activity.mContext).trackEvent("13060002");
    
    activity.tv_title.setText(activity.detailsCategory[1]);
    activity.defaultString = activity.detailsCategory[1];
    activity.tv_range2.setText(activity.defaultString);
    activity.js.setQryType("2");
    activity.mWebView.loadUrl("javascript:action()");
    activity.dismiss();
  }
}
