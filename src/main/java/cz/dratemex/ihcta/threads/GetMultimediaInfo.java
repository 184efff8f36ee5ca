package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.InfoListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.provider.PlayerMeta;

import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

/**
 * GetInfo for the watched zones. Each pass hands the listener the map the call returned, never
 * one that is cleared later, since the listener reads it on the UI thread.
 */
public class GetMultimediaInfo extends BasicThread {

	private PlayerMeta.Player[] names;
	private InfoListener listener;

	public GetMultimediaInfo(InfoListener l, PlayerMeta.Player[] names) {
		this.names = names;
		listener = l;
		setName("MultimediaInfo");
		startThread();
	}

	@Override
	public synchronized void valueChanged(Object o) {
		names = (PlayerMeta.Player[]) o;
	}

	@Override
	public void run() {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
		while (Thread.currentThread() == runner) {
			// The player names are joined as "a,b,c"; with no players nothing is asked.
			PlayerMeta.Player[] players = names;
			// An empty list skips the call but still sleeps, so the loop goes on waiting for
			// valueChanged.
			if (players.length > 0) {
				String command = "";
				for (PlayerMeta.Player p : players) {
					command = command.concat(p.name.concat(","));
				}
				// This drops the trailing comma: players a and b build "a,b," and send "a,b".
				command = command.substring(0, command.length() - 1);

				HashMap<String, Object> result = null;
				try {
					result = (HashMap<String, Object>) client.call("getStatusesOf", command);
				} catch (XMLRPCException e) {
					e.printStackTrace();
					listener.onConnectionError("getStatusesOf");
				}
				// A failed call reaches only onConnectionError, never onInfoReceived.
				if (result != null) {
					listener.onInfoReceived(result);
				}
			}
			// As in GetInfo, fault is never set, so the pause is always 700 ms.
			sleepByFault(fault, 700L);
		}
	}
}
