/*
 * Converts between Date and one fixed text form, and tells day from night by the device clock.
 */
package com.talvonia.android.edo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil
{
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    // null when the text is not "yyyy-MM-dd HH:mm:ss"
    public static Date ParseDate(String str)
    {
        try
        {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe;
            // Locale.US keeps the digits ASCII.
            return new SimpleDateFormat(FORMAT, Locale.US).parse(str);
        }
        catch(ParseException | NullPointerException e)
        {
            return null;
        }
    }

    public static String ParseDateToString(Date date)
    {
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    // daytime (06:00 to 17:59) shows the day weather icons
    public static boolean isSun()
    {
        // The hour is read in the device's default time zone.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }
}
