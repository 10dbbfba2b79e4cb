package com.peltetor.quoteoftheday;

import com.velneza.common.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MSDate {
    public static String FAMDateString() {
		return FAMDateString(0);
	}

    /**
     * Returns the quote day as yyyyMMdd, shifted by offset whole days; offset 1 is the next quote
     * day.
     */
    public static String FAMDateString(int offset) {
        String retString;
        
        try {
            SimpleDateFormat formatter	= new SimpleDateFormat("yyyyMMdd");
            // the quote day starts 17 hours after midnight
            Date currentDate			= new Date(System.currentTimeMillis() - 17 * 3600000 + (offset * 86400000L));
            retString = formatter.format(currentDate);
        } catch (Exception e) {
            e.printStackTrace();
            // Fixed fallback date used when formatting throws.
            retString = "19910506";
        }
        Utils.DLog.v(Global.TAG, "currentDate:" +retString);
        return retString;
    }
    /**
     * Inverse of FAMDateString(offset): the day offset whose quote day is dateString (yyyyMMdd).
     */
    public static int offsetForDateString(String dateString) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            long day = formatter.parse(dateString).getTime();
            long today = formatter.parse(FAMDateString()).getTime();
            // Rounded, as a day across a daylight saving change is 23 or 25 hours long.
            return (int) Math.round((day - today) / 86400000.0);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

	/**
	 * Milliseconds until the next day boundary, measured in the device's local days after the
	 * 17-hour shift, as FAMDateString counts them. Adding one whole day does not change the result.
	 */
	public static long tomorrowCountdown() {
		Date currentDate			= new Date(System.currentTimeMillis() - 17 * 3600000 + 86400000);
		Date tomorrow              = new Date(86400000L);
		// Local time since the last local midnight; for example, 3600000 gives 82800000
		// remaining.
		Date previousMidnight		= new Date((currentDate.getTime() + TimeZone.getDefault().getOffset(currentDate.getTime()))%86400000L);
		return tomorrow.getTime() - previousMidnight.getTime();
	}
	public static String tomorrowCountdownPretty() {
		long count = tomorrowCountdown();
		// With count 82800000, hours is 23, minutes 0 and seconds 0, giving "23:00:00".
		long hours = (count / (60 * 60 * 1000) % 24);
		long minutes = (count / (60 * 1000) % 60);
		long seconds = ((count / 1000) % 60);
		return String.format("%02d:%02d:%02d", hours,minutes,seconds);
	}

	/**
	 * Compares yyyyMMdd strings as integers, which keeps date order; true when offset i lands
	 * after today's quote day.
	 */
	public static boolean futureDateSelected(int i) {
		String selectedDate =  MSDate.FAMDateString(i);
		int iSelectedDate = Integer.parseInt(selectedDate);
		String currentDate =  MSDate.FAMDateString();
		int iCurrentDate = Integer.parseInt(currentDate);
		return iSelectedDate > iCurrentDate;
	}

}
