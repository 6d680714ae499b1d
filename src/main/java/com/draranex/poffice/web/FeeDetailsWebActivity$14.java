/*
 * Click listener for the index-5 tab. In calendar mode it toggles the calendar panel when that tab
 * is already current.
 */
package com.draranex.poffice.web;

import android.view.View;

class FeeDetailsWebActivity$14 implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$14(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    // The group's check-change listener sets this flag. Clearing it here means this click does no
    // second panel update.
    if (activity.isCheckedChange)
    {
      activity.isCheckedChange = false;
    }
    else if (activity.isShowCalendar)
    {
      if (activity.index == 5)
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
