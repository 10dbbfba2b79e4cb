/*
 * Dialog that collects free-text feedback and passes it to SendFeedback.send with an empty second
 * argument, where PopupComments sends a rating. The constructor builds and shows it. Each edit
 * revalidates the text through the watcher, which keeps validMessage and the send button's alpha
 * in step, and onClick acts on that flag.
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
import android.widget.TextView;
import android.widget.Toast;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.services.SendFeedback;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;


public class PopupFeedback extends Dialog implements View.OnClickListener {

	private final static String TAG = "PopupFeedback";
	private final QuoteActivity owner;
	private Button mCancelButton;
	private Button mSendButton;
	private EditText mMessage;
	private TextView mTitle;


	/**
	 * Starts false to match the send button dimmed in the constructor.
	 */
	private boolean	validMessage = false;


	public PopupFeedback(final QuoteActivity _owner) {
		super(_owner);
		owner = _owner;
		setCancelable(true);
		// Cancelable by the back key but not by a touch outside.
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_feedback);
		mCancelButton = this.findViewById(R.id.cancelButton);
		mSendButton = this.findViewById(R.id.sendButton);
		// Alpha changes need API 11, so older versions leave the button at full opacity.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mSendButton.setAlpha(0.5f);
		}
		mMessage = this.findViewById(R.id.editText);
		mMessage.addTextChangedListener(textWatcher);
		mTitle = this.findViewById(R.id.mvTitle);
		Typeface font = Typeface.createFromAsset(owner.getAssets(), "sourcesanslight.otf");

		mCancelButton.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		show();
	}

	private void validateMessage() {
		// The length check is cheap; the trim check then rejects text made only of spaces or
		// newlines.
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
	 * Created by the field initialiser before the constructor body runs, so it is not null at
	 * addTextChangedListener.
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
				// An offline send shows a toast and still closes the dialog, so the typed text is
				// lost.
				if(Utils.connected()) {
					SendFeedback.send(mMessage.getText().toString(),"");
				} else {
					Toast.makeText(MSBaseConfig.getContext(), R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
				}
				removeListeners();
				dismiss();
			} else {

				// Empty text keeps the dialog open after a short toast.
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
