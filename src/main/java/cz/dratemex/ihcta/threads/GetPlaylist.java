package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.activity.FragItemMultimedia;
import cz.dratemex.ihcta.listeners.PlaylistListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.provider.ZoneMeta;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

/**
 * Polls the zone's playlist. The type goes as its ordinal, as goto and deleteFromPlaylist send
 * it for the same list positions.
 */
public class GetPlaylist extends BasicThread {

	private PlaylistListener listener;
	private String zoneIp;
	private FragItemMultimedia.MultimediaType type;

	public GetPlaylist(PlaylistListener l, ZoneMeta.Zone zone, FragItemMultimedia.MultimediaType type) {
		listener = l;
		// Only the zone's ip is kept. valueChanged later replaces it with a plain ip string.
		zoneIp = zone.ip;
		this.type = type;
		setName("Playlist");
		startThread();
	}

	@Override
	public synchronized void valueChanged(Object o) {
		zoneIp = (String) o;
	}

	@Override
	public void run() {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta
				.formatCurrentXmlAddress(IHCTAApplication
						.getResolver()));

		while (Thread.currentThread() == runner) {
			try {
				Object[] playlist = (Object[]) client.call(Constants.getPlaylist, zoneIp, type.ordinal());
				fault = false;
				// Every successful pass wraps the fresh array, so the listener gets a new
				// ExtendedPlaylist every pass even when nothing changed.
				listener.onPlaylistReceived(new ExtendedPlaylist(playlist));
			} catch (XMLRPCException e) {
				e.printStackTrace();
				listener.onConnectionError(Constants.getPlaylist);
				// A failed pass reports the method name and delivers no playlist.
				fault = true;
			}
			sleepByFault(fault, 700L);
		}
	}

	/**
	 * The playlist entries are path strings; a leading '#' marks the one playing.
	 */
	public static class ExtendedPlaylist {

		public Object[] playlist;

		public ExtendedPlaylist(Object[] playlist) {
			this.playlist = playlist;
		}
	}
}
