package com.draranex.poffice.web;

import android.view.View;

import com.draranex.pocketoffice.R;

/**
 * Toggles between calendar mode and tab mode on each click, updating isShowCalendar, the calendar
 * panel and the title's right image.
 */
class FeeDetailsWebActivity$15
  implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$15(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    if (activity.isShowCalendar)
    {
      activity.isShowCalendar = false;
      activity.needShowCalendar(activity.isShowCalendar);
      // Leaving calendar mode clears checkIndex to -1 and re-checks the radio button that matches
      // index, so the tab view returns to the last selected tab. An index outside 1 to 5 re-checks
      // no button.
      activity.checkIndex = -1;
      activity.titleBuilder.setRightImage(Integer.valueOf(R.drawable.details_btn_month_title));
      activity.rd_group.check(activity.index);
      switch (activity.index)
      {
      case 1: 
        activity.rb_01.setChecked(true);
        break;
      case 2: 
        activity.rb_02.setChecked(true);
        break;
      case 3: 
        activity.rb_03.setChecked(true);
        break;
      case 4: 
        activity.rb_04.setChecked(true);
        break;
      case 5: 
        activity.rb_05.setChecked(true);
        break;
      }
    }
    else
    {
      // Entering calendar mode shows the panel state and switches the title image, and leaves the
      // tab selection untouched.
      activity.isShowCalendar = true;
      activity.needShowCalendar(activity.isShowCalendar);
      activity.titleBuilder.setRightImage(Integer.valueOf(R.drawable.details_btn_day_title));
    }
  }
}
