// Stand-in for the AFreeChart library (org.afree.chart.AFreeChart): only what this app calls.
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.afree.chart.plot.XYPlot;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.RectangleInsets;

/**
 * A chart around one plot. Drawing fills the chart background, then draws the plot inside the
 * padding.
 */
public class AFreeChart {

	private final XYPlot plot;
	private PaintType backgroundPaintType;
	private boolean borderVisible;
	private RectangleInsets padding = new RectangleInsets(0, 0, 0, 0);
	private boolean legend = true;

	public AFreeChart(XYPlot plot) {
		if (plot == null) {
			throw new NullPointerException("Null 'plot' argument.");
		}
		this.plot = plot;
	}

	public XYPlot getXYPlot() {
		return plot;
	}

	public void setBackgroundPaintType(PaintType paintType) {
		this.backgroundPaintType = paintType;
	}

	public void setBorderVisible(boolean visible) {
		this.borderVisible = visible;
	}

	public RectangleInsets getPadding() {
		return padding;
	}

	public void setPadding(RectangleInsets padding) {
		if (padding == null) {
			throw new IllegalArgumentException("Null 'padding' argument.");
		}
		this.padding = padding;
	}

	public void removeLegend() {
		this.legend = false;
	}

	/**
	 * Unlike the library's chart, this draw never reads legend or borderVisible, so no legend or
	 * border is drawn and removeLegend and setBorderVisible change nothing.
	 */
	public void draw(Canvas canvas, RectShape area) {
		if (backgroundPaintType instanceof SolidColor) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(((SolidColor) backgroundPaintType).getColor());
			canvas.drawRect((float) area.getX(), (float) area.getY(), (float) (area.getX() + area.getWidth()),
					(float) (area.getY() + area.getHeight()), paint);
		}
		RectShape plotArea = new RectShape(area.getX() + padding.getLeft(), area.getY() + padding.getTop(),
				area.getWidth() - padding.getLeft() - padding.getRight(),
				area.getHeight() - padding.getTop() - padding.getBottom());
		plot.draw(canvas, plotArea);
	}
}
