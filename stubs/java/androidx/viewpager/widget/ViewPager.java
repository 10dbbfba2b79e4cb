// Stand-in for AndroidX's ViewPager: a small working pager. It builds every page at once,
// shows the current one with its neighbours laid out beside it, and a horizontal swipe moves
// one page. There is no scroll animation.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    /** A horizontal move longer than this, in pixels, counts as a swipe. */
    private static final int SWIPE_THRESHOLD_PX = 20;

    private final List<Object> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int currentItem;
    private int pageMargin;
    private float downX;
    private boolean tracking;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Destroys the previous adapter's pages, then builds all pages of the new one. The current
     * item goes back to 0 without telling listeners.
     */
    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                adapter.destroyItem(this, i, items.get(i));
            }
        }
        items.clear();
        adapter = newAdapter;
        currentItem = 0;
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                items.add(adapter.instantiateItem(this, i));
            }
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Does nothing: every page is built and kept anyway. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    /** Moves to the given page, clamped to the page range; listeners hear of a change. */
    public void setCurrentItem(int item) {
        int last = items.size() - 1;
        int target = Math.max(0, Math.min(item, last));
        if (target == currentItem) {
            return;
        }
        currentItem = target;
        requestLayout();
        invalidate();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(target);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = r - l - getPaddingLeft() - getPaddingRight();
        int pageHeight = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = pageOf(child);
            int offset = page < 0 ? 0 : (page - currentItem) * (pageWidth + pageMargin);
            int left = getPaddingLeft() + offset;
            int top = getPaddingTop();
            child.layout(left, top, left + pageWidth, top + pageHeight);
        }
    }

    /** The page index the given child view belongs to, or -1 if none. */
    private int pageOf(View child) {
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                tracking = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                return tracking && Math.abs(ev.getX() - downX) > SWIPE_THRESHOLD_PX;
            case MotionEvent.ACTION_UP:
                return tracking && finishSwipe(ev.getX());
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                tracking = true;
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    finishSwipe(ev.getX());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** Ends a gesture at upX; moves one page and returns true if it was a swipe. */
    private boolean finishSwipe(float upX) {
        tracking = false;
        float dx = upX - downX;
        if (dx < -SWIPE_THRESHOLD_PX) {
            setCurrentItem(currentItem + 1);
            return true;
        }
        if (dx > SWIPE_THRESHOLD_PX) {
            setCurrentItem(currentItem - 1);
            return true;
        }
        return false;
    }

    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
