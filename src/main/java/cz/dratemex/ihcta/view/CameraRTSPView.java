package cz.dratemex.ihcta.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.DoorbellMeta;

/**
 * Video area for an RTSP camera or door station, put into the given frame by init(). The video
 * engine is only a stand-in here, so no picture is decoded: the view keeps the stream address
 * it was given and draws a placeholder frame (sized by the video mode, like
 * MjpegView) with the address and whether it is started.
 */
public class CameraRTSPView extends View {

	private final FrameLayout mFrameLayout;
	private final String mUrl;
	private int mVideoMode = MjpegView.SIZE_FULLSCREEN;
	private boolean mStarted;

	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mRect = new Rect();

	/** A camera shows its rtsp:// record address. */
	public CameraRTSPView(View root, Activity activity, FrameLayout frame, CameraMeta.Camera camera) {
		this(activity, frame, camera.recordUrl);
	}

	/** A door station shows its rtsp:// address. */
	public CameraRTSPView(View root, Activity activity, FrameLayout frame, DoorbellMeta.Doorbell doorbell) {
		this(activity, frame, doorbell.url);
	}

	private CameraRTSPView(Activity activity, FrameLayout frame, String url) {
		super(activity);
		mFrameLayout = frame;
		mUrl = url;
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// The text size is 14 density-independent pixels, for example 28 px at density 2.
		mTextPaint.setTextSize(14 * activity.getResources().getDisplayMetrics().density);
	}

	/** Puts the view into its frame. */
	public void init() {
		// A view that already has a parent is left where it is, because adding it a second time
		// would throw.
		if (getParent() == null) {
			mFrameLayout.addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void onStart() {
		mStarted = true;
		invalidate();
	}

	public void onStop() {
		mStarted = false;
		invalidate();
	}

	/** Takes the view out of its frame. */
	public void onDestroy() {
		mStarted = false;
		// After this, init() can add the view back into the same frame.
		mFrameLayout.removeView(this);
	}

	/** MjpegView.SIZE_STANDARD, SIZE_BEST_FIT or SIZE_FULLSCREEN. */
	public void setVideoMode(int mode) {
		mVideoMode = mode;
		invalidate();
	}

	public FrameLayout getmFrameLayout() {
		return mFrameLayout;
	}

	public String getUrl() {
		return mUrl;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.BLACK);

		// A 4:3 picture area placed as MjpegView places its frames.
		int fw, fh;
		switch (mVideoMode) {
		case MjpegView.SIZE_STANDARD:
			fw = Math.min(w, 320);
			// Standard mode caps the width at 320 px and keeps 4:3. A 1080 px wide view gets 320 x
			// 240, or less height if h is smaller.
			fh = Math.min(h, fw * 3 / 4);
			break;
		case MjpegView.SIZE_BEST_FIT:
			fw = w;
			fh = w * 3 / 4;
			// Best fit takes the full width at 4:3 unless that is too tall. A 1080 x 600 view
			// gives 810 > 600, so the area becomes 800 x 600.
			if (fh > h) {
				fh = h;
				fw = h * 4 / 3;
			}
			break;
		case MjpegView.SIZE_FULLSCREEN:
		default:
			fw = w;
			fh = h;
		}
		// This centres the area. For 800 x 600 in a 1080 x 600 view, the rect runs from 140,0 to
		// 940,600.
		mRect.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
		mFramePaint.setColor(mStarted ? 0xFF303030 : 0xFF181818);
		canvas.drawRect(mRect, mFramePaint);

		float cy = mRect.centerY();
		canvas.drawText(mUrl == null ? "" : mUrl, mRect.centerX(), cy, mTextPaint);
		// The status line sits 1.5 text heights below the address, so the two lines do not
		// overlap.
		canvas.drawText(mStarted ? "RTSP" : "RTSP (stopped)", mRect.centerX(), cy + mTextPaint.getTextSize() * 1.5f, mTextPaint);
	}
}
