/*
 * Shows or hides the tutorial layout and moves through its pages when tapped. Taps only advance
 * once the "tutorial_seen" flag in the "remind_pref" preferences is true, and setPauseTimer sets
 * that flag 3 seconds after it is called, so on a first run taps are ignored until then. The class
 * extends View, but the only thing it uses from View is its context. setArrowsOrientations rotates
 * the three arrow images so they point the right way.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;

public class Tutorial extends View implements View.OnClickListener{
	private final QuoteActivity owner;
	private final LinearLayout view;
	private boolean visible;
	
	public Tutorial(final QuoteActivity _owner, final LinearLayout _layout){
		super(_owner);
		owner = _owner;
		view = _layout;
		_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		// SharedPreferences with the same name are shared across the app, so reading them through
		// the current activity sees what setPauseTimer wrote.
		boolean saved = MSBaseConfig.getCurrentActivity().getSharedPreferences("remind_pref", Context.MODE_PRIVATE).getBoolean("tutorial_seen", false);
		if (saved){
			owner.tutorialNextPage();
		}
	}
	
	public boolean visible(){ return visible; }
	public void setVisible(final boolean _visible){
		if(_visible) show();
		else hide();
	}
	
	public void show(){
		view.setVisibility(View.VISIBLE);
		visible = true;
	}
	
	public void hide(){
		view.setVisibility(View.GONE);
		visible = false;
	}
	
	public void setPauseTimer() {
		
		new Handler().postDelayed(() -> {
			Context context = MSBaseConfig.getCurrentActivity();
			// Falls back to this view's own context, the owner activity, when no current activity
			// is registered.
			if (context == null) context = getContext(); 

			SharedPreferences.Editor editor = context.getSharedPreferences("remind_pref", Context.MODE_PRIVATE).edit();
			editor.putBoolean("tutorial_seen", true);
			// apply writes asynchronously; the in-memory value is visible to the next read at
			// once.
			editor.apply();
			
		}, 3000);
	}
	
	public void setArrowsOrientations(){
		ImageView arrowBottom = view.findViewById(R.id.tutorialArrowBottom);
		ImageView arrowLeft = view.findViewById(R.id.tutorialArrowLeft);
		ImageView arrowRight = view.findViewById(R.id.tutorialArrowRight);
		
		// Each call rotates the image that is shown at that moment, so calling this twice
		// compounds the rotations.
		arrowBottom.setImageBitmap(Utils.rotate(((BitmapDrawable)arrowBottom.getDrawable()).getBitmap(), 180));
		arrowLeft.setImageBitmap(Utils.rotate(((BitmapDrawable)arrowLeft.getDrawable()).getBitmap(), 270));
		arrowRight.setImageBitmap(Utils.rotate(((BitmapDrawable)arrowRight.getDrawable()).getBitmap(), 90));
	}
}
