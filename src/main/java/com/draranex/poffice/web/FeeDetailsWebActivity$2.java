/*
 * Reacts to a change of the checked tab in the five-button radio group. Each case reads the year,
 * month and day tags of its button and builds a start and end time. When isShowCalendar is on it
 * drives the calendar panel; otherwise it pushes the range to the js object and reruns the page's
 * action() script. It then records the new index, sets the static flag by comparing it with
 * checkIndex, highlights the chosen button and greys the others. Finally it raises isCheckedChange
 * for the tab click listeners.
 */
package com.draranex.poffice.web;

import android.widget.RadioGroup;

import com.draranex.pocketoffice.R;

/**
 * Holds the activity whose fields every case reads and writes; the listener keeps no state of its
 * own.
 */
class FeeDetailsWebActivity$2
  implements RadioGroup.OnCheckedChangeListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$2(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * checkedId is a view id. An id other than the five buttons skips all cases but still sets
   * isCheckedChange at the end.
   */
  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    switch (checkedId)
    {
    case   R.id.rb_01: 
      // jumpToMonth receives the three Integer tags stored on the button under tag_year, tag_month
      // and tag_day, and its result, turned into text, becomes the end day of the range.
      String day = "" + activity.jumpToMonth((Integer)activity.rb_01.getTag(   R.id.tag_year), (Integer)activity.rb_01.getTag(  R.id.tag_month), (Integer)activity.rb_01.getTag(   R.id.tag_day));
      // Fields 1 and 2 are Calendar.YEAR and Calendar.MONTH. MONTH is zero-based, so the number
      // used is the month before calStartDate's month, read as one-based.
      int year = activity.calStartDate.get(1);
      int month = activity.calStartDate.get(2);
      // January gives 0, which wraps to December of the previous year: month 0 becomes 12 and the
      // year drops by one.
      if (month == 0)
      {
        year--;
        month = 12;
      }
      String y = year + "";
      String m = month + "";
      // Field 5 is DAY_OF_MONTH, whose actual minimum for a Gregorian calendar is 1, which gives d
      // as "01".
      String d = "0" + activity.calStartDate.getActualMinimum(5);
      // Single-digit months are padded: month index 2 gives m as "02", while a wrapped January
      // stays "12".
      if (m.length() == 1) {
        m = "0" + m;
      }
      // In calendar mode the range is not sent; the panel is toggled or re-applied instead.
      if (activity.isShowCalendar)
      {
        // Re-selecting the current tab toggles the panel, since visibility 8 is View.GONE: a
        // hidden panel opens and a shown one closes. A different tab passes isShowCalendar, which
        // is true here.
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
      else
      {
        // Outside calendar mode the range goes from y+m+"01" to y+m+day; with month index 2 that
        // is "Y0201" to "Y02" followed by the day. Both times are set before action() is invoked.
        activity.js.setStartTime(y + m + d);
        activity.js.setEndTime(y + m + day);
        activity.mWebView.loadUrl("javascript:action()");
        // The labels show the month followed by 月, and the current category text kept in
        // defaultString.
        activity.tv_range.setText(m + "月");
        activity.tv_range2.setText(activity.defaultString);
      }
      // index is updated only after the branch above, because that branch compares the old index
      // to detect a repeat selection.
      activity.index = 1;
      // flag is static and becomes true only when the new tab equals checkIndex. Leaving calendar
      // mode sets checkIndex to -1, which keeps flag false.
      if (activity.checkIndex == activity.index) {
        FeeDetailsWebActivity.flag = true;
      } else {
        FeeDetailsWebActivity.flag = false;
      }
      // Only the chosen button uses highlight_text_color; the other four are set to
      // default_text_color.
      activity.rb_01.setTextColor(activity.getResources().getColor(   R.color.highlight_text_color));
      activity.rb_02.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_03.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_04.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_05.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      break;
    // Same steps as rb_01, using the rb_02 tags, with index 2 as the tab that toggles the panel.
    case   R.id.rb_02: 
      String day1 = "" + activity.jumpToMonth((Integer)activity.rb_02.getTag(   R.id.tag_year), (Integer)activity.rb_02.getTag(  R.id.tag_month), (Integer)activity.rb_02.getTag(   R.id.tag_day));
      int year1 = activity.calStartDate.get(1);
      int month1 = activity.calStartDate.get(2);
      if (month1 == 0)
      {
        year1--;
        month1 = 12;
      }
      String y1 = year1 + "";
      String m1 = month1 + "";
      String d1 = "0" + activity.calStartDate.getActualMinimum(5);
      if (m1.length() == 1) {
        m1 = "0" + m1;
      }
      if (activity.isShowCalendar)
      {
        if (activity.index == 2)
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
      else
      {
        activity.js.setStartTime(y1 + m1 + d1);
        activity.js.setEndTime(y1 + m1 + day1);
        activity.mWebView.loadUrl("javascript:action()");
        activity.tv_range.setText(m1 + "月");
        activity.tv_range2.setText(activity.defaultString);
      }
      activity.index = 2;
      if (activity.checkIndex == activity.index) {
        FeeDetailsWebActivity.flag = true;
      } else {
        FeeDetailsWebActivity.flag = false;
      }
      activity.rb_02.setTextColor(activity.getResources().getColor(   R.color.highlight_text_color));
      activity.rb_01.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_03.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_04.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_05.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      break;
    // Same steps for rb_03, with index 3.
    case   R.id.rb_03: 
      String day2 = "" + activity.jumpToMonth((Integer)activity.rb_03.getTag(   R.id.tag_year), (Integer)activity.rb_03.getTag(  R.id.tag_month), (Integer)activity.rb_03.getTag(   R.id.tag_day));
      int year2 = activity.calStartDate.get(1);
      int month2 = activity.calStartDate.get(2);
      if (month2 == 0)
      {
        year2--;
        month2 = 12;
      }
      String y2 = year2 + "";
      String m2 = month2 + "";
      String d2 = "0" + activity.calStartDate.getActualMinimum(5);
      if (m2.length() == 1) {
        m2 = "0" + m2;
      }
      if (activity.isShowCalendar)
      {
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
      else
      {
        activity.js.setStartTime(y2 + m2 + d2);
        activity.js.setEndTime(y2 + m2 + day2);
        activity.mWebView.loadUrl("javascript:action()");
        activity.tv_range.setText(m2 + "月");
        activity.tv_range2.setText(activity.defaultString);
      }
      activity.index = 3;
      if (activity.checkIndex == activity.index) {
        FeeDetailsWebActivity.flag = true;
      } else {
        FeeDetailsWebActivity.flag = false;
      }
      activity.rb_03.setTextColor(activity.getResources().getColor(   R.color.highlight_text_color));
      activity.rb_02.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_01.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_04.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_05.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      break;
    // Same steps for rb_04, with index 4.
    case   R.id.rb_04: 
      String day3 = "" + activity.jumpToMonth((Integer)activity.rb_04.getTag(   R.id.tag_year), (Integer)activity.rb_04.getTag(  R.id.tag_month), (Integer)activity.rb_04.getTag(   R.id.tag_day));
      int year3 = activity.calStartDate.get(1);
      int month3 = activity.calStartDate.get(2);
      if (month3 == 0)
      {
        year3--;
        month3 = 12;
      }
      String y3 = year3 + "";
      String m3 = month3 + "";
      String d3 = "0" + activity.calStartDate.getActualMinimum(5);
      if (m3.length() == 1) {
        m3 = "0" + m3;
      }
      if (activity.isShowCalendar)
      {
        if (activity.index == 4)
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
      else
      {
        activity.js.setStartTime(y3 + m3 + d3);
        activity.js.setEndTime(y3 + m3 + day3);
        activity.mWebView.loadUrl("javascript:action()");
        activity.tv_range.setText(m3 + "月");
        activity.tv_range2.setText(activity.defaultString);
      }
      activity.index = 4;
      if (activity.checkIndex == activity.index) {
        FeeDetailsWebActivity.flag = true;
      } else {
        FeeDetailsWebActivity.flag = false;
      }
      activity.rb_04.setTextColor(activity.getResources().getColor(   R.color.highlight_text_color));
      activity.rb_02.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_03.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_01.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_05.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      break;
    // Same steps for rb_05, with index 5.
    case   R.id.rb_05: 
      String day4 = "" + activity.jumpToMonth((Integer)activity.rb_05.getTag(   R.id.tag_year), (Integer)activity.rb_05.getTag(  R.id.tag_month), (Integer)activity.rb_05.getTag(   R.id.tag_day));
      int year4 = activity.calStartDate.get(1);
      int month4 = activity.calStartDate.get(2);
      if (month4 == 0)
      {
        year4--;
        month4 = 12;
      }
      String y4 = year4 + "";
      String m4 = month4 + "";
      String d4 = "0" + activity.calStartDate.getActualMinimum(5);
      if (m4.length() == 1) {
        m4 = "0" + m4;
      }
      if (activity.isShowCalendar)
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
      else
      {
        activity.js.setStartTime(y4 + m4 + d4);
        activity.js.setEndTime(y4 + m4 + day4);
        activity.mWebView.loadUrl("javascript:action()");
        activity.tv_range.setText(m4 + "月");
        activity.tv_range2.setText(activity.defaultString);
      }
      activity.index = 5;
      if (activity.checkIndex == activity.index) {
        FeeDetailsWebActivity.flag = true;
      } else {
        FeeDetailsWebActivity.flag = false;
      }
      activity.rb_05.setTextColor(activity.getResources().getColor(   R.color.highlight_text_color));
      activity.rb_02.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_03.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_04.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
      activity.rb_01.setTextColor(activity.getResources().getColor(   R.color.default_text_color));
    }
    // Raised after any checked change, so the click listener that follows clears it instead of
    // toggling the calendar again.
    activity.isCheckedChange = true;
  }
}
