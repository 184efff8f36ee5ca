// Stand-in for the AFreeChart library (org.afree.graphics.PaintType): only what this app calls.
package org.afree.graphics;

/**
 * How a chart part is painted. The app only uses {@link SolidColor}.
 */
public interface PaintType {
}
