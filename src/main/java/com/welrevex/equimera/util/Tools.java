/*
 * Static helpers over the system clock and the default Calendar: the current instant, a Calendar
 * set to a given instant, today's month and day of month, an instant formatted as day/month/year
 * or as 24-hour hour:minute in the default locale and time zone, and a check that a string has
 * email form.
 */
package com.welrevex.equimera.util;

import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Tools {

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    public static Calendar getCalendar(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * Current month as Calendar.MONTH gives it, zero-based (January = 0).
     */
    public static int getMes() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getDia() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static String TimeInMillisToString(long timeInMillis) {
        // Builds a new SimpleDateFormat on every call because that class holds mutable state and
        // is not meant to be shared between threads.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(timeInMillis));
    }

    public static String HourInMillisToString(long timeInMillis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeInMillis));
    }

    public static boolean isEmailValid(String email) {
        // A null address returns false without reaching the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
