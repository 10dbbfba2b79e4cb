/*
 * Drives the sharing overlay. show picks the input box style for the platform and, for Twitter,
 * prefills the text. It then displays a scaled screenshot preview and opens the soft keyboard.
 * send passes the edited text and the full-size bitmap to ShareManager, then hide closes the
 * overlay and the keyboard and clears the owner's sharing touch lock. For Twitter only, a text
 * watcher re-runs setTextLimit after each edit. That shows the remaining characters and cuts the
 * text when it runs over.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.ShareManager;
import com.velneza.common.share.ShareEngine;

/**
 * Opens the "Share this" view where the user can edit their message and cancel or proceed to send
 */

public class ShareInputView extends View implements View.OnClickListener
{
	private final QuoteActivity owner;
	private final RelativeLayout view;

	private RelativeLayout previewFrame;
	private RelativeLayout inputBoxFrame;
	private ImageView screenshotPreview;

	private TextView textLimit;
	private EditText editText;

	private ImageButton sendImageButton;
	private ImageButton cancelImageButton;

	/**
	 * The full-size screenshot is kept for sending; only the scaled copy is shown.
	 */
	private Bitmap originalBitmap;
	private Bitmap previewBitmap;

	/**
	 * Preview size comes from the shadow drawable's intrinsic size, read once in the constructor.
	 */
	private int screenshotWidth;
	private int screenshotHeight;
	private int sharingPlatform;

	public boolean visible;

	public ShareInputView(final QuoteActivity _owner, final RelativeLayout _sharingOverlay)
	{
		super(_owner);
		owner = _owner;
		view = _sharingOverlay;
		previewFrame = _sharingOverlay.findViewById(R.id.previewFrame);
		screenshotPreview = _sharingOverlay.findViewById(R.id.screenshotPreview);
		inputBoxFrame = _sharingOverlay.findViewById(R.id.inputBoxFrame);
		editText = _sharingOverlay.findViewById(R.id.editTextSimple);
		textLimit = _sharingOverlay.findViewById(R.id.textLimit);
		sendImageButton = _sharingOverlay.findViewById(R.id.sendButton);
		cancelImageButton = _sharingOverlay.findViewById(R.id.cancelButton);
		sendImageButton.setOnClickListener(this);
		cancelImageButton.setOnClickListener(this);

		final Drawable shadowBackground = _owner.getResources().getDrawable(R.drawable.share_image_shadow);
		screenshotWidth = shadowBackground.getIntrinsicWidth();
		screenshotHeight = shadowBackground.getIntrinsicHeight();
	}

	private void setTextLimit()
	{
		// Remaining characters = Twitter allowance minus current length. Example: allowance 100
		// and length 95 give 5, shown red and bold. Length 103 gives -3: the text is cut to 100
		// characters and 0 is shown.
		final int limit = ShareManager.charactersAvailableTwitter() - editText.length();
		if(limit < 8)
		{
			textLimit.setTextColor(getResources().getColor(R.color.red));
			textLimit.setTypeface(Typeface.DEFAULT_BOLD);

			if(limit < 0)
			{
				final String editTextString = editText.getText().toString();
				int cursorPosition = editText.getSelectionStart();
				if(editTextString.length() != 0)
				{
					// length + limit is the allowance, so this keeps exactly the allowed prefix.
					// The new text fires the watcher again, which now finds limit 0 and does not
					// cut further.
					editText.setText(editTextString.substring(0,editTextString.length() + limit));
					// The cursor keeps its old place unless the cut made the text shorter than
					// that position.
					if(editText.getText().toString().length() < cursorPosition)
					{
						cursorPosition = editText.getText().toString().length();
					}
					editText.setSelection(cursorPosition);
				}
				textLimit.setText(String.valueOf(0));
			}
			else
			{
				textLimit.setText(String.valueOf(limit));
			}
		}
		else
		{
			textLimit.setTextColor(getResources().getColor(R.color.darkGray));
			textLimit.setTypeface(Typeface.DEFAULT);
			textLimit.setText(String.valueOf(limit));
		}
	}

	public void show(final int _sharingPlatform, final String text, final Bitmap bitmap)
	{
		sharingPlatform = _sharingPlatform;

		if(_sharingPlatform == ShareEngine.PLATFORM_FACEBOOK)
		{
			inputBoxFrame.setBackgroundResource(R.drawable.share_textview_facebook);
		}
		else
		{
			inputBoxFrame.setBackgroundResource(R.drawable.share_textview_twitter);
		}

		// The watcher is detached before clearing, so clearing and prefilling do not run the limit
		// check. Other platforms never get it back.
		this.editText.removeTextChangedListener(textWatcher);
		this.editText.setText("");
		this.editText.setSelection(this.editText.getText().length());

		// Only Twitter gets prefilled text and a character limit; other platforms start empty
		// with no counter.
		if(_sharingPlatform == ShareEngine.PLATFORM_TWITTER)
		{
			this.editText.setText(text);
			this.editText.setSelection(this.editText.getText().length());
		}

		if(_sharingPlatform == ShareEngine.PLATFORM_TWITTER)
		{
			this.editText.addTextChangedListener(textWatcher);
			// Called directly because the prefill happened before the watcher was attached; a
			// prefill over the limit is cut here.
			this.setTextLimit();
		}
		else
		{
			textLimit.setText("");
		}


		originalBitmap = bitmap;
		// Scaled with filtering to the shadow drawable's size.
		previewBitmap = Bitmap.createScaledBitmap(bitmap,screenshotWidth,screenshotHeight,true);
		screenshotPreview.setImageBitmap(previewBitmap);
		view.setVisibility(View.VISIBLE);

		editText.requestFocus();
		// Tapping the box later forces the keyboard open again through onClick.
		editText.setOnClickListener(this);
		InputMethodManager inputMethodManager = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		visible = true;
	}

	public void hide()
	{
		view.setVisibility(View.GONE);
		InputMethodManager inputMethodManager = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// Clearing this owner flag lets the activity take touches again once the overlay closes.
		owner.touchScreenDisabledForSharing = false;
		visible = false;
	}

	public void send()
	{
		// Only Facebook and Twitter are sent; any other value just closes the view.
		if (sharingPlatform == ShareEngine.PLATFORM_FACEBOOK)
		{
			ShareManager.share(ShareEngine.PLATFORM_FACEBOOK, editText.getText().toString(), originalBitmap);
		}
		else if (sharingPlatform == ShareEngine.PLATFORM_TWITTER)
		{
			ShareManager.share(ShareEngine.PLATFORM_TWITTER, editText.getText().toString(), originalBitmap);
		}
		hide();
	}

	public ViewGroup container()
	{
		return view;
	}

	/**
	 * Only afterTextChanged does work; it re-checks the limit once each edit is applied.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable editable) {
			setTextLimit();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}
	};

	@Override
	public void onClick(View v) {
		if(v==editText) {
			editText.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
		else if(v==sendImageButton)
		{
			this.send();
		}
		else if(v==cancelImageButton)
		{
			this.hide();
		}
	}
}
