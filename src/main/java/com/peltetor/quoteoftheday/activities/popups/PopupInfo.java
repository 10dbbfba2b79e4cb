/*
 * Dialog on the quote screen with two buttons that hand off to the owning QuoteActivity. One shows
 * the tutorial; the other opens feedback, but only when a connection exists. Every click dismisses
 * it.
 */
package com.peltetor.quoteoftheday.activities.popups;

import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;


public class PopupInfo extends Dialog implements View.OnClickListener {

	private final static String TAG = "PopupInfoDialog";
	private final QuoteActivity owner;

	private Button mTutorialButton;
	private Button mFeedbackButton;

	/**
	 * The theme is passed on to Dialog, and the constructor shows the dialog itself.
	 */
	public PopupInfo(final QuoteActivity _owner, final int _theme) {
		super(_owner,_theme);
		owner = _owner;
		setCancelable(true);
		// Unlike the feedback dialogs, a touch outside also closes this one.
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_info);
		mFeedbackButton = this.findViewById(R.id.feedbackButton);
		mTutorialButton = this.findViewById(R.id.tutorialButton);
		Typeface font = Typeface.createFromAsset(owner.getAssets(), "sourcesanslight.otf");
		mTutorialButton.setTypeface(font);
		mFeedbackButton.setTypeface(font);
		mFeedbackButton.setOnClickListener(this);
		mTutorialButton.setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(final View v) {
		if (v == mTutorialButton) {
			owner.displayTutorial();
		} else if (v == mFeedbackButton) {
			// Offline, feedback is not opened; a toast explains why and the dialog still closes.
			if(Utils.connected()) {
				owner.displayFeedback();
			} else {
				Toast.makeText(MSBaseConfig.getContext(), R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
			}
		} else {
			Log.e(TAG, "Unrecognised button clicked on app page");
		}
		dismiss();
	}

}
