/*
 * Slides the share, save and language buttons of a bottom overlay in and out, and turns the
 * current screen into a bitmap that is either saved or shared with the quote text. Clicks arrive
 * through onClick: a tap on the overlay itself toggles the buttons, share needs a network
 * connection and save does not. Sharing hides the overlays, lets the owner prepare the screen,
 * then captures the content view 50 ms later and restores everything. The sharing flag blocks
 * further share and save taps until setVisible(true) clears it as the buttons slide back in.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.Quote;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.flurry.android.FlurryAgent;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;

public class SharingOverlay implements View.OnClickListener, ScrollHandlerListener, Overlay{
	private static final int SAVE = 0;
	private static final int SHARE = 4;
	private final LinearLayout view;
	private final QuoteActivity owner;
	private final ImageView shareButton;
	private final ImageView saveButton;
	private final ScrollHandler scrollHandler;
	private final ImageView languageButton;
	/**
	 * Extra pixels added to the button size to get the slide distance.
	 */
	private final int BUTTONMARGINBOTTOM = 20;
	/**
	 * Slide distance in pixels: the smaller of a fifth of owner.WIDTH() and the share icon's
	 * intrinsic width, plus 20; for a 180 px icon on a 1080-wide screen this is min(216, 180) + 20
	 * = 200.
	 */
	private float height;
	/**
	 * Last value passed to dateOffsetHasChanged; share uses it to pick which content to render
	 * into the text view.
	 */
	private int index;
	private boolean visible = true;
	private boolean displayable = false;
	private boolean isAnimationRunning = false;
	private boolean sharing = false;
	View.OnClickListener onLanguageClick;
	
	public SharingOverlay(final QuoteActivity _owner, final LinearLayout _sharingOverlay, final ScrollHandler _scrollHandler){
		owner = _owner;
		view = _sharingOverlay;
		scrollHandler = _scrollHandler;
		shareButton = _sharingOverlay.findViewById(R.id.sharingoverlay_button_share);
		saveButton = _sharingOverlay.findViewById(R.id.sharingoverlay_button_save);
		languageButton = _sharingOverlay.findViewById(R.id.sharingoverlay_button_language);
		height = Math.min(_owner.WIDTH() / 5, shareButton.getDrawable().getIntrinsicWidth()) + BUTTONMARGINBOTTOM;
	}
	
	public void setOnLanguageClick(View.OnClickListener onLanguageClick){
		this.onLanguageClick = onLanguageClick;
	}
	
	public ViewGroup container(){ return view; }
	public boolean visible(){ return visible; }
	/**
	 * Does nothing if the state already matches or isAnimationRunning is set; showing also needs
	 * owner.contentValid(), otherwise the call is dropped and visible stays false.
	 */
	public void setVisible(final boolean _visible){
		if(_visible==visible) return;
		if(!isAnimationRunning){
			if(_visible){
				if(owner.contentValid()){
					sharing = false;
					animateIn();
				}
			}else animateOut();
		}
	}
	
	public void setVisibility(final int _visibility){
		view.setVisibility(_visibility);
	}
	
	public void setDisplayable(boolean value){
		if(value){
			displayable = true;
			view.setVisibility(View.VISIBLE);			
		}else{
			displayable = false;
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The share button starts at once and the other two 100 ms later; visible changes right away
	 * rather than when the animation ends.
	 */
	private void animateIn(){
		shareButton.startAnimation(upAnimation((int)this.height, 0));
		saveButton.startAnimation(upAnimation((int)this.height, 100));
		languageButton.startAnimation(upAnimation((int)this.height, 100));
		visible = true;
	}
	
	/**
	 * Reverses the stagger of animateIn, so the share button leaves last.
	 */
	private void animateOut(){
		shareButton.startAnimation(downAnimation((int)this.height, 100));
		saveButton.startAnimation(downAnimation((int)this.height, 0));
		languageButton.startAnimation(downAnimation((int)this.height, 0));
		visible = false;
	}
	
	/**
	 * Moves a view from height pixels below its layout position back to it over 300 ms; with no
	 * fill-after the view then stays at its layout position.
	 */
	public static Animation upAnimation(final int height, final int startOffset){
		TranslateAnimation result = new TranslateAnimation(0, 0, Math.abs(height), 0);
		result.setStartOffset(startOffset);
		result.setDuration(300);
		result.setInterpolator(new DecelerateInterpolator());
		return result;
	}
	
	public static Animation downAnimation(final int height, final int startOffset){
		TranslateAnimation result = new TranslateAnimation(0, 0, 0, Math.abs(height));
		result.setStartOffset(startOffset);
		result.setDuration(300);
		// Fill-after keeps the buttons shifted down by height after the animation, since the
		// views' real layout positions never change.
		result.setFillAfter(true);
		result.setFillEnabled(true);
		result.setInterpolator(new AccelerateInterpolator());
		return result;
	}
	
	@Override
	public void onClick(final View touchedView){
		ConnectivityManager cm = (ConnectivityManager) MSBaseConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		// getActiveNetworkInfo returns null when there is no active network, so the null test must
		// come first.
		boolean netConnected = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
		
		if(touchedView==view) setVisible(!visible());
		else if(touchedView==shareButton){
			if (!sharing && visible()){
				if (netConnected){
					FlurryAgent.onEvent("Share");
					sharing = true;
					share(SHARE);
					owner.setOverlaysVisible(false);
				}else{
					Toast.makeText(MSBaseConfig.getContext(), R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
				}
			}
		}else if(touchedView==saveButton){
			if (!sharing && visible()){
				FlurryAgent.onEvent("Share-Save");
				sharing = true;
				share(SAVE);
				owner.setOverlaysVisible(false);
			}
		}else if(touchedView==languageButton){
			onLanguageClick.onClick(touchedView);
		}
	}
	
	/**
	 * Any reason other than SHARE saves the bitmap to the library.
	 */
	private void share(final int reason){
		view.setVisibility(View.INVISIBLE);
		owner.setOverlaysVisibility(View.INVISIBLE);
		owner.prepareScreenshot();
		owner.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Handler responder = new Handler();
				responder.postDelayed(new Runnable(){
					@Override
					public void run(){
						Activity act = MSBaseConfig.getCurrentActivity();
						View v1 = act.getWindow().getDecorView().findViewById(android.R.id.content);
						// The text view is filled in capture mode (true) just before the drawing
						// cache is read, then refilled normally right after.
						owner.quoteManager().populateViewWithContent(owner.currentTextView(), index, true);

						v1.setDrawingCacheEnabled(true);

						Bitmap b = v1.getDrawingCache();
						// restore the normal text after capturing
						owner.quoteManager().populateViewWithContent(owner.currentTextView(), index, false);

						// cut off the status bar
						int top = Utils.getStatusBarHeight()+3;
						Bitmap bitmap = Bitmap.createBitmap(b, 0, top, b.getWidth(), b.getHeight()-top, null, true);

						v1.setDrawingCacheEnabled(false);

						// The quote text for sharing comes from scrollHandler.index(), while the
						// rendered content above uses the stored index field.
						Quote quote = QuoteManager.quoteForDateOffset(scrollHandler.index());

						if(reason != SHARE){
							Utils.saveBitmapInLibrary(bitmap);
						}else{
							Utils.shareBitmap(bitmap, quote.content()+" "+quote.author());
						}

						// Undoes the hiding done at the start of share once the bitmap has been
						// handled.
						view.setVisibility(View.VISIBLE);
						owner.setOverlaysVisibility(View.VISIBLE);
						owner.finishScreenshot();
					}
				}, 50L);
			}
		});
	}
	
	public void dateOffsetHasChanged(int newIndex){
		index = newIndex;
	}
	
	/**
	 * Runs the network-gated share path of onClick directly, without onClick's checks on sharing
	 * and visible().
	 */
	public void shareButtonClick(){
		ConnectivityManager cm = (ConnectivityManager) MSBaseConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		boolean netConnected = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
		if (netConnected){
			FlurryAgent.onEvent("Share");
			sharing = true;
			share(SHARE);
			owner.setOverlaysVisible(false);
		}else{
			Toast.makeText(MSBaseConfig.getContext(), R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
		}
	}
}
