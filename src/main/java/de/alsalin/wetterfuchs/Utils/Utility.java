/*
 * Collects static helpers for dates, time zones, seasons and an error dialog, plus a reader that
 * turns three stored break and end times into rounded hours. The formatting helpers go through
 * android.text.format.DateFormat, which renders in the process-wide default zone.
 * getActualUTCCalendar resets that default, so whether it ran earlier changes what getDateString,
 * getHourForDateString and calculateTimes return. Only displayStringToDate needs an instance, for
 * its pattern field.
 */
package de.alsalin.wetterfuchs.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import de.alsalin.wetterfuchs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {
    private final String dbDate2FormatString = "yyyy-MM-dd";
    private final String dbTimeFormatString = "HH:mm:ss";
    private final String displayDateFormatString = "dd. MMMM yyyy";
    private final String csvDateFormatString = "dd.MM.yyyy HH:mm";
    private final String displayDateFormatShortString = "dd.MM.yyyy";

    /**
     * Shows an alert titled "Fehler" with the given message; the empty positive-button listener
     * only lets a tap dismiss the dialog.
     */
    public static void errorDialog(Context context, String message) {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.DialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle("Fehler");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {

        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * A calendar in the current zone itself; its short display name is often no zone ID.
     */
    public static Calendar getActualTimezoneCalendar() {
        // The default is set back to the zone just read, so it stays as it was, and the calendar
        // holds the current time in that zone.
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timezone);
        TimeZone.setDefault(timezone);
        return calendar;
    }

    public static Calendar getActualUTCCalendar() {
        Date toDay = new Date();
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        // A short display name is an abbreviation, not always a zone ID, and TimeZone.getTimeZone
        // falls back to GMT for names it does not know.
        String timezonetString = timezone.getDisplayName(timezone.inDaylightTime(toDay), TimeZone.SHORT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timezonetString));
        TimeZone.setDefault(TimeZone.getTimeZone(timezonetString));
        // These lines override the two above, leaving both the calendar and the process-wide
        // default in UTC; every later default-zone formatting then renders UTC.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * The passed calendar itself moves forward, so the caller sees the change too; Calendar.add
     * rolls larger fields, so the last day of a year moves into the next year.
     */
    public static Date getNextDayUTCCalendar(Calendar calendar) {
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    /**
     * The result depends on the current default zone, which getActualUTCCalendar may have switched
     * to UTC.
     */
    public static String getDateString (Date date) {
        return (String) android.text.format.DateFormat.format("yyyy-MM-dd", date);
    }

    @SuppressLint("SimpleDateFormat")
    public static Integer getHourForDateString(String dateString) {
        Date date = null;
        // Parses in the default zone and locale; a string ending in 14:30:00 yields 14. If parsing
        // fails, date stays null and is still passed to the formatting below.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf2.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Integer.parseInt((String) android.text.format.DateFormat.format("HH", date));
    }

    /*
    Returns the hours of the first break, the second break and the school end,
    rounded up when the minutes are past 30; null if one of them is not set.
     */
    public static Integer[] calculateTimes(Context context) {
        // Stored values are seconds since the epoch, hence the multiplication by 1000 for Date; a
        // missing key reads as 0 and counts as not set.
        SharedPreferences settings = context.getSharedPreferences("WetterfuchsPrefsFile", Context.MODE_PRIVATE);
        long breakOne = settings.getLong("ErstePause", 0);
        long breakTwo = settings.getLong("ZweitePause", 0);
        long schoolEnd = settings.getLong("Schulende", 0);
        if (breakOne != 0 && breakTwo != 0 && schoolEnd != 0) {
            Date dBreakOne = new Date(breakOne * 1000);
            Date dBreakTwo = new Date(breakTwo * 1000);
            Date dSchoolEnd = new Date(schoolEnd * 1000);
            // Hours and minutes come out in the default zone, so after getActualUTCCalendar they
            // are UTC values.
            String breakOneHourString = (String) android.text.format.DateFormat.format("HH", dBreakOne);
            String breakOneMinString = (String) android.text.format.DateFormat.format("mm", dBreakOne);
            String breakTwoHourString = (String) android.text.format.DateFormat.format("HH", dBreakTwo);
            String breakTwoMinString = (String) android.text.format.DateFormat.format("mm", dBreakTwo);
            String schoolEndHourString = (String) android.text.format.DateFormat.format("HH", dSchoolEnd);
            String schoolEndMinString = (String) android.text.format.DateFormat.format("mm", dSchoolEnd);
            int hourBreakOne = Integer.parseInt(breakOneHourString);
            int minBreakOne = Integer.parseInt(breakOneMinString);
            int minBreakTwo = Integer.parseInt(breakTwoMinString);
            int hourBreakTwo = Integer.parseInt(breakTwoHourString);
            int minSchoolEnd = Integer.parseInt(schoolEndMinString);
            int hourSchoolEnd = Integer.parseInt(schoolEndHourString);
            // Rounds up only when minutes exceed 30. For example, 7:45 becomes 8, but 9:30 stays
            // 9; 23:45 becomes 0.
            if (minBreakOne > 30) {
                if (hourBreakOne == 23) {
                    hourBreakOne = 0;
                } else {
                    hourBreakOne = hourBreakOne + 1;
                }
            }
            if (minBreakTwo > 30) {
                if (hourBreakTwo == 23) {
                    hourBreakTwo = 0;
                } else {
                    hourBreakTwo = hourBreakTwo + 1;
                }
            }
            if (minSchoolEnd > 30) {
                if (hourSchoolEnd == 23) {
                    hourSchoolEnd = 0;
                } else {
                    hourSchoolEnd = hourSchoolEnd + 1;
                }
            }
            return new Integer[]{hourBreakOne, hourBreakTwo, hourSchoolEnd};
        } else {
            return null;
        }
    }

    /**
     * Maps the current month to meteorological seasons: 1 for March to May, 2 for June to August,
     * 3 for September to November, 4 for December to February. Every Gregorian month falls into
     * one of these, so 0 comes back only for other month values.
     */
    public static int checkSeason () {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        if (month >= Calendar.MARCH && month <= Calendar.MAY) {
            return 1;
        } else if (month >= Calendar.JUNE && month <= Calendar.AUGUST) {
            return 2;
        } else if (month >= Calendar.SEPTEMBER && month <= Calendar.NOVEMBER) {
            return 3;
        } else if (month == Calendar.DECEMBER || month == Calendar.JANUARY || month == Calendar.FEBRUARY) {
            return 4;
        } else {
            return 0;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public Date displayStringToDate (String dateString) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(displayDateFormatString, Locale.getDefault());
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public void getIcons(String s, int dataNo, String wMain, String wDet, int iconSize) {

    }

}
