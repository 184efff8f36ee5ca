/*
 * Keeps device values in step with a control unit, either over XML-RPC or through a direct
 * EpsnetClient. Each loop pass picks the path from commMode, or, for any other mode, from the
 * stored cuRead flag. A pass first writes any values queued by send, then reads the device list
 * and passes the reply through checkDifferences against resultOld to the listener. Repeated
 * failures change stored settings: RPC errors can set cuRead to switch to direct reads, and direct
 * errors set CU3key and later reset both flags.
 */
package cz.dratemex.ihcta.threads;

import android.util.Log;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.listeners.EpsnetListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.util.HashMap;

import org.jalrevia.android.EpsnetClient;
import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class GetEpsnet extends BasicThread{

	/**
	 * Set by send and cleared by the read methods after writing; name and value are used as
	 * parallel arrays.
	 */
	private boolean should_send = false;
	private String[] name;
	private String[] value;
	private EpsnetListener listener;
	private String[] devices;
	private HashMap<String, String> resultOld = new HashMap<String, String>();
	private String commMode;
	private String cuRead = "cuRead";
	/**
	 * This field hides BasicThread's runner, so the overridden start and stop methods below are
	 * needed. The inherited ones would set the base field, and the loop, which checks this field,
	 * would exit at once.
	 */
	private volatile Thread runner;
	private XMLRPCClient clientRpc;
	private int counter = 0;
	private int counterEpsnetFault = 0;

	public GetEpsnet(EpsnetListener l, String[] devices, String communicationMode){
		this.devices = devices;
		listener = l;
		commMode = communicationMode;
		clientRpc = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
		setName("Epsnet");
		startThread();
	}

	@Override
	public synchronized void startThread() {
		if (runner == null) {
			runner = this;
			start();
		}
	}
	
	@Override
	public synchronized void stopThread() {
		if (runner != null) {
			Thread moribund = runner;
			runner = null;
			moribund.interrupt();	
		}
	}
	
	/**
	 * Queues one batch in which name[i] pairs with value[i]. A second call before the loop sends
	 * replaces the first batch.
	 */
	public synchronized void send(String[] devname, String[] val){
		name = devname;
		value = val;
		should_send = true;
	}

	public synchronized void setDevices(String[] device) { 
		devices = device;
	}
	
	@Override
	public void run(){
 
		EpsnetClient m = new EpsnetClient();

		HashMap<String, String> result = new HashMap<String, String>();

		HashMap<String, String> sendMap = new HashMap<String, String>();

		while (Thread.currentThread() == runner) {

			if (commMode.equals("rpc")){
				rpcRead(result, sendMap); 
			}

			else if (commMode.equals("cu2")) {
				// The cu2 and cu3 modes record the unit type in CU3key on every pass before
				// reading directly.
				SharedSettingsHelper.INSTANCE.saveValueBoolean("CU3key", false);
				directRead(m, result);
			}

			else if (commMode.equals("cu3")){
				SharedSettingsHelper.INSTANCE.saveValueBoolean("CU3key", true);
				directRead(m, result);
			} 

			else {

				// A missing cuRead setting is stored as false first, so the unboxing on the next
				// line has a value and the default path starts on RPC.
				if (SharedSettingsHelper.INSTANCE.getValueBoolean(cuRead) == null)
					SharedSettingsHelper.INSTANCE.saveValueBoolean(cuRead, false);
				if (SharedSettingsHelper.INSTANCE.getValueBoolean(cuRead))
					directRead(m, result);
				else
					rpcRead(result, sendMap);
			}
		}
	}
	
	/**
	 * With equal key counts, returns only keys whose value changed or that the old map lacks. With
	 * different counts, it returns the new map itself, not a copy. Example: old {a=1,b=2} and new
	 * {a=1,b=3} give {b=3}; old {} and new {a=1} give the new map.
	 */
	public static HashMap<String,String> checkDifferences(HashMap<String, String> result_old, HashMap<String, String> result_new){
		
		HashMap<String, String> return_results = new HashMap<String, String>();
		
		if (result_old.keySet().size() == result_new.keySet().size()){
			
			for (String dev_name_new : result_new.keySet()){
				//check if result has similar key
				if (result_old.containsKey(dev_name_new)){			
					//get values corresponding to this key					
					String old_value = result_old.get(dev_name_new);
					String new_value = result_new.get(dev_name_new);
					
					//if value differs
					if (!old_value.equals(new_value)){
						//add difference to results
						return_results.put(dev_name_new, new_value);
					}
										
				} else {					
					//add difference to results
					return_results.put(dev_name_new, result_new.get(dev_name_new));
					//if map doesn't contain dev_name then add to result, because it is new reading
				}
			}
		} else {
			return_results = result_new;
		}
		
	return return_results;
	}

	/**
	 * A queued entry with an empty name ends the pass without reading or sleeping and drops the
	 * batch, although earlier entries have already been written. Values go through Float.valueOf,
	 * so non-numeric text throws and lands in the catch.
	 */
	private void directRead(EpsnetClient m, HashMap<String,String> result){

		int timeout = 500;

		try {
			if (should_send) {
				for (int i = 0; i < name.length; i++) {
					if (name[i].length() > 0) {						
						m.WriteValue(name[i], Float.valueOf(value[i]));
					} else {
						fault = true;
						should_send = false;
						return;
					}
				}
				should_send = false;
			}
			if (devices != null) {
				// A shallow copy of the returned map is the one used.
				result = (HashMap<String, String>) m.ReadAll(devices).clone();
			}	
			
			listener.onEspnetReceived(checkDifferences(resultOld, result));
			fault = false;	

		} catch (Exception e) {
			// After a fault the base wait is 100 ms, which sleepByFault stretches to 5 s. A
			// successful pass waits 500 ms.
			timeout = 100;
			counterEpsnetFault++;
			fault = true;
			listener.onConnectionError("epsnetDirect");
			e.printStackTrace();
			Log.e("counterepsnet error", "" + counterEpsnetFault);

			// The third failure in a row sets CU3key true, and the fourth and fifth change
			// nothing. The sixth clears cuRead and CU3key and restarts the count, so in the
			// default mode the next pass goes back to RPC.
			if (counterEpsnetFault == 3)
				SharedSettingsHelper.INSTANCE.saveValueBoolean("CU3key", true);
			else
				if (counterEpsnetFault >= 6) {
					SharedSettingsHelper.INSTANCE.saveValueBoolean(cuRead, false);
					SharedSettingsHelper.INSTANCE.saveValueBoolean("CU3key", false);
					counterEpsnetFault = 0;
				}

			sleepByFault(fault, timeout);
			return;
		}

		// Any completed pass restarts the failure count.
		counterEpsnetFault = 0;

		sleepByFault(fault, timeout);
	}

	/**
	 * All queued values go out in one writeValues call as a name-to-value map. As on the direct
	 * path, an empty name ends the pass without reading or sleeping.
	 */
	private void rpcRead(HashMap<String,String> result, HashMap<String,String> sendMap){
		try {				
			if (should_send) {
				sendMap.clear();
				for (int i = 0, l=name.length; i < l; i++) {
					if (name[i].length() > 0) {							
						sendMap.put(name[i], value[i]);
					} else {
						fault = true;
						should_send = false;
						return;
					}
				}
				clientRpc.call("writeValues", sendMap);
				should_send = false;
			}

			if (devices != null) {
				if (devices != null)
				for (int i = 0; i < devices.length; i++) {
					// Strips the six-character prefix in place, so the shared devices array itself
					// changes and later passes see the bare names. Example: "@!HC3_x" becomes "x".
					if (devices[i].startsWith("@!HC3_") || devices[i].startsWith("@!HC2_"))							
						devices[i] = devices[i].substring(6);
				}
				result = (HashMap<String, String>) clientRpc.call("read", (Object[]) devices);
			}

			// A null reply counts as a fault, but it is not an exception, so the counter is still
			// reset below and the wait is 100 ms.
			if (result != null) {
				
				listener.onEspnetReceived(checkDifferences(resultOld, result));				
				fault = false;
			} else 
				fault = true;

		} catch (XMLRPCException e) {
			counter++;
			listener.onConnectionError("rpcEpsnetCall");
			e.printStackTrace();
			fault = true;
			// The fifth failure with no completed pass in between stores cuRead true, which moves
			// the default mode to direct reads. The counter then restarts.
			if (counter >= 5) {
				SharedSettingsHelper.INSTANCE.saveValueBoolean(cuRead, true);
				counter = 0;
			}

			// Under fault the 500 ms wait becomes 25 s.
			sleepByFault(fault, 500);
			return;			
		} catch(NullPointerException ex) {	
			counter++;
			listener.onConnectionError("rpcEpsnetCall nullpointer");
			ex.printStackTrace();
			fault = true;
			if (counter >= 5) {
				SharedSettingsHelper.INSTANCE.saveValueBoolean(cuRead, true);
				counter = 0;
			}

			sleepByFault(fault, 500);
			return;
		} catch (Exception e) {
			counter++;
			listener.onConnectionError("rpcEpsnetCall nullpointer");
			e.printStackTrace();
			fault = true;
			if (counter >= 5) {
				SharedSettingsHelper.INSTANCE.saveValueBoolean(cuRead, true);
				counter = 0;
			}

			sleepByFault(fault, 500);
			return;
		}
		counter = 0;
		// Completed passes poll again after 100 ms.
		sleepByFault(false, 100);
	}

	
}
