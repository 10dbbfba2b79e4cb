/*
 * Popup activity that shows a news page from MarketingManager in a WebView with two buttons. The
 * Yes button opens this app's store page, and any click closes the popup. openStorePage is static,
 * so other code can open the store page without this activity. onStart and onStop open and close a
 * Flurry session for the time the popup is visible.
 */
package com.peltetor.quoteoftheday.activities.popups;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.peltetor.quoteoftheday.R;
import com.flurry.android.FlurryAgent;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;
import com.velneza.common.activities.RootActivity;
import com.velneza.common.feedback.MarketingManager;

public class MVMiniNewsActivity extends RootActivity implements View.OnClickListener {
	private	static final	String	TAG	= "MVMiniNewsActivity";

	private	Button	mNoButton;
	private	Button	mYesButton;

	private WebView mWebView;



	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mv_mininews);

		mWebView	= findViewById(R.id.webview);
		mNoButton	= findViewById(R.id.cancelButton);
		mYesButton	= findViewById(R.id.yesButton);

		mWebView.loadUrl(MarketingManager.miniNewsURL(true, mWebView.getMeasuredWidth(), mWebView.getMeasuredHeight()));
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// Returning true consumes every touch, so the page cannot be scrolled, zoomed or tapped.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                return true;
			}
		});
		// Setting any WebViewClient keeps link loads inside this WebView instead of handing them
		// to a browser.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(final WebView view, final String url) {
			}
		});


		Typeface font = Typeface.createFromAsset(getAssets(), "sourcesanslight.otf");
		mYesButton.setTypeface(font);
		mNoButton.setTypeface(font);

		mNoButton.setOnClickListener(this);
		mYesButton.setOnClickListener(this);
	}


	@Override
	public void onClick(final View v) {

		// Both branches fall through to finish(), so every click closes the popup.
		if (v == mYesButton) {
			openStorePage(this);
		} else {
			Log.e(TAG, "Unrecognised button clicked on app page");
		}
		finish();
	}

	/**
	 * Opens this app's store page: the market link, or the web link where no store answers.
	 * Offline, a toast says so instead.
	 */
	public static void openStorePage(final Context context) {
		// The connection check uses MSBaseConfig's current activity, not the context passed in.
		// The context is used only to start the intent or show the toast.
		if (Utils.isOnline(MSBaseConfig.getCurrentActivity())) {
			String appPackageName =  MSBaseConfig.packageName();
			try {
				// The market: URI is tried first. Where no app handles it,
				// ActivityNotFoundException switches to the web URL with the same package name.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(String.format("market://details?id=%s", appPackageName)));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				context.startActivity(intent);

			} catch (android.content.ActivityNotFoundException anfe) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(String
								.format("https://play.google.com/store/apps/details?id=%s",
										appPackageName)));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				context.startActivity(intent);
			}
		} else {
			Toast.makeText(context,
					R.string.NO_CONNECTION_THIRD_PARTY,
					Toast.LENGTH_LONG).show();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart called");
		// Paired with onEndSession in onStop, so a session covers the time between start and stop.
		FlurryAgent.onStartSession(this, MSBaseConfig.get("KEY_FLURRY_CODE"));
	}
	@Override
	public final String TAG() {
		return TAG;
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop called");
		FlurryAgent.onEndSession(this);
	}
}
