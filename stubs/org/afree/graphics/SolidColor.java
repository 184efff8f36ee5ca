// Stand-in for the AFreeChart library (org.afree.graphics.SolidColor): only what this app calls.
package org.afree.graphics;

/**
 * One ARGB colour.
 */
public class SolidColor implements PaintType {

	private final int color;

	public SolidColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
