package com.pritara.CalendarCore.sticker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch and rotate of a sticker with two fingers.
 */
public class MutliTouch {
	/** Finger distance at the previous two-finger event; 0 when there is none. */
	private float lastDistance = 0;

	/**
	 * Returns {scale since the previous two-finger event (0 when there is none), angle in degrees
	 * of the line between the two fingers}.
	 */
	public float[] onTouch(View v, MotionEvent event) {
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));

		float scale = (lastDistance > 0) ? distance / lastDistance : 0;
		int action = event.getActionMasked();
		lastDistance = (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) ? 0 : distance;
		return new float[] { scale, degrees };
	}
}
