package com.draranex.pocketoffice.tools.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A calendar day written as "yyyy-MM-dd", the form the detail pages take their start and end days in. */
public class DateFormatter {
    private final Calendar calendar;

    public DateFormatter(Calendar calendar) {
        this.calendar = calendar;
    }

    public static String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    @Override
    public String toString() {
        return formatDate(calendar);
    }
}
