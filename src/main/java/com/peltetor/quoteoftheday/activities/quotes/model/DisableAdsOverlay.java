/*
 * Overlay holding one button near the right edge; its visible flag drives a horizontal slide of
 * the button. The constructor sizes the container from the screen width and the button width and
 * places it against the right side. setVisible animates only on real changes and does nothing on a
 * show request while the owner's content is invalid. A tap while visible logs an analytics event,
 * opens the owner's info popup and hides the overlays through the owner.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.flurry.android.FlurryAgent;
import com.velneza.common.Utils;

public class DisableAdsOverlay implements View.OnClickListener, ScrollHandlerListener, Overlay {

    private final QuoteActivity owner;
    private final Button disableAds;
    private final RelativeLayout view;
    private boolean visible = true;
    private boolean isAnimationRunning = false;
    private float width, d_width;
    private int index;
    private final int BUTTONMARGIN = 25;
    private int VERTICAL_POSITION = 0;

    View.OnClickListener onDisableAdsClick;

    public DisableAdsOverlay(final QuoteActivity _owner, final RelativeLayout _extrasOverlay) {
        owner = _owner;
        view = _extrasOverlay;
        VERTICAL_POSITION = (int)_owner.getResources().getDimension(R.dimen.extras_vertical_position);

            disableAds = view.findViewById(R.id.disable_ads);
            disableAds.setOnClickListener(this);

            // The narrower of a fifth of the screen and the button plus 230; a 1080 screen and a
            // 100 px button give min(216, 330) = 216, which the margin below makes 241.
            width = Math.min(owner.WIDTH()/5, disableAds.getWidth() + 230);
            width = width + BUTTONMARGIN;
            // The arguments are width, height, x and y: the full screen width, the computed size
            // as height, x set to the screen width minus that size, and y fixed at 300.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(owner.WIDTH(), (int) width, owner.WIDTH() - (int) width, 300);
            view.setLayoutParams(layoutParams);

    }

    public void setOnDisableAdsClick (View.OnClickListener listener) {
        onDisableAdsClick = listener;
    }

    public ViewGroup container() {
        return view;
    }


    public boolean visible() {
        return visible;
    }

    public void setVisible(final boolean visible) {

        // A repeat call with the same value does nothing, so no animation replays.
        if (visible == this.visible) return;
        // Showing is skipped while content is invalid, and the flag stays false.
        if (visible && !owner.contentValid()) return;

        if (!isAnimationRunning) {
            if (visible && owner.contentValid()) {
                animateIn();
            } else if (!visible) {
                animateOut();
            }
        }
        // The flag follows the request even when the animation was skipped.
        this.visible = visible;
    }

    public void setVisibility(final int visibility) {
        view.setVisibility(visibility);
    }

    private void animateIn() {
        disableAds.startAnimation(RightOverlay.inAnimation((int)-width, 0));
        visible = true;
    }

    private void animateOut() {
        disableAds.startAnimation(RightOverlay.outAnimation((int)width, 0));
        visible = false;
    }

    /**
     * Slides in from |width| pixels to the right over 300 ms, slowing at the end; the sign of
     * width makes no difference.
     */
    public static Animation inAnimation(final int width, final int startDelay) {
        Animation inAnimation = new TranslateAnimation(Math.abs(width), 0, 0, 0);
        inAnimation.setStartOffset(startDelay);
        inAnimation.setDuration(300);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        return inAnimation;
    }

    /**
     * Slides out |width| pixels to the right; fill-after holds the button at that end position
     * after the 300 ms until another animation starts.
     */
    public static Animation outAnimation(final int width, final int startDelay) {
        Animation outAnimation = new TranslateAnimation(0, Math.abs(width), 0, 0);
        outAnimation.setStartOffset(startDelay);
        outAnimation.setDuration(300);
        outAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setInterpolator(new AccelerateInterpolator());
        return outAnimation;
    }

    public void onClick(final View view) {
        Utils.DLog.e("RightOverlay", "RightOverlay touched view:" + view);
        // Taps count only while the overlay is shown.
        if ( view == disableAds &&
                visible()
           ) {
            FlurryAgent.onEvent("Open-Tutorial");
            owner.displayInfoPopup();
            owner.setOverlaysVisible(false);
        }
    }

    public void dateOffsetHasChanged(int newIndex) {
    }
}
