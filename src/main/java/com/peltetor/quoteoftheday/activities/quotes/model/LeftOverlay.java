/*
 * Left-edge overlay with one image button that slides in and out horizontally as its visible flag
 * changes. The constructor sizes the container from the screen width and the button's drawable,
 * and places it at x 0 and the configured vertical position. setVisible does no work when the
 * value is unchanged and ignores show requests while the owner's content is invalid. A tap on the
 * visible button first checks the network. Online, it logs an analytics event, shows a toast and
 * hides the overlays; offline, it shows a connection-required toast.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.flurry.android.FlurryAgent;
import com.velneza.common.MSBaseConfig;

public class LeftOverlay implements View.OnClickListener, ScrollHandlerListener, Overlay {

    private final QuoteActivity owner;
    private final ImageView button1;
    private final LinearLayout view;
    private boolean visible = true;
    private boolean isAnimationRunning = false;
    private float width;
    private int index;
    private final int BUTTONMARGINLEFT = 15;
    private int VERTICAL_POSITION = 0;

    public LeftOverlay(final QuoteActivity _owner, final LinearLayout _extrasOverlay) {
        owner = _owner;
        view = _extrasOverlay;
        VERTICAL_POSITION = (int)_owner.getResources().getDimension(R.dimen.extras_vertical_position);
        /* Extras Button */
        button1 = view.findViewById(R.id.button1);
        // The narrower of a fifth of the screen and the drawable's own width; 1080 and 120 give
        // 120, which the margin below makes 135.
        width = Math.min(owner.WIDTH()/5, button1.getDrawable().getIntrinsicWidth());
        width = width + BUTTONMARGINLEFT;
        // As wide as the screen and as tall as the computed size, placed at x 0 and the dimen's
        // vertical position.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(owner.WIDTH(), (int) width, 0, VERTICAL_POSITION);
        view.setLayoutParams(layoutParams);
    }

    public ViewGroup container() {
        return view;
    }


    public boolean visible() {
        return visible;
    }

    public void setVisible(final boolean visible) {

        if (visible == this.visible) return;
        // Showing needs valid content; otherwise nothing changes and the button stays where it is.
        if (visible && !owner.contentValid()) return;

        if (!isAnimationRunning) {
            if (visible && owner.contentValid()) {
                animateIn();
            } else if (!visible) {
                animateOut();
            }
        }
        this.visible = visible;
    }

    public void setVisibility(final int visibility) {
        view.setVisibility(visibility);
    }

    private void animateIn() {
        // Width is passed positive here and negated for the slide out, but both helpers take the
        // absolute value.
        button1.startAnimation(inAnimation((int) width, 0));
        visible = true;
    }

    private void animateOut() {
        button1.startAnimation(outAnimation((int)-width, 0));
        visible = false;
    }

    public static Animation inAnimation(final int width, final int startDelay) {
        // Starts |width| pixels left of its place and decelerates to rest over 300 ms.
        Animation inAnimation = new TranslateAnimation(-Math.abs(width), 0, 0, 0);
        inAnimation.setStartOffset(startDelay);
        inAnimation.setDuration(300);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        return inAnimation;
    }

    public static Animation outAnimation(final int width, final int startDelay) {
        // Fill-after holds the button |width| pixels to the left once the slide ends.
        Animation outAnimation = new TranslateAnimation(0, -Math.abs(width), 0, 0);
        outAnimation.setStartOffset(startDelay);
        outAnimation.setDuration(300);
        outAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setInterpolator(new AccelerateInterpolator());
        return outAnimation;
    }

    public void onClick(final View view) {

        // Connectivity is checked on every click, before the clicked view is matched.
        ConnectivityManager manager = (ConnectivityManager) MSBaseConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        // No active network counts as offline; otherwise the network must be both available and
        // connected.
        if (manager.getActiveNetworkInfo() != null) {
            if (manager.getActiveNetworkInfo().isAvailable() && manager.getActiveNetworkInfo().isConnected())
                isAvailable = true;
        }

        // Taps while hidden, or on other views, do nothing.
        if (view == button1 && visible()) {
            if(isAvailable) {
                FlurryAgent.onEvent("Open-Extras");
                Toast.makeText(MSBaseConfig.getContext(), "6 weeks", Toast.LENGTH_LONG).show();
                owner.setOverlaysVisible(false);
            } else {
                Toast.makeText(MSBaseConfig.getContext(),
                               R.string.CONNECTION_REQUIRED_MESSAGE,
                               Toast.LENGTH_LONG).show();
            }
        }
    }

    public void dateOffsetHasChanged(int newIndex) {
        index = newIndex;
    }
}
