/*
 * Shows the multimedia screen of one room, chosen by the ROOM_ID intent extra. It keeps fragments
 * for the zone list, zone detail and the switch/menu in step with live player info from the
 * connection service. notifyConnected seeds stateMap with every zone of the room and registers for
 * info events. onInfoReceived parses each zone's raw status into a FullInfo, records the media
 * type per zone and pushes on/off or error to the ZoneListener fragments collected in onStart.
 * onItemChanged must select a zone first, because info handling and fragment building read
 * actualZone. onMenuChanged swaps the detail fragment for the chosen media type.
 */
package cz.dratemex.ihcta.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.InfoListener;
import cz.dratemex.ihcta.listeners.OnItemChangedListener;
import cz.dratemex.ihcta.listeners.OnPasswdDialogDismissListener;
import cz.dratemex.ihcta.listeners.ZoneListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.PlayerMeta;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityMultimedia extends ActivityRoot implements OnItemChangedListener,
        FragMenu.OnMenuChangedListener, InfoListener, ViewPager.OnPageChangeListener, OnPasswdDialogDismissListener
{
    /**
     * Intent extra key holding the id of the room to show; every lookup here falls back to -1 when
     * it is absent.
     */
    public static final String ROOM_ID = "roomId";

    /**
     * Static, so one lock is shared by all instances of this activity; it guards writes and reads
     * of currentPlaylistValue.
     */
    private static final Object sLock = new Object();

    public static final String LAST_ZONE = "lastZone";

    /**
     * The FragMenu in R.id.zoneMenu, found in onCreate; onItemChanged forwards each zone selection
     * to it last.
     */
    private OnItemChangedListener zoneListener;
    /**
     * Filled in onStart with the zoneSwitch and zoneMenu fragments and cleared in onPause; state
     * and error callbacks reach only what is in this list.
     */
    private ArrayList<ZoneListener> zoneOffListener = new ArrayList<ZoneListener>();


    private ArrayList<FullInfo> infoList = new ArrayList<FullInfo>();

    /**
     * Last known media type per zone name. notifyConnected puts every zone of the room here as
     * undefined, and onInfoReceived only replaces existing keys, so zones outside the room are
     * never added.
     */
    public ConcurrentHashMap<String, ReducedDeviceType> stateMap = new ConcurrentHashMap<String, ReducedDeviceType>();

    private Queue<Intent> startActivityQueue = new LinkedList<Intent>();

    private ZoneDeviceMeta.ZoneDevice actualZone;

    RoomMeta.Room actualRoom;

    ConnectionService c;


    /**
     * Opens ActivityMain and finishes this screen.
     */
    View.OnClickListener quick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Intent menu = new Intent(getBaseContext(), ActivityMain.class);
            startActivity(menu);
            finish();
        }
    };

    /**
     * Shared by all top-bar icons and dispatches on the view id. Settings and meteo open on top of
     * this screen, while energy, camera and miele finish it. Ids with no case, such as
     * top_multimedia, do nothing.
     */
    public View.OnClickListener menu = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.top_settings:
                    Intent menu = new Intent(getBaseContext(), ActivityPreferences.class);
                    startActivity(menu);
                    break;
                case R.id.top_energy:
                    Intent energy = new Intent(getBaseContext(), ActivityEnergy.class);
                    startActivity(energy);
                    finish();
                    break;
                case R.id.top_meteo:
                    Intent meteo = new Intent(getBaseContext(), ActivityMeteo.class);
                    startActivity(meteo);
                    break;
                case R.id.top_miele:
                    // Miele needs both the global OverviewGrup flag and the stored "miele"
                    // setting; if either is off only a toast is shown.
                    if (OverviewGrup.isMieleEnabled() && SharedSettingsHelper.INSTANCE.getValueBoolean("miele"))
                    {
                        Intent miele = new Intent(getBaseContext(), ActivityRoomDetail.class);
                        miele.putExtra("menu", ReducedDeviceType.miele.ordinal());
                        // The room detail screen gets the room as a JSON string plus the menu
                        // ordinal, so it does not need to look the room up again.
                        miele.putExtra("actualRoom", JsonClient.serializeGson(RoomMeta.getRoom(getContentResolver(), getIntent().getIntExtra(ROOM_ID, -1))));
                        // The intent is queued and then polled straight away, so this click always
                        // starts the miele screen and finishes this one.
                        startActivityQueue.add(miele);
                        if (!startActivityQueue.isEmpty())
                        {
                            startActivity(startActivityQueue.poll());
                            finish();
                        }
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), R.string.mieleNotEnabled, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.top_camera:
                    Intent cam = new Intent(getBaseContext(), ActivityRoomDetail.class);
                    cam.putExtra("menu", ReducedDeviceType.cameras.ordinal());
                    startActivity(cam);
                    finish();
                    break;
            }
        }
    };

    /**
     * Raw info array of the selected zone from the latest info message; written under sLock and
     * read through getCurrrentPlaylistValue.
     */
    private Object[] currentPlaylistValue;

    /**
     * Hands the service to each fragment container that currently holds a fragment, then
     * subscribes to info for the room's zones. Example: a room with zones "Living" and "Kitchen"
     * gives two Player entries and stateMap {Living=undefined, Kitchen=undefined} before
     * registerInfoEvents is called.
     */
    @Override
    public void notifyConnected(ConnectionService connectionManager)
    {
        FragRoot fr = (FragRoot) getSupportFragmentManager().findFragmentById(R.id.zoneDetail);
        if (fr != null)
        {
            fr.onServiceConnected(connectionManager);
        }

        fr = (FragRoot) getSupportFragmentManager().findFragmentById(R.id.fileManager);
        if (fr != null)
        {
            fr.onServiceConnected(connectionManager);
        }

        fr = (FragRoot) getSupportFragmentManager().findFragmentById(R.id.zoneLista);
        if (fr != null)
        {
            fr.onServiceConnected(connectionManager);
        }

        fr = (FragRoot) getSupportFragmentManager().findFragmentById(R.id.zoneContainer);
        if (fr != null)
        {
            fr.onServiceConnected(connectionManager);
        }

        // The room is looked up again from the provider on every connection; a missing room makes
        // actualRoom.id fail.
        actualRoom = RoomMeta.getRoom(getContentResolver(), getIntent().getIntExtra(ROOM_ID, -1));

        int roomId = actualRoom.id;

        ZoneDeviceMeta.ZoneDevice[] zds = ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), roomId);
        PlayerMeta.Player[] ps = new PlayerMeta.Player[zds.length];

        int counter = 0;

        for (ZoneDeviceMeta.ZoneDevice zd : zds)
        {
            ps[counter] = new PlayerMeta.Player(zd.zone.name);
            stateMap.put(zd.zone.name, ReducedDeviceType.undefined);
            ++counter;
        }

        connectionManager.registerInfoEvents(this, ps);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.multimedia2);

        // On devices whose model is "Maestro" the root layout gets a 50 px bottom margin.
        if (Build.MODEL.equals("Maestro"))
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 50);

            ((LinearLayout) findViewById(R.id.ll_multimedia)).setLayoutParams(params);
        }

        // inicializuju background
        getWindow().setBackgroundDrawable(null);

        // The cast ties zoneListener to FragMenu, so R.id.zoneMenu must hold a FragMenu.
        zoneListener = (FragMenu) getSupportFragmentManager().findFragmentById(R.id.zoneMenu);

        ImageView settings_top = (ImageView) findViewById(R.id.top_settings);
        settings_top.setOnClickListener(menu);

        final ImageView camera_top = (ImageView) findViewById(R.id.top_camera);
        camera_top.setOnClickListener(menu);

        final ImageView multimedia_top = (ImageView) findViewById(R.id.top_multimedia);
        multimedia_top.setOnClickListener(menu);

        final ImageView miele_top = (ImageView) findViewById(R.id.top_miele);
        miele_top.setOnClickListener(menu);

        final ImageView meteo_top = (ImageView) findViewById(R.id.top_meteo);
        meteo_top.setOnClickListener(menu);

        LinearLayout quick_view = (LinearLayout) findViewById(R.id.quickView);
        quick_view.setOnClickListener(quick);

        LinearLayout sip_view = (LinearLayout) findViewById(R.id.sipView);
        sip_view.setOnClickListener(sip);

        ImageView energy_top = (ImageView) findViewById(R.id.top_energy);
        energy_top.setOnClickListener(menu);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Both fragments are cast to ZoneListener, so each container must hold a fragment that
        // implements it.
        zoneOffListener.add((ZoneListener) getSupportFragmentManager().findFragmentById(R.id.zoneSwitch));
        zoneOffListener.add((ZoneListener) getSupportFragmentManager().findFragmentById(R.id.zoneMenu));
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops info events so no updates reach the listeners while the screen is paused.
        if (connectionManager != null)
        {
            connectionManager.unregisterInfoEvents();
        }

        if (c != null)
        {
            c.unregisterInfoEvents();
        }

        zoneOffListener.clear();
    }

    /**
     * Called when a zone is picked. It sets the title to the room name, stores the zone for info
     * parsing and fragment creation, and tells each ZoneListener the zone's last known type. That
     * type is null if the zone is not in stateMap. Finally it forwards the item to the menu
     * fragment.
     */
    @Override
    public void onItemChanged(Object item)
    {

        TextView tv = (TextView) findViewById(R.id.room_text_top);
        tv.setText(RoomMeta.getRoom(getContentResolver(), getIntent().getIntExtra(ROOM_ID, -1)).name);

        actualZone = (ZoneDeviceMeta.ZoneDevice) item;

        for (ZoneListener z : zoneOffListener)
        {
            z.onZoneTypeChanged(stateMap.get(actualZone.zone.name));
        }

        zoneListener.onItemChanged(item);
    }

    @Override
    public void onDefaultPreset(ReducedDeviceType type)
    {
    }

    @Override
    public void onMenuChanged(int who)
    {
    }

    /**
     * Replaces the detail container with the fragment for the given type, built from the selected
     * zone. Types without a case commit an empty transaction and leave the current detail in
     * place.
     */
    @Override
    public void onMenuChanged(ReducedDeviceType type)
    {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (type)
		{
			case foto:
				FragItemFoto fotoFrag = FragItemFoto.newFragItemFoto(actualZone);
				ft.replace(R.id.zoneDetail, fotoFrag);
				break;
			case music:
				FragItemMusic musicFrag = FragItemMusic.newFragItemMusic(actualZone);
				ft.replace(R.id.zoneDetail, musicFrag);
				break;
			case film:
				FragItemVideo videoFrag = FragItemVideo.newFragItemVideo(actualZone);
				ft.replace(R.id.zoneDetail, videoFrag);
				break;
			case tv:
				FragItemTv tvFrag = FragItemTv.newFragItemTv(actualZone);
				ft.replace(R.id.zoneDetail, tvFrag);
				break;
			default:
				break;
        }


        ft.commit();
    }

    /**
     * Removes whatever fragment sits in the fileManager container, if any.
     */
    private void removeFileManager()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragRoot f;

        if (null != (f = (FragRoot) getSupportFragmentManager().findFragmentById(R.id.fileManager)))
        {

            FragmentTransaction ft = fm.beginTransaction();

            ft.remove(f);

            ft.commit();

        }

    }

    /**
     * Posted through runOnUiThread so the zoneLista TextView is only changed on the UI thread; a
     * null value clears the text.
     */
    private class TextRunnable implements Runnable
    {

        private String mValue;

        public TextRunnable(String value)
        {

            mValue = value;

        }

        @Override
        public void run()
        {
            TextView tv = (TextView)findViewById(R.id.zoneLista);
            tv.setText(mValue);
        }


    }

    /**
     * Every registered listener is put into its error state, whatever the error text says.
     */
    @Override
    public void onConnectionError(String what)
    {
        for (ZoneListener listener : zoneOffListener)
        {
            listener.zoneError();
        }
    }

    /**
     * Rebuilds zone info from one message keyed by zone name. Only values that are Object arrays
     * with a String at index 1 are parsed; index 0 must be the type name. An empty message is
     * ignored and leaves all state untouched.
     */
    @Override
    public void onInfoReceived(HashMap<String, Object> newInfo)
    {

        if (newInfo.size() == 0)
        {
            return;
        }

        infoList.clear();

        FullInfo actual = null;

        for (Map.Entry<String, Object> e : newInfo.entrySet())
        {
            if (e.getValue() instanceof Object[])
            {
                Object[] info = (Object[]) e.getValue();

                if (info == null || info[1] == null)
                {
                    continue;
                }

                if (info[1] instanceof String)
                {
                    // The status string is split by FragPlayer.parseState; the first two elements
                    // are used as the name and the time text.
                    String[] name_time = FragPlayer.parseState((String) info[1]);

                    String state = (String)info[1];

                    FullInfo finfo = new FullInfo();

                    finfo.name = e.getKey();
                    finfo.type = mapStringToType((String) info[0]);
                    // Photo and TV names are cut to the file's base name. Example:
                    // "/media/pics/beach.jpg" becomes "beach", and "clip" with no dot stays
                    // "clip".
                    if(finfo.type == ReducedDeviceType.foto || finfo.type == ReducedDeviceType.tv)
                    {
                        name_time[0] = name_time[0].substring(name_time[0].lastIndexOf("/") + 1);

                        if (name_time[0].contains(".") == true)
                        {
                            name_time[0] = name_time[0].substring(0, name_time[0].lastIndexOf("."));
                        }
                    }
                    finfo.what = name_time[0] + " " + name_time[1];

                    // A zone counts as off when the raw status is "DNE" or the parsed name is one
                    // of the three error texts; any other status means on.
                    if (state != null && !"DNE".equals(state))
                    {
                        if (name_time[0].equals("Unplugged.") || (name_time[0].equals("DOWN")) || (name_time[0].equals("Status error #80")))
                        {
                            finfo.state = false;
                        } else
                        {
                            finfo.state = true;
                        }
                    } else
                    {
                        finfo.state = false;
                    }

                    // Requires a zone to have been selected in onItemChanged; only the selected
                    // zone's entry becomes the displayed info and the stored playlist array.
                    if (finfo.name.equals(actualZone.zone.name))
                    {
                        actual = finfo;
                        setCurrentPlaylistValue(info);
                    }

                    // replace only updates zones already seeded by notifyConnected.
                    stateMap.replace(finfo.name, finfo.type);
                }
            }
        }

        // When the current zone is missing from the info, listeners are told about an error and
        // the raw map value is shown when it is a String.
        if (actual == null)
        {
            for (ZoneListener listener : zoneOffListener)
            {
                listener.zoneError();
            }

            // The fallback text is shown only if the raw value is a String; otherwise null clears
            // the view.
            Object raw = newInfo.get(actualZone.zone.name);
            runOnUiThread(new TextRunnable(raw instanceof String ? (String) raw : null));
        } else
        {
            for (ZoneListener listener : zoneOffListener)
            {
                listener.zoneStateChanged(actual.state);
            }

            runOnUiThread(new TextRunnable(actual.what));
        }
    }

    /**
     * Maps a player type name to a media type by exact, case-sensitive match; any other name gives
     * undefined. A null value throws, because equals is called on it.
     */
    public static ReducedDeviceType mapStringToType(String value)
    {
        if (value.equals("Video"))
        {
            return ReducedDeviceType.film;
        }

        if (value.equals("Music"))
        {
            return ReducedDeviceType.music;
        }

        if (value.equals("Television"))
        {
            return ReducedDeviceType.tv;
        }

        if (value.equals("Photo"))
        {
            return ReducedDeviceType.foto;
        }

        return ReducedDeviceType.undefined;
    }

    private void setCurrentPlaylistValue(Object[] o)
    {
        synchronized (sLock)
        {
            currentPlaylistValue = o;
        }
    }

    /**
     * Returns null unless the zone's recorded type equals the requested type. The zone name only
     * picks which type to compare, while the returned array is always the one last stored for the
     * selected zone.
     */
    public Object[] getCurrrentPlaylistValue(String zoneName, ReducedDeviceType type)
    {
        if (stateMap.get(zoneName) != type)
        {
            return null;
        }

        synchronized (sLock)
        {
            return currentPlaylistValue;
        }
    }

    /**
     * Parsed status of one zone: its name, media type, display text (name plus time) and whether
     * it is on.
     */
    private class FullInfo
    {

        public ReducedDeviceType type;
        public String name;
        public String what;
        public boolean state;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
    }

    /**
     * Dismiss method called on passwd dialog dismiss
     */
    @Override
    public void onPasswdDialogDismiss()
    {
    }
}
