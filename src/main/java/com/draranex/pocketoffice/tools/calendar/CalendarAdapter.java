/*
 * Supplies a 42-cell month grid to a GridView, where each item is a Date starting on the Sunday
 * before the first of the month held in calendar and running for six full weeks. Building the list
 * moves the Calendar passed in, and currentMonth records which month counts as inside, so getView
 * can dim the leading and trailing days and hide their numbers. getView layers colours in a fixed
 * order: in or out of month, then today, then the selected start cell, then the selected range,
 * with each later step overwriting the earlier ones. Selection positions are set from outside and
 * show only while FeeDetailsWebActivity.flag is true.
 */
package com.draranex.pocketoffice.tools.calendar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.tools.date.DateFormatter;
import com.draranex.pocketoffice.web.FeeDetailsWebActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {

    private Activity activity;
    ArrayList<Date> days;
    Resources resources;
    /**
     * Holds the caller's Calendar after the constructor or setCalendar, so building the day list
     * moves that caller's instance. After buildDays it points 42 days past the grid start.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar markCalendar = Calendar.getInstance();
    /**
     * Captured once when the adapter is created, so "today" does not roll over if the adapter
     * outlives midnight.
     */
    private Calendar todayCalendar = Calendar.getInstance();
    private int currentMonth = 0;
    /**
     * -10 means nothing is selected, and getView paints the plain today colour only while both
     * ends hold it. Otherwise these are indexes into days, from 0 to 41.
     */
    int selectStart = -10;
    int selectEnd = -10;


    /**
     * DAY_OF_WEEK minus 2 gives the days since Monday (Monday 0, Saturday 5, Sunday -1 mapped to
     * 6). Stepping back that far reaches the Monday on or before the 1st, and the extra day lands
     * on the Sunday before it. Example: a 1st on Wednesday gives 4-2=2, which goes back to Monday
     * and then to Sunday. A 1st on Sunday gives 6, which goes back to the previous Monday and then
     * to the Sunday a full week earlier, so the whole first row belongs to the previous month.
     */
    private void rewindToWeekStart() {
        calendar.set(Calendar.DATE, 1);
        currentMonth = calendar.get(Calendar.MONTH);
        System.out.println("month:" + currentMonth);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (dayOfWeek < 0) {
            dayOfWeek = 6;
        }
        calendar.add(Calendar.DATE, -dayOfWeek);
        calendar.add(Calendar.DATE, -1);
    }

    /**
     * Collects 42 consecutive dates, six rows of seven, from the rewound calendar, advancing it
     * one day per entry; Calendar.add carries over month and year boundaries.
     */
    private ArrayList<Date> buildDays() {
        rewindToWeekStart();
        ArrayList<Date> days = new ArrayList<Date>();
        for (int i = 1; i <= 42; i++) {
            days.add(calendar.getTime());
            int month = calendar.get(Calendar.MONTH);
            calendar.add(Calendar.DATE, 1);
        }
        return days;
    }

    public int getSelectEnd() {
        return selectEnd;
    }

    /**
     * Compares only the calendar day and ignores time of day, checking year, then month, then day
     * with the deprecated Date getters. Returns 0 for the same day, -1 when date1 is earlier and 1
     * when it is later; for example, 5 March against 9 March gives -1.
     */
    public int compareDate(Date date1, Date date2) {
        int result = 1;
        if (date1.getYear() == date2.getYear()
                && date1.getMonth() == date2.getMonth()
                && date1.getDate() == date2.getDate()) {
            result = 0;
        } else {
            if (date1.getYear() == date2.getYear()) {

                if (date1.getMonth() == date2.getMonth()) {
                    if (date1.getDate() <= date2.getDate()) {
                        // 小于日期        date1<date2
                        result = -1;
                    } else {
                        // 大于日期        date1>date2
                    }
                } else if (date1.getMonth() <= date2.getMonth()) {
                    // 小于月份            date1<date2
                    result = -1;
                } else {
                    // 大于月份            date1>date2
                }
            } else if (date1.getYear() <= date2.getYear()) {
                // 小于年份                date1<date2
                result = -1;
            } else {
                // 大于年份                date1>date2
            }
        }
        return result;
    }

    /**
     * Takes cal by reference and builds the day list at once, so cal must already point into the
     * month to show.
     */
    public CalendarAdapter(final Activity act, final Calendar cal) {
        calendar = cal;
        activity = act;
        resources = activity.getResources();
        days = buildDays();
    }

    public void setSelectStart(int selectStart) {
        this.selectStart = selectStart;
    }

    public void setMarkCalendar(Calendar markCalendar) {
        this.markCalendar = markCalendar;
    }

    public void setSelectEnd(int selectEnd) {
        this.selectEnd = selectEnd;
    }

    /**
     * Rebuilds the 42 days for the new month but does not call notifyDataSetChanged, so the
     * attached grid redraws only when the caller does that.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = null;
        this.calendar = calendar;
        currentMonth = this.calendar.get(Calendar.MONTH);
        System.out.println(" setCalendar month:" + currentMonth);
        days = buildDays();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout l = new LinearLayout(activity);
        l.setId(position + 5000);
        LinearLayout l2 = new LinearLayout(activity);
        l2.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER);
        l.setOrientation(LinearLayout.VERTICAL);
        Date mDate = (Date) getItem(position);
        Date toDay = new Date(System.currentTimeMillis());
        int todaymonth = toDay.getMonth();
        int todayDay = toDay.getDay();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(mDate);
        int thisMonth = dateCal.get(Calendar.MONTH);
        int thisDay = dateCal.get(Calendar.DAY_OF_WEEK);
        int todayDate = todayCalendar.get(Calendar.DATE);

        TextView tvlunar = new TextView(activity);
        tvlunar.setGravity(Gravity.CENTER_HORIZONTAL);
        tvlunar.setTextSize(9F);
        TextView tvnumer = new TextView(activity);

        tvnumer.setGravity(Gravity.CENTER_HORIZONTAL);
        // Days of the displayed month get normal colours. Leading and trailing days from the
        // neighbouring months get dimmed colours and, further down, an empty number.
        if (thisMonth == currentMonth) {
            // 本月的
            tvlunar.setTextColor(resources.getColor(R.color.ToDayText));
            tvnumer.setTextColor(resources.getColor(R.color.Text));
            l.setBackgroundColor(resources.getColor(R.color.cell_bg));
        } else {
            // 每月之外的日期
            tvnumer.setTextColor(resources.getColor(R.color.noMonth));
            tvlunar.setTextColor(resources.getColor(R.color.noMonth));
            l.setBackgroundColor(resources
                    .getColor(R.color.cell_no_now_month_bg));
        }

        DateFormatter dateFormatter = new DateFormatter(dateCal);
//		 如果是当天则选中当天
        if (compareDate(todayCalendar.getTime(), mDate) == 0 &&
                thisMonth == currentMonth) {
            // Today is matched by calendar day and must also fall in the displayed month, so a
            // today shown as a leading or trailing cell is not highlighted.
            tvnumer.setTextColor(resources.getColor(R.color.white));
            tvlunar.setText(dateFormatter.toString());
//			如果没选中则显示当天的颜色,选中后当天也是选中状态,
            if (selectStart == -10 && selectEnd == -10) {
                l.setBackgroundColor(resources.getColor(R.color.cell_now_day));
            }

        } else {
            tvlunar.setText(dateFormatter.toString());
        }

//		当前位置选中
        if (selectStart == position && FeeDetailsWebActivity.flag == true) {
            l.setBackgroundColor(resources.getColor(R.color.graygreen));
        }

//	选中区间内
        if (selectStart <= position && selectEnd >= position && FeeDetailsWebActivity.flag == true) {
            // The range colour is applied last and overrides the grey-green start cell whenever
            // selectEnd >= selectStart. For example, start 10 with end 14 colours cells 10 to 14
            // alike, while start 10 with end -10 leaves cell 10 grey-green.
            l.setBackgroundColor(resources.getColor(R.color.cell_now_day));
        }

        // getDate returns the day of the month, and only cells in the displayed month show it.
        int dayValue = mDate.getDate();
        if (thisMonth == currentMonth) {
            tvnumer.setText(String.valueOf(dayValue));
        } else {
            tvnumer.setText("");
        }
        tvnumer.setId(position + 500);

        l.setTag(mDate);
        l.addView(tvnumer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return l;
    }

}
