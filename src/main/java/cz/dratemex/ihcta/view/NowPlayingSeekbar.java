package cz.dratemex.ihcta.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Progress of the playing item (0-100 % by default). It only shows the position, so touches are
 * not taken.
 */
public class NowPlayingSeekbar extends SeekBar {

	public NowPlayingSeekbar(Context context) {
		super(context);
	}

	public NowPlayingSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the thumb where the playing progress put it, and the touch is not
		// consumed.
		return false;
	}
}
