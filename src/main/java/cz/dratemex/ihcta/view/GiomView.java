/*
 * Draws a row of 16 bitmap segments across the view's width, each one the on or off bitmap.
 * prepareView turns a fraction into the index of the last lit segment and requests a redraw.
 * onDraw lights every segment up to that index.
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

public class GiomView extends View{

	private static final int numBar = 16;
	private Paint mPaint = new Paint();
	private Bitmap on, off;
	/**
	 * Index of the last lit segment; 0 means none is lit.
	 */
	private int lastPoint;
	private int counter;
	
	public GiomView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mPaint.setAntiAlias(true);
		this.mPaint.setDither(true);
		this.mPaint.setStrokeWidth(0.2f);
		this.on = BitmapFactory.decodeResource(context.getResources(), R.drawable.meteo_signalizace_on);
		this.off = BitmapFactory.decodeResource(context.getResources(), R.drawable.meteo_signalizace_off);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.counter = 0;
		for (double i=0;  i<numBar;  i++){
				canvas.save();
				// Example: percentage 0.5 gives lastPoint 8, so segments 0 to 8, nine in all, use
				// the on bitmap; percentage 0 gives lastPoint 0, and the != 0 test leaves every
				// segment off.
				if(this.counter<=this.lastPoint && this.lastPoint!=0){
					// Each segment starts at a sixteenth of the width times its index and is drawn
					// a quarter of the way down the view.
					canvas.drawBitmap(this.on, (getWidth()/(float) numBar)*(float) i,getHeight()/4, mPaint);
				}else{
					canvas.drawBitmap(this.off, (getWidth()/(float) numBar)*(float) i,getHeight()/4, mPaint);
				}
				canvas.restore();
				this.counter++;
		} 
	}
	
	public void prepareView(double percentage){
		this.lastPoint = (int) Math.round(numBar*percentage);
		this.invalidate();
	}

}
