/*
 * Base fragment for one multimedia pane. It shows a browser of the server's folders, playback
 * buttons and a volume bar for the zone in actualZone. When the service connects,
 * setMultimediaType picks the root folder, the extension filter and a fresh adapter. Then a folder
 * listing is requested, and onGet rebuilds mContent from the reply. Clicks on list entries either
 * request another listing or send playlist, video or EPG commands. The volume fields (mSound,
 * currentSoundLevel, wasSet, mNotUpdate) work together so that server volume echoes do not
 * overwrite a level the user has just chosen.
 */
package cz.dratemex.ihcta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.FileList;
import cz.dratemex.ihcta.common.ImmFile;
import cz.dratemex.ihcta.common.PlaylistItem;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.MultimediaControlListener;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.ZoneMeta;
import cz.dratemex.ihcta.view.FileAdapter;

import java.util.ArrayList;

public abstract class FragItemMultimedia extends FragItem implements View.OnClickListener, AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener, MultimediaControlListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, SendGetListener {

    /**
     * Also the base for the ±10 volume steps and the level remembered when muting. It is only
     * updated from server replies in onVolumeReceived.
     */
    private int mSound; /*!< The current sound level */
    /**
     * Lower-case suffixes a file name must end with to be listed. It stays null until
     * setMultimediaType assigns one, so onGet must not run before it.
     */
    private String[] filter;
    private ListView lv;
    private FileAdapter mAdapter;
    protected ListView mLv;
    protected GridView mLv2;
    protected MultimediaType mType;
    private ViewSwitcher mSwitcher;
    private SeekBar mSeekbar;
    protected ToggleButton mute;
    private ToggleButton repeat, shuffle;
    private ZoneMeta.Zone mZone;
    private OnFileManagerClickListener fileListener;
    private ImmFile actualFolder;
    public enum MultimediaType {
        audio, squeeze, video, photo, tv, undefined
    }

    protected PlaylistItem nowPlayingItem;
    private String rootPath;
    /**
     * Volume the user last asked for, or -1 before any request. onVolumeReceived compares replies
     * against it while wasSet is true.
     */
    private int currentSoundLevel = -1;
    /**
     * True after this fragment sent a volume. Server replies are then ignored until one matches
     * currentSoundLevel.
     */
    private boolean wasSet;
    /**
     * Set to true when a playlist view is touched and cleared by each transport button.
     */
    protected boolean notUpdate;
    /**
     * Matched with endsWith against the lower-cased file name. ".m3u" and ".wmv" appear in both
     * the music and video lists.
     */
    private final String SUPPORTED_MUSIC[] = {".aac", ".aaiff", ".flac", ".m4a", ".mp3", ".ogg", ".wav", ".wmv", ".wma", ".m3u"};
    private final String SUPPORTED_VIDEO[] = {".m3u", ".tv", ".hd", ".avi", ".mpg", ".mp4", ".mkv", ".ts", ".vob", ".dvd", ".wmv", ".wm", ".mov", ".3gp"};
    private final String SUPPORTED_FOTO[] = {".jpg", ".png", ".bmp", ".gif", ".jpeg", ".jpe"};
    /**
     * Compared as exact strings with actualFolder.path in onGet, so the trailing separator must
     * match the paths the server returns.
     */
    private final String ROOT_PATH_MUSIC = "/home/imm/Music/";
    private final String ROOT_PATH_TV = "/home/imm/Television/";
    private final String ROOT_PATH_FOTO = "/home/imm/Pictures/";
    private final String ROOT_PATH_VIDEO = "/home/imm/Video/";
    /**
     * One list instance is shared by every adapter created in setMultimediaType. onGet refills it
     * in place, and the photo viewer gets a copy of it.
     */
    private final FileList mContent = new FileList();
    /**
     * True while the user drags the volume bar, so incoming volume replies do not move the thumb
     * under their finger.
     */
    private boolean mNotUpdate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.item_frag_multimedia, container, false);
        lv = (ListView) root.findViewById(R.id.fileManagerList);
        mSwitcher = (ViewSwitcher) root.findViewById(R.id.fileManagerSwitcher);
        lv.setOnItemClickListener(onFileCLick);
        // While the file list is empty the switcher is shown instead; onConnectionError flips its
        // displayed child.
        lv.setEmptyView(mSwitcher);
        root.findViewById(R.id.multimediaBackwardBtn).setOnClickListener(this);
        root.findViewById(R.id.multimediaFwdBtn).setOnClickListener(this);
        root.findViewById(R.id.multimediaNextBtn).setOnClickListener(this);
        root.findViewById(R.id.multimediaPauseBtn).setOnClickListener(this);
        root.findViewById(R.id.multimediaPlayBtn).setOnClickListener(this);
        root.findViewById(R.id.multimediaRwdBtn).setOnClickListener(this);
        root.findViewById(R.id.multimediaStopBtn).setOnClickListener(this);
        root.findViewById(R.id.soundMin).setOnClickListener(this);
        root.findViewById(R.id.soundMax).setOnClickListener(this);
        mute = (ToggleButton) root.findViewById(R.id.soundMute);
        mute.setOnClickListener(this);
        repeat = (ToggleButton) root.findViewById(R.id.repeat);
        repeat.setOnClickListener(this);
        shuffle = (ToggleButton) root.findViewById(R.id.shuffle);
        shuffle.setOnClickListener(this);
        root.findViewById(R.id.deleteAll).setOnClickListener(this);
        mLv = (ListView) root.findViewById(R.id.multimediaList);
        // Touching either playlist view sets notUpdate; see onTouch.
        mLv.setOnTouchListener(this);
        mLv2 = (GridView) root.findViewById(R.id.multimediaListGrid);
        mLv2.setOnTouchListener(this);
        mSeekbar = (SeekBar) root.findViewById(R.id.soundBar);
        mSeekbar.setOnSeekBarChangeListener(this);
        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // Any exception from customize or notifyFileManager sends the user back to
            // ActivityMain and finishes the current activity.
            customize();
            if (this != null) notifyFileManager(this);
        } catch (Exception e) {
            Intent main = new Intent(getActivity().getBaseContext(), ActivityMain.class);
            startActivity(main);
            getActivity().finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops callbacks while the pane is not visible; onServiceConnected
        // registers them again.
        if (connectionManager != null) {
            connectionManager.unregisterMultimediaControlEvents();
            connectionManager.unregisterInfoEvents();
            connectionManager.unregisterSendGetEvents(this);
        }
    }


    /**
     * Method called on the service connection.
     *
     * @param m The {@link ConnectionService}
     */

    @Override
    void onServiceConnected(ConnectionService m) {
        super.onServiceConnected(m);
        this.connectionManager = m;
        if (m != null) {
            // Commands and events are tied to the IP of actualZone from the parent class.
            m.registerMultimediaControlEvents(this, actualZone.zone.ip, mType);
            // Must run before the request below. It sets actualFolder to the root path, so every
            // new connection lists the root folder again; the reply arrives in onGet.
            setMultimediaType(mType);
            m.registerSendGetEvents(this);
            m.sendGet("getFilesAndDirs", actualFolder.path);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.soundMin:
                // Steps the last confirmed level by 10, clamped to 0..100; for example mSound 95
                // gives 100 and mSound 5 gives 0. The third argument is 0 for squeeze and 1 for
                // all other types.
                connectionManager.justSend("setVolume", actualZone.zone.ip, (mType == MultimediaType.squeeze ? 0 : 1), mSound - 10 >= 0 ? mSound - 10 : 0);
                break;
            case R.id.soundMax:
                connectionManager.justSend("setVolume", actualZone.zone.ip, (mType == MultimediaType.squeeze ? 0 : 1), mSound + 10 <= 100 ? mSound + 10 : 100);
                break;
            case R.id.multimediaBackwardBtn:
                notUpdate = false;
                // Transport commands carry the numeric code from multimediaTypeToReduces, so video
                // and tv send the same code.
                connectionManager.justSend("jumpRw", actualZone.zone.ip, multimediaTypeToReduces(mType));
                break;
            case R.id.multimediaRwdBtn:
                notUpdate = false;
                connectionManager.justSend("rw", actualZone.zone.ip, multimediaTypeToReduces(mType));
                break;
            case R.id.multimediaPauseBtn:
                notUpdate = false;
                connectionManager.justSend("pause", actualZone.zone.ip, multimediaTypeToReduces(mType));
                break;
            case R.id.multimediaPlayBtn:
                notUpdate = false;
                connectionManager.justSend("playIfPaused", actualZone.zone.ip, multimediaTypeToReduces(mType));
                break;
            case R.id.multimediaStopBtn:
                notUpdate = false;
                ((ActivityMultimedia) getActivity()).getCurrrentPlaylistValue(actualZone.zone.name, getType());
                connectionManager.justSend("stop", actualZone.zone.ip, multimediaTypeToReduces(mType));
                break;
            case R.id.multimediaNextBtn:
                notUpdate = false;
                connectionManager.justSend("ff", actualZone.zone.ip, multimediaTypeToReduces(mType));
                break;
            case R.id.multimediaFwdBtn:
                notUpdate = false;
                connectionManager.justSend("jumpFf", actualZone.zone.ip, multimediaTypeToReduces(mType));
                break;
            case R.id.deleteAll:
                // Playback is stopped first only when the activity reports a current playlist
                // value for this zone. The whole playlist is then deleted either way.
                Object[] zoneState = ((ActivityMultimedia) getActivity()).getCurrrentPlaylistValue(actualZone.zone.name, getType());
                if (zoneState != null) {
                    connectionManager.justSend("stop", actualZone.zone.ip, multimediaTypeToReduces(mType));
                }
                connectionManager.justSend("deleteFromPlaylist", actualZone.zone.ip, multimediaTypeToReduces(mType), "all");
                break;
            case R.id.shuffle:
                // isChecked already reflects the new toggle state at this point; the server's
                // answer comes back through onShuffleReceived.
                connectionManager.justSend("shuffle", actualZone.zone.ip, multimediaTypeToReduces(mType), (shuffle.isChecked() ? "1" : "0"));
                break;
            case R.id.soundMute:
                ToggleButton tb = (ToggleButton) v;
                int lastLevel;
                // Muting stores the current level in the button's tag and asks for 0. Unmuting
                // restores the tag, or 50 if nothing was stored. For example, at mSound 40, mute
                // sends 0 and unmute sends 40 again.
                if (tb.isChecked()) {
                    lastLevel = mSound;
                    v.setTag(lastLevel);
                    currentSoundLevel = 0;
                } else {
                    lastLevel = v.getTag() != null ? (Integer) v.getTag() : 50;
                    currentSoundLevel = lastLevel;
                }
                // Makes onVolumeReceived ignore replies until the server reports the level
                // requested here.
                wasSet = true;
                connectionManager.justSend("setVolume", actualZone.zone.ip, (mType == MultimediaType.squeeze ? 0 : 1), (!tb.isChecked() ? lastLevel : 0));
                break;
            case R.id.repeat:
                connectionManager.justSend("repeat", actualZone.zone.ip, multimediaTypeToReduces(mType), (repeat.isChecked() ? "1" : "0"));
                break;
            default:
                break;
        }
    }




    /**
     * Override method from {@link SeekBar.OnSeekBarChangeListener}. This method will process events while progress has changed.
     * We save current sound level, which user set.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are recorded. Calls to setProgress from onVolumeReceived arrive
        // with fromUser false and are ignored.
        if (fromUser && currentSoundLevel != progress) {
            currentSoundLevel = progress;
        }
    }


    /**
     * Override method from {@link SeekBar.OnSeekBarChangeListener}. This method will process events before progress changed.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mNotUpdate = true;
    }


    /**
     * Override method from {@link SeekBar.OnSeekBarChangeListener}. This method will process events after progress changed.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The volume is sent only once, on release, rather than on every progress step. It is sent
        // as a string here, while the buttons send an int.
        currentSoundLevel = seekBar.getProgress();
        connectionManager.justSend("setVolume", actualZone.zone.ip, (mType == MultimediaType.squeeze ? 0 : 1), "" + currentSoundLevel);
        mNotUpdate = false;
        wasSet = true;
    }


    @Override
    public void onShuffleReceived(final boolean state) {
        // The callback may come from a non-UI thread, so the toggle is updated via runOnUiThread.
        // It is skipped once the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    shuffle.setChecked(state);
                }
            });
        }
    }


    @Override
    public void onRepeatReceived(final boolean state) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    repeat.setChecked(state);
                }
            });
        }
    }


    @Override
    public void onVolumeReceived(final String volume) {
        // Replies are dropped while the bar is being dragged.
        if (getActivity() != null && volume != null && !mNotUpdate) {
            try {
                // A value that does not parse as an integer resets the bar and mSound to 0.
                Integer.valueOf(volume);
            } catch (NumberFormatException ex) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mSeekbar.setProgress(0);
                        mSound = 0;
                    }
                });
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int mVolume = Integer.valueOf(volume);
                    // After a local change, stale replies are skipped. For example, if the user
                    // set 60, a reply of 45 is ignored and a reply of 60 is applied and clears
                    // wasSet. In this branch the mute toggle is left unchanged.
                    if (wasSet) {
                        if (currentSoundLevel == mVolume) {
                            mSeekbar.setProgress(mVolume);
                            mSound = mVolume;
                            wasSet = false;
                        }
                    } else {
                        mSeekbar.setProgress(mVolume);
                        mSound = mVolume;
                        // Only a server-driven level syncs the mute toggle: it is checked exactly
                        // when the volume is 0.
                        if (mVolume == 0) {
                            mute.setChecked(true);
                        } else {
                            mute.setChecked(false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Translates enum {@link MultimediaType} to its reduced numeric code.
     *
     * @param type Type to translate
     * @return The corresponding code, or -1 for an unknown type
     */
    public static int multimediaTypeToReduces(MultimediaType type) {
        // undefined keeps -1. Passing null throws NullPointerException from the enum switch.
        int reduced = -1;
        switch (type) {
            case audio:
                reduced = 0;
                break;
            case squeeze:
                reduced = 1;
                break;
            case video:
            case tv:
                reduced = 2;
                break;
            case photo:
                reduced = 3;
                break;
        }
        return reduced;
    }


    /**
     * Called on start of the fragment. This method must be implemented for each subclass.
     * This method is suitable for configure properly UI.
     */
    protected abstract void customize();


    /**
     * Called on start of the fragment, after {@link #customize()}. This method must be implemented for each subclass.
     */
    protected abstract void notifyFileManager(final FragItemMultimedia mFragItemMultimedia);


    /**
     * Returns the reduced device type of this fragment, used to look up the current playlist.
     */
    protected abstract ReducedDeviceType getType();


    @Override
    public void onConnectionError(String what) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // showNext advances the switcher used as the list's empty view, so a failed
                    // request changes what is shown when there are no entries.
                    mSwitcher.showNext();
                }
            });
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the list, so scrolling still works.
            notUpdate = true;
        return false;
    }




    @Override
    public void onGet(Object data, int what) {
        if (data != null && getActivity() != null) {
            // Only the getFilesAndDirs reply is handled. Its payload is an array holding two arrays of
            // names, directories first and files second.
            switch (what) {
                case Constants.getFilesAndDirsCode:
                    // The payload is cast without checks, so a reply with another shape throws
                    // ClassCastException.
                    Object[] result = (Object[]) data;
                    Object[] dirs = (Object[]) result[0];
                    Object[] files = (Object[]) result[1];

                    // The shared list is cleared in place so the adapter bound in
                    // setMultimediaType keeps pointing at it.
                    mContent.clear();

                    for (Object dir : dirs) {
                        // Directory names starting with "." are hidden; files are filtered only by
                        // extension.
                        if (!((String) dir).startsWith(".")) {
                            mContent.add(new ImmFile((String) dir,
                                    ImmFile.FileType.folder, actualFolder.path, null));
                            mContent.hasFolders = true;
                        }
                    }
                    for (Object file : files) {
                        // The first matching suffix is stored as the entry's extension, and break
                        // keeps each file in the list at most once.
                        for (String s : filter) {
                            if (((String) file).toLowerCase().endsWith(s)) {
                                mContent.add(new ImmFile((String) file,
                                        ImmFile.FileType.file, actualFolder.path, s));
                                mContent.hasFiles = true;
                                break;
                            }
                        }
                    }

                    // add to position with last folder
                    if (!actualFolder.path.equals(rootPath)) {
                        // Inserted before the "up" entry so the position from
                        // getLastFolderPosition is still valid. Adding at index 0 afterwards
                        // shifts everything by one. This entry is named after the current folder
                        // and is not added for tv.
                        if (mContent.hasFiles && mType != MultimediaType.tv)
                            mContent.add(mContent
                                            .getLastFolderPosition(mContent.hasFolders), new ImmFile(
                                            actualFolder.name, ImmFile.FileType.all,
                                            actualFolder.path, null)
                            );
                        // add the "up" entry to first position if we are not in root
                        mContent.add(
                                0,
                                new ImmFile("...", ImmFile.FileType.up, actualFolder
                                        .getUpPath(), null));
                    }
                    mAdapter.notifyDataSetChanged();
                    if (!actualFolder.path.equals(rootPath)) {
                        // Scrolls back to the top so the "up" entry is visible after entering a
                        // subfolder.
                        lv.setSelection(0);
                    }
                    break;
            }
        }
    }
    /**
     * Listener for click on file (or folder) in the file manager.
     */
    AdapterView.OnItemClickListener onFileCLick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, View view,
                                int position, long id) {
            // Every branch requests a new listing or sends a command, so connectionManager must be
            // non-null before the list is clicked.
            ImmFile file = (ImmFile) parent.getAdapter().getItem(position);
            switch (file.type) {
                case up:
                    connectionManager.sendGet("getFilesAndDirs", file.serverName);
                    // For an "up" entry, serverName holds the parent path. cutName turns, for
                    // example, "/home/imm/Music/Rock/" into "Rock" for the new folder name.
                    actualFolder = new ImmFile(cutName(file.serverName), ImmFile.FileType.folder, file.path, null);
                    break;
                case folder:
                    connectionManager.sendGet("getFilesAndDirs", file.serverName);
                    // actualFolder is replaced right after the request, and onGet builds entry
                    // paths from it.
                    actualFolder = new ImmFile(file.name, ImmFile.FileType.folder, file.serverName, null);
                    break;
                case all:
                case file:
                            switch (mType) {
                                case tv:
                                    // Tapping a tv entry only previews its EPG. After 10000 ms the
                                    // posted runnable restores the value stored under
                                    // "selectedTvEpg" and notifies the service again.
                                    SharedSettingsHelper.INSTANCE.saveValueString("actualEpg", file.serverName);
                                    connectionManager.epgChanged(file.serverName);
                                    mAdapter.notifyDataSetChanged();
                                    // switch back to the selected EPG after a while
                                    Runnable SwitchEpg = new Runnable() {
                                        @Override
                                        public void run() {
                                            SharedSettingsHelper.INSTANCE.saveValueString("actualEpg", SharedSettingsHelper.INSTANCE.getValueString("selectedTvEpg"));
                                            connectionManager.epgChanged(SharedSettingsHelper.INSTANCE.getValueString("actualEpg"));
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    };
                                    getView().postDelayed(SwitchEpg, 10000);
                                    break;
                                default:

                                    // Uses the zone from setZone, not actualZone, and sends
                                    // mType.ordinal() (audio 0 up to tv 4) rather than the reduced
                                    // code.
                                    connectionManager.justSend("addToPlaylist", mZone.ip, mType.ordinal(), file.serverName);
                                    break;
                            }
                            break;
                default:
                    break;
            }

            // The listener is told about every clicked entry, including folders and "up".
            if (fileListener != null) {
                fileListener.onFileManagerItemClick(file);
            }
        }

    };

    public static interface OnFileManagerClickListener {

        void onFileManagerItemClick(ImmFile file);
    }


    public void setMultimediaType(MultimediaType type) {
        mType = type;
        // A new adapter over the same mContent is created each time the type is set.
        mAdapter = new FileAdapter(getActivity(), mContent, mType);
        lv.setAdapter(mAdapter);

        switch (mType) {
            case audio:
            case squeeze:
                rootPath = ROOT_PATH_MUSIC;
                filter = SUPPORTED_MUSIC;
                break;
            case tv:
                rootPath = ROOT_PATH_TV;
                filter = SUPPORTED_VIDEO;
                // Long press is installed only for tv, video and photo; audio and squeeze get
                // plain clicks only.
                lv.setOnItemLongClickListener(onFileLongClick);
                break;
            case video:
                rootPath = ROOT_PATH_VIDEO;
                filter = SUPPORTED_VIDEO;
                lv.setOnItemLongClickListener(onFileLongClick);
                break;
            case photo:
                rootPath = ROOT_PATH_FOTO;
                filter = SUPPORTED_FOTO;
                lv.setOnItemLongClickListener(onFileLongClick);
                break;
        }

        // Resets browsing to the root. For undefined, rootPath and filter keep their previous
        // values, which are null on the first call.
        actualFolder = new ImmFile("ROOT", ImmFile.FileType.folder, rootPath, null);
    }


    public void setFileListener(OnFileManagerClickListener listener) {
        fileListener = listener;
    }


    public void setZone(ZoneMeta.Zone zone) {
        mZone = zone;
    }







    /*
     * Returns the last segment of a path that ends with a separator.
     */
    private String cutName(String name) {
        // Drops the trailing separator, then keeps what follows the last "/". For example,
        // "/home/imm/Video/Films/" gives "Films". An empty string throws
        // StringIndexOutOfBoundsException.
        String s = name.substring(0, name.length() - 1);
        return s.substring(s.lastIndexOf("/") + 1);
    }


    /**
     * Listener for a long press on a file in the file manager; a field like onFileCLick, because
     * the panes' own onItemLongClick serves their playlists.
     */
    AdapterView.OnItemLongClickListener onFileLongClick = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ImmFile f = (ImmFile) parent.getAdapter().getItem(position);
        boolean consumed = false;
        switch (f.type) {
            case all:
            case folder:
            case up:
                // Folder, "up" and "all" entries return false, so the long press is not consumed.
                break;
            default:
                    switch (mType) {
                        case tv:
                            // tv makes the entry both the current and the selected EPG. With no
                            // break it falls through, so a tv entry also gets a playVideo command.
                            connectionManager.epgChanged(f.serverName);
                            SharedSettingsHelper.INSTANCE.saveValueString("actualEpg", f.serverName);
                            SharedSettingsHelper.INSTANCE.saveValueString("selectedTvEpg", f.serverName);
                            mAdapter.notifyDataSetChanged();
                        default:
                            connectionManager.justSend("playVideo", mZone.ip, f.serverName);
                            break;
                        case photo:
                            Intent image = new Intent(getActivity(), ActivityImage.class);
                            // The viewer receives the pressed file and a copy of all current
                            // entries, including folder and "up" entries.
                            image.putExtra("image", f);
                            image.putParcelableArrayListExtra("images", new ArrayList<>(mContent));
                            getActivity().startActivity(image);
                            break;
                    }
            if (fileListener != null) {
                fileListener.onFileManagerItemClick(f);
            }
            // Every file entry consumes the long press once its action has been sent.
            consumed = true;
            break;

        }
        return consumed;
    }
    };

}
