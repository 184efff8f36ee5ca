/*
 * Adds a callback that receives a GetPlaylist.ExtendedPlaylist, alongside the inherited
 * connection-error hook.
 */
package cz.dratemex.ihcta.listeners;

import cz.dratemex.ihcta.threads.GetPlaylist;

public interface PlaylistListener extends BasicListener {
	
	public void onPlaylistReceived(GetPlaylist.ExtendedPlaylist ePlaylist);

}
