// Stand-in for the AFreeChart library (org.afree.graphics.geom.Font): only what this app calls.
package org.afree.graphics.geom;

import android.graphics.Typeface;

/**
 * A typeface, style and size. The stand-in's plain rendering draws no text, so it is only kept.
 */
public class Font {

	private final Typeface typeface;
	private final int style;
	private final int size;

	public Font(Typeface typeface, int style, int size) {
		this.typeface = typeface;
		this.style = style;
		this.size = size;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}
}
