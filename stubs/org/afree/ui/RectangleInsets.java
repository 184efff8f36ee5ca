// Stand-in for the AFreeChart library (org.afree.ui.RectangleInsets): only what this app calls.
package org.afree.ui;

/**
 * Space kept free on each side of an area, in pixels.
 */
public class RectangleInsets {

	private final double top;
	private final double left;
	private final double bottom;
	private final double right;

	public RectangleInsets(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public double getTop() {
		return top;
	}

	public double getLeft() {
		return left;
	}

	public double getBottom() {
		return bottom;
	}

	public double getRight() {
		return right;
	}
}
