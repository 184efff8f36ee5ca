package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture view with zoom and pan. The base matrix fits the picture into the view (centred, aspect
 * kept); the user matrix holds the zoom (1 = fitted) and the pan on top of it. Both only show in
 * scale type MATRIX, which the view starts in.
 */
public class ZoomView extends ImageView {

	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 5.0f;
	private static final float ZOOM_STEP = 1.25f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];

	public ZoomView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap fitted into the view; with resetSupp the previous zoom and pan are dropped.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageBitmap(bitmap);
		if (resetSupp) {
			// Without the reset, the old zoom and pan apply to the new base.
			mSuppMatrix.reset();
		}
		setBaseMatrix();
		applyMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setBaseMatrix();
		applyMatrix();
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// Zoom always scales both axes alike, so the X scale of the user matrix is the zoom.
		return mValues[Matrix.MSCALE_X];
	}

	public void zoomIn() {
		zoomTo(getScale() * ZOOM_STEP);
	}

	public void zoomOut() {
		zoomTo(getScale() / ZOOM_STEP);
	}

	/** Zooms around the middle of the view. */
	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms so that the picture point under (x, y) stays there, then keeps the picture in view. */
	public void zoomToPoint(float scale, float x, float y) {
		// The requested zoom is absolute and is turned into a relative factor. For example, at 4,
		// zoomIn asks for 5 and the factor is 1.25.
		scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
		float delta = scale / getScale();
		// Scaling about (x, y) keeps the picture point under (x, y) fixed.
		mSuppMatrix.postScale(delta, delta, x, y);
		applyMatrix();
		// Zooming out can leave gaps at the edges, and center closes them.
		center(true, true);
	}

	public void postTranslate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	/**
	 * Moves the picture back into the view: a side smaller than the view is centred, a larger one
	 * may not leave a gap at its edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDisplayMatrix().mapRect(rect);

		float dx = 0, dy = 0;
		if (vertical) {
			dy = centerDelta(rect.top, rect.bottom, getHeight());
		}
		if (horizontal) {
			dx = centerDelta(rect.left, rect.right, getWidth());
		}
		if (dx != 0 || dy != 0) {
			postTranslate(dx, dy);
		}
	}

	private static float centerDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size < viewSize) {
			// A side smaller than the view is centred. For example, view 1000, picture 600
			// starting at 100: (400 / 2) - 100 moves it by +100.
			return (viewSize - size) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private void setBaseMatrix() {
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		// With no drawable or an unmeasured view, the base stays identity until the next call.
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float w = d.getIntrinsicWidth();
		float h = d.getIntrinsicHeight();
		// Fit scale example: 2000x1000 in a 1000x800 view gives scale 0.5, a 1000x500 picture,
		// offset (0, 150).
		float scale = Math.min(vw / w, vh / h);
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((vw - w * scale) / 2, (vh - h * scale) / 2);
	}

	private Matrix getDisplayMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// The base comes first, so zoom and pan work in view pixels.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private void applyMatrix() {
		setImageMatrix(getDisplayMatrix());
	}
}
