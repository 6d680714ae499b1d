package com.draranex.poffice.web;

import android.view.View;

import com.draranex.poffice.tools.statistics.StatisticsTracker;

/**
 * Picks detailsCategory[3] with query type "3", the swapped partner of the previous listener's
 * "4". After tracking its event it updates the title, defaultString and tv_range2, reruns action()
 * and calls dismiss().
 */
class FeeDetailsWebActivity$6
  implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$6(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    StatisticsTracker.getInstance(activity.mContext).trackEvent("13060004");
    
    activity.tv_title.setText(activity.detailsCategory[3]);
    activity.defaultString = activity.detailsCategory[3];
    activity.tv_range2.setText(activity.defaultString);
    activity.js.setQryType("3");
    activity.mWebView.loadUrl("javascript:action()");
    activity.dismiss();
  }
}
