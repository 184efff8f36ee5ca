// Stand-in for the AFreeChart library (org.afree.chart.plot.XYPlot): only what this app calls.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.axis.NumberAxis;
import org.afree.chart.renderer.xy.XYDifferenceRenderer;
import org.afree.data.Range;
import org.afree.data.xy.XYDataItem;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

/**
 * A plot of datasets against a domain (x) and a range (y) axis; dataset i is drawn by renderer i.
 * Drawing is plain: a background, the two axis lines, and each series as a line.
 */
public class XYPlot {

	private static final int DEFAULT_AXIS_COLOR = Color.GRAY;
	private static final int DEFAULT_SERIES_COLOR = Color.RED;

	private NumberAxis domainAxis;
	private NumberAxis rangeAxis;
	private final List<XYSeriesCollection> datasets = new ArrayList<XYSeriesCollection>();
	private final List<XYDifferenceRenderer> renderers = new ArrayList<XYDifferenceRenderer>();
	private PaintType backgroundPaintType;
	private boolean outlineVisible = true;
	private boolean domainGridlinesVisible = true;
	private boolean rangeGridlinesVisible = true;

	public XYPlot() {
	}

	public void setOutlineVisible(boolean visible) {
		this.outlineVisible = visible;
	}

	public void setBackgroundPaintType(PaintType paintType) {
		this.backgroundPaintType = paintType;
	}

	public void setDomainGridlinesVisible(boolean visible) {
		this.domainGridlinesVisible = visible;
	}

	public void setRangeGridlinesVisible(boolean visible) {
		this.rangeGridlinesVisible = visible;
	}

	public NumberAxis getDomainAxis() {
		return domainAxis;
	}

	public void setDomainAxis(NumberAxis axis) {
		this.domainAxis = axis;
	}

	public NumberAxis getRangeAxis() {
		return rangeAxis;
	}

	public void setRangeAxis(NumberAxis axis) {
		this.rangeAxis = axis;
	}

	/**
	 * One more than the highest index a dataset was set at.
	 */
	public int getDatasetCount() {
		return datasets.size();
	}

	/**
	 * The dataset at the index, or null if none was set there.
	 */
	public XYSeriesCollection getDataset(int index) {
		return index < datasets.size() ? datasets.get(index) : null;
	}

	public void setDataset(int index, XYSeriesCollection dataset) {
		set(datasets, index, dataset);
	}

	/**
	 * The renderer at the index, or null if none was set there.
	 */
	public XYDifferenceRenderer getRenderer(int index) {
		return index < renderers.size() ? renderers.get(index) : null;
	}

	public void setRenderer(int index, XYDifferenceRenderer renderer) {
		set(renderers, index, renderer);
	}

	private static <T> void set(List<T> list, int index, T value) {
		if (index < 0) {
			throw new IllegalArgumentException("Requires index >= 0.");
		}
		while (list.size() <= index) {
			list.add(null);
		}
		list.set(index, value);
	}

	/**
	 * Draws the plot into the area: background, axis lines (domain along the bottom, range along
	 * the left), then every series of every dataset as a line in its renderer's series paint.
	 */
	public void draw(Canvas canvas, RectShape area) {
		// Gridlines, the outline, ticks and labels are never drawn here, whatever the flags say.
		// The library draws them when they are visible.
		float left = (float) area.getX();
		float top = (float) area.getY();
		float right = (float) (area.getX() + area.getWidth());
		float bottom = (float) (area.getY() + area.getHeight());
		if (right <= left || bottom <= top) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		if (backgroundPaintType instanceof SolidColor) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(((SolidColor) backgroundPaintType).getColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}

		Range x = bounds(domainAxis, true);
		Range y = bounds(rangeAxis, false);

		paint.setStyle(Paint.Style.STROKE);
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int d = 0; d < datasets.size(); d++) {
			XYSeriesCollection dataset = datasets.get(d);
			if (dataset == null) {
				continue;
			}
			XYDifferenceRenderer renderer = getRenderer(d);
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				PaintType pt = renderer == null ? null : renderer.getSeriesPaintType(s);
				Float stroke = renderer == null ? null : renderer.getSeriesStroke(s);
				paint.setColor(pt instanceof SolidColor ? ((SolidColor) pt).getColor() : DEFAULT_SERIES_COLOR);
				paint.setStrokeWidth(stroke == null ? 1f : stroke);
				XYSeries series = dataset.getSeries(s);
				Path path = new Path();
				boolean started = false;
				for (int i = 0; i < series.getItemCount(); i++) {
					XYDataItem item = series.getDataItem(i);
					if (!isFinite(item.getXValue()) || !isFinite(item.getYValue())) {
						started = false;
						continue;
					}
					float px = (float) (left + (item.getXValue() - x.getLowerBound()) / x.getLength() * (right - left));
					float py = (float) (bottom - (item.getYValue() - y.getLowerBound()) / y.getLength() * (bottom - top));
					if (started) {
						path.lineTo(px, py);
					} else {
						path.moveTo(px, py);
						started = true;
					}
				}
				canvas.drawPath(path, paint);
			}
		}
		canvas.restore();

		// One-pixel lines on the area's last row and first column, so they stay inside it.
		paint.setAntiAlias(false);
		paint.setStrokeWidth(0f);
		if (domainAxis != null && domainAxis.isAxisLineVisible()) {
			paint.setColor(axisColor(domainAxis));
			canvas.drawLine(left, bottom - 1, right, bottom - 1, paint);
		}
		if (rangeAxis != null && rangeAxis.isAxisLineVisible()) {
			paint.setColor(axisColor(rangeAxis));
			canvas.drawLine(left, top, left, bottom, paint);
		}
	}

	private static int axisColor(NumberAxis axis) {
		PaintType pt = axis.getAxisLinePaintType();
		return pt instanceof SolidColor ? ((SolidColor) pt).getColor() : DEFAULT_AXIS_COLOR;
	}

	private static boolean isFinite(double v) {
		return !Double.isNaN(v) && !Double.isInfinite(v);
	}

	/**
	 * The axis's fixed range, or else the span of the data (x or y), widened to take in zero when
	 * the axis asks for it, and never empty.
	 */
	private Range bounds(NumberAxis axis, boolean xValues) {
		// Unlike the library's auto range, no margins are added around the data, so the extreme
		// points lie on the edges of the area.
		if (axis != null && axis.getRange() != null && axis.getRange().getLength() > 0) {
			return axis.getRange();
		}
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (XYSeriesCollection dataset : datasets) {
			if (dataset == null) {
				continue;
			}
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				XYSeries series = dataset.getSeries(s);
				for (int i = 0; i < series.getItemCount(); i++) {
					XYDataItem item = series.getDataItem(i);
					double v = xValues ? item.getXValue() : item.getYValue();
					if (isFinite(v)) {
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
				}
			}
		}
		if (min > max) {
			min = 0;
			max = 1;
		}
		if (axis == null || axis.getAutoRangeIncludesZero()) {
			min = Math.min(min, 0);
			max = Math.max(max, 0);
		}
		if (min == max) {
			min -= 0.5;
			max += 0.5;
		}
		return new Range(min, max);
	}
}
