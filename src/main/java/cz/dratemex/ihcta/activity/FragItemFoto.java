/*
 * Shows a zone's photo playlist in a grid and drives it through the connection service. When the
 * service connects, the fragment registers itself for playlist events of its zone and photo type,
 * and creates a FotoManager and an adapter over mContent. Each received playlist is parsed into
 * items. A refresh is posted to the UI thread only when the playing index changed or the content
 * differs from what is shown. A click sends "goto" and a long click sends "deleteFromPlaylist",
 * both with the item position. onPause unregisters the listener and shuts the manager down.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.PlaylistFotoItem;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.PlaylistListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.FotoManager;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.threads.GetPlaylist;
import cz.dratemex.ihcta.view.FotoAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Mange all Foto items<br>
 * Interaction with server is over {@link FotoManager}
 *
 */
public class FragItemFoto extends FragItemMultimedia implements PlaylistListener, AdapterView.OnItemLongClickListener {

    private ArrayList<PlaylistFotoItem> mContent = new ArrayList<PlaylistFotoItem>();

    private PlaylistFotoItem[] temp;
    /**
     * Starts at 0 as an int field, so a first playlist with no playing item (index -1) still
     * triggers a refresh.
     */
    private int lastPlayedIndex; // index of playing position from server
    private FotoManager mManager;
    private FotoAdapter mAdapter;

    public static FragItemFoto newFragItemFoto(ZoneDeviceMeta.ZoneDevice zoneDevice) {
        FragItemFoto fif = new FragItemFoto();
        Bundle b = new Bundle();
        b.putInt("zone", zoneDevice.id);
        fif.setArguments(b);

        return fif;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //send goto to server
        connectionManager.justSend("goto", actualZone.zone.ip, mType.ordinal(), position + "");
    }

    @Override
    protected void notifyFileManager(FragItemMultimedia ffm) {
        ffm.setMultimediaType(mType);
        ffm.setZone(actualZone.zone);
    }

    @Override
    protected void customize() {
        // customize sets mType to photo, hides the mute, seek and volume controls, and shows the
        // grid list instead of the plain list.
        mType = MultimediaType.photo;
        mute.setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.multimediaBcg).setBackgroundResource(R.drawable.multimedia_foto_bcg);
        getView().findViewById(R.id.multimediaBackwardBtn).setVisibility(View.GONE);
        getView().findViewById(R.id.multimediaFwdBtn).setVisibility(View.GONE);
        getView().findViewById(R.id.soundMin).setVisibility(View.GONE);
        getView().findViewById(R.id.soundMax).setVisibility(View.GONE);
        getView().findViewById(R.id.soundBar).setVisibility(View.GONE);
        getView().findViewById(R.id.multimediaListGrid).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.multimediaList).setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (connectionManager != null) {
            connectionManager.unregisterPlaylistEvents();
        }
        if (mManager != null) {
            mManager.shutDownManager();
        }
    }

    @Override
    void onServiceConnected(ConnectionService connectionManager) {
        super.onServiceConnected(connectionManager);

        // Registration uses mType, which customize has already set to photo by this point.
        connectionManager.registerPlaylistEvents(this, actualZone.zone, mType);

        mManager = new FotoManager();
        mAdapter = new FotoAdapter(getActivity(), mContent, mManager);
        mLv2.setAdapter(mAdapter);
        mLv2.setOnItemClickListener(this);
        mLv2.setOnItemLongClickListener(this);
    }

    @Override
    public void onPlaylistReceived(GetPlaylist.ExtendedPlaylist playlist) {
        if (getActivity() != null && playlist != null && playlist.playlist != null) {
            int currentPlayedIndex = -1, count = 0;

            temp = new PlaylistFotoItem[playlist.playlist.length];

            Object[] zoneState = ((ActivityMultimedia) getActivity()).getCurrrentPlaylistValue(actualZone.zone.name, ReducedDeviceType.foto);
            for (Object entry : playlist.playlist) {
                PlaylistFotoItem item = new PlaylistFotoItem();
                // A leading '#' marks the playing item, and every '#' is then removed. For
                // example, "#/pics/a.jpg" gives isPlaying true, path "/pics/a.jpg", name "a" and a
                // format of the formatFoto text plus " jpg".
                item.isPlaying = ((String) entry).charAt(0) == '#';
                item.name = ((String) entry).replace("#", "");
                item.path = item.name;
                item.name = item.name.substring(item.name.lastIndexOf("/") + 1);
                if (item.name.lastIndexOf(".") != -1) {
                    item.format = getString(R.string.formatFoto) + " " + item.name.substring(item.name.lastIndexOf(".") + 1);
                    item.name = item.name.substring(0, item.name.lastIndexOf("."));
                }

                // The playing item is used only while the activity's current state for this zone
                // has "Photo" or an empty value as its first entry; if several items are marked,
                // the last one wins.
                if (item.isPlaying && zoneState != null && (zoneState[0].equals("") || zoneState[0].equals("Photo"))) {
                    currentPlayedIndex = count;
                }

                temp[count++] = item;
            }

            // If the playing index changed, the list refreshes and scrolls to that index. If only
            // the content changed, it refreshes with selection -1. If both are the same, nothing
            // is posted.
            if (lastPlayedIndex != currentPlayedIndex) {
                lastPlayedIndex = currentPlayedIndex;
                getActivity().runOnUiThread(new RefreshRunnable(lastPlayedIndex, temp));
            } else if (!isEqual(temp)) {
                getActivity().runOnUiThread(new RefreshRunnable(-1, temp));
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        connectionManager.justSend("deleteFromPlaylist", actualZone.zone.ip, mType.ordinal(), position + "");
        return true;
    }

    /**
     * Compare {@link PlaylistFotoItem} []
     *
     * @param temp list from server
     * @return is lists equals
     */
    private boolean isEqual(PlaylistFotoItem[] temp) {
        boolean equal = false;

        int length;
        // Lists are equal only if their lengths match and each position is equal under
        // PlaylistFotoItem.equals; the first mismatch returns false.
        if ((length = temp.length) == mContent.size()) {
            for (int i = 0; i < length; i++) {
                if (!temp[i].equals(mContent.get(i))) {
                    return equal;
                }
            }

            equal = true;
        }

        return equal;
    }

    /**
     * {@link Runnable} is used to refresh UI in main thread
     *
     */
    private final class RefreshRunnable implements Runnable {

        private int mIndex;
        private PlaylistFotoItem[] mTemp;

        public RefreshRunnable(int index, PlaylistFotoItem[] temp) {
            mIndex = index;
            mTemp = temp;
        }

        @Override
        public void run() {
            // Each playlist pass builds a new temp array and this runnable keeps its own
            // reference, so a later playlist cannot change the items being copied here.
            mContent.clear();
            mContent.addAll(Arrays.asList(mTemp));
            mAdapter.notifyDataSetChanged();
            mLv.setSelection(mIndex);
        }
    };

    @Override
    protected ReducedDeviceType getType() {
        return ReducedDeviceType.foto;
    }
}
