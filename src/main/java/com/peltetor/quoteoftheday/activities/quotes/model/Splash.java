/*
 * Shows a full-screen splash image and fades it out over two seconds, then tears it down and hands
 * control to owner.init(). The constructor sizes the image to the screen and registers a tween
 * accessor for RelativeLayout. When the fade starts, the owner may show the first-run tutorial.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import aurelienribon.tweenengine.Tween;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.velneza.common.Utils;
import com.velneza.common.animations.RelativeLayoutAccessor;

public class Splash{
	private final QuoteActivity owner;
	private final RelativeLayout view;
	private float height;
	private ImageView img0;
	
	public Splash(final QuoteActivity _owner, final RelativeLayout _splash){
		owner = _owner;
		view = _splash;
		height = Utils.screenHeight(_owner);
		img0 = _splash.findViewById(R.id.img0);
		img0.getLayoutParams().width = (int)Utils.screenWidth(_owner);
		img0.getLayoutParams().height = (int)Utils.screenHeight(_owner);

		// Tween accessor registration is static, so it applies to every tween on a RelativeLayout
		// target, not only this splash.
		Tween.registerAccessor(RelativeLayout.class, new RelativeLayoutAccessor(_owner));
	}
	
	public ViewGroup container(){ return view; }
	
	public void animate(){
		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
		fadeOutAnimation.setDuration(2000L);
		// Fill-after holds the view at alpha 0 until the end listener sets it to GONE, so it does
		// not flash back to full opacity.
		fadeOutAnimation.setFillAfter(true);
		
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(final Animation animation){
				view.setVisibility(View.GONE);
				// Dropping the drawable and the child views releases the full-screen image before
				// the main content is built.
				img0.setImageDrawable(null);
				view.removeAllViews();
				owner.init();
			}

			@Override
			public void onAnimationRepeat(final Animation animation){}

			@Override
			public void onAnimationStart(final Animation animation){
				owner.displayTutorialFirstTime();
			}
		});
		view.startAnimation(fadeOutAnimation);
	}
}
