/*
 * Base for single-axis drag handlers: handleTouchEvent routes down, move and up to the subclass
 * and reports whether the current gesture has passed MINIMUMMOVEMENT, which the dispatcher uses to
 * choose the handler that owns a drag. WIDTH and HEIGHT are the view size that subclasses use to
 * turn pixel deltas into offset fractions.
 */
package com.peltetor.quoteoftheday.activities.quotes.touch;

import android.view.MotionEvent;

import com.peltetor.quoteoftheday.activities.quotes.model.ScrollHandler;

public abstract class TouchHandler {
    /**
     * Pixels the finger must move along the handler's axis before a drag is recognised.
     */
    public static final float MINIMUMMOVEMENT = 20;
    /**
     * Scales offset changes; with 2, dragging across half the view changes the offset by 1.
     */
    public static final float GESTUREMULTIPLIER = 2.0f;

    protected final ScrollHandler owner;
    protected boolean touchDown;
    protected float initialPos, lastPos;
    protected boolean hasCoveredMinimumMovement;
    protected final int WIDTH;
    protected final int HEIGHT;

    public TouchHandler(ScrollHandler owner, int width, int height){
        this.owner = owner;
        WIDTH = width;
        HEIGHT = height;
    }
    public abstract void touchDown(MotionEvent event);
    public abstract void touchMove(MotionEvent event);
    public abstract void touchUp(MotionEvent event);

    public boolean handleTouchEvent(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(event);
                break;
        }
        // Other actions, such as cancel, reach no subclass method but still report the flag left
        // by the current gesture.
        return hasCoveredMinimumMovement;
    }
}
