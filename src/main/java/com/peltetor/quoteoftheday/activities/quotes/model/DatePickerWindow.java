/*
 * Date picker made of two horizontal pagers, one of twelve month labels and one of day numbers,
 * with Done, Today and Cancel buttons. Moving the month pager rebuilds the day pager with that
 * month's day count after a one-second pause. show snapshots both pager positions, and hide
 * restores them unless a button has cleared the reset flag. hide also releases the owner's touch
 * lock and brings back the date label. Done and Cancel combine pager positions with the current
 * year into a yyyymmdd string, ask MSDate for the matching scroll offset, and pass it to the
 * ScrollHandler.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.MSDate;
import com.velneza.common.Utils;
import com.velneza.common.listener.IPagerContainerSelectedListener;
import com.velneza.common.views.PagerContainer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerWindow extends View implements View.OnClickListener, ScrollHandlerListener {

    private final QuoteActivity owner;
    private final RelativeLayout view;

    private Button doneButton;
    private Button todayButton;
    private Button cancelButton;

    public ViewPager monthPager;
    public ViewPager dayPager;
    public PagerAdapter monthAdapter;
    public PagerAdapter dayAdapter;
    public PagerContainer monthContainer;
    public PagerContainer dayContainer;

    public boolean visible;
    /**
     * Pager positions taken in show; hide uses them to restore the pagers, and Cancel uses them to
     * rebuild the opening date.
     */
    private int initialDay, initialMonth;
    public int selectedMonth;
    public int numberOfDays;
    /**
     * Set by show; if it is still true at hide, the pagers go back to the snapshot.
     */
    private boolean reset;
    /**
     * Debounces month changes; see the month listener below.
     */
    public Handler dayUpdateHandler;

    private final ScrollHandler scrollHandlerToNotify;

    public DatePickerWindow(final QuoteActivity _owner, final RelativeLayout _view, final ScrollHandler _scrollHandlerToNotify) {
        super(_owner);
        owner = _owner;
        view = _view;
        scrollHandlerToNotify = _scrollHandlerToNotify;
        dayUpdateHandler = new Handler();

        doneButton = _view.findViewById(R.id.doneButton);
        todayButton = _view.findViewById(R.id.todayButton);
        cancelButton = _view.findViewById(R.id.cancelButton);

        doneButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dayContainer = _view.findViewById(R.id.day_pager_container);
        // Day count taken from Utils.getDaysInMonth(0, 2013) until a month is chosen;
        // DayPagerAdapter reads this field on every getCount.
        numberOfDays = Utils.getDaysInMonth(0,2013);

        dayPager = dayContainer.getViewPager();
        dayAdapter = new DayPagerAdapter();
        dayPager.setAdapter(dayAdapter);
        // The limit equals the page count, so every day label stays instantiated instead of being
        // recycled.
        dayPager.setOffscreenPageLimit(dayAdapter.getCount());
        dayPager.setPageMargin((int) getResources().getDimension(R.dimen.date_picker_pager_margin));
        dayPager.setClipChildren(false);

        monthContainer = _view.findViewById(R.id.month_pager_container);

        monthPager = monthContainer.getViewPager();
        monthAdapter = new MonthPagerAdapter();
        monthPager.setAdapter(monthAdapter);
        monthPager.setOffscreenPageLimit(monthAdapter.getCount());
        monthPager.setPageMargin((int) getResources().getDimension(R.dimen.date_picker_pager_margin));
        monthPager.setClipChildren(false);

        // Starting month item, kept until dateOffsetHasChanged moves the pager.
        monthPager.setCurrentItem(10);
        monthContainer.setListener(new IPagerContainerSelectedListener() {
            @Override
            public void onSelected(int pageIndex) {
                selectedMonth = pageIndex;
                // Pending posts are cleared first, so a fast run of month swipes rebuilds the day
                // pager only once, 1000 ms after the last selection.
                dayUpdateHandler.removeCallbacksAndMessages(null);
                dayUpdateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setDayContainer(selectedMonth);
                    }
                }, 1000);
            }
                                     });
    }

    /**
     * Aligns both pagers with the date MSDate gives for the offset, without notifying the scroll
     * handler.
     */
    public void dateOffsetHasChanged(int newIndex) {

        String dateString = MSDate.FAMDateString(newIndex);

        int mm = Integer.parseInt(dateString.substring(4, 6)); // mm
        int dd = Integer.parseInt(dateString.substring(6, 8)); // dd

        // Pager positions are zero based, so day 15 maps to item 14 and March to item 2. The day
        // pager gets the month's day count first, so a late day is not clamped to a shorter month.
        setDayContainer(mm - 1);
        dayPager.setCurrentItem(dd - 1);
        dayContainer.invalidate();

        monthPager.setCurrentItem(mm - 1);
        monthContainer.invalidate();
    }

    /**
     * Changes the day count by installing a new adapter, because DayPagerAdapter reports
     * numberOfDays; the counts use 2013 as the year for every month.
     */
    public void setDayContainer(int _month) {
        dayContainer = view.findViewById(R.id.day_pager_container);
        // Saved before setAdapter, which puts the pager back on its first page, and restored
        // afterwards. ViewPager clamps the value, so item 30 (the 31st) becomes item 29 in a
        // 30-day month.
        int currentPage = dayPager.getCurrentItem();
        numberOfDays = Utils.getDaysInMonth(_month,2013);
        dayPager = dayContainer.getViewPager();
        dayAdapter = new DayPagerAdapter();
        dayPager.setAdapter(dayAdapter);
        dayPager.setOffscreenPageLimit(dayAdapter.getCount());
        dayPager.setPageMargin((int) getResources().getDimension(R.dimen.date_picker_pager_margin));
        dayPager.setClipChildren(false);
        dayPager.setCurrentItem(currentPage);
        dayContainer.invalidate();
    }

    public boolean visible() {
        return visible;
    }

    public void setVisible(final boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    /**
     * Snapshot taken on each show; reset=true makes a later hide that no button triggered undo any
     * swipes.
     */
    public void show() {
        view.setVisibility(View.VISIBLE);
        visible = true;
        reset = true;
        initialDay = dayPager.getCurrentItem();
        initialMonth = monthPager.getCurrentItem();
    }

    /**
     * Runs on every close path; positions are restored only while reset is true.
     */
    public void hide() {
        view.setVisibility(View.GONE);
        if (reset) {
            dayPager.setCurrentItem(initialDay);
            dayContainer.invalidate();
            monthPager.setCurrentItem(initialMonth);
            monthContainer.invalidate();
        }
        // Every hide releases the owner's sharing touch lock and shows its date label again.
        owner.touchScreenDisabledForSharing = false;
        owner.displayDatePickerLabel();
        visible = false;
    }

    public ViewGroup container() {
        return view;
    }

    /**
     * Twelve fixed month labels; the position is the zero-based month.
     */
    private class MonthPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 12;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own TextView, because instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            TextView tv = new TextView(owner);
            Calendar c = GregorianCalendar.getInstance();
            // Day 1 keeps the calendar from rolling into the next month, and 2013 only feeds the
            // formatter; position 2 comes out as "Mar" in an English locale.
            c.set(2013, position, 1);
            SimpleDateFormat mmmm = new SimpleDateFormat("MMM");
            String mmmms = mmmm.format(c.getTime());
            tv.setText(mmmms);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setGravity(Gravity.CENTER);
            container.addView(tv);
            return tv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * getCount reads numberOfDays live, which is why setDayContainer installs a fresh adapter
     * after changing that field.
     */
    private class DayPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return numberOfDays;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            TextView tv = new TextView(owner);
            // Positions are zero based, so position 0 shows "1".
            tv.setText(String.valueOf(position+1));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setGravity(Gravity.CENTER);

            container.addView(tv);
            return tv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public void onClick(View v) {
        if (v == doneButton) {
            // Each pager item plus one gives the chosen date; day item 14 and month item 2 in 2013
            // give "20130315". The year always comes from the current date string, not from a
            // pager.
            int day = dayPager.getCurrentItem() + 1;
            int month = monthPager.getCurrentItem() + 1;
            String yearStr = MSDate.FAMDateString().substring(0, 4);
            int year = Integer.parseInt(yearStr);
            String chosenDate = String.format("%04d%02d%02d", year, month, day);
            // MSDate turns the string back into the scroll offset that the ScrollHandler works
            // with.
            int offset = MSDate.offsetForDateString(chosenDate);

            scrollHandlerToNotify.setIndex(offset);
            // reset is cleared so that hide leaves the pagers on the chosen date.
            reset = false;
            hide();
        } else if (v == todayButton) {
            // Offset 0 is used both to realign the pagers and to move the scroll handler.
            int offset = 0;

            dateOffsetHasChanged(offset);

            scrollHandlerToNotify.setIndex(offset);
            reset = false;
            hide();
        } else if (v == cancelButton) {
            // Cancel rebuilds the date from the show snapshot, so the content scrolls back to
            // where the picker opened, and reset=true makes hide return the pagers as well.
            int day = initialDay + 1;
            int month = initialMonth + 1;
            String yearStr = MSDate.FAMDateString().substring(0, 4);
            int year = Integer.parseInt(yearStr);
            String chosenDate = String.format("%04d%02d%02d", year, month, day);
            int offset = MSDate.offsetForDateString(chosenDate);

            scrollHandlerToNotify.setIndex(offset);
            reset = true;
            hide();
        }
    }
}
