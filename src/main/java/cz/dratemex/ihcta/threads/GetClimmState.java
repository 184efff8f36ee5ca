/*
 * Polls per-climm statistics: every 300 ms (15 s after a fault) the run loop calls the static
 * getClimmState. That method asks getStats for each climm name in turn, collects the replies in a
 * map keyed by name and hands the map to the ClimmListener. valueChanged swaps in a new climm
 * array, which the next round uses.
 */
package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.ClimmListener;
import cz.dratemex.ihcta.provider.ClimmMeta;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class GetClimmState extends BasicThread {

	private ClimmListener climmListener;
	private ClimmMeta.Climm[] climms;

	public GetClimmState(ClimmListener climmListener, ClimmMeta.Climm[] climms) {
		this.climmListener = climmListener;
		this.climms = climms;
		setName("ClimmState");
		startThread();
	}

	@Override
	public synchronized void valueChanged(Object o) {
		climms = (ClimmMeta.Climm[]) o;
	}

	@Override
	public void run() {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));

		HashMap<String, HashMap<String, Object>> result = null;
		HashMap<String, Object> climmDetail = null;

		while (Thread.currentThread() == runner) {
			fault = getClimmState(client, climmListener, climms, result, climmDetail);
			sleepByFault(fault, 300L);
		}
	}

	/**
	 * Returns true only when the listener throws a NullPointerException. An XMLRPCException on any
	 * climm ends the round early, skips the listener call and returns false, so the loop keeps its
	 * short 300 ms wait.
	 */
	public static boolean getClimmState(XMLRPCClient client, ClimmListener climmListener, ClimmMeta.Climm[] climms, HashMap<String, HashMap<String, Object>> result, HashMap<String, Object> climmDetail) {
		boolean fault = false;
		// A fresh map each round means climms dropped through valueChanged no longer appear in the
		// reported states.
		HashMap<String, HashMap<String, Object>> climmStates = new HashMap<String, HashMap<String, Object>>();
		for(ClimmMeta.Climm climm: climms){
			try {
				climmDetail = (HashMap<String, Object>) client.call("getStats", climm.name);

				} catch (XMLRPCException e) {

					e.printStackTrace();
					climmListener.onConnectionError("getStats");
					return fault;
				} catch (Exception e) {
					e.printStackTrace();
					climmListener.onConnectionError("getStats");
					// Other failures store null for that climm, so the map still gets one entry
					// per name.
					climmDetail=null;
				}	
			climmStates.put(climm.name, climmDetail);
		}
		

		try {
			climmListener.onClimmStateReceived(climmStates);
		} catch (NullPointerException e) {
			fault = true;
		}
		return fault;
	}
}
