/*
 * Shows the date of the page currently scrolled to as a small label such as "15 Mar", and opens
 * the date picker when tapped. dateOffsetHasChanged turns the scroll offset into a yyyymmdd string
 * through MSDate. It hides the label for dates after today and formats the day and short month.
 * Clicks on the disable-ads view go to the owner's disableAds instead.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.MSDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerLabel implements View.OnClickListener, ScrollHandlerListener, Overlay {

    private final QuoteActivity owner;
    private final RelativeLayout view;
    private TextView textView;

    public DatePickerLabel(final QuoteActivity _owner, final RelativeLayout _view) {
        owner = _owner;
        view = _view;
        textView = _view.findViewById(R.id.datePickerText);
    }

    public ViewGroup container() {
        return view;
    }

    /**
     * Dates compare as yyyymmdd integers, so with today at 20130315 a page for 20130316 hides the
     * label, while today and earlier dates show it.
     */
    public void dateOffsetHasChanged(int newIndex) {

        String dateString = MSDate.FAMDateString(newIndex);
        int today = Integer.parseInt(MSDate.FAMDateString());
        if (Integer.parseInt(dateString) > today) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // Fixed positions need an eight-digit yyyymmdd string; "20130315" gives 2013, 3 and 15.
        int year = Integer.parseInt(dateString.substring(0, 4)); // yyyy
        int month = Integer.parseInt(dateString.substring(4, 6)); // mm
        int day = Integer.parseInt(dateString.substring(6, 8)); // dd

        Calendar c = GregorianCalendar.getInstance();
        // Calendar months count from 0, so March (3) is set as 2; the time fields keep the current
        // time.
        c.set(year, month - 1, day);

        if (c != null) {

            SimpleDateFormat dd = new SimpleDateFormat("d");
            SimpleDateFormat mmmm = new SimpleDateFormat("MMM");
            SimpleDateFormat yyyy = new SimpleDateFormat("y");

            String dds = dd.format(c.getTime());
            String mmmms = mmmm.format(c.getTime());
            String yyyys = yyyy.format(c.getTime());

            // Only the day and the abbreviated month, in the default locale, reach the label, for
            // example "15 Mar".
            textView.setText(dds + " " + mmmms);
        }
    }

    public boolean visible() {
        return (view.getVisibility() == View.VISIBLE);
    }

    /**
     * Hiding uses GONE, so the label also gives up its layout space.
     */
    public void setVisible(final boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void setVisibility(final int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Any view other than the disable-ads one opens the date picker window.
     */
    @Override
    public void onClick (View v) {
        if (v.getId() == R.id.disable_ads) {

            Toast.makeText(owner, "Disable clicked", Toast.LENGTH_SHORT).show();
            owner.disableAds();

        } else {
            owner.displayDatePickerWindow();
        }
    }
}
