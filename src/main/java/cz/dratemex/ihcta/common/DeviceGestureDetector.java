/*
 * Wraps the Android gesture detector so a caller can record which view a touch belongs to;
 * listener callbacks run during onTouchEvent can then read touchedView.
 */
package cz.dratemex.ihcta.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DeviceGestureDetector extends GestureDetector {
	public View touchedView;

	public DeviceGestureDetector(Context context,
			android.view.GestureDetector.OnGestureListener listener) {
		super(context, listener);
	}

	public void onTouchEventView(MotionEvent ev, View v) {
		touchedView = v;
		onTouchEvent(ev);
	}

}
