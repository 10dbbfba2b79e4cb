/*
 * Lets the tween engine read and set an ImageView's x and y. getValues fills the array for the
 * requested tween type and returns how many slots it used. setValues writes the engine's values
 * back into the view.
 */
package com.velneza.common.animations;

import android.content.Context;
import android.widget.ImageView;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Used to animate an ImageView using the TweenEngine
 *
 */
public class ImageViewAccessor extends ImageView implements TweenAccessor<ImageView> {

    /**
     * These type codes are shared with callers that start tweens and pick which coordinates are
     * tweened.
     */
    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int POSITION_XY = 3;

    public ImageViewAccessor(Context context) {
        super(context);
    }

    @Override
    public int getValues(ImageView target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION_X:
                // getX is the left position plus the horizontal translation, and setX below
                // changes only the translation.
                returnValues[0] = target.getX();
                return 1;

            case POSITION_Y:
                returnValues[0] = target.getY();
                return 1;

            case POSITION_XY:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;

            default:
                // -1 marks a tween type this accessor does not handle.
                return -1;
        }
    }

    @Override
    public void setValues(ImageView target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_X:
                target.setX(newValues[0]);
                break;
            case POSITION_Y:
                target.setY(newValues[0]);
                break;
            case POSITION_XY:
                target.setX(newValues[0]);
                target.setY(newValues[1]);
                break;
            default:
                // Unknown tween types leave the view unchanged.
                break;
        }
    }
}
