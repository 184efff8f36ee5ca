/*
 * Shows the live playback state of each configured player zone in an expandable list and offers
 * power and play/pause controls on each row. Once the connection service is bound, the fragment
 * registers infoList for multimedia events. Each accepted event map is parsed on the UI thread
 * into the shared zones list, which the adapter then redraws. The notUpdateInfo flag is raised
 * while the user touches or scrolls the list, and incoming events are dropped while it is set. Row
 * taps open or refresh the zone's switch screen, image taps send sleep or wake, and a long press
 * overlays a short-lived play/pause panel.
 */
package cz.dratemex.ihcta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.async.JustSend;
import cz.dratemex.ihcta.common.ZoneInfo;
import cz.dratemex.ihcta.listeners.InfoListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.PlayerMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.provider.ZoneMeta;
import cz.dratemex.ihcta.view.ItemWatchedZonesAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FragPlayer extends FragRoot implements View.OnClickListener,View.OnLongClickListener{

        /**
         * Set only on the first service connection; later connections keep the earlier instance.
         */
        private ConnectionService connectionManager;
        private ExpandableListView elv;
        private ItemWatchedZonesAdapter deviceAdapter;
        /**
         * The adapter is built over this same list, so parseData refills it in place and
         * notifyDataSetChanged is enough to redraw the rows.
         */
        private ArrayList<ZoneInfo> zones = new ArrayList<ZoneInfo>();
        /**
         * Reloaded from the content provider on each service connection. It is used both as the
         * set of players to watch and to look up each zone's ip by matching a player name to the
         * zone key.
         */
        private PlayerMeta.Player[] players;
        /**
         * Scratch parse result, replaced for every array-valued zone in fillZone.
         */
        private DetailItem media_info;
        /**
         * While true, onInfoReceived ignores events entirely instead of queueing them, so the next
         * accepted event brings the full state.
         */
        private boolean notUpdateInfo = false;


        public FragPlayer() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            elv = (ExpandableListView) inflater.inflate(R.layout.zone_info, container, false);
            // Handling the group click here and returning true replaces the default expand
            // handling. It also clears the suppress flag, because the tap has ended the touch that
            // raised it.
            elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (elv.isGroupExpanded(groupPosition)) {
                        elv.collapseGroup(groupPosition);
                    } else {
                        elv.expandGroup(groupPosition);
                    }
                    notUpdateInfo=false;
                    return true;
                }
            }
            );

            // The same touch listener is handed to the adapter for its rows, so touches on either
            // the list or a row pause updates.
            elv.setOnTouchListener(onTouch);
            elv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Updates are suppressed during a finger drag or a fling and resume only once
                    // scrolling settles to idle.
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            notUpdateInfo = true;
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            notUpdateInfo = true;
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            notUpdateInfo = false;
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            return elv;
        }

        @Override
        void onServiceConnected(ConnectionService c) {
            if (this.connectionManager == null) {
                this.connectionManager = c;
            }
            // Players are reread on every connection, so a reconnect reflects the provider's
            // current set.
            players = PlayerMeta.getAllPlayers(getActivity().getContentResolver());
            beginPlay();
        }


        private void beginPlay() {
            // With no players configured, nothing is registered and the list stays empty.
            if (players.length == 0)
                return;
            else {
                // If the service's multimedia info feed is not running yet, it is started with
                // infoList; otherwise only the current player set is passed on.
                if (!connectionManager.isMultimediaInfoRunning()) {
                    connectionManager.registerMultimediaInfoEvents(infoList, players);
                } else {
                    connectionManager.multimediaInfoValueChanged(players);
                }

                LayoutInflater i = LayoutInflater.from(getActivity());

                for (PlayerMeta.Player p : players) {
                    View tempLay = i.inflate(R.layout.player_item, (ViewGroup) this.getView(), false);
                    TextView txt = (TextView) tempLay.findViewById(R.id.flipperText);
                    txt.setText(p.name);
                }
            }
        }

        /**
         * The adapter gets this fragment as click and long-click handler and the shared touch
         * listener for its rows; the flag is raised around setAdapter.
         */
        private void prepareDevices() {
            notUpdateInfo=true;
            deviceAdapter = new ItemWatchedZonesAdapter(getActivity(), zones, this,this,onTouch);
            elv.setAdapter(deviceAdapter);
            notUpdateInfo=false;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Stops the event feed when the fragment pauses.
            if (connectionManager != null)
                connectionManager.unregisterMultimediaInfoEvents();
        }

        public InfoListener infoList = new InfoListener() {
            @Override
            public void onInfoReceived(final HashMap<String, Object> newInfo) {
                // Events that arrive while the flag is set, or after the fragment is detached, are
                // dropped. The rest are applied on the UI thread, because they touch zones and the
                // adapter.
                if (!notUpdateInfo && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseData(newInfo);
                            // The first accepted event creates the adapter; later events only
                            // report that zones changed.
                            if (elv.getAdapter() == null) {
                                prepareDevices();
                            }
                            else {
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }

                        // Rebuilds zones from scratch for each event, with keys (zone names)
                        // sorted so rows keep a stable order. A String value means the zone
                        // reports only a status and becomes a noMedia row. Any other value is cast
                        // to an Object[] holding category and state text and is passed to
                        // fillZone.
                        private void parseData(HashMap<?, ?> firstMap){
                            zones.clear();
                            int counter = 0;
                            List keys = new ArrayList<>(firstMap.keySet());
                            Collections.sort(keys);
                            ZoneInfo zone;
                            for (Object key : keys) {
                                zone = new ZoneInfo((String) key);
                                Log.e("newinfo: " + key, "" + firstMap.get(key));
                                // A status of "DOWN" marks the zone off and not running; any other
                                // string leaves it on and running. In both cases the times and
                                // progress are zeroed.
                                if (firstMap.get(zone.name) instanceof String) {
                                    zone.type = ZoneInfo.ZoneType.noMedia;
                                    zone.detail = (String) firstMap.get(zone.name);
                                    zone.media_time_actual="0:00:00";
                                    zone.media_time_lenght="0:00:00";
                                    zone.duration =0;
                                    if (firstMap.get(zone.name).equals("DOWN")) {
                                        zone.stateOn = false;
                                        zone.isRunning=false;
                                    }
                                    else {
                                        zone.stateOn = true;
                                        zone.isRunning=true;
                                    }

                                    // ip stays unset when no player name matches the key.
                                    for (int i = 0; i < players.length; i++) {
                                        if (players[i].name.equals(zone.name)) {
                                            zone.ip = players[i].zone.ip;
                                            break;
                                        }
                                    }

                                } else {
                                    // Only array-valued zones get a position, counted in sorted
                                    // order. For keys A (String), B (array) and C (array), B gets
                                    // position 0 and C gets position 1.
                                    zone.position = counter;
                                    counter++;
                                    fillZone(zone, (Object[]) firstMap.get(zone.name));
                                }
                                zones.add(zone);
                            }
                        }

                        // Parses the state text in parts[1] into a DetailItem, then copies from it
                        // only the fields that suit the zone's type.
                        private void fillZone(ZoneInfo zone, Object[] parts){
                            for (int i = 0; i < players.length; i++) {
                                if (players[i].name.equals(zone.name)) {
                                    zone.ip = players[i].zone.ip;
                                    break;
                                }
                            }
                            zone.type = getZoneType(parts);
                            media_info = new DetailItem();
                            media_info.setDuration((String) parts[1], zone.type);
                            zone.isRunning = media_info.isRunning;

                            // stateOn depends only on the exact text "DOWN", whatever the type.
                            if(((String) parts[1]).equals("DOWN"))
                                zone.stateOn=false;
                            else
                                zone.stateOn=true;

                            Log.e("down?",""+parts[1]);

                            Log.e("zone type",""+zone.type);

                            switch (zone.type) {

                                // Photo and television states carry a playlist path rather than
                                // times. The detail becomes the playlist name, the zone always
                                // counts as running and progress is zeroed.
                                case photo:
                                case television:
                                    zone.detail = parseTV((String) parts[1]);
                                    zone.isRunning=true;
                                    zone.media_time_actual="0:00:00";
                                    zone.media_time_lenght="0:00:00";
                                    zone.duration =0;
                                    break;

                                // Media types take the parsed title, elapsed and total time, and
                                // progress percentage.
                                case video:
                                case audio:
                                case squeezbox:
                                    zone.detail = media_info.detail;
                                    zone.media_time_actual = media_info.actualTime;
                                    zone.media_time_lenght = media_info.maxTime;
                                    zone.duration = media_info.duration;
                                    break;

                                // For noMedia the raw state text is shown and running is cleared.
                                default:
                                    zone.detail = (String) parts[1];
                                    zone.isRunning=false;
                                    break;
                            }
                        }

                        // The category in values[0] decides the type first. Only when it matches
                        // none of the four names do the idle texts in values[1] mark the zone
                        // noMedia; any other text counts as a squeezbox stream. For example,
                        // {"Other", "READY"} gives noMedia and {"Other", "play: Song - 1:30/3:00"}
                        // gives squeezbox.
                        private ZoneInfo.ZoneType getZoneType(Object[] values){
                            return (values[0].equals("Television") ? ZoneInfo.ZoneType.television :
                            (values[0].equals("Music") ? ZoneInfo.ZoneType.audio :
                            (values[0].equals("Video") ? ZoneInfo.ZoneType.video :
                            (values[0].equals("Photo") ? ZoneInfo.ZoneType.photo :
                            ((values[1].equals("Unplugged.") || values[1].equals("DOWN") || values[1].equals("READY") || values[1].equals("stop - 00:00")) ? ZoneInfo.ZoneType.noMedia : ZoneInfo.ZoneType.squeezbox)))));
                        }
                    });
                }
            }

            @Override
            public void onConnectionError(String reason) {

            }
        };

        /**
         * Result of parsing one state text of the form "title - elapsed/total", filled by
         * setDuration.
         */
        public class DetailItem {
            public boolean isRunning;
            public String path;
            public String name;
            public String detail;
            public String actualTime;
            public String maxTime;
            public int duration;

            /**
             * Splits info into title, elapsed and total time, and sets duration to the whole
             * percentage elapsed. For example, "Song - 1:30/3:00" gives detail "Song", actualTime
             * "1:30", maxTime "3:00", and duration 90 of 180 seconds, which is 50.
             */
            public void setDuration(String info, ZoneInfo.ZoneType zoneType) {
                if (zoneType == ZoneInfo.ZoneType.noMedia) {
                    isRunning = false;
                    detail = info;
                    duration = 0;
                } else {
                    if (zoneType == ZoneInfo.ZoneType.squeezbox) {
                        // A squeezbox counts as running only when its text contains "play:".
                        if (info.contains("play:"))
                            isRunning = true;
                        else
                            isRunning = false;
                        try {
                            // The - 1 drops the space before the last dash, and + 2 below skips
                            // the dash and the space after it. Text without a dash throws here,
                            // and the catch leaves the remaining fields as they were.
                            detail = info.substring(0, info.lastIndexOf("-") - 1);
                            if (info.contains("/")) {
                                actualTime = info.substring(info.lastIndexOf("-") + 2, info.indexOf("/"));
                                maxTime = info.substring(info.lastIndexOf("/") + 1);
                            }
                            else{
                                // With no "/", both times become "00:00". The percentage step
                                // below then divides 0.0 by 0.0, which gives NaN, and the int cast
                                // turns that into 0.
                                actualTime = "00:00";
                                maxTime = "00:00";
                                duration = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            duration = 0;
                        }
                    } else {
                        try {
                            // Other media types assume the same layout, with elapsed time running
                            // up to the first "/" and total time starting after it.
                            detail = info.substring(0, info.lastIndexOf("-") - 1);
                            actualTime = info.substring(info.lastIndexOf("-") + 2, info.indexOf("/"));
                            maxTime = info.substring(info.indexOf("/") + 1);
                            if (zoneType != ZoneInfo.ZoneType.squeezbox) isRunning = true;

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            duration = 0;
                        }
                    }
                }
                // For noMedia the times are never set, so this parse throws and duration falls
                // back to 0. The same happens for text that is not two- or three-part clock time.
                try {
                    int actualSeconds = getSecondFromString(actualTime);
                    int totalSecond = getSecondFromString(maxTime);
                    double percent = ((double) actualSeconds / (double) totalSecond) * 100;
                    duration = (int) percent;
                } catch (Exception e) {
                    e.printStackTrace();
                    duration = 0;
                }
                // Either marker in the text marks playback as stopped, overriding everything above
                // with zeroed times and progress.
                if (info.contains("E:CGL") || info.contains("paused")) {
                    isRunning = false;
                    actualTime = "00:00";
                    maxTime = "00:00";
                    duration = 0;
                }
            }

        }

        /**
         * Splits a state at its last dash, using the same " - " spacing as setDuration. For
         * example, "Song - 1:30" gives {"Song", "1:30"}, and text without a dash gives {state,
         * ""}.
         */
        public static String[] parseState(String state){
            String[] result;
            if (state.contains("-")) {
                String name = state.substring(0, state.lastIndexOf("-") - 1);
                String time = state.substring(state.lastIndexOf("-") + 2);
                result=new String[] {name,time};
            }
            else{
                result=new String[] {state,""};
            }
            return result;
        }

        /**
         * Keeps the part after the last "/" and removes ".m3u", so "lists/News.m3u" gives "News".
         * Text without a "/" is kept whole apart from that suffix.
         */
        public static String parseTV(String state){
            Log.e("tv state",""+state);
            String result = state.substring(state.lastIndexOf("/") + 1).replace(".m3u","");
            Log.e("tv result",""+result);
            return result;
        }

        /**
         * Two parts are read as minutes and seconds, anything else as hours, minutes and seconds,
         * so "1:30" and "0:01:30" both give 90. A single part or non-digits throw, and the callers
         * catch that.
         */
        private int getSecondFromString(String seconds) {
            String[] temp = seconds.split(":");
            int result;
            if (temp.length == 2) {
                result = Integer.valueOf(temp[0]) * 60 + Integer.valueOf(temp[1]);
            } else {
                result = Integer.valueOf(temp[0]) * 3600 + Integer.valueOf(temp[1]) * 60 + Integer.valueOf(temp[2]);
            }
            return result;
        }

        /**
         * Raises notUpdateInfo while a finger is down and clears it on release or cancel.
         * Returning false leaves the event to the view's own scroll and click handling.
         */
        public View.OnTouchListener onTouch = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent theMotion) {
                switch (theMotion.getAction() & theMotion.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        notUpdateInfo = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        notUpdateInfo = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        };

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold the row's ZoneInfo.
        final ZoneInfo zone = (ZoneInfo)v.getTag();

        if(v instanceof RelativeLayout){
            // Resolves the zone by name to its zone row and then to its zone device.
            ZoneDeviceMeta.ZoneDevice selectedZone = ZoneDeviceMeta.getZoneDeviceByZoneID(getActivity().getContentResolver(), ZoneMeta.getZone(getActivity().getContentResolver(), zone.name).id);
            // Inside ActivityMultimedia the switch fragment is refreshed in place. Elsewhere
            // ActivityMultimedia is started for the device's room and the current activity is
            // finished.
            if(getActivity() instanceof ActivityMultimedia){
                FragItemSwitch fis = (FragItemSwitch) getActivity().getSupportFragmentManager().findFragmentById(R.id.zoneSwitch);
                fis.zoneRefresh(selectedZone);
            }
            else {
                Intent menu = new Intent(getActivity(), ActivityMultimedia.class);
                menu.putExtra("roomId", selectedZone.roomId);
                menu.putExtra("zoneStart", true);
                // The device is saved as JSON in shared settings under its room id before the new
                // activity starts.
                SharedSettingsHelper.INSTANCE.saveValueString("" + selectedZone.roomId, JsonClient.serializeGson(selectedZone));
                startActivity(menu);
                getActivity().finish();
            }
        }
        // Toggles power: an on zone is sent "sleep" and an off zone "wakeUp", addressed by the
        // zone's ip. ImageButton extends ImageView, so image buttons using this listener also take
        // this branch.
        if(v instanceof ImageView) {
            Log.e("zone state: " + zone.stateOn, "" + zone.ip);
            if(zone.stateOn)
                new JustSend().execute("sleep", zone.ip);
            else
                new JustSend().execute("wakeUp", zone.ip);
        }

        notUpdateInfo=false;
    }

    /**
     * Overlays the quick panel at full size on the long-pressed row for 2000 ms, then removes it
     * and restores the row's click handler. The handler is detached meanwhile, so the row itself
     * does not react to taps while the panel is up.
     */
    @Override
    public boolean onLongClick(View v) {

        final RelativeLayout rl = (RelativeLayout)v;
        rl.setOnClickListener(null);

        LayoutInflater inflater = LayoutInflater.from(rl.getContext());
        final RelativeLayout quick_menu=(RelativeLayout) inflater.inflate(R.layout.quick_panel,rl,false);

        RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        quick_menu.setLayoutParams(lp);
        rl.addView(quick_menu);

        final ZoneInfo zone = (ZoneInfo)v.getTag();

        Runnable HidePlayers = new Runnable(){
            @Override
            public void run(){
                rl.removeView(quick_menu);
                rl.setOnClickListener(FragPlayer.this);
            }
        };

        rl.postDelayed (HidePlayers,2000);

        // The panel layout must have the play button as child 0 and the pause button as child 1.
        ImageButton b_play = (ImageButton) quick_menu.getChildAt(0);
        b_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller takes the codes the multimedia panes send: audio 0, squeeze 1 (the
                // audio ordinal here), video and tv 2, photo 3 (the television and photo ordinals).
                if(zone.type.equals(ZoneInfo.ZoneType.squeezbox)){
                    new JustSend().execute("playIfPaused", zone.ip, ZoneInfo.ZoneType.audio.ordinal());
                }
                else {
                    new JustSend().execute("playIfPaused", zone.ip, zone.type == ZoneInfo.ZoneType.audio ? 0 : zone.type == ZoneInfo.ZoneType.video ? 2 : zone.type.ordinal());
                }
            }
        });

        ImageButton b_pause = (ImageButton) quick_menu.getChildAt(1);
        b_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause sends the same type codes as play, with the "pause" command.
                if(zone.type.equals(ZoneInfo.ZoneType.squeezbox)){
                    new JustSend().execute("pause",zone.ip,ZoneInfo.ZoneType.audio.ordinal());
                }
                else{
                    new JustSend().execute("pause",zone.ip,zone.type == ZoneInfo.ZoneType.audio ? 0 : zone.type == ZoneInfo.ZoneType.video ? 2 : zone.type.ordinal());
                }
            }
        });

        notUpdateInfo=false;
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
