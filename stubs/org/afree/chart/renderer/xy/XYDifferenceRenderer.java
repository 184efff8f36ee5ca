// Stand-in for the AFreeChart library (org.afree.chart.renderer.xy.XYDifferenceRenderer): only what this app calls.
package org.afree.chart.renderer.xy;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

import org.afree.graphics.PaintType;

/**
 * Per-series line paint and stroke of one dataset. The stand-in's plain rendering draws each
 * series as a line; the positive (fill) paint is kept but not drawn.
 */
public class XYDifferenceRenderer {

	private Paint positivePaint;
	private boolean shapesVisible;
	private final Map<Integer, Float> seriesStroke = new HashMap<Integer, Float>();
	private final Map<Integer, PaintType> seriesPaintType = new HashMap<Integer, PaintType>();

	public XYDifferenceRenderer() {
	}

	public Paint getPositivePaint() {
		return positivePaint;
	}

	public void setPositivePaint(Paint paint) {
		if (paint == null) {
			throw new IllegalArgumentException("Null 'paint' argument.");
		}
		this.positivePaint = paint;
	}

	/**
	 * This is stored only, and the plot never draws shapes. The library draws shapes when this is
	 * on.
	 */
	public void setShapesVisible(boolean flag) {
		this.shapesVisible = flag;
	}

	/**
	 * The line width of the series, or null when none was set.
	 */
	public Float getSeriesStroke(int series) {
		return seriesStroke.get(series);
	}

	public void setSeriesStroke(int series, Float stroke) {
		seriesStroke.put(series, stroke);
	}

	/**
	 * The line paint of the series, or null when none was set.
	 */
	public PaintType getSeriesPaintType(int series) {
		return seriesPaintType.get(series);
	}

	/**
	 * notify only matters for change listeners, which this stand-in has none of.
	 */
	public void setSeriesPaintType(int series, PaintType paintType, boolean notify) {
		seriesPaintType.put(series, paintType);
	}
}
