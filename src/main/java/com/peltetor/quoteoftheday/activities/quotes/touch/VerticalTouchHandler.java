/*
 * Turns vertical finger drags into changes of a ScrollHandler's offset, as a fraction of the view
 * height, and asks it to snap when a drag ends. Drags count only after the finger has moved
 * MINIMUMMOVEMENT pixels from its down point, and the offset then follows each move.
 */
package com.peltetor.quoteoftheday.activities.quotes.touch;

import android.view.MotionEvent;

import com.peltetor.quoteoftheday.activities.quotes.model.ScrollHandler;

public class VerticalTouchHandler extends TouchHandler{
    public VerticalTouchHandler(ScrollHandler owner, int width, int height){
        super(owner, width, height);
    }
    @Override
    public void touchDown(MotionEvent event) {
        touchDown = true;
        hasCoveredMinimumMovement = false;
        initialPos = lastPos = event.getY();
    }

    @Override
    public void touchMove(MotionEvent event) {
        float dist = Math.abs(event.getY() - initialPos);
        if (!hasCoveredMinimumMovement && dist >= MINIMUMMOVEMENT) {
            hasCoveredMinimumMovement = true;
            // Rebasing at the threshold keeps the first 20 pixels from being applied as a jump.
            initialPos = lastPos = event.getY();
        }
        if (!hasCoveredMinimumMovement) {
            return;
        }
        // Example: height 800, a 40 pixel move down adds 40 / 800 * 2 = 0.1 to the offset.
        float yDiff = (event.getY() - lastPos) / HEIGHT * GESTUREMULTIPLIER;
        owner.setOffset(owner.getOffset() + yDiff);
        lastPos = event.getY();
    }

    @Override
    public void touchUp(MotionEvent event) {
        lastPos = 0;
        initialPos = 0;
        touchDown = false;
        // Taps below the threshold cause no snap and no offset change.
        if (hasCoveredMinimumMovement) {
            owner.snap();
        }
    }
}
