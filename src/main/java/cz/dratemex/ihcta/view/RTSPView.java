package cz.dratemex.ihcta.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface for an RTSP door video. No player is ever attached to it here (the video engine is a
 * stand-in), so releasing has nothing to free.
 */
public class RTSPView extends SurfaceView {

	public RTSPView(Context context) {
		super(context);
	}

	public RTSPView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Nothing is held, so this does nothing and may be called any number of times.
	 */
	public void releaseMediaPlayer() {
	}
}
