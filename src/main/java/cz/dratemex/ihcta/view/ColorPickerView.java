/*
 * A round colour picker view that draws a background bitmap, a marker bitmap at the chosen spot,
 * and 18 small preset colour dots spaced every 20 degrees on a ring around it. Touches are sorted
 * by their distance from the centre: the centre zone picks white, the outer ring picks a preset
 * dot, and anything in between reads the background pixel under the finger. Down and move events
 * report through colorChanged, and lifting the finger sends lastColor through colorSend. setColor
 * works the other way, finding the background pixel nearest a given colour and placing the marker
 * there without notifying. The geometry and marker position are static fields that each
 * constructor overwrites, so every instance shares them, and the listener must be set before the
 * first touch.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.ResourceManager;

public class ColorPickerView extends View {
	
	/**
	 * Interface for callback
	 *
	 */
	public interface OnColorChangedListener {
        void colorChanged(int color);
        void colorSend(int color);
    }

	private OnColorChangedListener mListener;

	private final Bitmap posuvnik;

	private final Bitmap bacgkround;

	/**
	 * Marker position relative to the centre. When both values are -1, the marker is treated as
	 * not placed and is not drawn. Being static, the position outlives and is shared between
	 * views.
	 */
	private static float posuvnikX = -1f;
	private static float posuvnikY = -1f;
	
	/**
	 * Set in the constructor from the background bitmap and dp conversions, and read by drawing,
	 * measuring, touch handling and setColor.
	 */
	private static int CENTER_X;
	private static int CENTER_Y;
	private static int OUTER_RADIUS;
	
	private static int SMALL_BMP_RADIUS;
	private static int CENTER_RADIUS;
	private static int SMALL_TOUCH_RADIUS;

	/**
	 * Centres of the 18 dots relative to the view centre, used for touch hit tests. onDraw
	 * recomputes the same positions.
	 */
	private Point[] mSmallCenter = new Point[18];
	/**
	 * Index into smallColors of the highlighted dot, or -1 when none is highlighted.
	 */
	private int mSelectedSmall = -1;

	/**
	 * Entry i is drawn at 20*i degrees. Entry 0 sits on the positive x axis, and because screen y
	 * grows downward, higher indices run clockwise.
	 */
	private final int smallColors [] = new int[]{
			0xFF96FF05,
			0xFF00FF03,
			0xFF0AFF50,
			0xFF0AFF91,
			0xFF05FFD2,
			0xFF0ADCFF,
			0xFF0AA0FF,
			0xFF0A50FF,
			0xFF1E0AFF,
			0xFF6E0AFF,
			0xFFAF05FF,
			0xFFFF05FF,
			0xFFFF0A78,
			0xFFFF0A1E,
			0xFFFE5000,
			0xFFFF7709,
			0xFFFFBB06,
			0xFFFFFF06 };

	private Paint mSmallPaint;
	private Paint mSmallOutline;
	private Paint mSmallOutlineOn;
	private Paint mSmallInline;
	
	/**
	 * Colour last reported through colorChanged, and the one handed to colorSend on ACTION_UP.
	 */
	private int lastColor;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		OUTER_RADIUS = ResourceManager.convertDpToPixel(145f,context);
		SMALL_BMP_RADIUS = ResourceManager.convertDpToPixel(175f,context);
		CENTER_RADIUS = ResourceManager.convertDpToPixel(26f,context) ;
		SMALL_TOUCH_RADIUS = ResourceManager.convertDpToPixel(35f,context) ;

		mSmallOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSmallOutline.setStyle(Paint.Style.STROKE);
		mSmallOutline.setColor(Color.parseColor("#d8d9da"));//d8d9da
		mSmallOutline.setStrokeWidth(2f);

		mSmallOutlineOn = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSmallOutlineOn.setStyle(Paint.Style.STROKE);
		mSmallOutlineOn.setColor(Color.WHITE);
		mSmallOutlineOn.setStrokeWidth(3.5f);

		mSmallInline = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSmallInline.setStyle(Paint.Style.FILL);
		mSmallInline.setColor(Color.parseColor("#242429"));

		mSmallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSmallPaint.setStyle(Paint.Style.FILL);

		posuvnik = BitmapFactory.decodeResource(getResources(),	R.drawable.posuvnik_rgb);
		bacgkround = BitmapFactory.decodeResource(getResources(), R.drawable.kruh_dialog);
		
		// The centre is half the bitmap size, moved up and left by 1.328dp. It is the origin for
		// every relative coordinate in the class.
		CENTER_X = bacgkround.getWidth() / 2 - ResourceManager.convertDpToPixel(1.328f,context);
		CENTER_Y = bacgkround.getHeight() / 2 - ResourceManager.convertDpToPixel(1.328f, context);

		int angle = 0;
		// 18 steps of 20 degrees cover the full 360. For example, i=9 gives 180 degrees, which
		// puts the dot at (-SMALL_BMP_RADIUS, 0).
		for (int i = 0; i < 18; i++) {
			mSmallCenter[i] = new Point(
					(float) Math.cos(Math.PI * angle / 180.0) * SMALL_BMP_RADIUS,
					(float) Math.sin(Math.PI * angle / 180.0) * SMALL_BMP_RADIUS);
			angle += 20;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bacgkround, 0, 0, null);
		// After the translate, drawing uses centre-relative coordinates, matching posuvnikX/Y and
		// the dot positions.
		canvas.translate(CENTER_X, CENTER_Y);

		if (posuvnikX != -1f && posuvnikY != -1f) {
			// Subtracting half the bitmap size centres the marker on its stored point.
			canvas.drawBitmap(posuvnik, posuvnikX - posuvnik.getWidth() / 2,
					posuvnikY - posuvnik.getHeight() / 2, null);
		}
		int angle = 0;
		for (int i = 0; i < 18; i++) {
			float posx = (float) Math.cos(angle * Math.PI / 180.0) * SMALL_BMP_RADIUS;
			float posy = (float) Math.sin(angle * Math.PI / 180.0) * SMALL_BMP_RADIUS;
			mSmallPaint.setColor(smallColors[i]);
			// Each dot is drawn in layers: a dark 9.96dp disc, then a 3.5px white ring if selected
			// or a 2px grey ring otherwise, then a 6.64dp disc in the dot's colour on top.
			canvas.drawCircle(posx, posy, ResourceManager.convertDpToPixel(9.96f, getContext()), mSmallInline);
			if (i == mSelectedSmall) {
				canvas.drawCircle(posx, posy, ResourceManager.convertDpToPixel(9.96f, getContext()), mSmallOutlineOn);
			} else {
				canvas.drawCircle(posx, posy, ResourceManager.convertDpToPixel(9.96f, getContext()), mSmallOutline);
			}
			canvas.drawCircle(posx, posy, ResourceManager.convertDpToPixel(6.64f, getContext()), mSmallPaint);
			angle += 20;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size is twice the centre offset, which is slightly smaller than the
		// background bitmap. The measure specs are ignored.
		setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
	}

	//set calback
	public void setOnColorChangeListner(OnColorChangedListener listener) {
		this.mListener = listener;
	}

	//moves the slider to the background pixel closest to the given color
	public void setColor(int color) {
		int[] pixels = new int[bacgkround.getWidth() * bacgkround.getHeight()];
		bacgkround.getPixels(pixels, 0, bacgkround.getWidth(), 0, 0,
				bacgkround.getWidth(), bacgkround.getHeight());
		int x = 0, y = 0;
		double min = Double.MAX_VALUE;

		// -1 is 0xFFFFFFFF, the same value as Color.WHITE that moveToCenter reports. It puts the
		// marker at the centre without notifying. Passing the absolute centre makes notifyColor's
		// subtraction come out as (0,0).
		if (color == -1) {
			notifyColor(CENTER_X, CENTER_Y, false);
		} else {
			int height = bacgkround.getHeight();
			int width = bacgkround.getWidth();
			// The outer loop walks rows and the inner loop walks columns, so tX is the row and tY
			// the column, and the pixel index is row*width+column. Distance is Euclidean in RGB.
			for (int tX = 0; tX < height; tX++) {
				for (int tY = 0; tY < width; tY++) {
					double d = Math
							.sqrt(Math.pow(Color.red(pixels[tX * width + tY])
									- Color.red(color), 2)
									+ Math.pow(
											Color.blue(pixels[tX * width + tY])
													- Color.blue(color), 2)
									+ Math.pow(
											Color.green(pixels[tX * width + tY])
											- Color.green(color), 2));
					// The strict comparison keeps the first minimum found in row-major order. The
					// column becomes x and the row becomes y.
					if (min > d) {
						min = d;
						x = tY;
						y = tX;
					}
				}
			}
			x -= CENTER_X;
			y -= CENTER_Y;
			// This is the same threshold as outOuter in onTouchEvent, so a colour found on the
			// ring area maps to the same zone a touch would.
			boolean outOuter = (Math.sqrt((x * x) + (y * y))>= ((OUTER_RADIUS - posuvnik.getWidth() / 2)+ ResourceManager.convertDpToPixel(5.312f, getContext()))) ? true: false;
			if (outOuter) {
				double koef = Math.sqrt((Math.pow(x, 2) + Math.pow(y, 2)));
				// (x/koef, y/koef) is a unit vector toward the found pixel. Scaling it puts the
				// marker on a circle of radius OUTER_RADIUS minus 13.28dp in that direction.
				posuvnikX = (float) ((OUTER_RADIUS - ResourceManager.convertDpToPixel(13.28f, getContext())) * x / koef);
				posuvnikY = (float) ((OUTER_RADIUS - ResourceManager.convertDpToPixel(13.28f, getContext())) * y / koef);
				// A dot is selected only on an exact ARGB match, and the last match wins. If
				// nothing matches, the previous selection is kept.
				for (int i = 0; i < smallColors.length; i++) {
					if (smallColors[i] == color) {
						mSelectedSmall = i;
					}
				}
				invalidate();
			} else {
				posuvnikX = x;
				posuvnikY = y;
				mSelectedSmall = -1;
				invalidate();
			}
		}
	}

	/**
	 * Takes absolute view coordinates and stores them relative to the centre. The pixel is read at
	 * the absolute coordinates because the background is drawn at (0,0), so view and bitmap
	 * coordinates coincide. When notify is true, mListener must be non-null.
	 */
	private void notifyColor(float x, float y, boolean notify) {
		posuvnikX = x - CENTER_X;
		posuvnikY = y - CENTER_Y;
		mSelectedSmall = -1;
		if(notify){
			lastColor = bacgkround.getPixel((int) x, (int) y);
			mListener.colorChanged(lastColor);
		}
		invalidate();
		
	}

	/**
	 * Every dot is tested, so if touch circles overlap, the last matching index wins. If no dot is
	 * hit, the selection and lastColor stay unchanged, but the view still redraws.
	 */
	private void checkSmallTouchEvent(MotionEvent event, float x, float y) {
		int count = 0;
		for (Point c : mSmallCenter) {
			boolean isInside = Math.sqrt((x - c.x) * (x - c.x) + (y-c.y)*(y-c.y))
					<= SMALL_TOUCH_RADIUS;
			if (isInside) {
				mSelectedSmall = count;
				lastColor = smallColors[mSelectedSmall];
				mListener.colorChanged(lastColor);
					}
			count++;
		}
		invalidate();
	}

	private void moveToCenter() {
		posuvnikX = 0;
		posuvnikY = 0;
		this.lastColor = Color.WHITE;
		this.mListener.colorChanged(lastColor);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX() - CENTER_X;
		float y = event.getY() - CENTER_Y;

		// The centre zone's radius is CENTER_RADIUS plus half the marker width minus 5.312dp.
		boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_RADIUS
				+ posuvnik.getWidth() / 2 -  ResourceManager.convertDpToPixel(5.312f, getContext()) ? true : false;
		boolean outOuter = (Math.sqrt((x*x) + (y*y)) >=  ((OUTER_RADIUS - posuvnik.getWidth() / 2) + ResourceManager.convertDpToPixel(5.312f,getContext()))) ? true : false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (inCenter) {
				moveToCenter();
			} else if (outOuter) {
				checkSmallTouchEvent(event, x, y);
			} else {
				notifyColor(event.getX(), event.getY(), true);
			}
			break;
		// Lifting the finger sends the colour in the centre and middle zones. In the outer ring it
		// sends only when lifted over a dot's touch circle.
		case MotionEvent.ACTION_UP:
			if(inCenter){
				this.mListener.colorSend(lastColor);
			}else if(outOuter){
			for (Point c : mSmallCenter) {
				boolean isInside = Math.sqrt((x - c.x) * (x - c.x) + (y-c.y)*(y-c.y))
						<= SMALL_TOUCH_RADIUS;
				if (isInside) {
					this.mListener.colorSend(lastColor);
					break;
				}
			}
			}else{
				this.mListener.colorSend(lastColor);
			}
			break;
		
		case MotionEvent.ACTION_MOVE:
			if (inCenter) {
				moveToCenter();
			} else if (outOuter) {
				checkSmallTouchEvent(event, x, y);
			} else {
				notifyColor(event.getX(), event.getY(), true);
			}
			break;
		}
		return true;
	}

	private class Point {
		public float x;
		public float y;

		public Point(float _x, float _y) {
			this.x = _x;
			this.y = _y;
		}
	}
}
