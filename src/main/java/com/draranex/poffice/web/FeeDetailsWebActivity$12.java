/*
 * Click listener for index 3. It does nothing unless isShowCalendar is set, and it skips once
 * after a checked change by clearing isCheckedChange.
 */
package com.draranex.poffice.web;

import android.view.View;

class FeeDetailsWebActivity$12 implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$12(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    if (activity.isCheckedChange)
    {
      activity.isCheckedChange = false;
    }
    else if (activity.isShowCalendar)
    {
      // A repeat click on the current tab flips the panel's visibility; otherwise needShowCalendar
      // gets true.
      if (activity.index == 3)
      {
        if (activity.ll_canlendar.getVisibility() == 8) {
          activity.needShowCalendar(true);
        } else {
          activity.needShowCalendar(false);
        }
      }
      else {
        activity.needShowCalendar(activity.isShowCalendar);
      }
    }
  }
}
