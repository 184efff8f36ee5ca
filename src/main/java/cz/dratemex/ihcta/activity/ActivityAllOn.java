package cz.dratemex.ihcta.activity;

import cz.dratemex.ihcta.network.ConnectionService;

/**
 * This activity is just template.
 * It doesn't have any functionality on itself, it just extends ActivityRoot.
 *
 */
public class ActivityAllOn extends ActivityRoot {

	/**
	 * This is the only thing ActivityAllOn has to override.
	 */
	@Override
	public void notifyConnected(ConnectionService connectionManager) {	}

}
