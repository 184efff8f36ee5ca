/*
 * Polls getStatusesOf every 700 ms with the names of the current players and hands each reply map
 * to the InfoListener. valueChanged replaces the player array, and the next round uses the new
 * one.
 */
package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.InfoListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.provider.PlayerMeta;

import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class GetInfo extends BasicThread {

	private PlayerMeta.Player[] names;
	private InfoListener listener;
	
	public GetInfo(InfoListener l,PlayerMeta.Player[] names) {
		this.names = names;		
		listener = l;
		setName("Info");
		startThread();
	}
	
	public synchronized void valueChanged(Object o){
		names = (PlayerMeta.Player[]) o;
	}
	
	@Override
	public void run() {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
		HashMap<String, Object> result = null;
		// The player names are joined as "a,b,c"; with no players nothing is asked.
		while(Thread.currentThread() == runner){
			// Resetting each round keeps a failed call or an empty player list from re-sending the
			// previous reply.
			result = null;
			String command = "";
			for (PlayerMeta.Player p : names) {
				command = command.concat(p.name.concat(","));
			}
			if (command.length() > 0) {
				// Drops the trailing comma, for example "a,b," becomes "a,b".
				command = command.substring(0, command.length() - 1);
			
				try {
					result = (HashMap<String, Object>) client.call("getStatusesOf", command);

				} catch (XMLRPCException e) {
					e.printStackTrace();
					listener.onConnectionError("getStatusesOf");
				}
			}
			if (result != null) {
				try {	
					listener.onInfoReceived(result);
				} catch (NullPointerException e) {
				}
			}
			// fault is not assigned in this class, so the wait stays 700 ms even after an error.
			sleepByFault(fault, 700L);
		}
	}
}
