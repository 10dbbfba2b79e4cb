/*
 * Fades a view out over 500 ms and then hides it with GONE, or makes it visible and fades it in.
 * Both methods keep their animation in a static field, so at most one fade-in and one fade-out are
 * tracked at a time, across all views.
 */
package com.velneza.common.animations;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class FadeView
{
    /**
     * These fields are shared by every caller, so a new fade replaces the one a previous call
     * stored.
     */
    private static Animation fadeIn;
    private static Animation fadeOut;
    
    public static void fadeOut(final View v)
    {
        // While a fade-out of this view is running, a further call for it is ignored.
        if (fadeOut != null && !fadeOut.hasEnded() && v.getAnimation() == fadeOut)
        {
            return; // Already doing the fade
        }
        
        // Alpha goes from 1 to 0. fillAfter keeps the view at 0 once the animation ends, and the
        // listener then sets it to GONE.
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(500);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                v.setVisibility(View.GONE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
        });
        
        v.startAnimation(fadeOut);
    }
    
    public static void fadeIn(final View v)
    {
        // A fade-in still running, on any view, has its listener removed so that its start
        // callback no longer sets visibility. The field is then cleared, so the recursive call
        // takes the else branch and starts a fresh fade.
        if (fadeIn != null && !fadeIn.hasEnded())
        {
            fadeIn.setAnimationListener(null);
            fadeIn = null;
            fadeIn(v);
        }
        else
        {
            fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            
            fadeIn.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
                
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // Visibility is set again when the first frame starts, after the immediate set
                    // below.
                    v.setVisibility(View.VISIBLE);
                }
            });
            // Visible at once: a caller that checks the visibility before the first frame sees
            // the fade-in under way, not the GONE that an earlier fade-out left.
            v.setVisibility(View.VISIBLE);
            v.startAnimation(fadeIn);
        }
    }
}
