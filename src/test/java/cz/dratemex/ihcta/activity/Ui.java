package cz.dratemex.ihcta.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import standin.Controller;

/** What the room and device tests do with the screens: find, tap, long-press, wait. */
public class Ui {

	/** The view under root whose TextView of the given id shows the text, or null. */
	static TextView text(View root, int id, String text) {
		// Depth-first search in child order; the first match wins. Id and text must both match.
		if (root instanceof TextView && root.getId() == id && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), id, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The home-screen tile of the device with this name. */
	public static View tile(View root, String name) {
		TextView label = text(root, R.id.tileName, name);
		assertNotNull("tile " + name, label);
		// The tile is the label's direct parent.
		return (View) label.getParent();
	}

	static void tap(View v) {
		// 10 px in from the top-left corner, inside any view at least that large.
		tap(v, 10, 10);
	}

	static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the click's posted work run.
		TestEnv.idle(50);
	}

	static void longPress(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Holds the press past the long-press timeout on the paused main looper, so the long-press
		// callback fires before the UP arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		v.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		TestEnv.idle(200);
	}

	/** The resource an ImageView's drawable was made from. */
	static int drawable(View tile, int id) {
		Drawable d = ((ImageView) tile.findViewById(id)).getDrawable();
		// 0 when the view has no drawable.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Waits until the controller holds the value at the bus address and the poll has read after
	 * it (the poll forgets a write handed to it while it is still writing the one before).
	 */
	static void waitValue(final Controller c, final String address, final String value) {
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value.equals(c.values.get(address));
			}
		});
		// Read calls counted after the value arrived. The wait below needs a later one, so the
		// poll has surely seen the value.
		final int reads = c.callsOf("read").size();
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return c.callsOf("read").size() > reads;
			}
		});
	}

	/**
	 * Same as TestEnv.waitFor, reachable from outside this package.
	 */
	static void waitFor(Callable<Boolean> condition) {
		TestEnv.waitFor(condition);
	}
}
