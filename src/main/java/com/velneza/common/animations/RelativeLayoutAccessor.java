/*
 * Moves a RelativeLayout for the tween engine by its layout bounds rather than its translation.
 * getValues reports the left and top edges. setValues calls layout() with the new left or top edge
 * and keeps the right and bottom edges where they were.
 */
package com.velneza.common.animations;

import android.content.Context;
import android.widget.RelativeLayout;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Used to animate an RelativeLayout using the TweenEngine
 *
 */
public class RelativeLayoutAccessor extends RelativeLayout implements TweenAccessor<RelativeLayout> {

    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int POSITION_XY = 3;

    public RelativeLayoutAccessor(Context context) {
        super(context);
    }

    @Override
    public int getValues(RelativeLayout target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION_X:
                // getLeft is relative to the parent and leaves out any translation.
                returnValues[0] = target.getLeft();
                return 1;

            case POSITION_Y:
                returnValues[0] = target.getTop();
                return 1;

            case POSITION_XY:
                returnValues[0] = target.getLeft();
                returnValues[1] = target.getTop();
                return 2;

            default:
                return -1;
        }
    }

    @Override
    public void setValues(RelativeLayout target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_X:
                // Values are truncated to whole pixels (12.7 becomes 12). As the right edge is
                // kept, moving the left edge changes the width by the same amount.
                target.layout((int)newValues[0], target.getTop(), target.getRight(), target.getBottom());
                break;
            case POSITION_Y:
                target.layout(target.getLeft(), (int) newValues[0], target.getRight(), target.getBottom());
                break;
            case POSITION_XY:
                target.layout((int)newValues[0], target.getTop(), target.getRight(), target.getBottom());
                // getLeft here already returns the value the line above set, so the second call
                // keeps the new left edge and sets the new top.
                target.layout(target.getLeft(), (int)newValues[1], target.getRight(), target.getBottom());
                break;
            default:
                break;
        }
    }
}
