package com.peltetor.quoteoftheday.activities.popups;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;


/**
 * Asks whether the user likes the app: yes goes on to the store rating, no to the comments popup.
 * MarketingManager opens it by name with the activity as its Context.
 */
public class PopupRate extends Dialog implements View.OnClickListener {

	private final QuoteActivity owner;
	private Button mYesButton;
	private Button mNoButton;

	public PopupRate(final Context _owner) {
		super(_owner);
		owner = (QuoteActivity) _owner;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_rate);
		mYesButton = this.findViewById(R.id.yesButton);
		mNoButton = this.findViewById(R.id.noButton);
		mYesButton.setOnClickListener(this);
		mNoButton.setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(final View v) {
		if (v == mYesButton) {
			owner.displayRateStep2Popup();
		} else if (v == mNoButton) {
			owner.displayComments();
		}
		dismiss();
	}
}
