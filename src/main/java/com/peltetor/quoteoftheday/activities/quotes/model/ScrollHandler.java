/*
 * Lays out three content views side by side along one axis around a current index and a fractional
 * drag offset, then refills them once a drag settles. The touch handler, vertical or horizontal
 * and fixed in the constructor, drives setOffset, which clamps the offset and moves the views and
 * the optional accessory view. renormaliseGUI adds the rounded offset to the index, limits the
 * index to the manager's range unless told not to, and refills the views. It then notifies
 * listeners and resets the offset to zero.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.peltetor.quoteoftheday.Global;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.ContentManager;
import com.peltetor.quoteoftheday.activities.quotes.touch.HorizontalTouchHandler;
import com.peltetor.quoteoftheday.activities.quotes.touch.TouchHandler;
import com.peltetor.quoteoftheday.activities.quotes.touch.VerticalTouchHandler;
import com.peltetor.quoteoftheday.data.AppData;
import com.velneza.common.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages vertical/horizontal scrolling with touch gestures
 **/
public class ScrollHandler {
    private final QuoteActivity owner;
    private final ContentManager manager;
    private final boolean isVertical;

    /**
     * Index of the content shown in the centre view; may be negative, which hides the accessory
     * view.
     */
    private int index;
    /**
     * Drag progress in screen lengths, kept within -1..1 by setOffset; ±1 means a neighbour fully
     * replaces the centre view.
     */
    private float offset;

    /**
     * views[1] is the centre view; views[0] and views[2] sit one screen length before and after
     * it.
     */
    private final View views[];
    private final int WIDTH;
    private final int HEIGHT;

    private final Snap snap = new Snap(this);

    private HashSet<ScrollHandlerListener> listeners = new HashSet<ScrollHandlerListener>();

    private ViewGroup accessoryView;
    /**
     * When set, the sign linking offset and index is flipped, and so is which neighbour holds
     * index+1.
     */
    final boolean reverseScroll;
    private final TouchHandler touchHandler;

    public ScrollHandler(final QuoteActivity _owner, final ContentManager _manager, final View _views[], final int _WIDTH, final int _HEIGHT, final boolean _isVertical, final boolean _reverseScroll) {
        this.owner = _owner;
        this.manager = _manager;
        this.isVertical = _isVertical;
        this.views = _views;
        this.WIDTH = _WIDTH;
        this.HEIGHT = _HEIGHT;
        this.reverseScroll = _reverseScroll;

        if (_isVertical) {
            this.touchHandler = new VerticalTouchHandler(this, _WIDTH, _HEIGHT);
        } else {
            this.touchHandler = new HorizontalTouchHandler(this, _WIDTH, _HEIGHT);
        }
    }

    /**
     * Indexes above 1 are capped at 1, with no lower bound. allowAnyIndex skips legaliseIndex, and
     * any pending offset is still added by renormaliseGUI.
     */
    public void setIndex(final int _index) {
        if (_index > 1) {
            this.index = 1;
        } else {
            this.index = _index;
        }
        this.renormaliseGUI(true, true);
    }

    public int index() {
        return this.index;
    }

    public void renormaliseGUI() {
        this.renormaliseGUI(true, false);
    }

    public void renormaliseGUI(final boolean userInitiated, final boolean allowAnyIndex) {
        // Math.round settles the drag: 0.6 gives 1, 0.4 gives 0, -0.5 gives 0. Example: index 3
        // and offset 0.6 gives 4 normally, or 2 with reverseScroll.
        final int indexDelta = Math.round(this.offset);
        if (!reverseScroll) {
            this.index += indexDelta;
        } else {
            this.index -= indexDelta;
        }

        if (!allowAnyIndex) {
            this.index = manager.legaliseIndex(index);
        }
        Log.i("QuoteActivity", "QuoteActivity indexDelta:" + indexDelta + " index:" + index);

        // Without reverseScroll, views[0] gets index+1 and views[2] gets index-1; reverseScroll
        // swaps them.
        manager.populateViewWithContent(views[0], reverseScroll ? this.index - 1 : this.index + 1);
        manager.populateViewWithContent(views[1], this.index);
        manager.populateViewWithContent(views[2], reverseScroll ? this.index + 1 : this.index - 1);

        // Listeners hear the index on every call, even when the rounded delta is 0 and the index
        // did not change.
        for (final ScrollHandlerListener listener : listeners) {
            listener.dateOffsetHasChanged(this.index);
        }
        // Resetting to zero after refilling puts the centre view back at the origin with the new
        // content.
        this.setOffset(0);

        owner.maybeHideSharingOverlay(this, userInitiated);

        // The accessory view appears only for a non-negative index, while connected and when the
        // appTitle global is not "0". In the other connected case, the app data refresh is
        // requested instead.
        if (this.index >= 0) {
            if (this.accessoryView != null) {
                final String appTitle = Global.get("appTitle");
                if (Utils.connected() && !appTitle.equals("0")) {
                    owner.refreshTomorrowView();
                    this.accessoryView.setVisibility(View.VISIBLE);
                } else {
                    this.accessoryView.setVisibility(View.GONE);

                    if (Utils.connected()) {
                        AppData.update();
                    }
                }
            }

        } else {
            if (this.accessoryView != null) {
                this.accessoryView.setVisibility(View.GONE);

            }

        }
    }

    public void snap() {
        snap.snap();
    }

    public float getOffset() {
        return this.offset;
    }

    /**
     * Blocks dragging past the ends: at or beyond maxIndex, a drag that would raise the index is
     * zeroed, and at or below minIndex, one that would lower it. Then the value is clamped to
     * -1..1.
     */
    public void setOffset(final float _offset) {
        this.offset = _offset;

        if (this.index >= manager.maxIndex()) {
            if ((!reverseScroll && this.offset > 0) || (reverseScroll && this.offset < 0)) {
                this.offset = 0;
            }
        } else if (this.index <= manager.minIndex()) {
            if ((!reverseScroll && this.offset < 0) || (reverseScroll && this.offset > 0)) {
                this.offset = 0;
            }
        }

        if (this.offset > 1) {
            this.offset = 1;
        } else if (this.offset < -1) {
            this.offset = -1;
        }

        if (isVertical) {
            // Views sit at -HEIGHT, 0 and +HEIGHT, each shifted by offset*HEIGHT. Example: HEIGHT
            // 800 and offset 0.25 give y = -600, 200, 1000.
            views[0].setLayoutParams(new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, 0, -(HEIGHT) + (int) (this.offset * HEIGHT)));
            views[1].setLayoutParams(new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, 0, 0 + (int) (this.offset * HEIGHT)));
            views[2].setLayoutParams(new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, 0, +(HEIGHT) + (int) (this.offset * HEIGHT)));
        } else {
            views[0].setLayoutParams(new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, -(WIDTH) + (int) (this.offset * WIDTH), 0));
            views[1].setLayoutParams(new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, 0 + (int) (this.offset * WIDTH), 0));
            views[2].setLayoutParams(new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, +(WIDTH) + (int) (this.offset * WIDTH), 0));
        }


        if (this.index >= 0 && this.accessoryView != null) {

            // At index 0 the accessory sits one screen past the centre view and moves with the
            // drag. Example: WIDTH 1080 and offset -0.5 give x = 540.
            float accessoryOffset = (index == 0) ? 1 + this.offset : this.offset;

            if (isVertical) {
                throw new RuntimeException("Not implemented");
            } else {

                this.accessoryView.setLayoutParams(new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, (int) (accessoryOffset * WIDTH), 0));
            }
        }
    }

    public void addListener(final ScrollHandlerListener _listener) {
        this.listeners.add(_listener);
    }

    /**
     * Returns a copy, so callers can iterate it while listeners are added or removed.
     */
    public Set<ScrollHandlerListener> listeners() {
        return new HashSet<ScrollHandlerListener>(this.listeners);
    }

    public void removeListener(final ScrollHandlerListener _listener) {
        this.listeners.remove(_listener);
    }

    public TouchHandler touchHandler() {
        return this.touchHandler;
    }

    /**
     * May be left unset; every use checks for null first.
     */
    public void setOverrunAccessory(final ViewGroup _accessoryView) {
        this.accessoryView = _accessoryView;
    }

}
