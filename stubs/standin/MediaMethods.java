/*
 * Part of the stand-in controller (see Controller): multimedia zones and players.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class MediaMethods {

	private final Controller c;

	MediaMethods(Controller c) {
		this.c = c;
	}

	/** {"ip" or "giom@ip" or "squeezebox@ip": zone name}. */
	public Map<String, Object> getPlayersList() {
		Map<String, Object> players = c.data("players");
		return players == null ? new HashMap<String, Object>() : players;
	}
}
