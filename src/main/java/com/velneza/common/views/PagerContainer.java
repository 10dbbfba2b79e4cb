/*
 * Wraps a ViewPager that it creates itself to fill the frame, and registers as that pager's
 * page-change listener. Each selected position is passed to the IPagerContainerSelectedListener
 * set through setListener, and callers fill the pager through getViewPager.
 */
package com.velneza.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.velneza.common.listener.IPagerContainerSelectedListener;

/**
 * Holds a ViewPager and tells its listener which page is selected whenever the pager's page changes.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
	private final ViewPager mPager;
	private IPagerContainerSelectedListener mListener;

	/**
	 * This two-argument constructor is the one used when the view is inflated from a layout.
	 */
	public PagerContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		mPager.addOnPageChangeListener(this);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	public void setListener(final IPagerContainerSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageSelected(final int position) {
		// Until setListener is called, selections are dropped.
		if (mListener != null) {
			mListener.onSelected(position);
		}
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}
}
