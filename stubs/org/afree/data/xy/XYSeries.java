// Stand-in for the AFreeChart library (org.afree.data.xy.XYSeries): only what this app calls.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of points, kept sorted by x (as the library's default series is); points with the
 * same x keep the order they were added in.
 */
public class XYSeries {

	private final Comparable key;
	private final List<XYDataItem> items = new ArrayList<XYDataItem>();

	public XYSeries(Comparable key) {
		if (key == null) {
			throw new IllegalArgumentException("Null 'key' argument.");
		}
		this.key = key;
	}

	/**
	 * Adds the point. notify only matters for change listeners, which this stand-in has none of.
	 */
	public void add(XYDataItem item, boolean notify) {
		if (item == null) {
			throw new IllegalArgumentException("Null 'item' argument.");
		}
		int index = items.size();
		while (index > 0 && items.get(index - 1).getXValue() > item.getXValue()) {
			index--;
		}
		items.add(index, item);
	}

	public Comparable getKey() {
		return key;
	}

	public int getItemCount() {
		return items.size();
	}

	public XYDataItem getDataItem(int index) {
		return items.get(index);
	}
}
