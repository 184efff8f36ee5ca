/*
 * Polls camGetRecStreamsInfo over XML-RPC about every 300 ms and hands each map of recording
 * streams to a CameraListener. The thread starts itself from the constructor and loops until
 * stopThread clears runner.
 */
package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.CameraListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class GetCamRecording extends BasicThread {
	
	
	private CameraListener listener;
	private HashMap<String, Integer> result = new HashMap<String, Integer>();
	
	
	public GetCamRecording(CameraListener l){	
		listener = l;
		setName("CamRecording");
		startThread();
	}
	
	@Override
	public void run() {
		
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta
				.formatCurrentXmlAddress(IHCTAApplication
						.getResolver()));

		while (Thread.currentThread() == runner) {
			// If the call then fails, result still points at this now-empty map, so the listener
			// gets an empty map rather than the previous round's entries.
			result.clear();
			try {
				result = (HashMap<String, Integer>) client.call("camGetRecStreamsInfo");

			} catch (XMLRPCException e) {
				listener.onConnectionError("camGetRecStreamsInfo");
				e.printStackTrace();
				fault = true;
			}

			
			
			try {
				listener.onCameraRecordEvent(result);				
			} catch (NullPointerException e) {
				
			}
			
			// Passing false keeps the wait at 300 ms even right after a connection error.
			sleepByFault(false, 300L);
		}
	}

}
