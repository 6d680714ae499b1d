/*
 * Handles a click on the index-1 tab. In calendar mode it toggles the calendar panel if that tab
 * is already current, and otherwise re-applies the calendar state.
 */
package com.draranex.poffice.web;

import android.view.View;

class FeeDetailsWebActivity$10 implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$10(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    // The check-change listener sets this flag and has already run the same calendar logic.
    // Clearing it here skips a second update on the click that switched tabs.
    if (activity.isCheckedChange)
    {
      activity.isCheckedChange = false;
    }
    else if (activity.isShowCalendar)
    {
      if (activity.index == 1)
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
