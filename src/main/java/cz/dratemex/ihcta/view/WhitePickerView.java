/*
 * Draws a circular track, a warm-to-cold gradient band inside it, an optional progress arc and a
 * round thumb, and turns touches into an integer progress from 0 to the max. onSizeChanged
 * computes the centre, radius and arc bounds, and both onDraw and progressAt read them, so drawing
 * and hit-testing share one circle. Touches map a point to an angle relative to the arc start and
 * then to a progress value. updateProgress clamps that value and notifies the listener only on a
 * change, and setProgress takes the same path with fromUser false.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Arc picker for the colour temperature of tunable white lights. The arc runs clockwise over
 * sweepAngle degrees from its start (arcRotation + startAngle, 0 = 12 o'clock) and shows the
 * range from warm (progress 0) to cold (progress max); a thumb marks the progress. Touching or
 * dragging on it moves the progress and reports to the listener.
 */
public class WhitePickerView extends View {

	/**
	 * Start is reported on ACTION_DOWN and stop on ACTION_UP or ACTION_CANCEL; onProgressChanged
	 * comes from updateProgress only when the clamped value differs from the current one.
	 */
	public interface OnSeekArcChangeListener {
		void onProgressChanged(WhitePickerView seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(WhitePickerView seekArc);

		void onStopTrackingTouch(WhitePickerView seekArc);
	}

	/**
	 * These are the gradient stops for progress 0, the middle of the arc and the max; onDraw uses
	 * them for the band and colorAt blends them for the thumb, so both stay in step.
	 */
	private static final int WARM = 0xFFFFA850;
	private static final int NEUTRAL = 0xFFFFF6EA;
	private static final int COLD = 0xFFC8D8FF;

	private int mStartAngle = 0;
	private int mSweepAngle = 360;
	private int mArcRotation = 0;
	private boolean mTouchInside = true;
	/**
	 * setmMax keeps this at 1 or more, so onDraw and progressAt can divide by it.
	 */
	private int mMax = 100;
	private int mProgress = 0;

	private Paint mArcPaint;
	private Paint mProgressPaint;
	private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();
	private float mCenterX;
	private float mCenterY;
	private float mRadius;

	private OnSeekArcChangeListener mListener;

	public WhitePickerView(Context context) {
		this(context, null);
	}

	public WhitePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mArcPaint = strokePaint(Color.DKGRAY, 6 * density);
		// The progress arc starts out transparent, so only the thumb marks the progress until
		// setmProgressPaint gives a visible paint.
		mProgressPaint = strokePaint(Color.TRANSPARENT, 6 * density);
		mBandPaint.setStyle(Paint.Style.STROKE);
		mThumbOutline.setStyle(Paint.Style.STROKE);
		mThumbOutline.setColor(Color.BLACK);
		mThumbOutline.setStrokeWidth(2 * density);
	}

	private static Paint strokePaint(int color, float width) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(width);
		return p;
	}

	public void setStartAngle(int startAngle) {
		mStartAngle = startAngle;
		invalidate();
	}

	public void setSweepAngle(int sweepAngle) {
		// Out-of-range sweeps are clamped: 0 becomes 1 and 400 becomes 360. The lower bound keeps
		// the divisions in progressAt defined.
		mSweepAngle = Math.max(1, Math.min(360, sweepAngle));
		invalidate();
	}

	public void setArcRotation(int arcRotation) {
		mArcRotation = arcRotation;
		invalidate();
	}

	/** With false, touches near the centre (inside the arc) are not taken. */
	public void setTouchInSide(boolean touchInside) {
		mTouchInside = touchInside;
	}

	/**
	 * The thumb radius and the band width both come from this paint's stroke width, but mRadius is
	 * only recomputed on the next size change.
	 */
	public void setmArcPaint(Paint arcPaint) {
		mArcPaint = arcPaint;
		invalidate();
	}

	public void setmProgressPaint(Paint progressPaint) {
		mProgressPaint = progressPaint;
		invalidate();
	}

	public void setmMax(int max) {
		// A max below 1 becomes 1, and a progress above the new max is cut down to it without a
		// listener call.
		mMax = Math.max(1, max);
		if (mProgress > mMax) {
			mProgress = mMax;
		}
		invalidate();
	}

	public void setRoundedEdges(boolean rounded) {
		Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
		mArcPaint.setStrokeCap(cap);
		mProgressPaint.setStrokeCap(cap);
		mBandPaint.setStrokeCap(cap);
		invalidate();
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		mListener = listener;
	}

	public void setProgress(int progress) {
		// The value is clamped to 0..max and reported with fromUser false, and only if it changed.
		updateProgress(progress, false);
	}

	public int getmProgress() {
		return mProgress;
	}

	/** Canvas angle (0 = 3 o'clock, clockwise) where the arc starts. */
	private float arcStart() {
		// Canvas angles start at 3 o'clock, while this view's angles start at 12 o'clock. For
		// example, rotation 0 and start 0 give -90, which points straight up.
		return mArcRotation + mStartAngle - 90;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = w - getPaddingLeft() - getPaddingRight();
		int height = h - getPaddingTop() - getPaddingBottom();
		float thumb = thumbRadius();
		// The thumb radius is subtracted so the thumb fits inside the view anywhere on the arc.
		// For example, 200x150 px of content and a 12 px thumb give a radius of 75 - 12 = 63.
		mRadius = Math.max(1, Math.min(width, height) / 2f - thumb);
		mCenterX = getPaddingLeft() + width / 2f;
		mCenterY = getPaddingTop() + height / 2f;
		mArcRect.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
	}

	private float thumbRadius() {
		// The thumb radius is the larger of the stroke width and 12 dp; at density 1 with the
		// default 6 px stroke, that is 12 px.
		return Math.max(mArcPaint.getStrokeWidth(), 12 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float start = arcStart();
		canvas.drawArc(mArcRect, start, mSweepAngle, false, mArcPaint);

		// Warm to cold band inside the track; the gradient is turned to begin at the arc start.
		float sweep = mSweepAngle / 360f;
		// Positions are fractions of a full turn. With a 270 degree sweep they are 0, 0.375 and
		// 0.75, so cold is reached exactly at the arc end.
		SweepGradient band = new SweepGradient(mCenterX, mCenterY, new int[] { WARM, NEUTRAL, COLD },
				new float[] { 0f, sweep / 2, sweep });
		Matrix turn = new Matrix();
		turn.setRotate(start, mCenterX, mCenterY);
		band.setLocalMatrix(turn);
		mBandPaint.setShader(band);
		// The band is 60% as wide as the track and is drawn over its middle.
		mBandPaint.setStrokeWidth(mArcPaint.getStrokeWidth() * 0.6f);
		canvas.drawArc(mArcRect, start, mSweepAngle, false, mBandPaint);

		// For example, progress 25 of 100 on a 270 degree arc gives a progress sweep of 67.5
		// degrees.
		float progressSweep = mSweepAngle * (float) mProgress / mMax;
		canvas.drawArc(mArcRect, start, progressSweep, false, mProgressPaint);

		// With y pointing down, cos and sin of the canvas angle place the thumb at the clockwise
		// end of the progress arc, matching drawArc.
		double angle = Math.toRadians(start + progressSweep);
		float tx = mCenterX + (float) (mRadius * Math.cos(angle));
		float ty = mCenterY + (float) (mRadius * Math.sin(angle));
		float thumb = thumbRadius();
		mThumbPaint.setColor(colorAt((float) mProgress / mMax));
		canvas.drawCircle(tx, ty, thumb, mThumbPaint);
		canvas.drawCircle(tx, ty, thumb, mThumbOutline);
	}

	/** The band's colour at a fraction 0..1 of the arc. */
	private static int colorAt(float f) {
		// The first half blends warm to neutral and the second half neutral to cold, each rescaled
		// to 0..1; f = 0.75 gives blend(NEUTRAL, COLD, 0.5).
		if (f < 0.5f) {
			return blend(WARM, NEUTRAL, f * 2);
		}
		return blend(NEUTRAL, COLD, (f - 0.5f) * 2);
	}

	private static int blend(int a, int b, float f) {
		// Each channel is interpolated linearly and truncated to an int. Color.rgb makes the
		// result opaque, f = 0 gives a and f = 1 gives b.
		return Color.rgb(
				(int) (Color.red(a) + (Color.red(b) - Color.red(a)) * f),
				(int) (Color.green(a) + (Color.green(b) - Color.green(a)) * f),
				(int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on ACTION_DOWN means the view receives no further events of that
			// gesture.
			if (!mTouchInside && Math.hypot(x - mCenterX, y - mCenterY) < mRadius / 2) {
				return false;
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			// The down event already moves the progress, so a tap makes the thumb jump.
			updateProgress(progressAt(x, y), true);
			return true;
		case MotionEvent.ACTION_MOVE:
			updateProgress(progressAt(x, y), true);
			return true;
		case MotionEvent.ACTION_UP:
			updateProgress(progressAt(x, y), true);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			return true;
		// A cancel keeps the value from the last move instead of using the cancelled point.
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			return true;
		}
		return true;
	}

	/** Progress for a touch point; a touch in the gap goes to the nearer end of the arc. */
	private int progressAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
		// The double modulo keeps the result in 0..360 even for negative angles. For example,
		// angle -100 with a start of -90 gives (-10 % 360 + 360) % 360 = 350.
		double rel = ((angle - arcStart()) % 360 + 360) % 360;
		if (rel > mSweepAngle) {
			// With a 270 degree sweep the gap is 90 degrees wide. So rel 300 (30 past the end,
			// under 45) goes to the max, and rel 330 goes to 0.
			rel = (rel - mSweepAngle) < (360 - mSweepAngle) / 2.0 ? mSweepAngle : 0;
		}
		// For example, rel 135 on a 270 degree sweep with max 100 gives 50.
		return (int) Math.round(rel / mSweepAngle * mMax);
	}

	private void updateProgress(int progress, boolean fromUser) {
		progress = Math.max(0, Math.min(mMax, progress));
		// An unchanged value causes no redraw and no callback, so drags within one step stay
		// silent.
		if (progress == mProgress) {
			return;
		}
		mProgress = progress;
		invalidate();
		if (mListener != null) {
			mListener.onProgressChanged(this, progress, fromUser);
		}
	}
}
