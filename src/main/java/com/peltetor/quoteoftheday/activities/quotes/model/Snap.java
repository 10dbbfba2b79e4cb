/*
 * Eases the owning ScrollHandler's offset toward the nearest whole number through delayed
 * messages, halving the gap every 50 ms and calling renormaliseGUI once it is under 0.1.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Snap extends Handler{
	private final ScrollHandler owner;

	Snap(final ScrollHandler _owner){
		owner = _owner;
	}

	@Override
	public void handleMessage (final Message msg) {
		final float offset = owner.getOffset();
		final int target = Math.round(offset);
		// Starting from 2.7 the target is 3: the offset goes to 2.85, then 2.925, where the gap of
		// 0.075 ends the loop.
		final float delta = target - offset;

		Log.i("Snap", "Snap offset:"+offset + " integral offset:"+target + " remaining delta:"+delta);
		// move halfway towards the nearest integral offset until close enough
		if(Math.abs(delta)<0.1) owner.renormaliseGUI();
		else{
			owner.setOffset(offset+(delta/2));
			sendEmptyMessageDelayed(0, 50L);
		}
	}

	public void snap(){
		sendEmptyMessageDelayed(0, 0);
	}
}
