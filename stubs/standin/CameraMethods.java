/*
 * Part of the stand-in controller (see Controller): cameras.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class CameraMethods {

	private final Controller c;

	CameraMethods(Controller c) {
		this.c = c;
	}

	private Map<String, Map<String, Object>> cameras() {
		Map<String, Map<String, Object>> cameras = c.data("cameras");
		return cameras == null ? new HashMap<String, Map<String, Object>>() : cameras;
	}

	public Object[] getCameras() {
		return cameras().keySet().toArray();
	}

	/** The camera's URLs and credentials; a URL starting with "/" is on the HTTP side. */
	public HashMap<String, Object> getCameraInfo(String name) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : cameras().get(name).entrySet()) {
			String v = e.getValue().toString();
			info.put(e.getKey(), v.startsWith("/") ? c.httpBase() + v : v);
		}
		return info;
	}
}
