// Stand-in for the AFreeChart library (org.afree.chart.axis.NumberAxis): only what this app calls.
package org.afree.chart.axis;

import org.afree.data.Range;
import org.afree.graphics.PaintType;
import org.afree.graphics.geom.Font;

/**
 * An axis of numbers. Its range is automatic (taken from the data) until setRange turns that off.
 * The stand-in's plain rendering draws the axis line only; label, ticks and fonts are kept.
 */
public class NumberAxis {

	private String label;
	private PaintType labelPaintType;
	private Font labelFont;
	private NumberTickUnit tickUnit;
	private PaintType axisLinePaintType;
	private PaintType tickLabelPaintType;
	private Font tickLabelFont;
	private Range range;
	private boolean autoRange = true;
	private boolean autoRangeIncludesZero = true;
	private boolean axisLineVisible = true;

	public NumberAxis() {
		this(null);
	}

	public NumberAxis(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLabelPaintType(PaintType paintType) {
		this.labelPaintType = paintType;
	}

	public void setLabelFont(Font font) {
		this.labelFont = font;
	}

	public NumberTickUnit getTickUnit() {
		return tickUnit;
	}

	public void setTickUnit(NumberTickUnit unit) {
		this.tickUnit = unit;
	}

	public PaintType getAxisLinePaintType() {
		return axisLinePaintType;
	}

	public void setAxisLinePaintType(PaintType paintType) {
		this.axisLinePaintType = paintType;
	}

	public void setTickLabelPaintType(PaintType paintType) {
		this.tickLabelPaintType = paintType;
	}

	public void setTickLabelFont(Font font) {
		this.tickLabelFont = font;
	}

	/**
	 * Sets a fixed range; turnOffAutoRange stops the plot from taking the range from the data.
	 * notify only matters for change listeners, which this stand-in has none of.
	 */
	public void setRange(Range range, boolean turnOffAutoRange, boolean notify) {
		if (range == null) {
			throw new IllegalArgumentException("Null 'range' argument.");
		}
		if (turnOffAutoRange) {
			this.autoRange = false;
		}
		this.range = range;
	}

	/**
	 * The range set by setRange, or null while the range is taken from the data.
	 */
	public Range getRange() {
		// The library's getRange always gives the axis's current range. Unlike that, this gives
		// null while the auto range is on.
		return autoRange ? null : range;
	}

	public boolean getAutoRangeIncludesZero() {
		return autoRangeIncludesZero;
	}

	public void setAutoRangeIncludesZero(boolean flag) {
		this.autoRangeIncludesZero = flag;
	}

	public boolean isAxisLineVisible() {
		return axisLineVisible;
	}

	public void setAxisLineVisible(boolean visible) {
		this.axisLineVisible = visible;
	}
}
