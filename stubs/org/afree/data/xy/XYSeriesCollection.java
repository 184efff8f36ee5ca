// Stand-in for the AFreeChart library (org.afree.data.xy.XYSeriesCollection): only what this app calls.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one dataset, in the order they were added.
 */
public class XYSeriesCollection {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public XYSeriesCollection() {
	}

	public void addSeries(XYSeries s) {
		if (s == null) {
			throw new IllegalArgumentException("Null 'series' argument.");
		}
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeries(int index) {
		return series.get(index);
	}
}
