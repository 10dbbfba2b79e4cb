/*
 * Maps any integer index onto a fixed set of numbered background drawables and puts the chosen one
 * into an ImageView. Lookups wrap, so the reported index range is unbounded in both directions.
 */
package com.peltetor.quoteoftheday.activities.quotes.content;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.velneza.common.MSBaseConfig;

public class ImageManager extends ContentManager {

    public static final int IMAGECOUNT = 12;

    public Drawable imageWithIndex(int index) {
        //Cope easily (if in a horrible way, sorry...) with negative values or values >= IMAGECOUNT
        while(index < 0) { index += count(); }
        // The two loops fold any index into 0..11: with 12 images, 25 becomes 1 and -1 becomes 11.
        while(index >= count()) { index -= count(); }

        // The resource is found by its name at runtime, so drawables bg0 through bg11 must be
        // bundled under exactly those names.
        int identifier = MSBaseConfig.getContext().getResources().getIdentifier("drawable/bg" + index, "drawable", MSBaseConfig.getContext().getPackageName());
        return MSBaseConfig.getContext().getResources().getDrawable(identifier);
    }

    @Override
    public void populateViewWithContent(View v, int index) {
        ((ImageView) v).setImageDrawable(imageWithIndex(index));
    }

    /**
     * Standard wrapping around function
     */
    public int legaliseIndex(int index) {
        return index % count();
    }

    public int count() {
        return IMAGECOUNT;
    }

    /**
     * The range is unbounded because imageWithIndex wraps every value.
     */
    public int maxIndex() { return Integer.MAX_VALUE; }
    public int minIndex() { return Integer.MIN_VALUE; }
}
