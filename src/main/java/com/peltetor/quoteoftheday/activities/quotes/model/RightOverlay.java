/*
 * Pins a strip with one image button to the right edge of the screen and slides that button in or
 * out when its visibility flag changes. A tap on the button, while the flag is set, logs an
 * analytics event, opens the owner's info popup and hides the owner's overlays. The constructor
 * sizes and places the strip once. setVisible decides whether to animate and keeps the flag that
 * onClick checks.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.flurry.android.FlurryAgent;
import com.velneza.common.Utils;

/**
 * Owns and manages the right hand overlay, which contains the tutorial button
 **/

public class RightOverlay implements View.OnClickListener, ScrollHandlerListener, Overlay {

    private final QuoteActivity owner;
    private final RelativeLayout view;
    private boolean visible = true;
    private boolean isAnimationRunning = false;

    private final ImageView button1;

    private float width;
    private static final int BUTTONMARGIN = 25;
    private int VERTICAL_POSITION = 0;

    public RightOverlay(final QuoteActivity _owner, final RelativeLayout _extrasOverlay) {
        owner = _owner;
        view = _extrasOverlay;

        // vertical position of the overlay comes from the resources
        VERTICAL_POSITION = (int) (_owner.getResources().getDimension(R.dimen.extras_vertical_position));

        button1 = _extrasOverlay.findViewById(R.id.button1);

        // Strip size is the smaller of one fifth of the screen width (integer division) and the
        // icon width plus 100, plus the 25 px margin. Example: screen 1080 gives 216, icon 96
        // gives 196, so 196 + 25 = 221.
        width = (float) Math.min(_owner.WIDTH() / 5, button1.getDrawable().getIntrinsicWidth() + 100) + BUTTONMARGIN;

        // AbsoluteLayout params are (width, height, x, y): full screen width, the strip size as
        // height, x = screen width minus strip size (1080 - 221 = 859), and y from the resource
        // dimension.
        _extrasOverlay.setLayoutParams(new AbsoluteLayout.LayoutParams(_owner.WIDTH(), (int) width, _owner.WIDTH() - (int) width, VERTICAL_POSITION));

    }

    public ViewGroup container() {
        return view;
    }

    @Override
    public void dateOffsetHasChanged(int newOffset) {

    }

    @Override
    public boolean visible() {
        return visible;
    }

    @Override
    public void setVisible(final boolean _visible) {
        // Asking for the state already held returns at once, so a repeated call never restarts an
        // animation.
        if (_visible == this.visible)
            return;
        // Showing on invalid content leaves the overlay and its flag as they are.
        if (_visible && !owner.contentValid())
            return;

        // While isAnimationRunning is set, no animation starts, but the flag below still changes.
        if (!isAnimationRunning) {
            if (_visible && owner.contentValid()) {
                this.animateIn();
            } else if (!_visible) {
                this.animateOut();
            }
        }

        // animateIn and animateOut already set the flag; this assignment also covers the branch
        // where no animation started.
        this.visible = _visible;
    }

    @Override
    public void setVisibility(final int _visibility) {
        this.view.setVisibility(_visibility);
    }

    private void animateIn() {
        // inAnimation takes the absolute value, so passing -width still starts the button width px
        // to the right and slides it back to its layout position.
        this.button1.startAnimation(inAnimation((int) (-width), 0));
        this.visible = true;
    }

    private void animateOut() {
        // Slide-out keeps its end position after finishing, so the button stays off-screen until
        // the next slide-in replaces the animation.
        this.button1.startAnimation(outAnimation((int) (width), 0));
        this.visible = false;
    }

    /**
     * Builds a 300 ms slide from abs(displacement) px right of the layout position to that
     * position, decelerating, delayed by startTime ms. No fill is set, so the view rests at its
     * layout position afterwards.
     */
    public static Animation inAnimation(final int displacement, final int startTime) {
        final TranslateAnimation slideIn = new TranslateAnimation(Math.abs(displacement), 0, 0, 0);
        slideIn.setStartOffset(startTime);
        slideIn.setDuration(300);
        slideIn.setInterpolator(new DecelerateInterpolator());
        return slideIn;
    }

    /**
     * Builds a 300 ms accelerating slide from the layout position to abs(displacement) px right of
     * it, delayed by startTime ms. Fill-after holds the view at the end offset once the animation
     * stops.
     */
    public static Animation outAnimation(final int displacement, final int startTime) {
        final TranslateAnimation slideOut = new TranslateAnimation(0, Math.abs(displacement), 0, 0);
        slideOut.setStartOffset(startTime);
        slideOut.setDuration(300);
        slideOut.setFillAfter(true);
        slideOut.setFillEnabled(true);
        slideOut.setInterpolator(new AccelerateInterpolator());
        return slideOut;

    }


    public void onClick(final View _view) {
        Utils.DLog.e("RightOverlay", "RightOverlay touched view:" + _view);

        // Only taps on the button count, and only while the flag says visible, so a tap after
        // slide-out has begun does nothing.
        if (_view == button1) {
            if (this.visible()) {
                FlurryAgent.onEvent("Open-Tutorial");
                owner.displayInfoPopup();
                // The popup is opened first, then every overlay the owner manages is hidden, this
                // one included.
                owner.setOverlaysVisible(false);
            }
        }
    }

}
