/*
 * Loads the page from MarketingManager.miniNewsURL, sized to the screen's pixel width and height,
 * into a web view above two buttons: yes opens the app's store page through MVMiniNewsActivity,
 * and no only closes. The constructor shows the dialog itself, so creating one is enough to
 * display it.
 */
package com.peltetor.quoteoftheday.activities.popups;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.peltetor.quoteoftheday.R;
import com.velneza.common.feedback.MarketingManager;


/**
 * The dialog form of MVMiniNewsActivity: the mini news page, with yes opening the app's store page
 * and no closing it.
 */
public class PopupMiniNews extends Dialog implements View.OnClickListener {

	private Button mYesButton;
	private Button mNoButton;

	public PopupMiniNews(final Context _owner) {
		super(_owner);
		setCancelable(true);
		// The back key still closes it, but a touch outside does not.
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mv_mininews);
		WebView webView = this.findViewById(R.id.webview);
		mYesButton = this.findViewById(R.id.yesButton);
		mNoButton = this.findViewById(R.id.cancelButton);
		DisplayMetrics metrics = _owner.getResources().getDisplayMetrics();
		webView.loadUrl(MarketingManager.miniNewsURL(false, metrics.widthPixels, metrics.heightPixels));
		mYesButton.setOnClickListener(this);
		mNoButton.setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(final View v) {
		// Either button ends in dismiss, and only yes opens the store first.
		if (v == mYesButton) {
			MVMiniNewsActivity.openStorePage(getContext());
		}
		dismiss();
	}
}
