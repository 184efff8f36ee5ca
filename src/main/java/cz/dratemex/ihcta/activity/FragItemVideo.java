/*
 * Shows the video playlist of one zone, marks the item now playing and lets the user jump to or
 * delete entries. After the service binds, the fragment registers for playlist events. Each
 * onPlaylistReceived call parses the raw entries into a fresh temp array. refreshList then decides
 * whether to post a RefreshRunnable, which copies the array into mContent and updates the seek bar
 * and time labels. Updates are skipped while notUpdate is set, and onPause unregisters and shuts
 * down the VideoManager used by the adapter.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.PlaylistVideoItem;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.PlaylistListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.VideoManager;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.threads.GetPlaylist;
import cz.dratemex.ihcta.view.NowPlayingSeekbar;
import cz.dratemex.ihcta.view.VideoAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Video multimedia fragment
 *
 */
public class FragItemVideo extends FragItemMultimedia implements
		PlaylistListener, android.widget.AdapterView.OnItemLongClickListener {

	private ArrayList<PlaylistVideoItem> mContent = new ArrayList<PlaylistVideoItem>();
	private VideoAdapter mAdapter;
	/**
	 * Latest parsed playlist; it is replaced by a new array on every event.
	 */
	private PlaylistVideoItem[] temp;
	private VideoManager mManager;
	/**
	 * pro zjišteni změny aktuálně přehávané soubory
	 */
	private int lastPlayedIndex;

	public static FragItemVideo newFragItemVideo(ZoneDeviceMeta.ZoneDevice zone) {
		FragItemVideo fiv = new FragItemVideo();
		Bundle b = new Bundle();
		b.putInt("zone", zone.id);
		fiv.setArguments(b);
		return fiv;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears the hold so the playlist that follows the jump is shown; the server gets the zone
		// ip, the type ordinal and the list position.
		notUpdate = false;
		connectionManager.justSend("goto", actualZone.zone.ip, mType.ordinal(),
				position + "");

	}

	@Override
	protected void notifyFileManager(FragItemMultimedia ffm) {
		ffm.setMultimediaType(mType);
		ffm.setZone(actualZone.zone);
	}

	@Override
	protected void customize() {
		mType = MultimediaType.video;
	}

	@Override
	void onServiceConnected(ConnectionService connectionManager) {
		super.onServiceConnected(connectionManager);
		connectionManager.registerPlaylistEvents(this, actualZone.zone, mType);
		mManager = new VideoManager();
		mAdapter = new VideoAdapter(getActivity(), mContent, mManager);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(this);
		mLv.setOnItemLongClickListener(this);
		getView().findViewById(R.id.piggyContainer).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.videoDetailContainer).setVisibility(
				View.VISIBLE);
	}

	/**
	 * uvolni video layout uvolni jeho vnitřní zdroje
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (connectionManager != null)
			connectionManager.unregisterPlaylistEvents();
		// mManager is null until the service has connected.
		if (mManager != null)
			mManager.shutDownManager();
	}

	/**
	 * zpracování aktualizace seznamu pro video
	 */
	@Override
	public void onPlaylistReceived(GetPlaylist.ExtendedPlaylist playlist) {
		if (getActivity() == null || playlist == null
				|| playlist.playlist == null)
			return;
		int currentPlayedIndex = -1, count = 0;
		temp = new PlaylistVideoItem[playlist.playlist.length];
		Object[] zoneState = ((ActivityMultimedia) getActivity())
				.getCurrrentPlaylistValue(actualZone.zone.name,
						ReducedDeviceType.film);
		for (Object o : playlist.playlist) {
			String entry = (String) o;
			PlaylistVideoItem item = new PlaylistVideoItem();
			// A leading '#' marks the playing entry, and every '#' is then removed. E.g.
			// "#/media/film.mkv" gives path "/media/film.mkv", name "film" and a format made of
			// the formatFoto string plus " mkv".
			item.isPlaying = entry.charAt(0) == '#';
			item.name = entry.replace("#", "");
			item.path = item.name;
			item.name = item.name.substring(item.name.lastIndexOf("/")+1);
			if (item.name.lastIndexOf(".") != -1) {
				item.format = getString(R.string.formatFoto) + " "
						+ item.name.substring(item.name.lastIndexOf(".") + 1);
				item.name = item.name.substring(0, item.name.lastIndexOf("."));
			}
			if (item.isPlaying) {
				// The duration is taken from the zone state only when that state exists and its
				// first field is empty or "Video". Only then is currentPlayedIndex set; otherwise
				// it stays -1.
				if (zoneState == null
						|| (!zoneState[0].equals("") && !zoneState[0]
								.equals("Video")))
					;
				else {
					item.setDuration((String) zoneState[1]);
					currentPlayedIndex = count;
				}

			}
			temp[count++] = item;
			// With several marked entries, the last one becomes nowPlayingItem.
			if (item.isPlaying)
				nowPlayingItem = item;
		}
		if (!notUpdate)
			refreshList(currentPlayedIndex);

	}

	private void refreshList(int currentPlayedIndex) {
		// A changed playing index always refreshes the list and scrolls to that index. Otherwise
		// the list is refreshed, with index -1, only when the entries differ from mContent.
		// lastPlayedIndex starts at 0.
		if (lastPlayedIndex != currentPlayedIndex) {
			lastPlayedIndex = currentPlayedIndex;
			getActivity().runOnUiThread(
					new RefreshRunnable(lastPlayedIndex, temp));
		} else if (!isEqual(temp)) {
			getActivity().runOnUiThread(new RefreshRunnable(-1, temp));
		}
	}

	private final class RefreshRunnable implements Runnable {
		/**
		 * run uses these captured values, so a later event that replaces temp does not change a
		 * refresh already posted.
		 */
		private int mIndex;
		private PlaylistVideoItem[] mTemp;

		public RefreshRunnable(int index, PlaylistVideoItem[] temp) {
			mIndex = index;
			mTemp = temp;
		}

		@Override
		public void run() {
			mContent.clear();
			mContent.addAll(Arrays.asList(mTemp));
			mAdapter.notifyDataSetChanged();
			mLv.setSelection(mIndex);
			// Without a playing item, the seek bar and times are reset to zero.
			if (nowPlayingItem != null) {
				// Any exception while updating the views, such as when the fragment's view is
				// gone, is printed and ignored.
				try {
					((NowPlayingSeekbar) getView().findViewById(
							R.id.multimediaNowSeekbar))
							.setProgress(nowPlayingItem.duration);
					((TextView) getView().findViewById(
							R.id.videoDetailActualTime))
							.setText(nowPlayingItem.actualTime);
					((TextView) getView().findViewById(R.id.videoDetailMaxTime))
							.setText(nowPlayingItem.maxTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					((NowPlayingSeekbar) getView().findViewById(
							R.id.multimediaNowSeekbar)).setProgress(0);
					((TextView) getView().findViewById(
							R.id.videoDetailActualTime)).setText("0:00:00");
					((TextView) getView().findViewById(R.id.videoDetailMaxTime))
							.setText("0:00:00");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		notUpdate = false;
		connectionManager.justSend("deleteFromPlaylist", actualZone.zone.ip,
				mType.ordinal(), position + "");
		// Returning true consumes the long press, so it is not also handled as a click.
		return true;
	}

	/**
	 * Compares the arrays element by element with PlaylistVideoItem.equals; a different length
	 * counts as unequal at once.
	 */
	private boolean isEqual(PlaylistVideoItem[] temp) {
		int length = temp.length;
		if (length != mContent.size())
			return false;
		for (int i = 0; i < length; i++) {
			if (!temp[i].equals(mContent.get(i)))
				return false;
		}
		return true;

	}

	@Override
	public void onConnectionError(String what) {

	}

	@Override
	protected ReducedDeviceType getType() {
		return ReducedDeviceType.film;
	}

	public class DetailItem {
		public String path;
		public String name;
		public String detail;
		public int duration;
		public String actualTime;
		public String maxTime;
		public boolean isRunning;
	}

}
