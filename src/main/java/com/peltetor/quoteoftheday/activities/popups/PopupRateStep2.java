/*
 * Asks for a store rating in a dialog that shows itself on construction: rate opens the app's
 * store page through MVMiniNewsActivity, later only closes, and back or a touch outside also
 * closes it.
 */
package com.peltetor.quoteoftheday.activities.popups;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.peltetor.quoteoftheday.R;


/**
 * Asks for a rating in the store: rate opens the app's store page, later closes the popup.
 */
public class PopupRateStep2 extends Dialog implements View.OnClickListener {

	private Button mRateButton;
	private Button mLaterButton;

	public PopupRateStep2(final Context _owner) {
		super(_owner);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_rate_step2);
		mRateButton = this.findViewById(R.id.rateButton);
		mLaterButton = this.findViewById(R.id.laterButton);
		mRateButton.setOnClickListener(this);
		mLaterButton.setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(final View v) {
		// Both buttons dismiss, and only rate goes to the store first.
		if (v == mRateButton) {
			MVMiniNewsActivity.openStorePage(getContext());
		}
		dismiss();
	}
}
