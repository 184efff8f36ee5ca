// Stand-in for the AFreeChart library (org.afree.chart.axis.NumberTickUnit): only what this app calls.
package org.afree.chart.axis;

/**
 * The distance between two ticks of a number axis.
 */
public class NumberTickUnit {

	private final double size;

	public NumberTickUnit(double size) {
		this.size = size;
	}

	public double getSize() {
		return size;
	}
}
