/*
 * Offers to share in a dialog that shows itself on construction and closes on back, on a touch
 * outside or on either button. Only the share button goes on to the listener the caller passed in.
 */
package com.peltetor.quoteoftheday.activities.popups;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;


/**
 * Invites the user to share the day's quote; share hands on to the given listener, cancel closes.
 */
public class PopupShare extends Dialog implements View.OnClickListener {

	private final View.OnClickListener shareListener;
	private Button mShareButton;
	private Button mCancelButton;

	public PopupShare(final QuoteActivity _owner, final View.OnClickListener _shareListener) {
		super(_owner);
		shareListener = _shareListener;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_share);
		mShareButton = this.findViewById(R.id.shareButton);
		mCancelButton = this.findViewById(R.id.cancelButton);
		mShareButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(final View v) {
		// It is dismissed before the listener runs, so the dialog is already closing when sharing
		// starts; the listener gets the share button as its view.
		dismiss();
		if (v == mShareButton) {
			shareListener.onClick(v);
		}
	}
}
