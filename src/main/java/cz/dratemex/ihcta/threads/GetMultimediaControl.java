package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.activity.FragItemMultimedia;
import cz.dratemex.ihcta.listeners.MultimediaControlListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

/**
 * Polls the zone's volume, shuffle and repeat with the getters that mirror the setters the
 * multimedia pane sends: getVolume(ip, kind) for setVolume(ip, kind, level), getShuffle(ip, code)
 * for shuffle(ip, code, "1"/"0") and getRepeat(ip, code) for repeat(ip, code, "1"/"0").
 */
public class GetMultimediaControl extends BasicThread {

	private MultimediaControlListener listener;
	private String zoneIp;
	private FragItemMultimedia.MultimediaType type;

	public GetMultimediaControl(MultimediaControlListener l, String zoneIp, FragItemMultimedia.MultimediaType type) {
		listener = l;
		this.zoneIp = zoneIp;
		this.type = type;
		setName("MultimediaControl");
		startThread();
	}

	@Override
	public synchronized void valueChanged(Object o) {
		// This switches the polled zone. The loop copies zoneIp once per pass, so all three calls
		// of one pass ask the same zone.
		zoneIp = (String) o;
	}

	@Override
	public void run() {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta
				.formatCurrentXmlAddress(IHCTAApplication
						.getResolver()));

		// The volume kind is 0 for squeeze and 1 otherwise, as setVolume sends it.
		int kind = (type == FragItemMultimedia.MultimediaType.squeeze) ? 0 : 1;
		int code = FragItemMultimedia.multimediaTypeToReduces(type);

		// The loop runs only while this thread is the runner, so changing runner ends it after the
		// current pass.
		while (Thread.currentThread() == runner) {
			String ip = zoneIp;
			try {
				Object volume = client.call("getVolume", ip, kind);
				Object shuffle = client.call("getShuffle", ip, code);
				Object repeat = client.call("getRepeat", ip, code);
				// fault clears only after all three calls succeed. If any call fails, none of the
				// three callbacks run for that pass.
				fault = false;
				// The volume goes on as text; shuffle and repeat are on for "1" (or 1).
				listener.onVolumeReceived(String.valueOf(volume));
				listener.onShuffleReceived("1".equals(String.valueOf(shuffle)));
				listener.onRepeatReceived("1".equals(String.valueOf(repeat)));
			} catch (XMLRPCException e) {
				e.printStackTrace();
				listener.onConnectionError("multimediaControl");
				fault = true;
			}
			sleepByFault(fault, 700L);
		}
	}
}
