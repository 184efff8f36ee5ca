/*
 * Shows a zone's music playlist as a list and keeps a seekbar and time labels in step with the
 * playing track. Once the connection service binds, the fragment registers for playlist events.
 * Each received playlist is parsed off the UI thread into PlaylistItem objects, and a
 * RefreshRunnable then swaps them into the adapter's list on the UI thread. Tapping an entry sends
 * "goto" and long-pressing sends "deleteFromPlaylist", each with the row position. Both set
 * notUpdate to false, so later playlists are applied again.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.PlaylistItem;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.PlaylistListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.threads.GetPlaylist;
import cz.dratemex.ihcta.view.MusicAdapter;
import cz.dratemex.ihcta.view.NowPlayingSeekbar;

import java.util.ArrayList;
import java.util.Arrays;

public class FragItemMusic extends FragItemMultimedia implements PlaylistListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<PlaylistItem> mContent = new ArrayList<PlaylistItem>();
	
	private MusicAdapter mAdapter;
	/**
	 * Index of the playing entry at the last refresh, used so the list scrolls only when the
	 * playing track changes.
	 */
	private int lastPlayedIndex;

	public FragItemMusic() {
		super();
	}

	/**
	 * Only the zone id is stored in the arguments bundle, under the key "zone".
	 */
	public static FragItemMusic newFragItemMusic(ZoneDeviceMeta.ZoneDevice zone) {
		FragItemMusic fim = new FragItemMusic();
		Bundle b = new Bundle();
		b.putInt("zone", zone.id);
		fim.setArguments(b);
		return fim;
	}

	@Override
	protected void notifyFileManager(FragItemMultimedia ffm) {
		ffm.setMultimediaType(mType);
		ffm.setZone(actualZone.zone);
	}

	private PlaylistItem[] temp;
	
	@Override
	public void onPlaylistReceived(GetPlaylist.ExtendedPlaylist playlist) {
		if (getActivity() != null && playlist!=null&& playlist.playlist!=null) {
			int currentPlayedIndex = -1;
			int count = 0;
			// A fresh array is built for each callback and handed to its own runnable.
			temp = new PlaylistItem[playlist.playlist.length];
			Object[] zoneState = ((ActivityMultimedia) getActivity()).getCurrrentPlaylistValue(
					actualZone.zone.name, ReducedDeviceType.music);
			for (Object o : playlist.playlist) {
				PlaylistItem item = new PlaylistItem();
				// a leading '#' marks the entry currently playing
				item.isPlaying = ((String) o).charAt(0)=='#';
				// For example, "#/music/a/song.mp3" becomes "song" after the '#', the path and the
				// extension are removed; "a.b.mp3" keeps "a.b". Every '#' is removed, not only the
				// leading one.
				item.name = ((String) o).replace("#","");
				item.name = item.name.substring(item.name.lastIndexOf("/") + 1);
				if (item.name.lastIndexOf(".") != -1)
					item.name= item.name.substring(0, item.name.lastIndexOf("."));
				// The duration from the zone state is taken only when its source is empty or
				// "Music".
				if (item.isPlaying && zoneState != null
						&& (zoneState[0].equals("") || zoneState[0].equals("Music"))) {
					item.setDuration((String) zoneState[1]);
					currentPlayedIndex = count;
				}
				temp[count] = item;
				count++;
				// If several entries carry '#', the last one becomes nowPlayingItem.
				if (item.isPlaying)
					nowPlayingItem=item;
			}
			if (!notUpdate) {
				// When the playing index is unchanged, -1 is passed so the list is not moved to
				// that row.
				if (lastPlayedIndex != currentPlayedIndex) {
					lastPlayedIndex = currentPlayedIndex;
					getActivity().runOnUiThread(new RefreshRunnable(lastPlayedIndex, temp));
				} else
					getActivity().runOnUiThread(new RefreshRunnable(-1, temp));
			}
		}
	}

	private final class RefreshRunnable implements Runnable {

		private int mIndex;
		private PlaylistItem[] mTemp;

		public RefreshRunnable(int index, PlaylistItem[] temp) {
			mIndex = index;
			mTemp = temp;
		}

		@Override
		public void run() {
			// This runs on the UI thread, so the adapter's list is changed only there.
			mContent.clear();
			mContent.addAll(Arrays.asList(mTemp));
			mAdapter.notifyDataSetChanged();
			mLv.setSelection(mIndex);
			if(nowPlayingItem!=null){
				try{			
				((NowPlayingSeekbar) getView().findViewById(R.id.multimediaNowSeekbar))
				.setProgress(nowPlayingItem.duration);
				((TextView) getView().findViewById(R.id.videoDetailActualTime))
				.setText(nowPlayingItem.actualTime);
				((TextView) getView().findViewById(R.id.videoDetailMaxTime))
				.setText(nowPlayingItem.maxTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// With no playing item, the seekbar and both labels are reset to zero.
				try{
				((NowPlayingSeekbar) getView().findViewById(R.id.multimediaNowSeekbar)).setProgress(0);
				((TextView) getView().findViewById(R.id.videoDetailActualTime))
				.setText("0:00:00");
				((TextView) getView().findViewById(R.id.videoDetailMaxTime))
				.setText("0:00:00");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The null check covers a pause before the service ever connected.
		if (connectionManager != null)
			connectionManager.unregisterPlaylistEvents();
	}

	@Override
	void onServiceConnected(ConnectionService connectionManager) {
		super.onServiceConnected(connectionManager);
		connectionManager.registerPlaylistEvents(this, actualZone.zone, mType);
		mAdapter = new MusicAdapter(getActivity(), mContent);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(this);
		mLv.setOnItemLongClickListener(this);
		getView().findViewById(R.id.piggyContainer).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.videoDetailContainer).setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		notUpdate = false;
		// The position is sent as a decimal string, and mType's ordinal tells audio and squeeze
		// apart.
		connectionManager.justSend("goto", actualZone.zone.ip, mType.ordinal(), "" + arg2);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		notUpdate = false;
		connectionManager.justSend("deleteFromPlaylist", actualZone.zone.ip, mType.ordinal(), "" + arg2);
		// Returning true consumes the long press.
		return true;
	}

	@Override
	protected void customize() {
		// mType set here is what is used for event registration and every command sent.
		mType = actualZone.zone.squeeze ? MultimediaType.squeeze : MultimediaType.audio;

	}

	@Override
	protected ReducedDeviceType getType() {
		return ReducedDeviceType.music;
	}
}
