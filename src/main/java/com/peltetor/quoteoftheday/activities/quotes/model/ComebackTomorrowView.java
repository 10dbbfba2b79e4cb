/*
 * Fills a page that invites the user back tomorrow with a featured app deal: title, original and
 * current price, and an icon. All of these are read from AppData under the date string MSDate
 * gives. The constructor finds the child views and fills them at once when data already exists,
 * and dataIsReady fills them again when the data listener fires. displayData hides a zero original
 * price, shows a zero current price as a free label, and starts the icon load. The scroll and
 * click callbacks only log.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltetor.quoteoftheday.MSDate;
import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.data.AppData;
import com.peltetor.quoteoftheday.data.DataReadyListener;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;
import com.velneza.common.lazyloadcache.ImageLoader;

public class ComebackTomorrowView implements View.OnClickListener, ScrollHandlerListener, DataReadyListener {

    private final String TAG = "ComebackTomorrowView";

    /**
     * Replaced by a new loader on every displayData call.
     */
    private ImageLoader mNewImageLoader;

    private final QuoteActivity owner;
    private final RelativeLayout view;

    private final TextView appMessage2, appTitle, appPrice, appRedLabel;
    private final ImageView appPriceGraphic, appIcon;

    public ComebackTomorrowView(final QuoteActivity _owner, final RelativeLayout _view) {
        owner = _owner;
        view = _view;

        appMessage2 = view.findViewById(R.id.message2);
        appTitle = view.findViewById(R.id.appTitle);
        appPrice = view.findViewById(R.id.appPrice);
        appRedLabel = view.findViewById(R.id.appRedLabel);
        appPriceGraphic = view.findViewById(R.id.priceGraphic);

        appIcon = view.findViewById(R.id.appIcon);
        // Starts hidden; displayData later shows or hides it together with the original price.
        appPriceGraphic.setVisibility(View.INVISIBLE);

        // A stored title equal to "0" counts as no data yet, so filling is left to dataIsReady.
        if (!get("appTitle").equals("0")) {
            displayData();
        }
    }

    public ViewGroup container() {
        return view;
    }

    public void onClick(final View view) {
        Utils.DLog.e("RightOverlay", "RightOverlay touched view:" + view);
    }

    public void dateOffsetHasChanged(int newIndex) {
        Utils.DLog.v("ComebackTomorrowView", "dateOffsetHasChanged");
    }

    public void dataIsReady() {
        displayData();
    }

    public void displayData() {
        appTitle.setText(get("appTitle"));
        appPrice.setText(get("appOrigPrice"));
        appRedLabel.setText(get("appCurPrice"));

        appTitle.setVisibility(View.VISIBLE);
        appMessage2.setText(R.string.TOMORROW_PAGE_DEALINTRO);

        // Checked on the text just set: an original price stored as "0.0" hides both the price and
        // its graphic, while any other text, even "0", shows them.
        if (appPrice.getText().toString().equals("0.0")) {
            appPrice.setVisibility(View.GONE);
            appPriceGraphic.setVisibility(View.GONE);
        } else {
            appPrice.setVisibility(View.VISIBLE);
            appPriceGraphic.setVisibility(View.VISIBLE);
        }

        // A current price of "0.0" is shown as the free-price string instead.
        if (appRedLabel.getText().toString().equals("0.0")) {
            appRedLabel.setText(R.string.FREE_PRICE);
        }

        appIcon.setVisibility(View.VISIBLE);
        // The tag holds the large icon URL, while the small icon URL is the one loaded into the
        // view.
        appIcon.setTag(get("appLargeIconURL"));

        mNewImageLoader = new ImageLoader(MSBaseConfig.getContext());
        mNewImageLoader.DisplayImage(get("appIconURL"), "false", appIcon, false);
    }

    public void setVisibility(final int visibility) {
        view.setVisibility(visibility);
    }

    public int getVisibility() {
        return view.getVisibility();
    }

    /**
     * Each lookup logs and calls MSDate.FAMDateString() with no offset, unlike DatePickerLabel,
     * which passes the scroll index, so these values do not follow the scrolled page.
     */
    private String get(final String name) {
        String dateString = MSDate.FAMDateString();
        Utils.DLog.e(TAG, "get("+name+"). mDateString=" + dateString);
        return AppData.get(dateString, name);
    }
}
