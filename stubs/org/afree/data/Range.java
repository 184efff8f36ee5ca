// Stand-in for the AFreeChart library (org.afree.data.Range): only what this app calls.
package org.afree.data;

/**
 * A closed interval of values.
 */
public class Range {

	private final double lower;
	private final double upper;

	public Range(double lower, double upper) {
		if (lower > upper) {
			throw new IllegalArgumentException("Range(double, double): require lower (" + lower + ") <= upper (" + upper + ").");
		}
		this.lower = lower;
		this.upper = upper;
	}

	public double getLowerBound() {
		return lower;
	}

	public double getUpperBound() {
		return upper;
	}

	public double getLength() {
		return upper - lower;
	}
}
