/*
 * Routes each touch event of the quote screen either to the TouchHandler that claims a drag or,
 * for a tap, to the overlay whose child view lies under the finger. On down, each handler sees the
 * event in array order; on move, the claiming handler gets it, or all are offered it again while
 * none has claimed. On up without a claim, the visible overlays' containers are hit-tested top,
 * right, bottom, then a date-picker strip, then the background. Each up is then offered to the
 * handlers in order, stopping at the first whose gesture passed its threshold.
 */
package com.peltetor.quoteoftheday.activities.quotes.touch;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.model.Overlay;
import com.velneza.common.Utils;

public class TouchDispatcher {
    private final QuoteActivity owner;
    private final TouchHandler[] touchHandlers;
    private TouchHandler currentHandler = null;
    private final View.OnClickListener[] listeners;
    private final ViewGroup[] containers;
    private final View.OnClickListener bottomListener;
    private final View.OnClickListener topListener;
    private final View.OnClickListener rightListener;
    private final ViewGroup bottomContainer;
    private final ViewGroup topContainer;
    private final ViewGroup rightContainer;

    /**
     * Each listener must also implement Overlay because the tap path asks it whether it is
     * visible; otherwise a RuntimeException is thrown before any field is set.
     */
    public TouchDispatcher(QuoteActivity owner, TouchHandler[] handlers, final ViewGroup bottomContainer, final ViewGroup topContainer, final ViewGroup rightContainer, final View.OnClickListener bottomListener, final View.OnClickListener topListener, final View.OnClickListener rightListener){
        if(!(bottomListener instanceof Overlay)){
            throw new RuntimeException("bottomListener must implement Overlay");
        }
        if(!(topListener instanceof Overlay)){
            throw new RuntimeException("topListener must implement Overlay");
        }
        if(!(rightListener instanceof Overlay)){
            throw new RuntimeException("rightListener must implement Overlay");
        }
        this.owner = owner;
        touchHandlers = handlers;
        this.bottomListener = bottomListener;
        this.topListener = topListener;
        this.rightListener = rightListener;
        // listeners and containers share the order top, right, bottom, so index i of one pairs
        // with index i of the other; the hit-test loop relies on this pairing and tries the top
        // overlay first.
        this.listeners = new View.OnClickListener[]{this.topListener, this.rightListener, this.bottomListener};
        this.bottomContainer = bottomContainer;
        this.topContainer = topContainer;
        this.rightContainer = rightContainer;
        this.containers = new ViewGroup[]{this.topContainer, this.rightContainer, this.bottomContainer};
    }
    /**
     * Returns the first handler whose handleTouchEvent reports movement past its threshold, or
     * null; handlers after it do not see the event, so earlier handlers in the array take
     * priority.
     */
    private TouchHandler multicastEvent(MotionEvent event){
        for(TouchHandler thisOne : touchHandlers){
            if(thisOne.handleTouchEvent(event))
                return thisOne;
        }
        return null;
    }
    public boolean dispatchTouchEvent(MotionEvent event){
        // On down each handler resets its flag and returns false, so all of them see the event and
        // currentHandler ends up null until a move crosses a threshold.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            currentHandler = multicastEvent(event);
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // Once a handler has claimed the gesture only it gets the moves; before that, every
            // move goes to all handlers so the first to cross its threshold wins.
            if(currentHandler != null)
                currentHandler.handleTouchEvent(event);
            else
                currentHandler = multicastEvent(event);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            Log.i("TouchDispatcher", "TouchDispatcher currentHandler:"+currentHandler + " bottomListener:"+bottomListener);
            // A null currentHandler at up means no handler claimed a drag, so the gesture is
            // treated as a tap; without a bottomContainer the bottom listener gets onClick(null)
            // and no hit-testing is done.
            if(currentHandler == null && bottomListener != null) {
                if(bottomContainer == null) {
                    bottomListener.onClick(null);
                } else {
                    //trigger the onclick events
                    Utils.DLog.e("TouchDispatcher", "onclick event ("+event.getX()+","+event.getY()+") - with ViewGroup available");
                    boolean isSuccess = false;
                    //try each of the listeners in turn
                    for (int listenerOffset = 0; listenerOffset < listeners.length; listenerOffset++) {
                        Utils.DLog.e("TouchDispatcher", "TouchDispatcherlistenerOffset:" + listenerOffset);
                        Overlay overlay = (Overlay) listeners[listenerOffset];
                        // Hidden overlays are skipped so a tap reaches whatever is beneath them.
                        if (overlay.visible()) {
                            ViewGroup container = containers[listenerOffset];
                            View.OnClickListener listener = listeners[listenerOffset];
                            //go through this one's children
                            for (int childOffset = 0; childOffset < container.getChildCount(); childOffset++) {
                                View child = container.getChildAt(childOffset);
                                int[] viewCoords = new int[2];
                                child.getLocationOnScreen(viewCoords);
                                int imageX = viewCoords[0]; //x position of Viewgroup child view
                                int imageY = viewCoords[1]; //y position of Viewgroup child view
                                int imageWidth = child.getMeasuredWidth();
                                int imageHeight = child.getMeasuredHeight();
                                Utils.DLog.e("TouchDispatcher", "onclick (" + event.getX() + "," + event.getY() + ") - subview (" + listenerOffset + "," + childOffset + ") " + container + " has co-ords (" + imageX + "," + imageY + "," + imageWidth + "," + imageHeight + ") test:(" + (event.getX() > imageX) + "," + (event.getX() < imageX + imageWidth) + "," + (event.getY() > imageY) + "," + (event.getY() < imageY + imageHeight) + ")");
                                // The bounds are strict, so a tap exactly on a child's edge misses
                                // it; a child at x 100 with width 50 is hit only for x strictly
                                // between 100 and 150.
                                if (event.getX() > imageX && event.getX() < imageX + imageWidth
                                        && event.getY() > imageY && event.getY() < imageY + imageHeight) {
                                    listener.onClick(child);
                                    isSuccess = true;
                                    // The break ends the search in this container only; the outer
                                    // loop goes on, so a later visible overlay can also receive a
                                    // click for the same tap.
                                    break;
                                }
                            }
                        }
                    }
                    if(!isSuccess) {
                        //is it the date drop down?
                        if (event.getY() < (Utils.getStatusBarHeight() + topContainer.getBottom()) && owner.datePickerVisible()) {
                            topListener.onClick(topContainer);
                            isSuccess = true;
                        }
                    }
                    if(!isSuccess) {
                        // A tap that hit nothing above goes to the activity as a background click
                        // with the raw event.
                        owner.backgroundWasClicked(event);
                    }
                }
            }
            // Handlers see the up after the tap handling so a dragging handler can snap; clearing
            // currentHandler makes the next gesture start unclaimed.
            multicastEvent(event);
            currentHandler = null;
        }
        // Returns true for every event, including actions other than down, move and up, which are
        // otherwise ignored.
        return true;
    }
}
