/*
 * Dialog that collects a free-text comment and a star rating and passes both to SendFeedback.send.
 * It shows itself from the constructor. Each edit re-runs validateMessage through the text
 * watcher, which sets validMessage and dims or lights the send button. onClick reads that flag to
 * decide between sending and warning.
 */
package com.peltetor.quoteoftheday.activities.popups;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.services.SendFeedback;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;


public class PopupComments extends Dialog implements View.OnClickListener {

	private final static String 	TAG  		= "PopupComments";
	private final QuoteActivity owner;
	private Button mCancelButton;
	private Button mSendButton;
	private EditText mMessage;
	private TextView mTitle;
	private RatingBar mRatingbar;

	/**
	 * True only while the text holds a non-whitespace character; starts false, matching the dimmed
	 * send button.
	 */
	private boolean	validMessage = false;


	public PopupComments(final QuoteActivity _owner) {
		super(_owner);
		owner = _owner;
		setCancelable(true);
		// Back still cancels the dialog, but a tap outside it does not.
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_comments);
		mCancelButton=this.findViewById(R.id.cancelButton);
		mSendButton=this.findViewById(R.id.sendButton);
		// View.setAlpha exists from API 11, so older devices skip the dimming and the button
		// always looks enabled.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mSendButton.setAlpha(0.5f);
		}
		mMessage=this.findViewById(R.id.editText);
		mMessage.addTextChangedListener(textWatcher);
		mTitle=this.findViewById(R.id.mvTitle);
		mRatingbar=this.findViewById(R.id.rating);

		Typeface font = Typeface.createFromAsset(owner.getAssets(), "sourcesanslight.otf");

		mCancelButton.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		show();
	}

	private void validateMessage() {
		// Whitespace-only text fails the trim check, so "   " leaves the message invalid.
		if (mMessage.getText().length()>0 && mMessage.getText().toString().trim().length()>0) {
			validMessage = true;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mSendButton.setAlpha(1.0f);
			}
		} else {
			validMessage = false;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mSendButton.setAlpha(0.5f);
			}

		}
	}

	/**
	 * Field initialisers run after super and before the constructor body, so this watcher already
	 * exists when the constructor registers it.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		@Override
		public void afterTextChanged(final Editable s) {

			validateMessage();
		}
	};

	@Override
	public void onClick(final View v) {
		if (v==mSendButton) {
			if (validMessage) {
				if(Utils.connected()) {
					// The rating is sent as Float.toString of the bar value: 3.5 stars gives "3.5"
					// and 4 stars gives "4.0".
					SendFeedback.send(mMessage.getText().toString(),Float.toString(mRatingbar.getRating()));
				} else {
					Toast.makeText(MSBaseConfig.getContext(), R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
				}
				// Reached whether or not the send went out, so when offline the typed text is
				// discarded after the toast.
				removeListeners();
				dismiss();
			} else {

				Toast.makeText(MSBaseConfig.getContext(), R.string.Message_is_empty, Toast.LENGTH_SHORT).show();
			}
		} else {
			removeListeners();
			dismiss();
		}
	}
	private void removeListeners() {
		mMessage.removeTextChangedListener(textWatcher);
	}
}
