/*
 * Draws a filled rounded rectangle of fixed size, red by default, whose fill colour can be changed
 * at runtime with changeColor.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundRect extends View {

	private RectF mRect;
	private Paint mPaint;

	public RoundRect(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fixed at 92 by 29 pixels from the top-left corner, whatever size the view is measured
		// to.
		mRect = new RectF(0, 0, 92, 29);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(Color.RED);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Corner radii differ: 3 horizontally and 6 vertically.
		canvas.drawRoundRect(mRect, 3, 6, mPaint);
	}

	public void changeColor(int color) {
		mPaint.setColor(color);
		// invalidate schedules onDraw so the new colour appears.
		invalidate();
	}

}
