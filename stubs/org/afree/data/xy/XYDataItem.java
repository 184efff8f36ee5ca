// Stand-in for the AFreeChart library (org.afree.data.xy.XYDataItem): only what this app calls.
package org.afree.data.xy;

/**
 * One (x, y) point of a series.
 */
public class XYDataItem {

	private final double x;
	private final double y;

	public XYDataItem(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getXValue() {
		return x;
	}

	public double getYValue() {
		return y;
	}
}
