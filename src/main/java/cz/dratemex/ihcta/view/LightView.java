/*
 * Draws a ring of bar bitmaps around the view's centre as a level gauge, lighting bars up to a
 * point set by prepareView.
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

public class LightView extends View {

	private static final int numBar = 42;
	private int lastPoint;
	private int counter;
	
	private Paint mPaint = new Paint();
	
	private Bitmap on;
	private Bitmap off;
	
	
	public LightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(0.2f);
        on = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.light_signalizace_on);
        off = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.light_signalizace_off);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	counter = 0;
    	double i = 90.0;
    	// Angles step by 8.57 from 90 to just below 450, so counter runs from 0 to 42 and the 43
    	// bars span the full circle.
    	for (;i < 450.0;i = i + 8.57){
    		canvas.save();
    		canvas.rotate((float)i,getWidth() / 2,getHeight() / 2);
			// Bars 0 through lastPoint light up, but lastPoint 0 leaves all of them off;
			// percentage 0.5 gives lastPoint 21 and lights 22 bars.
			if (counter <= lastPoint && lastPoint != 0){ 
    			canvas.drawBitmap(on, getWidth() / 6.0f, getHeight() / 2, mPaint);
    		}else{
    			canvas.drawBitmap(off, getWidth() / 6.0f, getHeight() / 2, mPaint);
    		}
    		canvas.restore();
    		counter++;
    	}
    }
    
    public void prepareView(double percentage){
    	// percentage is a fraction of the ring: 1.0 gives 42 and lights every bar. invalidate then
    	// schedules a redraw.
    	lastPoint = (int) Math.round(numBar * percentage);
    	invalidate();
    }
}
