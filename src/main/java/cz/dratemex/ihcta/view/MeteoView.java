/*
 * Draws a gauge of lamp bitmaps fanned around the view's centre and lights a leading share of them
 * according to the fraction passed to prepareView.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cz.dratemex.ihcta.R;

public class MeteoView extends View {

	private static final int numBar = 28;
	
	private Paint mPaint = new Paint();
	private Bitmap on, off;
	private int lastPoint;
	private int counter;
	
	public MeteoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStrokeWidth(0.2f);
		
		on = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_signalizace_on);
		off = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_signalizace_off);    	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		counter = 0;
        // Rotates from -20 to 213.8 degrees in steps of 8.35 degrees, giving 29 lamps numbered 0
        // to 28 by counter.
        for (double i = -20; i < (236-22); i += 8.35) {
        	canvas.save();
	    	canvas.rotate((float)i, getWidth()/2, getHeight()/2);
	    	// Lamps 0 to lastPoint are lit, and none are lit when lastPoint is 0.
	    	if(counter <= lastPoint && lastPoint != 0) {
	    		canvas.drawBitmap(on, getWidth()/4.5f, getHeight()/2, mPaint);
	    	} else {
	    		canvas.drawBitmap(off, getWidth()/4.5f, getHeight()/2, mPaint);
	    	}
	    	canvas.restore();
	    	counter++;
        }
	}
	
	public void prepareView(double percentage) {
		// Expects a value from 0 to 1: 0.5 gives round(14.0) = 14, which lights lamps 0 to 14.
		lastPoint = (int) Math.round(numBar*percentage);
		
		invalidate();
	}
}
