/*
 * Part of the stand-in controller (see Controller): climate units, ventilation, heating
 * plans, appliances and the weather station.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class ClimateMethods {

	private final Controller c;

	ClimateMethods(Controller c) {
		this.c = c;
	}

	/** {climate unit name: type}. */
	public Map<String, Object> getClims() {
		Map<String, Object> clims = c.data("clims");
		return clims == null ? new HashMap<String, Object>() : clims;
	}

	public boolean isMielePlugged() {
		return c.data("miele") != null;
	}
}
