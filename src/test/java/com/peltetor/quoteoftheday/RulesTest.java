/*
 * Checks the date helpers and the quote parser that the screen tests depend on, calling them
 * directly with no activity started.
 */
package com.peltetor.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltetor.quoteoftheday.activities.quotes.content.Quote;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The rules the jobs rest on: day offsets of dates, the countdown to the next quote and the
 * clean-up of parsed quotes.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void offsetForDateStringGivesBackTheOffsetOfFamDateString() {
        // The date string of each offset maps back to that offset, including -400, which lies more
        // than a year back.
        for (int offset : new int[] { 0, 1, -1, -45, -400 }) {
            assertEquals(offset, MSDate.offsetForDateString(MSDate.FAMDateString(offset)));
        }
        // Consecutive dates across a year end, the end of February 2026 and the end of October
        // differ by exactly one day.
        assertEquals(1, MSDate.offsetForDateString("20270101") - MSDate.offsetForDateString("20261231"));
        assertEquals(1, MSDate.offsetForDateString("20260301") - MSDate.offsetForDateString("20260228"));
        assertEquals(1, MSDate.offsetForDateString("20261101") - MSDate.offsetForDateString("20261031"));
    }

    @Test
    public void countdownRunsOutWhenTheQuoteDayChangesInTheDevicesTimeZone() {
        // The default time zone is saved and restored in finally, so later tests keep the zone
        // they started with.
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // Subtracting 17 hours from the countdown gives an end time. One second before that
            // end time the local date is today's quote date, and one second after it the local
            // date is tomorrow's.
            long end = System.currentTimeMillis() + MSDate.tomorrowCountdown() - 17 * 3600000L;
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            assertEquals(MSDate.FAMDateString(0), day.format(new Date(end - 1000)));
            assertEquals(MSDate.FAMDateString(1), day.format(new Date(end + 1000)));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void quoteParserDropsNewlinesAndTheSpaceBeforeTheClosingCharacter() {
        // "Keep going !\n" loses its newline and the space before "!", giving "Keep going!". The
        // author "A\nB" becomes "AB", and text that is already clean stays as it is.
        HashMap<String, Quote> quotes = QuoteParser.parseJsonQuotes("{"
                + "\"20261201\":{\"Value\":\"Keep going !\\n\",\"Author\":\"A\\nB\",\"NotificationText\":\"n\"},"
                + "\"20261202\":{\"Value\":\"Keep going.\",\"Author\":\"C\",\"NotificationText\":\"m\"}}");
        assertEquals("Keep going!", quotes.get("20261201").content());
        assertEquals("AB", quotes.get("20261201").author());
        assertEquals("Keep going.", quotes.get("20261202").content());
        // An entry with no Author or NotificationText makes the whole parse return null.
        assertNull(QuoteParser.parseJsonQuotes("{\"20261201\":{\"Value\":\"No author\"}}"));
    }
}
