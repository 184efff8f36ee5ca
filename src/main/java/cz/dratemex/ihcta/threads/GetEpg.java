/*
 * Polls getEpg for the current selection every 700 ms (35 s after a fault) and wraps each reply
 * with the selection it belongs to before passing it to the EpgListener. valueChanged switches the
 * selection while the thread runs, and the constructor's zone argument is not kept.
 */
package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.EpgListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.provider.ZoneMeta;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class GetEpg extends BasicThread {
	private EpgListener mListener = null;
	private String mSelection;

	public GetEpg(EpgListener l, String selection, ZoneMeta.Zone zone){	
		mListener = l;
		mSelection = selection;
		setName("Epg");
		startThread();
	}

	public synchronized void valueChanged(Object newValue){
		mSelection = (String) newValue;
	}

	@Override
	public void run() {

		XMLRPCClient client = new XMLRPCClient(IPAddressMeta
				.formatCurrentXmlAddress(IHCTAApplication
						.getResolver()));

		Object epg = null;

		while (Thread.currentThread() == runner) {

			// An empty selection makes no call: the loop waits 300 ms and re-sends the last epg
			// object paired with the empty selection.
			if (!mSelection.equals("")) {
				try {
					epg = client.call("getEpg", mSelection);
					// Resetting on success means one error does not keep the long wait going.
					fault = false;
				} catch (XMLRPCException e) {
					e.printStackTrace();
					mListener.onConnectionError("getEpg");
					fault = true;
				}

				try {
					// After a failed call epg still holds the previous reply, so the listener gets
					// that older data tagged with the current selection.
					mListener.onEpgReceived(new EpgWrapper(epg, mSelection));
				} catch (NullPointerException e) {
					mListener.onConnectionError("getEpg");
					fault = true;
				}
				sleepByFault(fault, 700L);

			} else {
				sleepByFault(false, 300L);
				mListener.onEpgReceived(new EpgWrapper(epg, mSelection));
			}
		}		

	}
	
	/**
	 * Non-static inner class, so each wrapper keeps a reference to its GetEpg instance.
	 */
	public class EpgWrapper {
		
		public Object epg;
		public String who;
		
		public EpgWrapper(Object epg, String who) {
			this.epg = epg;
			this.who = who;
		}
	}
}
