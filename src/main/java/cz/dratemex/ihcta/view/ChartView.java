package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.afree.chart.AFreeChart;
import org.afree.graphics.geom.RectShape;

/**
 * Shows an AFreeChart over the whole view. A new chart replaces the old one and is redrawn.
 */
public class ChartView extends View {

	private AFreeChart chart;

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChart(AFreeChart chart) {
		this.chart = chart;
		invalidate();
	}

	public AFreeChart getChart() {
		return chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chart != null) {
			// The chart fills the view's current size on every draw. With no chart set, only the
			// background shows.
			chart.draw(canvas, new RectShape(0, 0, getWidth(), getHeight()));
		}
	}
}
