/*
 * Turns horizontal finger drags into changes of a ScrollHandler's offset, measured as a fraction
 * of the view width, and asks it to snap when a drag ends. Movement counts only after the finger
 * has moved MINIMUMMOVEMENT pixels from where it went down; until then handleTouchEvent reports no
 * claim on the gesture.
 */
package com.peltetor.quoteoftheday.activities.quotes.touch;

import android.view.MotionEvent;

import com.peltetor.quoteoftheday.activities.quotes.model.ScrollHandler;

public class HorizontalTouchHandler extends TouchHandler{
    public HorizontalTouchHandler(ScrollHandler owner, int width, int height){
        super(owner, width, height);
    }
    @Override
    public void touchDown(MotionEvent event) {
        touchDown = true;
        hasCoveredMinimumMovement = false;
        initialPos = lastPos = event.getX();
    }

    @Override
    public void touchMove(MotionEvent event) {
        float dist = Math.abs(event.getX() - initialPos);
        if (!hasCoveredMinimumMovement && dist >= MINIMUMMOVEMENT) {
            hasCoveredMinimumMovement = true;
            // Rebasing both positions at the threshold keeps the first 20 pixels from being
            // applied as a sudden jump.
            initialPos = lastPos = event.getX();
        }
        if (!hasCoveredMinimumMovement) {
            return;
        }
        // Example: width 1000, a 50 pixel move to the right adds 50 / 1000 * 2 = 0.1 to the
        // offset.
        float xDiff = (event.getX() - lastPos) / WIDTH * GESTUREMULTIPLIER;
        owner.setOffset(owner.getOffset() + xDiff);
        lastPos = event.getX();
    }

    @Override
    public void touchUp(MotionEvent event) {
        lastPos = 0;
        initialPos = 0;
        touchDown = false;
        // A tap that never crossed the threshold leaves the offset alone and triggers no snap.
        if (hasCoveredMinimumMovement) {
            owner.snap();
        }
    }
}
