/*
 * Sets up a seven-column GridView for the calendar cells, with 3-pixel spacing, a background
 * colour from resources and a left padding derived from the screen width. The Activity is used
 * only to read the default display's width.
 */
package com.draranex.pocketoffice.tools.calendar;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.draranex.pocketoffice.R;

public class CalendarGridView extends GridView {
    private Context context;

    public CalendarGridView(Context context, Activity activity) {
        super(context);
        this.context = context;
        setUpGrid(activity);
    }

    private void setUpGrid(Activity activity) {
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        this.setNumColumns(7);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setVerticalSpacing(3);
        this.setHorizontalSpacing(3);
        this.setBackgroundColor(getResources().getColor(R.color.calendar_background));
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        // Integer division leaves width mod 7 pixels over, and half of that remainder becomes the
        // left padding to centre the columns. Example: a width of 1080 gives columns of 154, 7×154
        // = 1078, and a left padding of 1.
        int columnWidth = width / 7;
        this.setPadding((width - 7 * columnWidth) / 2, 0, 0, 0);
    }

}
