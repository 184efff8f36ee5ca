/*
 * Shows energy use per zone (electricity, gas, water, or a summary of all three) for a chosen
 * period, fetched from a server through ConnectionService. onCreate wires the top menu, the grid
 * and five zone check boxes; notifyConnected stores the service, registers for replies and
 * notifies the menu fragment, and onMenuChanged then picks the type and period and calls
 * downloadData. Replies come back in onGet, which builds the grid rows in mData and the graph
 * series, then updates the check boxes on the UI thread. The getData flag lets one automatic
 * reload be skipped after a pause or after returning from the graph screen, and grid clicks pass
 * the series and visible zones on to ActivityEnergyGraph.
 */
package cz.dratemex.ihcta.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.GraphData;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.OnItemChangedListener;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.view.EnergyAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class CopyOfActivityEnergy extends ActivityRoot implements FragMenu.OnMenuChangedListener,
        FragEnergySettings.OnEnergySettinsChangeListener, SendGetListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Intent extra key for a room id; the miele menu branch reads it from the intent that launched
     * this activity, with -1 when absent.
     */
    public static final String ROOM_ID = "roomId";

    /**
     * One row per zone key of the reply's "prices" map; row i is tied by position to check box i
     * in checkArray and to the index chosen in onZoneChange.
     */
    private List<EnergyAdapterData> mData;
    private EnergyAdapter mAdapter;
    private OnItemChangedListener menuListener;

    /**
     * Current period, set from the settings fragment; it selects the request in downloadData and
     * is passed to the graph screen.
     */
    private FragEnergySettings.DataMode mMode;

    private ConnectionService mManager;
    private ReducedDeviceType actualType;

    private RoomMeta.Room actualRoom;

    /**
     * Graph series filled by parseData, which onGet only calls for non-summary types, so in
     * summary mode these keep whatever was last parsed.
     */
    private ArrayList<GraphData> values;
    private ArrayList<GraphData> prizes;

    /**
     * When false, the next onMenuChanged skips its download once and sets this back to true;
     * onPause and onActivityResult clear it.
     */
    private boolean getData = true;

    /**
     * Created in notifyConnected, so downloadData must not run before that; dismissed by onGet,
     * onConnectionError and onPause.
     */
    private ProgressDialog dialog;
    
    /**
     * Each add in the menu listener is followed at once by a poll, so the queue is empty again
     * after every click.
     */
    private Queue<Intent> startActivityQueue = new LinkedList<>();

    /**
     * Check box ids in display order; refresh and onZoneChange both rely on this order matching
     * mData positions.
     */
    private static final int[] checkArray = new int[] {R.id.energyCB1, R.id.energyCB2, R.id.energyCB3,
            R.id.energyCB4, R.id.energyCB5};
    /**
     * Zone labels per type; refresh only relabels as many boxes as the array has entries, so
     * shorter arrays leave the remaining boxes' text as it was.
     */
    private static final int[] energyArray = new int[] {R.string.energyZone1, R.string.energyZone2,
            R.string.energyZone3, R.string.energyZone4, R.string.energyZone5};
    private static final int[] waterArray = new int[] {R.string.energyHotWater, R.string.energyColdWater};
    private static final int[] summaryArray = new int[] {R.string.energyGas, R.string.energyWater,
            R.string.energyElectricity};
    private static final int[] gasArray = new int[] {R.string.energyGas};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.energy_layout);
		
		// All five top bar icons share the menu listener, which switches on the clicked view's id.
		ImageView settings_top = (ImageView)findViewById(R.id.top_settings);
		settings_top.setOnClickListener(menu);
		
		ImageView camera_top = (ImageView)findViewById(R.id.top_camera);
		camera_top.setOnClickListener(menu);
		
		ImageView multimedia_top = (ImageView)findViewById(R.id.top_multimedia);
		multimedia_top.setOnClickListener(menu);
		
		ImageView miele_top = (ImageView)findViewById(R.id.top_miele);
		miele_top.setOnClickListener(menu);
		
		ImageView meteo_top = (ImageView)findViewById(R.id.top_meteo);
		meteo_top.setOnClickListener(menu);
		
		LinearLayout sip_view = (LinearLayout)findViewById(R.id.sipView);
		sip_view.setOnClickListener(sip);
		
		LinearLayout quick_view = (LinearLayout)findViewById(R.id.quickView);
		quick_view.setOnClickListener(quick);

		// The menu fragment is kept only as an OnItemChangedListener so notifyConnected can notify
		// it once the service is ready.
		menuListener = (FragMenu) getSupportFragmentManager().findFragmentById(R.id.energyMenu);
		
		mData = new ArrayList<>();
		
		GridView lv = (GridView) findViewById(R.id.energyList);
        lv.setAdapter(mAdapter);
        lv.setEmptyView(findViewById(R.id.energyEmptyListText));
        lv.setOnItemClickListener(this);
		
        // Each zone box goes through zoneListener, which toggles it and forwards the id and new
        // state to onZoneChange.
        findViewById(R.id.energyCB1).setOnClickListener(zoneListener);
        findViewById(R.id.energyCB2).setOnClickListener(zoneListener);
        findViewById(R.id.energyCB3).setOnClickListener(zoneListener);
        findViewById(R.id.energyCB4).setOnClickListener(zoneListener);
        findViewById(R.id.energyCB5).setOnClickListener(zoneListener);
	}

	@Override
	public void notifyConnected(ConnectionService manager) {
		// The dialog is not cancelable, so it stays up until a reply, an error or onPause
		// dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.waiting_pls));

        mManager = manager;

		// The menu fragment is notified only once mManager is set, because the download it can
		// lead to sends through mManager.
		menuListener.onItemChanged(null);
        // Makes onGet and onConnectionError receive replies; undone in onPause.
        mManager.registerSendGetEvents(this);

		((FragRoot)getSupportFragmentManager().findFragmentById(R.id.zoneContainer)).onServiceConnected(manager);
	}

    @Override
    public void onPause() {
        super.onPause();

        if(mManager != null){
            // Stops replies arriving while the activity is paused.
            mManager.unregisterSendGetEvents(this);
        }
        if(dialog != null){
            // Dismissing here keeps the dialog window from outliving a paused activity.
            dialog.dismiss();
        }

        // Only when the activity will come back, the next onMenuChanged keeps the data already on
        // screen instead of downloading it again.
        if(!this.isFinishing())
            getData = false;
    }

	@Override
	public void onMenuChanged(ReducedDeviceType type) {
        FragEnergySettings fes = (FragEnergySettings) getSupportFragmentManager().findFragmentById(R.id.energySettings);

        actualType = type;
		// The mode comes from the settings fragment's last checked id, so it matches what the user
		// sees selected.
		mMode = FragEnergySettings.DataMode.assignMode(fes.lastCheckedId);

        // A cleared flag suppresses exactly one download and is re-armed here.
        if(getData) {
            downloadData(fes);
        } else {
            getData = true;
        }
	}

    /**
     * Sends one request chosen by type and mode; the reply arrives later through onGet or
     * onConnectionError. mManager and dialog must already be set by notifyConnected.
     */
    private void downloadData(FragEnergySettings fes) {
        dialog.show();

        // All fixed-period requests use today's date from the default calendar.
        Calendar c = Calendar.getInstance();

        // Per-type requests carry the meter letter from dataToRPC before the date fields; summary
        // requests carry only the date fields.
        if(actualType != ReducedDeviceType.summary) {
            switch (mMode) {
                case day:
                    mManager.sendGet("eManGetDay", dataToRPC(), c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                    break;
                case week:
                    mManager.sendGet("eManGetWeek", dataToRPC(), c.get(Calendar.YEAR),
                            c.get(Calendar.WEEK_OF_YEAR));
                    break;
                case month:
                    mManager.sendGet("eManGetMonth", dataToRPC(), c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH) + 1);
                    break;
                case year:
                    mManager.sendGet("eManGetYear", dataToRPC(), c.get(Calendar.YEAR));
                    break;
                case timespan:
                    // Converted to seconds, e.g. 1700000000000 ms is sent as 1700000000.
                    long from = fes.from.getTimeInMillis() / 1000;
                    long to = fes.to.getTimeInMillis() / 1000;
                    mManager.sendGet("eManGetFromTo", dataToRPC(), from, to);
                    break;
            }
        } else {
            switch(mMode){
                case day:
                    mManager.sendGet("eManTodaySumsAndPrices");
                    break;
                case week:
                    mManager.sendGet("eManWeekSumsAndPrices", c.get(Calendar.YEAR), c.get(Calendar.WEEK_OF_YEAR));
                    break;
                case month:
                    mManager.sendGet("eManMonthSumsAndPrices", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
                    break;
                case year:
                    mManager.sendGet("eManYearSumsAndPrices", c.get(Calendar.YEAR));
                    break;
                case timespan:
                    // The summary timespan request passes the fragment's milliseconds without
                    // dividing by 1000.
                    long from = (fes.from.getTimeInMillis());
                    long to = (fes.to.getTimeInMillis());
                    mManager.sendGet("eManFromToSumsAndPrices", from, to);
                    break;
            }
        }
    }

	@Override
	public void onMenuChanged(int who) {
	}

	@Override
	public void onTimeChange(int id) {
		// Changing the period downloads at once, regardless of getData.
		mMode = FragEnergySettings.DataMode.assignMode(id);
		downloadData((FragEnergySettings) getSupportFragmentManager().findFragmentById(R.id.energySettings));
	}

	@Override
    public void onZoneChange(int id, boolean checked) {
        // Maps a box id to its mData index; energyCB1 and any unlisted id give 0, e.g. energyCB3
        // gives 2.
        int location = 0;

        switch(id){
            case R.id.energyCB2:
                location = 1; break;
            case R.id.energyCB3:
                location = 2; break;
            case R.id.energyCB4:
                location = 3; break;
            case R.id.energyCB5:
                location = 4; break;
        }

        // The flag decides which zones onItemClick sends to the graph screen, and it survives
        // reloads through onGet.
        mData.get(location).visible = checked;
        mAdapter.notifyDataSetChanged();
    }

	@Override
	public void onConnectionError(String what) {
        // Replies may arrive off the UI thread, so view work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mData.clear();
                mAdapter.notifyDataSetChanged();

                // "noData" is sent by onGet when the reply has no usable data; any other text,
                // including the empty string for a null reply, shows the connection failure
                // message.
                if(what.equals("noData")) {
                    ((TextView) findViewById(R.id.energyEmptyListText)).setText(R.string.noData);
                } else {
                    ((TextView) findViewById(R.id.energyEmptyListText)).setText(R.string.connection_failed);
                }

                if(dialog != null)
                    dialog.dismiss();
            }
        });
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onGet(Object response, int what) {
		// A null reply is handled as a connection error with an empty message.
		if(response == null) {
			onConnectionError("");
		} else {
            HashMap<Object, Object> map = (HashMap<Object, Object>) response;

            // A map in "unit" instead of a string is how the reply signals that there is no data.
            if(map.get("unit") instanceof HashMap) {
                onConnectionError("noData");
            } else {

                final String unit = (String) map.get("unit");
                final String currency = (String) map.get("currency");

                // Both maps are keyed by zone name; per-type replies hold Integers, summary
                // replies hold strings of an amount and a unit separated by a space.
                final HashMap<String, Object> prices = (HashMap<String, Object>) map.get("prices");
                final HashMap<String, Object> sums = (HashMap<String, Object>) map.get("sums");

                // Graph series are parsed on the calling thread before the UI work is posted.
                if(actualType != ReducedDeviceType.summary)
                    parseData(map);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old rows are copied so each zone keeps its check state across
                        // reloads; a zone not seen before starts visible.
                        List<EnergyAdapterData> temp = new ArrayList<>(mData);

                        mData.clear();
                        for(Map.Entry<String, Object> e : prices.entrySet()) {
                            EnergyAdapterData aad = new EnergyAdapterData();

                            if (actualType != ReducedDeviceType.summary) {
                                aad.currency = currency;
                                aad.unit = unit;
                                aad.prize = (Integer) e.getValue();
                                aad.value = (Integer) sums.get(e.getKey());
                            } else {
                                // For example a price "120 EUR" gives prize 120 and currency
                                // "EUR"; the first token must parse as an integer.
                                String[] strPrize = ((String) e.getValue()).split(" ");
                                String[] strValue = ((String) sums.get(e.getKey())).split(" ");

                                aad.prize = Integer.valueOf(strPrize[0]);
                                aad.currency = strPrize[1];
                                aad.value = Integer.valueOf(strValue[0]);
                                aad.unit = strValue[1];
                            }

                            aad.type = actualType;
                            aad.zoneName = e.getKey();
                            // equals compares zoneName only, so contains and indexOf find the
                            // previous row for the same zone.
                            aad.visible = temp.contains(aad) ? temp.get(temp.indexOf(aad)).visible : true;

                            mData.add(aad);
                        }

                        // Sorting must happen before refresh, because the check boxes are matched
                        // to rows by position.
                        sortData(actualType);

                        mAdapter.notifyDataSetChanged();
                        // Syncs the check boxes' visibility, check state and labels with the new
                        // rows.
                        refresh(actualType, mData);

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    // Rows follow the prices map's iteration order; summary reverses that order,
                    // electricity sorts by zone number, and gas and water keep it.
                    private void sortData(ReducedDeviceType type){
                        switch(type){
                            case summary:
                                Collections.reverse(mData);
                                break;
                            case electricity:
                                Collections.sort(mData);
                                break;
                        }
                    }
                });
            }
		}
	}

    /**
     * Box i (1-based) is shown only if the list has at least i rows and then mirrors that row's
     * visible flag; e.g. two water rows show boxes 1 and 2 as hot and cold water and hide boxes 3
     * to 5. Types outside the four cases keep the boxes' current labels.
     */
    public void refresh(ReducedDeviceType type, List<EnergyAdapterData> list) {
        for(int i = 1; i <= checkArray.length; i++) {
            CheckedTextView ctv = (CheckedTextView) findViewById(checkArray[i-1]);

            ctv.setVisibility(i <= list.size() ? View.VISIBLE : View.GONE);
            ctv.setChecked(i <= list.size() ? list.get(i-1).visible : true);

            switch(type) {
                case summary:
                    if (i - 1 < summaryArray.length)
                        ctv.setText(summaryArray[i - 1]);
                    break;
                case electricity:
                    if (i - 1 < energyArray.length)
                        ctv.setText(energyArray[i - 1]);
                    break;
                case gas:
                    if (i - 1 < gasArray.length)
                        ctv.setText(gasArray[i - 1]);
                    break;
                case water:
                    if (i - 1 < waterArray.length)
                        ctv.setText(waterArray[i - 1]);
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void parseData(HashMap<Object, Object> map) {
        // Each zone's integer array becomes a double series tagged with the currency, and the
        // "values" map is handled the same way with the unit; both lists are replaced on every
        // call.
        HashMap<String, Object[]> prizesValues = (HashMap<String, Object[]>) map.get("pricesValues");

        prizes = new ArrayList<>();

        for(Map.Entry<String, Object[]> e : prizesValues.entrySet()) {
            GraphData temp = new GraphData();
            temp.key  = e.getKey();
            temp.values = new double[e.getValue().length];
            temp.unit = (String) map.get("currency");

            for(int i = 0; i < e.getValue().length; i++) {
                temp.values[i] = (Integer) e.getValue()[i];
            }

            prizes.add(temp);
        }

        HashMap<String, Object[]> valuesServer = (HashMap<String, Object[]>) map.get("values");

        values = new ArrayList<>();

        for(Map.Entry<String, Object[]> e : valuesServer.entrySet()) {
            GraphData temp = new GraphData();
            temp.key = e.getKey();
            temp.values = new double[e.getValue().length];
            temp.unit = (String) map.get("unit");

            for(int i = 0; i < e.getValue().length; i++) {
                temp.values[i] = (Integer) e.getValue()[i];
            }

            values.add(temp);
        }
    }

    /**
     * Summary and every type other than gas and water map to "E", though downloadData only calls
     * this for non-summary types.
     */
    private String dataToRPC(){
        String s;

        switch(actualType){
            case electricity:
                s = "E"; break;
            case gas:
                s = "G"; break;
            case water:
                s = "W"; break;
            default:
                s = "E";
        }

        return s;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Refresh downloads at once, regardless of getData.
		case R.id.energyRefresh:
			downloadData((FragEnergySettings) getSupportFragmentManager().findFragmentById(R.id.energySettings));
			break;
		}
	}
	
	/**
	 * A grid row; identity for equals is the zone name alone.
	 */
	public class EnergyAdapterData implements Comparable<EnergyAdapterData> {
		public String zoneName;
		public int prize;
		public String currency;
		public int value;
		public String unit;
		public ReducedDeviceType type;
		public boolean visible;

        @Override
        public int compareTo(EnergyAdapterData another) {
            // zoneName must be one character followed by a decimal integer, else
            // NumberFormatException; e.g. names ending in 3 and 10 compare as 3 < 10 and give -1.
            int mValue = Integer.valueOf(this.zoneName.substring(1));
            int aValue = Integer.valueOf(another.zoneName.substring(1));

            // Equal numbers also give -1, so this never returns 0.
            return mValue <= aValue ? -1 : 1;
        }

        @Override
        public boolean equals(Object another) {
            return another instanceof EnergyAdapterData ? this.zoneName.equals(((EnergyAdapterData) another).zoneName)
                    : super.equals(another);
        }
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is not used: every row still marked visible is sent as a zone.
        Intent intent = new Intent(this, ActivityEnergyGraph.class);

        intent.putExtra("timeMode", mMode);
        intent.putParcelableArrayListExtra("values", values);
        intent.putParcelableArrayListExtra("prizes", prizes);
        intent.putExtra("isTotal", actualType == ReducedDeviceType.summary);

        ArrayList<Integer> zones = new ArrayList<>();

        for(EnergyAdapterData aad : mData) {
            if(aad.visible) {
                // Zones travel as GraphZone ordinals parsed from the row's zone name.
                zones.add(ActivityEnergyGraph.GraphZone.parseZone(aad.zoneName).ordinal());
            }
        }

        intent.putIntegerArrayListExtra("zones", zones);

        FragEnergySettings fes = (FragEnergySettings) getSupportFragmentManager().findFragmentById(R.id.energySettings);
        // from and to are only sent when the settings fragment has set them.
        if(fes.from != null)
            intent.putExtra("from", fes.from.getTimeInMillis());

        if(fes.to != null)
            intent.putExtra("to", fes.to.getTimeInMillis());

        // Started for a result so onActivityResult can clear getData and avoid a reload on return.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Returning from the graph screen reuses the data on screen instead of downloading it
        // again.
        getData = false;
    }

    public static enum EnergyType {
		gas, electricity, water, summary
	}

    /**
     * Each branch opens another screen; all of them finish this activity except the settings
     * branch and the miele branch while miele is disabled.
     */
    public View.OnClickListener menu = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.top_energy:
                    Intent energy = new Intent(getBaseContext(), CopyOfActivityEnergy.class);
                    startActivity(energy);
                    finish();
                    break;

                case R.id.top_settings:
                    Intent menu = new Intent(getBaseContext(), ActivityPreferences.class);
                    startActivity(menu);
                    break;

                case R.id.top_miele:
                    // When miele is disabled, only a short toast is shown and this activity stays.
                    if(!OverviewGrup.isMieleEnabled()) {
                        Toast.makeText(getBaseContext(), R.string.mieleNotEnabled, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent miele = new Intent(getBaseContext(), ActivityRoomDetail.class);

                        miele.putExtra("menu", ReducedDeviceType.miele.ordinal());
                        // The room is loaded from the content provider by the launching intent's
                        // ROOM_ID extra and passed to the detail screen as Gson-serialized text.
                        miele.putExtra("actualRoom", JsonClient.serializeGson(RoomMeta.getRoom(getContentResolver(),
								CopyOfActivityEnergy.this.getIntent().getIntExtra(CopyOfActivityEnergy.ROOM_ID, -1))));
                        startActivityQueue.add(miele);

                        if(!startActivityQueue.isEmpty()){
                            startActivity(startActivityQueue.poll());
                            finish();
                        }
                    } break;

                case R.id.top_camera:
                    Intent cam = new Intent(getBaseContext(), ActivityRoomDetail.class);
                    cam.putExtra("menu", ReducedDeviceType.cameras.ordinal());
                    startActivity(cam);
                    finish();
                    break;

                case R.id.top_meteo:
                    Intent meteo = new Intent(getBaseContext(), ActivityMeteo.class);
                    startActivity(meteo);
                    finish();
                    break;

                case R.id.top_multimedia:
                    // roomId is added only when a room with zone devices is found; otherwise
                    // ActivityMultimedia gets only the zoneStart flag.
                    Intent zone = new Intent(getBaseContext(), ActivityMultimedia.class);

                    // actualRoom is used when it is set; otherwise the rooms below are checked.
                    if(actualRoom != null && ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), actualRoom.id).length != 0){
                        zone.putExtra("roomId", actualRoom.id);
                    } else {
                        RoomMeta.Room[] rooms = RoomMeta.getAllRooms(getContentResolver());
                        // only the first room is checked for zone devices
                        if(0 < rooms.length){
                            RoomMeta.Room room = rooms[0];
                            if(ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), room.id).length > 0){
                                zone.putExtra("roomId", room.id);
                            }
                        }
                    }

                    zone.putExtra("zoneStart", true);
                    startActivityQueue.add(zone);

                    if(!startActivityQueue.isEmpty()){
                        startActivity(startActivityQueue.poll());
                        finish();
                    }
                    break;
            }
        }

    };

    /**
     * The quick view always returns to ActivityMain and closes this screen.
     */
    public View.OnClickListener quick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent menu = new Intent(getApplicationContext(), ActivityMain.class);
            startActivity(menu);
            finish();
        }

    };

    /**
     * CheckedTextView does not toggle on click by itself, so the listener flips it and passes the
     * new state to onZoneChange.
     */
    private View.OnClickListener zoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckedTextView ctv = ((CheckedTextView) v);

            ctv.setChecked(!ctv.isChecked());
            onZoneChange(v.getId(), ctv.isChecked());
        }
    };
}
