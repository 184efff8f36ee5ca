/*
 * Browses a server-side folder tree for one kind of multimedia. It lists only subfolders and files
 * whose extension fits that kind, and sends play, playlist or TV channel commands for picked files
 * through the ConnectionService. setMultimediaType must run after onCreateView, since it uses the
 * list view. It must also run before the service connects, because onServiceConnected requests the
 * content of actualFolder, which setMultimediaType sets to the kind's root path. Each folder or up
 * click sends a getFilesAndDirs request and updates actualFolder. The reply arrives in onGet,
 * which rebuilds the shared FileList behind the adapter.
 */
package cz.dratemex.ihcta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.activity.FragItemMultimedia.MultimediaType;
import cz.dratemex.ihcta.common.FileList;
import cz.dratemex.ihcta.common.ImmFile;
import cz.dratemex.ihcta.common.ImmFile.FileType;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.ZoneMeta;
import cz.dratemex.ihcta.view.FileAdapter;

import java.util.ArrayList;

/**
 * Fragment for all types of multimedia, for each type : Squeeze,TV,Audio,Video,Foto is
 * set different root folder and acceptable file extensions.
 * Folder content is requested from the server through the ConnectionService.
 */
public class FragFileManager extends FragRoot implements OnItemClickListener, SendGetListener, OnItemLongClickListener
{
    /**
     * Optional; while null, picked items are handled only by this fragment.
     */
    private OnFileManagerClickListener fileListener;

    /**
     * Interface to communicate with parent activity
     */
    public interface OnFileManagerClickListener
    {
        /**
         * Called when user pick file from file manager {@link FragFileManager}
         *
         * @param track picked file
         */
        public void onFileManagerItemClick(ImmFile track);
    }

    private ConnectionService connectionManager;

    private ViewSwitcher mSwitcher;
    private ListView lv;
    /**
     * Lowercase extensions a file name must end with to be listed; setMultimediaType sets it.
     */
    private String[] filter;
    private FileAdapter mAdapter;
    private FragItemMultimedia.MultimediaType mType;
    private ZoneMeta.Zone mZone;
    /**
     * Folder whose content is being requested or shown. Its path is compared with rootPath to
     * decide whether the up and play-all items are added.
     */
    private ImmFile actualFolder;
    private String rootPath;

    private final String[] SUPPORTED_MUSIC = {".aac",".aaiff",".flac",".m4a",".mp3",".ogg",".wav",".wmv",".wma",".m3u"};
    private final String[] SUPPORTED_VIDEO = {".m3u",".tv",".hd",".avi",".mpg",".mp4",".mkv",".ts",".vob",".dvd",".wmv",".wm",".mov",".3gp"};
    private final String[] SUPPORTED_FOTO = {".jpg",".png",".bmp",".gif",".jpeg",".jpe"};
    private final String ROOT_PATH_MUSIC = "/home/imm/Music/";
    private final String ROOT_PATH_TV = "/home/imm/Television/";
    private final String ROOT_PATH_FOTO = "/home/imm/Pictures/";
    private final String ROOT_PATH_VIDEO = "/home/imm/Video/";

    /**
     * onGet clears and refills this same list and then notifies the adapter built on it.
     */
    private final FileList mContent = new FileList(); // core of content

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.file_manager, container, false);
        lv = (ListView) fl.findViewById(R.id.fileManagerList);
        mSwitcher = (ViewSwitcher) fl.findViewById(R.id.fileManagerSwitcher);
        lv.setOnItemClickListener(this);
        // The switcher is shown while the list is empty, and onConnectionError advances it to its
        // next child.
        lv.setEmptyView(mSwitcher);
        return fl;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ImmFile choosed = (ImmFile) parent.getAdapter().getItem(position); // get clicked item
        // File and play-all items are handled the same way, while folder and up items load another
        // folder.
        switch (choosed.type)
        {
            case all:
            case file: // some file
                switch (mType)
                {
                    case tv: // play or switch channel
                        // A single click on a TV entry only previews its epg: actualEpg is
                        // switched now and set back to selectedTvEpg 10000 ms later.
                        SharedSettingsHelper.INSTANCE.saveValueString("actualEpg", choosed.serverName);
                        connectionManager.epgChanged(choosed.serverName);
                        mAdapter.notifyDataSetChanged();
                        // after a delay the epg reverts to the selected TV epg
                        Runnable switchEpg = new Runnable()
                        {
                         @Override
                         public void run()
                         {
                             SharedSettingsHelper.INSTANCE.saveValueString("actualEpg", SharedSettingsHelper.INSTANCE.getValueString("selectedTvEpg"));
                             connectionManager.epgChanged(SharedSettingsHelper.INSTANCE.getValueString("actualEpg"));
                             mAdapter.notifyDataSetChanged();
                         }
                        };
                        getView().postDelayed(switchEpg, 10000);
                        break;
                    default: // just add to playlist
                        // Other types append the item to the playlist of this fragment's zone,
                        // sending the zone ip, the type ordinal and the item's server name.
                        connectionManager.justSend("addToPlaylist",mZone.ip, mType.ordinal(), choosed.serverName);
                        break;
                }
                break;
            case folder: // folder, get content
                connectionManager.sendGet("getFilesAndDirs", choosed.serverName);
                // The new folder is recorded before the reply arrives, so onGet builds its items
                // with this folder's path.
                actualFolder = new ImmFile(choosed.name,FileType.folder,choosed.serverName,null);
                break;
            case up: // go up
                connectionManager.sendGet("getFilesAndDirs", choosed.serverName);
                // For the up item, the folder name is cut from its server name and the path comes
                // from its path field.
                actualFolder = new ImmFile(cutName(choosed.serverName),FileType.folder,choosed.path,null);
                break;
        }
        // The listener hears about every clicked item, after the request or command above is sent.
        if (fileListener != null) fileListener.onFileManagerItemClick(choosed);
    }

    @Override
    void onServiceConnected(ConnectionService connectionService)
    {
        connectionManager = connectionService;
        if (connectionManager != null)
        {
            connectionManager.registerSendGetEvents(this);
            // Requests the current folder once the service is available; actualFolder must already
            // be set by setMultimediaType.
            connectionManager.sendGet("getFilesAndDirs", actualFolder.path);
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        if (connectionManager != null)
        {
            // Stops this fragment from receiving replies while it is paused.
            connectionManager.unregisterSendGetEvents(this);
        }
    }

    @Override
    public void onConnectionError(String what)
    {
        // The switcher is changed on the UI thread through runOnUiThread; nothing happens once the
        // fragment is detached.
        if (getActivity() != null) getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mSwitcher.showNext();
            }
        });
    }


    @Override
    public void onGet(Object result, int requestType)
    {
        // Replies are dropped when they are null or when the fragment is no longer attached.
        if (result != null && getActivity()!=null)
        {
            switch (requestType)
            {
                case Constants.getFilesAndDirsCode:
                    // The reply is an array of two arrays: folder names first, file names second.
                    Object[] xresult = (Object[]) result;
                    Object[] dirs = (Object[]) xresult[0];
                    Object[] files = (Object[]) xresult[1];
                    mContent.clear();
                    for (Object dir : dirs)
                    {
                        // Names starting with a dot are skipped, so hidden folders never appear.
                        if (((String)dir).startsWith(".")) continue;
                        mContent.add(new ImmFile((String)dir, FileType.folder, actualFolder.path, null));
                        mContent.hasFolders = true;
                    }
                    for (Object file : files)
                    {
                        // The lowercased name is compared with each extension of the filter. The
                        // first match is stored on the item and the loop stops, so a file is added
                        // at most once. Files that match no extension are dropped; for example
                        // "Song.MP3" is kept under the music filter as ".mp3".
                        for (String ext : filter)
                        {
                            if (((String)file).toLowerCase().endsWith(ext))
                            {
                                mContent.add(new ImmFile((String)file, FileType.file, actualFolder.path, ext));
                                mContent.hasFiles = true;
                                break;
                            }
                        }
                    }
                    if (!actualFolder.path.equals(rootPath)) // inside a subfolder add the up item and the "play all" item
                    {
                        // The play-all item, named like the current folder, goes at the position
                        // getLastFolderPosition returns. TV folders never get one.
                        if (mContent.hasFiles && mType!= MultimediaType.tv) mContent.add(mContent.getLastFolderPosition(mContent.hasFolders),new ImmFile(actualFolder.name, FileType.all, actualFolder.path, null));
                        // The up item is inserted last, at index 0, so it always heads the list
                        // and moves the play-all item down by one.
                        mContent.add(0,new ImmFile("...", FileType.up, actualFolder.getUpPath(), null));
                    }
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the top in subfolders so the up item is in view.
                    if (!actualFolder.path.equals(rootPath))lv.setSelection(0);
                    break;
            }
        }
    }

    /**
     * Sets type of multimedia for this {@link FragFileManager}
     *
     * @param type type of multimedia
     */
    public void setMultimediaType(MultimediaType type)
    {
        mType = type;
        // Each call builds a new adapter that wraps the shared content list.
        mAdapter=new FileAdapter(getActivity(), mContent, mType);
        lv.setAdapter(mAdapter);
        switch (mType)
        {
            // Squeeze and audio share the music root and extensions and get no long-click handler.
            // TV uses the video extensions with its own root.
            case squeeze:
            case audio:
                rootPath = ROOT_PATH_MUSIC;
                this.filter = SUPPORTED_MUSIC;
                break;
            case video:
                rootPath = ROOT_PATH_VIDEO;
                this.filter = SUPPORTED_VIDEO;
                lv.setOnItemLongClickListener(this); // for video
                break;
            case tv:
                rootPath = ROOT_PATH_TV;
                this.filter = SUPPORTED_VIDEO;
                lv.setOnItemLongClickListener(this); // for TV
                break;
            case photo:
                rootPath = ROOT_PATH_FOTO;
                this.filter = SUPPORTED_FOTO;
                lv.setOnItemLongClickListener(this); // for image
                break;
        }
        // Starts at the type's root; requests and the root check use this item's path.
        actualFolder = new ImmFile("ROOT", FileType.folder, rootPath, null);
    }

    /**
     * Sets {@link cz.dratemex.ihcta.activity.FragFileManager.OnFileManagerClickListener} on this {@link FragFileManager}
     *
     * @param listener listener notified about picked files
     */
    public void setFileListener(OnFileManagerClickListener listener)
    {
        fileListener = listener;
    }

    /**
     * Sets zone on this {@link FragFileManager}
     * @param zone zone for this FragFileManager
     */
    public void setZone(ZoneMeta.Zone zone)
    {
        mZone = zone;
    }

    /**
     * Cuts last section of path name to get up name
     * @param path path ending with a separator
     * @return name of folder where path leads
     */
    private String cutName(String path)
    {
        // Drops the trailing separator and keeps the text after the last slash; for example
        // /home/imm/Music/Rock/ becomes Rock. Without a trailing separator, the last character of
        // the name is lost.
        String file = path.substring(0,path.length()-1);
        return file.substring(file.lastIndexOf("/") + 1);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        // Long clicks are registered only for the video, TV and photo types, and they act only on
        // plain files.
        ImmFile chosen = (ImmFile) arg0.getAdapter().getItem(arg2);
        switch (chosen.type)
        {
            case file:
                switch (mType)
                {
                    case tv: // play show and indicate TV channel epg , both must be changed immediatly
                        // TV sets both the current and the selected epg, so the delayed revert
                        // after a single click keeps this channel. It then falls through to
                        // default, which plays it.
                        connectionManager.epgChanged(chosen.serverName);
                        SharedSettingsHelper.INSTANCE.saveValueString("actualEpg", chosen.serverName);
                        SharedSettingsHelper.INSTANCE.saveValueString("selectedTvEpg", chosen.serverName);
                        mAdapter.notifyDataSetChanged();
                    default:
                        connectionManager.justSend("playVideo", mZone.ip, chosen.serverName);
                        break;
                    case photo: // showing image in ActivityImage not in ActivityRoot
                        // Photos open ActivityImage with the picked image and a new list holding
                        // every current item, including folders and the up item.
                        Intent image = new Intent(getActivity(),ActivityImage.class);
                        image.putExtra("image", chosen);
                        image.putParcelableArrayListExtra("images", new ArrayList<ImmFile>(mContent));
                        getActivity().startActivity(image);
                        break;
                }
                if (fileListener != null) fileListener.onFileManagerItemClick(chosen);
                // Returning true marks the long click as handled; other item types return false.
                return true;
        }
        return false;
    }
}
