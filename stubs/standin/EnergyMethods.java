/*
 * Part of the stand-in controller (see Controller): energy metering.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class EnergyMethods {

	private final Controller c;

	EnergyMethods(Controller c) {
		this.c = c;
	}

	/** The labels of the metered kinds, e.g. {"E": "Electricity"}. */
	public Map<String, Object> eManGetLabels() {
		Map<String, Object> labels = c.data("labels");
		return labels == null ? new HashMap<String, Object>() : labels;
	}
}
