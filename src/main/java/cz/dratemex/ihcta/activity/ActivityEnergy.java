/*
 * Shows energy use for gas, water and electricity: it asks a ConnectionService for data with
 * sendGet and fills either a grid of per-zone totals or an AFreeChart line chart with the results.
 * In the grid (overview) mode, a menu or period change sends one request, and onGet turns its
 * "prices" and "sums" maps into mData rows. Clicking a grid item switches to graph mode. There, an
 * energy request is sent first and gas and water are queued in dataDownload. Each onGet appends
 * its series to values and prizes, and once the queue is empty paintData draws one chart dataset
 * per zone in mZone. The dialog and mManager must be set in notifyConnected before any download,
 * and mMode, actualType, isGraphView, mType and mZone are shared state that decides what each
 * callback requests and draws.
 */
package cz.dratemex.ihcta.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.GraphData;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.OnItemChangedListener;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.view.ChartView;
import cz.dratemex.ihcta.view.EnergyAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;

import org.afree.chart.AFreeChart;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.NumberTickUnit;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYDifferenceRenderer;
import org.afree.data.Range;
import org.afree.data.xy.XYDataItem;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.ui.RectangleInsets;

/**
 * Acts as the callback target for the menu fragment, the settings fragment, network responses,
 * button clicks, grid item clicks and room changes, so most behaviour starts in one of these
 * overrides.
 */
public class ActivityEnergy extends ActivityRoot implements FragMenu.OnMenuChangedListener, FragEnergySettings.OnEnergySettinsChangeListener, SendGetListener, View.OnClickListener, AdapterView.OnItemClickListener,OnItemChangedListener {

	/**
	 * Overview-mode zone checkboxes. Position i matches row i of mData in refresh and
	 * onZoneChange.
	 */
	private static final int[] checkArray = { R.id.energyCB1, R.id.energyCB2, R.id.energyCB3, R.id.energyCB4, R.id.energyCB5 };
	/**
	 * Graph-mode checkboxes. Index 0 is gas, 1 is hot water, 2 is cold water, 3 toggles all
	 * electricity zones together, and 4 to 8 are zones Z1 to Z5, as zoneGraphListener and
	 * adjustSettings map them.
	 */
	private static final int[] checkArrayGraph = { R.id.energyGraphCB1, R.id.energyGraphCB2, R.id.energyGraphCB3, R.id.energyGraphCB4, R.id.energyGraphCB5, R.id.energyGraphCB6,
			R.id.energyGraphCB7, R.id.energyGraphCB8, R.id.energyGraphCB9 };
	/**
	 * Labels for the electricity rows, used by refresh in row order.
	 */
	private static final int[] energyArray = { R.string.energyZone1, R.string.energyZone2, R.string.energyZone3, R.string.energyZone4, R.string.energyZone5 };
	/**
	 * Water labels in the order hot then cold, which matches the reversed row order that sortData
	 * produces for water.
	 */
	private static final int[] waterArray = { R.string.energyHotWater, R.string.energyColdWater };
	/**
	 * Summary labels in row order. refresh replaces each one with the name stored under "G", "W"
	 * or "E" when that setting is non-empty.
	 */
	private static final int[] summaryArray = { R.string.energyGas, R.string.energyWater,R.string.energyElectricity};
	private static final int[] gasArray = {R.string.energyGas};
	/**
	 * Rows shown by the grid. onGet rebuilds the list on every overview response and keeps each
	 * row's visible flag by matching zoneName.
	 */
	private List<EnergyAdapterData> mData;
	private EnergyAdapter mAdapter;
	private ConnectionService mManager;
	/**
	 * Selected period. It is taken from the settings fragment's lastCheckedId on the first
	 * onMenuChanged and replaced by onTimeChange.
	 */
	private FragEnergySettings.DataMode mMode;
	private RoomMeta.Room actualRoom;
	private ProgressDialog dialog;
	private boolean hotWater = false;
	private boolean coldWater = false;
	private boolean waterValues = false;
	private boolean energyValues = false;
	private boolean gasValues = false;
	/**
	 * Cleared by onPause (when not finishing) and by onActivityResult. The next overview-mode
	 * onMenuChanged then skips one download and sets it back to true.
	 */
	private boolean getData = true;
	/**
	 * Chart series keyed by zone code, parsed from the response's "values" map. Graph mode appends
	 * to this list across the queued requests, and overview mode replaces it.
	 */
	private ArrayList<GraphData> values;
	/**
	 * Chart series parsed from "pricesValues", with the currency as unit. They are kept in step
	 * with values in the same way.
	 */
	private ArrayList<GraphData> prizes;
	public static final String ROOM_ID = "roomId";
	private OnItemChangedListener menuListener;
	/**
	 * Navigation intents are added here and polled straight away, so the queue holds at most the
	 * intent just added.
	 */
	private Queue<Intent> startActivityQueue = new LinkedList<Intent>();
	/**
	 * True while the chart is shown. onItemClick sets it and the energyOverview button clears it.
	 * It selects the request path in the menu, period and refresh handlers and the parsing path in
	 * onGet.
	 */
	private boolean isGraphView = false;
	/**
	 * Chooses whether the chart plots values or prizes. findZoneData and makeTotalData read from
	 * and rebuild only the list this selects.
	 */
	private ActivityEnergyGraph.DataType mType;
	/**
	 * Zones plotted, in order. paintData uses each zone's position as its dataset and renderer
	 * index.
	 */
	private List<GraphZone> mZone;
	/**
	 * FIFO of further graph-mode requests. Each onGet response polls one entry and sends it, until
	 * the queue is empty and the chart is drawn.
	 */
	private Queue<GraphZone> dataDownload;
	private Calendar from;
	private Calendar to;
	/**
	 * Fully transparent paint for the plot and chart backgrounds, so the layout behind shows
	 * through.
	 */
	private static final PaintType translucent = new SolidColor(Color.argb(0, 0, 0, 0));
	/**
	 * Opaque white paint used for all axis lines, tick labels and axis labels.
	 */
	private static final PaintType grey = new SolidColor(Color.parseColor("#ffffff"));
	/**
	 * 18-point default-typeface font for axis labels and ticks.
	 */
	private static final Font yLabel = new Font(Typeface.DEFAULT, Typeface.NORMAL, 18);
	/**
	 * True when the menu type is summary. It makes parseData and typeListener merge zone series
	 * into combined "E" and "W" series.
	 */
	private boolean isTotal;
	private List<GraphZone> tempZone;
	/**
	 * Last menu type chosen. It decides the RPC code, the row sorting and the checkbox labels.
	 */
	private ReducedDeviceType actualType;

	/**
	 * Each constant carries the key that server series use. findZoneData matches GraphData.key
	 * against getValue(), so "Z1".."Z5" are electricity zones, "G" is gas, "H" and "C" are hot and
	 * cold water, and "E" and "W" are the merged series made by makeTotalData.
	 */
	public static enum GraphZone {
		Z1("Z1"), Z2("Z2"), Z3("Z3"), Z4("Z4"), Z5("Z5"), gas("G"), hotWater("H"), coldWater("C"), energy("E"), water("W");
		private String mValue;

		GraphZone(String value) {
			mValue = value;
		}

		public String getValue() {
			return mValue;
		}

		/**
		 * Tests the codes in turn. Any string that matches none of the first nine codes, "W"
		 * included, ends up as water. A null argument throws NullPointerException.
		 */
		public static GraphZone parseZone(String zone) {
			GraphZone gz = zone.equals("Z1") ? Z1 : zone.equals("Z2") ? Z2 : zone.equals("Z3") ? Z3 : zone.equals("Z4") ? Z4 : zone.equals("Z5") ? Z5 : zone.equals("G") ? gas : zone
					.equals("H") ? hotWater : zone.equals("C") ? coldWater : zone.equals("E") ? energy : water;
			return gz;
		}
	}

	public static enum EnergyType {
		gas, electricity, water, summary
	}

	/**
	 * One grid row. value and prize hold whole numbers; when a summary string is not an integer,
	 * the parsed double goes into valueL or prizeL and value or prize is set to -1.
	 */
	public class EnergyAdapterData implements Comparable<EnergyAdapterData> {
		public String zoneName;
		public double value;
		public double prize;
		public double prizeL;
		public double valueL;
		public String unit;
		public String currency;
		public boolean visible;
		public ReducedDeviceType type;

		@Override
		public int compareTo(EnergyAdapterData another) {
			int mValue = 0;
			int aValue = 0;
			try {
				mValue = Integer.valueOf(zoneName.substring(1));
				aValue = Integer.valueOf(another.zoneName.substring(1));
			} catch (NumberFormatException e) {
				Log.w("numberformatexception", "This is not a number");
				Log.w("numberformatexception", e.getMessage());
			}
			return mValue <= aValue ? -1 : 1;
		}

		@Override
		public boolean equals(Object o) {
			// Rows are equal when zoneName matches. onGet relies on this in contains and indexOf
			// to carry each old row's visibility over to the new row for the same zone.
			return (o instanceof EnergyAdapterData) ? zoneName.equals(((EnergyAdapterData) o).zoneName) : super.equals(o);
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.energy_layout);

		// On devices whose model string is "Maestro", the root layout gets a 50-pixel bottom
		// margin.
		if (Build.MODEL.equals("Maestro")) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 50);
			((LinearLayout) findViewById(R.id.ll_energy)).setLayoutParams(params);
		}

		ImageView settings_top = (ImageView) findViewById(R.id.top_settings);
		settings_top.setOnClickListener(menu);

		ImageView camera_top = (ImageView) findViewById(R.id.top_camera);
		camera_top.setOnClickListener(menu);

		ImageView multimedia_top = (ImageView) findViewById(R.id.top_multimedia);
		multimedia_top.setOnClickListener(menu);

		ImageView miele_top = (ImageView) findViewById(R.id.top_miele);
		miele_top.setOnClickListener(menu);

		ImageView meteo_top = (ImageView) findViewById(R.id.top_meteo);
		meteo_top.setOnClickListener(menu);

		ImageView energy_top = (ImageView) findViewById(R.id.top_energy);
		energy_top.setOnClickListener(menu);

		LinearLayout sip_view = (LinearLayout) findViewById(R.id.sipView);
		sip_view.setOnClickListener(sip);

		LinearLayout quick_view = (LinearLayout) findViewById(R.id.quickView);
		quick_view.setOnClickListener(quick);

		// The menu fragment is also kept as an OnItemChangedListener, so notifyConnected can call
		// it.
		menuListener = (FragMenu) getSupportFragmentManager().findFragmentById(R.id.energyMenu);
		
		findViewById(R.id.energy_graf_data_big_chbx).setOnClickListener(typeListener);
		findViewById(R.id.energy_graf_money_big_chbx).setOnClickListener(typeListener);
		
		mData = new ArrayList<EnergyAdapterData>();
		prizes = new ArrayList<GraphData>();
		values = new ArrayList<GraphData>();

		mAdapter = new EnergyAdapter(this, mData);

		GridView lv = (GridView) findViewById(R.id.energyList);
		lv.setAdapter(mAdapter);
		// The empty view shows while mData has no rows. onConnectionError writes the no-data
		// message into this same TextView.
		lv.setEmptyView(findViewById(R.id.energyEmptyListText));
		lv.setOnItemClickListener(this);

		findViewById(R.id.energyCB1).setOnClickListener(zoneListener);
		findViewById(R.id.energyCB2).setOnClickListener(zoneListener);
		findViewById(R.id.energyCB3).setOnClickListener(zoneListener);
		findViewById(R.id.energyCB4).setOnClickListener(zoneListener);
		findViewById(R.id.energyCB5).setOnClickListener(zoneListener);

		findViewById(R.id.energyGraphCB1).setOnClickListener(zoneGraphListener);
		findViewById(R.id.energyGraphCB2).setOnClickListener(zoneGraphListener);
		findViewById(R.id.energyGraphCB3).setOnClickListener(zoneGraphListener);
		findViewById(R.id.energyGraphCB4).setOnClickListener(zoneGraphListener);
		findViewById(R.id.energyGraphCB5).setOnClickListener(zoneGraphListener);
		findViewById(R.id.energyGraphCB6).setOnClickListener(zoneGraphListener);
		findViewById(R.id.energyGraphCB7).setOnClickListener(zoneGraphListener);
		findViewById(R.id.energyGraphCB8).setOnClickListener(zoneGraphListener);
		findViewById(R.id.energyGraphCB9).setOnClickListener(zoneGraphListener);
		findViewById(R.id.energyOverview).setOnClickListener(this);
		findViewById(R.id.energyRefresh).setOnClickListener(this);

		// Created here so that graph-mode handlers can queue requests before any response arrives.
		dataDownload = new LinkedList<GraphZone>();

		((ViewFlipper) findViewById(R.id.graphFlipper)).setDisplayedChild(0);

		// Both calendars start at the epoch (0 ms).
		from = Calendar.getInstance();
		from.setTimeInMillis(0);
		to = Calendar.getInstance();
		to.setTimeInMillis(0);

		// A blank chart with no datasets, so ChartView has something to draw before paintData
		// replaces it with one built from downloaded data.
		XYPlot plot = new XYPlot();

		plot.setOutlineVisible(false);
		plot.setBackgroundPaintType(translucent);
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinesVisible(false);

		AFreeChart chart = new AFreeChart(plot);
		chart.setBackgroundPaintType(translucent);
		chart.setBorderVisible(false);
		chart.setPadding(new RectangleInsets(10, 0, 0, 10));
		chart.removeLegend();

		ChartView cv = (ChartView) findViewById(R.id.graf);
		cv.setChart(chart);
	}

	@Override
	public void notifyConnected(ConnectionService connectionManager) {
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.waiting_pls));
		mManager = connectionManager;
		menuListener.onItemChanged(null);
		mManager.registerSendGetEvents(this);
		((FragRoot) getSupportFragmentManager().findFragmentById(R.id.zoneContainer)).onServiceConnected(connectionManager);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mManager != null)
			mManager.unregisterSendGetEvents(this);
		if (dialog != null) {
			dialog.dismiss();
		}
		// When the activity is only paused and not finishing, the next overview-mode menu change
		// skips one download and reuses the rows already shown.
		if(!this.isFinishing()){
			getData  = false;
		}
	}

	@Override
	public void onMenuChanged(ReducedDeviceType type) {
		FragEnergySettings fes = (FragEnergySettings) getSupportFragmentManager().findFragmentById(R.id.energySettings);
		actualType = type;
		isTotal = actualType == ReducedDeviceType.summary;

		// The period is read from the settings fragment only once. Later changes arrive through
		// onTimeChange.
		if (mMode == null) {
			mMode = FragEnergySettings.DataMode.assignMode(fes.lastCheckedId);
		}

		// Gas plots one zone, electricity plots Z1 to Z5, water plots cold and hot, and summary
		// (or any other type) plots all eight.
		if(isGraphView){
			mZone = new ArrayList<GraphZone>();
			switch (actualType) {
			case gas:
				mZone.add(GraphZone.gas);
				break;

			case electricity:
				mZone.add(GraphZone.Z1);
				mZone.add(GraphZone.Z2);
				mZone.add(GraphZone.Z3);
				mZone.add(GraphZone.Z4);
				mZone.add(GraphZone.Z5);
				break;

			case water:
				mZone.add(GraphZone.coldWater);
				mZone.add(GraphZone.hotWater);
				break;

			default:
				mZone.add(GraphZone.gas);
				mZone.add(GraphZone.coldWater);
				mZone.add(GraphZone.hotWater);
				mZone.add(GraphZone.Z1);
				mZone.add(GraphZone.Z2);
				mZone.add(GraphZone.Z3);
				mZone.add(GraphZone.Z4);
				mZone.add(GraphZone.Z5);
				break;
			}
			// Boxes are cleared here and adjustSettings checks the ones for mZone after the data
			// arrives.
			unCheckAll();
			prizes = new ArrayList<GraphData>();
			values = new ArrayList<GraphData>();
			// Requests go out in the order E, then G, then W: energy is sent at once, and onGet
			// polls gas and then water after each response.
			dataDownload.add(GraphZone.gas);
			dataDownload.add(GraphZone.water);
			downloadData(GraphZone.energy);
		}else{
			// Skips exactly one download after onPause or onActivityResult set getData false, then
			// re-arms it.
			if(getData){
				downloadData(fes);
			}else{
				getData = true;
			}
		}
	}

	/**
	 * Unchecks all nine graph checkboxes in one pass.
	 */
	private void unCheckAll() {
		((CheckedTextView) findViewById(checkArrayGraph[0])).setChecked(false);
		((CheckedTextView) findViewById(checkArrayGraph[1])).setChecked(false);
		((CheckedTextView) findViewById(checkArrayGraph[2])).setChecked(false);
		((CheckedTextView) findViewById(checkArrayGraph[3])).setChecked(false);
		((CheckedTextView) findViewById(checkArrayGraph[4])).setChecked(false);
		((CheckedTextView) findViewById(checkArrayGraph[5])).setChecked(false);
		((CheckedTextView) findViewById(checkArrayGraph[6])).setChecked(false);
		((CheckedTextView) findViewById(checkArrayGraph[7])).setChecked(false);
		((CheckedTextView) findViewById(checkArrayGraph[8])).setChecked(false);
	}

	/**
	 * Shows the dialog and sends one request for the current period. Overview-mode callers only
	 * reach this method, so summary requests always take the first branch.
	 */
	private void downloadData(FragEnergySettings fes) {
		dialog.show();
		Calendar c = Calendar.getInstance();
		// Summary totals use the SumsAndPrices RPCs. Calendar.MONTH counts from 0, so March (2) is
		// sent as 3. The week number follows the default Calendar's week rules.
		if (actualType == ReducedDeviceType.summary && !isGraphView) {
			switch (mMode) {
			case month:
				mManager.sendGet("eManMonthSumsAndPrices", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
				break;
			case week:
				mManager.sendGet("eManWeekSumsAndPrices", c.get(Calendar.YEAR), c.get(Calendar.WEEK_OF_YEAR));
				break;
			case year:
				mManager.sendGet("eManYearSumsAndPrices", c.get(Calendar.YEAR));
				break;
			// The settings fragment's own Calendar objects are changed to UTC here. The range is
			// sent as whole seconds since the epoch, for example 1,500,000 ms becomes 1500.
			case timespan:
				Calendar fromUTC = fes.from;
				fromUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				Calendar toUTC = fes.to;
				toUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				long from = fromUTC.getTimeInMillis() / 1000;
				long to = toUTC.getTimeInMillis() / 1000;
				mManager.sendGet("eManFromToSumsAndPrices", from, to);
				break;
			// Day, and any mode not listed above, asks for today's sums.
			default:
				mManager.sendGet("eManTodaySumsAndPrices");
				break;
			}
		} else {
			// Per-type requests carry the type code from dataToRPC before the date fields. A mode
			// not listed sends nothing.
			switch (mMode) {
			case day:
				mManager.sendGet("eManGetDay", dataToRPC(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
				break;
			case month:
				mManager.sendGet("eManGetMonth", dataToRPC(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
				break;
			case week:
				mManager.sendGet("eManGetWeek", dataToRPC(), c.get(Calendar.YEAR), c.get(Calendar.WEEK_OF_YEAR));
				break;
			case year:
				mManager.sendGet("eManGetYear", dataToRPC(), c.get(Calendar.YEAR));
				break;
			case timespan:
				Calendar fromUTC = fes.from;
				fromUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				Calendar toUTC = fes.to;
				toUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				long from = fromUTC.getTimeInMillis() / 1000;
				long to = toUTC.getTimeInMillis() / 1000;
				mManager.sendGet("eManGetFromTo", dataToRPC(), from, to);
				break;
			}
		}
	}

	/**
	 * Gas maps to "G", water to "W", and electricity or any other type to "E".
	 */
	private String dataToRPC() {
		String s = "E";
		switch (actualType) {
		case gas:
			s = "G";
			break;

		case water:
			s = "W";
			break;
		}
		return s;
	}

	@Override
	public void onMenuChanged(int who) {
	}

	@Override
	public void onTimeChange(int time) {
		mMode = FragEnergySettings.DataMode.assignMode(time);
		if(isGraphView){
			prizes = new ArrayList<GraphData>();
			values = new ArrayList<GraphData>();
			dataDownload.add(GraphZone.gas);
			dataDownload.add(GraphZone.water);
			downloadData(GraphZone.energy);
		}else{
			downloadData((FragEnergySettings) getSupportFragmentManager().findFragmentById(R.id.energySettings));
		}
	}

	@Override
	public void onZoneChange(int which, boolean visible) {

		int location = 0;

		switch (which) {
		case R.id.energyCB2:
		case R.id.energyGraphCB2:
			location = 1;
			break;
		case R.id.energyCB3:
		case R.id.energyGraphCB3:
			location = 2;
			break;
		case R.id.energyCB4:
		case R.id.energyGraphCB4:
			location = 3;
			break;
		case R.id.energyCB5:
		case R.id.energyGraphCB5:
			location = 4;
			break;
		}

		try {
			mData.get(location).visible = visible;
		} catch (Exception fe) {
			Log.w("FATAL EXCEPTION", fe);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Top-bar navigation. Most targets start another activity and finish this one. Settings is
	 * only started on top, and an unknown id does nothing.
	 */
	public View.OnClickListener menu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_settings:
				Intent menu = new Intent(getBaseContext(), ActivityPreferences.class);
				startActivity(menu);
				break;
			case R.id.top_energy:
				// Starts a fresh copy of this activity and finishes the current one.
				Intent energy = new Intent(getBaseContext(), ActivityEnergy.class);
				startActivity(energy);
				finish();
				break;
			case R.id.top_meteo:
				Intent meteo = new Intent(getBaseContext(), ActivityMeteo.class);
				startActivity(meteo);
				finish();
				break;
			case R.id.top_miele:
				// Miele opens only when both the global Miele flag and the stored "miele" setting
				// are on; otherwise a short toast is shown and nothing else happens.
				if (!OverviewGrup.isMieleEnabled() || !SharedSettingsHelper.INSTANCE.getValueBoolean("miele")) {
					Toast.makeText(getBaseContext(), R.string.mieleNotEnabled, Toast.LENGTH_SHORT).show();
					break;
				}
				Intent miele = new Intent(getBaseContext(), ActivityRoomDetail.class);
				miele.putExtra("menu", ReducedDeviceType.miele.ordinal());
				// Looks up the room from this activity's ROOM_ID extra (-1 when absent) and passes
				// it serialized with Gson.
				miele.putExtra("actualRoom", JsonClient.serializeGson(RoomMeta.getRoom(getContentResolver(), getIntent().getIntExtra(ActivityEnergy.ROOM_ID, -1))));
				// The intent just added is polled and started at once, and this activity then
				// finishes.
				startActivityQueue.add(miele);
				if (!startActivityQueue.isEmpty()) {
					startActivity(startActivityQueue.poll());
					finish();
				}
				break;
			case R.id.top_camera:
				Intent cam = new Intent(getBaseContext(), ActivityRoomDetail.class);
				// The camera screen is chosen by the ordinal of ReducedDeviceType.cameras in the
				// "menu" extra.
				cam.putExtra("menu", ReducedDeviceType.cameras.ordinal());
				startActivity(cam);
				finish();
				break;
			case R.id.top_multimedia:
				Intent zone = new Intent(getBaseContext(), ActivityMultimedia.class);

				// Uses the current room if it has zone devices. Otherwise it takes the first room
				// in the list that has zone devices, and returns without navigating if none has.
				ZoneDeviceMeta.ZoneDevice[] localZoneDevices = ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), actualRoom.id);
				// actualRoom comes from onItemChanged and must be set before the multimedia button
				// is pressed.
				if (localZoneDevices.length != 0) {
					zone.putExtra("roomId", actualRoom.id);
				} else {
					RoomMeta.Room[] allRooms = RoomMeta.getAllRooms(getContentResolver());
					for (RoomMeta.Room r : allRooms) {
						if (ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), r.id).length <= 0) {
							continue;
						}
						zone.putExtra("roomId", r.id);
						break;
					}
					if (!zone.hasExtra("roomId")) {
						return;
					}
				}

				// Reached only when a room id was found, because the no-room case has already
				// returned.
				zone.putExtra("zoneStart", true);
				startActivityQueue.add(zone);
				if (!startActivityQueue.isEmpty()) {
					startActivity(startActivityQueue.poll());
					finish();
				}
				break;
			}
		}
	};

	// MENU QUICK
	public View.OnClickListener quick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Returns to the main screen and closes this one.
			Intent menu = new Intent(getApplicationContext(), ActivityMain.class);
			startActivity(menu);
			finish();
		}
	};

	@Override
	public void onConnectionError(final String what) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (what.equals("noData")) {
					mData.clear();
					mAdapter.notifyDataSetChanged();
					((ViewFlipper) findViewById(R.id.graphFlipper)).setDisplayedChild(1);
					((TextView) findViewById(R.id.energyEmptyListText)).setText(R.string.noData);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onGet(Object o, int requestType) {
		// A null response only dismisses the dialog, and only in overview mode. Graph mode leaves
		// the dialog showing.
		if (o != null) {
			final HashMap<Object, Object> map = (HashMap<Object, Object>) o;
			// In graph mode this skips the response and sends no queued request. dataDownload
			// keeps its entries, and the next graph sequence appends more to them.
			if (map.get("unit") instanceof HashMap) {
				if(!isGraphView)onConnectionError("noData");
				if (dialog != null)
					dialog.dismiss();
			} else {
				// parseData appends to values and prizes because isGraphView is true, so the E, G
				// and W responses build one combined series set.
				if(isGraphView){
					parseData(map);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Sends the next queued zone request. The dialog stays up because
							// downloadData(GraphZone) shows it only when it is hidden.
							if(!dataDownload.isEmpty()){
								GraphZone remove = dataDownload.poll();
								downloadData(remove);
							}else{
								HashMap<String, Object[]> prizesValues = (HashMap<String, Object[]>) map.get("pricesValues");
								// The chart is drawn only when this final response's pricesValues
								// holds exactly two series. In the sequence from onMenuChanged the
								// final request is the water one, which gives two series when it
								// holds "H" and "C".
								if(prizesValues.size()==2){
									paintData();
									adjustSettings();
									((ViewFlipper) findViewById(R.id.graphFlipper)).setDisplayedChild(2);
								}
								if(dialog!=null){
									dialog.dismiss();
								}
							}
						}
					});
				}
				if(!isGraphView){
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String unit = (String) map.get("unit");
							String currency = (String) map.get("currency");
							HashMap<String, Object> prices = (HashMap<String, Object>) map.get("prices");
							HashMap<String, Object> sums = (HashMap<String, Object>) map.get("sums");
							// Non-summary responses also carry series; parsing them here replaces
							// values and prizes. A NullPointerException from a missing map is
							// logged and the rows are still built.
							if (actualType != ReducedDeviceType.summary) {
								try {
									parseData(map);
								} catch (NullPointerException npe) {
									Log.w("NULL POINTER EXCEPTION", npe);
								}
							}

							// Snapshot of the previous rows, used below to keep each zone's
							// checkbox state across reloads.
							ArrayList<EnergyAdapterData> temp = new ArrayList<EnergyAdapterData>(mData);
							mData.clear();
							// One row per key in "prices". The matching "sums" entry, under the
							// same key, supplies the amount.
							for (Map.Entry<String, Object> e : prices.entrySet()) {
								EnergyAdapterData aad = new EnergyAdapterData();
								if (actualType != ReducedDeviceType.summary) {
									aad.currency = currency;
									aad.unit = unit;

									// Numeric JSON values may arrive as any Number. The fallback
									// Double cast only succeeds if the value really is a Double.
									try {
										aad.prize = ((Number) e.getValue()).doubleValue();
										aad.value = ((Number) sums.get(e.getKey())).doubleValue();
									} catch (Exception fe) {
										aad.prize = (Double) e.getValue();
										aad.value = (Double) sums.get(e.getKey());
									}
								} else {
									// Summary entries are strings of the form "amount unit". For
									// example, "12.5 kWh" fails Integer.valueOf, so valueL becomes
									// 12.5, value becomes -1 and unit becomes "kWh".
									if(!isGraphView){
										String[] strPrize = null;
										String[] strValue = null;
										try {
											strPrize = ((String) e.getValue()).split(" ");
											strValue = ((String) sums.get(e.getKey())).split(" ");
											try {
												aad.prize = Integer.valueOf(strPrize[0]);
											} catch (NumberFormatException nfe) {
												Log.w("numberformatexception", "This is not int");
												Log.w("numberformatexception", nfe.getMessage());
												aad.prizeL = Double.valueOf(strPrize[0]);
												String a = String.valueOf(aad.prizeL);
												Log.w("numberformatexception", "long: " + a);
												aad.prize = -1;
											}
											aad.currency = strPrize[1];
											try {
												aad.value = Integer.valueOf(strValue[0]);
											} catch (NumberFormatException nf) {
												Log.w("numberformatexception", "This is not int");
												Log.w("numberformatexception", nf.getMessage());
												aad.valueL = Double.valueOf(strValue[0]);
												String a = String.valueOf(aad.valueL);
												Log.w("numberformatexception", "long: " + a);
												aad.value = -1;
											}
											aad.unit = strValue[1];
										} catch (Exception exception) {
											Log.w("Exception", exception);
										}
									}
								}
								aad.type = actualType;
								aad.zoneName = e.getKey();
								// Zones seen before keep their visibility; new zones start
								// visible.
								aad.visible = temp.contains(aad) ? temp.get(temp.indexOf(aad)).visible : true;

								// "W" is flagged when price and amount are both zero or both -1,
								// meaning both were non-integer strings. "E", "G", "H" and "C" are
								// flagged only when both are zero.
								if (aad.zoneName.equals("W")) {
									if (aad.prize == 0 && aad.value == 0) {
										waterValues = true;
									} else if (aad.prize == -1 && aad.value == -1) {
										waterValues = true;
									} else {
										waterValues = false;
									}
								} else if (aad.zoneName.equals("E")) {
									if (aad.prize == 0 && aad.value == 0) {
										energyValues = true;
									} else {
										energyValues = false;
									}
								} else if (aad.zoneName.equals("G")) {
									if (aad.prize == 0 && aad.value == 0) {
										gasValues = true;
									} else {
										gasValues = false;
									}
								} else if (aad.zoneName.equals("H")) {
									if (aad.prize == 0 && aad.value == 0) {
										hotWater = true;
									} else {
										hotWater = false;
									}
								} else if (aad.zoneName.equals("C")) {
									if (aad.prize == 0 && aad.value == 0) {
										coldWater = true;
									} else {
										coldWater = false;
									}
								}

								mData.add(aad);
							}
							// Sorts before the adapter and refresh read mData, so checkbox i lines
							// up with row i.
							sortData(actualType);
							mAdapter.notifyDataSetChanged();
							// Sets checkbox visibility, checked state and labels to match the new
							// rows.
							refresh(actualType, mData);
							if (dialog != null) {
								dialog.dismiss();
							}
							((ViewFlipper) findViewById(R.id.graphFlipper)).setDisplayedChild(0);
						}

						// Electricity rows are ordered by zone number; water and summary rows are
						// only reversed from the map's iteration order ("C", "H" gives hot first).
						private void sortData(ReducedDeviceType actualType) {
							switch (actualType) {
							case electricity:
								Collections.sort(mData);
								break;
							case water:
							case summary:
								Collections.reverse(mData);
								break;
							}
						}
					});
				}
			}
		} else {
			if (!isGraphView && dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Only sets boxes to checked and never clears any. Electricity checks the group box and Z1 to
	 * Z5 (indices 3 to 8); summary checks all nine.
	 */
	public void refreshGraph(ReducedDeviceType type, List<EnergyAdapterData> data) {
		int[] array = checkArrayGraph;
		switch (type) {
		case gas:
			((CheckedTextView) findViewById(array[0])).setChecked(true);
			break;

		case electricity:
			((CheckedTextView) findViewById(array[3])).setChecked(true);
			((CheckedTextView) findViewById(array[4])).setChecked(true);
			((CheckedTextView) findViewById(array[5])).setChecked(true);
			((CheckedTextView) findViewById(array[6])).setChecked(true);
			((CheckedTextView) findViewById(array[7])).setChecked(true);
			((CheckedTextView) findViewById(array[8])).setChecked(true);
			break;
		case water:
			((CheckedTextView) findViewById(array[1])).setChecked(true);
			((CheckedTextView) findViewById(array[2])).setChecked(true);
			break;
		case summary:
			((CheckedTextView) findViewById(array[0])).setChecked(true);
			((CheckedTextView) findViewById(array[1])).setChecked(true);
			((CheckedTextView) findViewById(array[2])).setChecked(true);
			((CheckedTextView) findViewById(array[3])).setChecked(true);
			((CheckedTextView) findViewById(array[4])).setChecked(true);
			((CheckedTextView) findViewById(array[5])).setChecked(true);
			((CheckedTextView) findViewById(array[6])).setChecked(true);
			((CheckedTextView) findViewById(array[7])).setChecked(true);
			((CheckedTextView) findViewById(array[8])).setChecked(true);
			break;
		}
	}

	/**
	 * Box i is shown only when row i exists, and takes that row's visibility, or true when there
	 * is no row. For example, two water rows show boxes 1 and 2 and hide boxes 3 to 5. Labels come
	 * from the array for the type; an index past that array keeps the box's current text.
	 */
	public void refresh(ReducedDeviceType type, List<EnergyAdapterData> data) {
		int[] array;
		if (isGraphView) {
			array = checkArrayGraph;
		} else {
			array = checkArray;
		}
		for (int i = 1; i <= array.length; i++) {
			CheckedTextView ctv = (CheckedTextView) findViewById(array[i - 1]);
			ctv.setVisibility(i <= data.size() ? View.VISIBLE : View.GONE);
			ctv.setChecked(i <= data.size() ? data.get(i - 1).visible : true);
			switch (type) {
			case gas:
				if (i - 1 < gasArray.length) {
					ctv.setText(gasArray[i - 1]);
					// Gas and summary labels are replaced by the user's stored names for "W", "G"
					// or "E" when those names are non-empty.
					if (gasArray[i - 1] == R.string.energyWater && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("W"))) {
						ctv.setText(SharedSettingsHelper.INSTANCE.getValueString("W"));
					}
					if (gasArray[i - 1] == R.string.energyGas && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("G"))) {
						ctv.setText(SharedSettingsHelper.INSTANCE.getValueString("G"));
					}
					if (gasArray[i - 1] == R.string.energyElectricity && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("E"))) {
						ctv.setText(SharedSettingsHelper.INSTANCE.getValueString("E"));
					}
				}
				break;
			case electricity:
				if (i - 1 < energyArray.length) {
					ctv.setText(energyArray[i - 1]);
				}
				break;
			case water:
				if (i - 1 < waterArray.length) {
					ctv.setText(waterArray[i - 1]);
				}
				break;
			case summary:
				if (i - 1 < summaryArray.length) {
					ctv.setText(summaryArray[i - 1]);
					if (summaryArray[i - 1] == R.string.energyWater && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("W"))) {
						ctv.setText(SharedSettingsHelper.INSTANCE.getValueString("W"));
					}
					if (summaryArray[i - 1] == R.string.energyGas && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("G"))) {
						ctv.setText(SharedSettingsHelper.INSTANCE.getValueString("G"));
					}
					if (summaryArray[i - 1] == R.string.energyElectricity && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("E"))) {
						ctv.setText(SharedSettingsHelper.INSTANCE.getValueString("E"));
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.energyRefresh:
			// Graph mode restarts the E, G, W sequence with empty series lists, then leaves the
			// switch without reaching the overview download below.
			if (isGraphView) {
				prizes = new ArrayList<GraphData>();
				values = new ArrayList<GraphData>();
				dataDownload.add(GraphZone.gas);
				dataDownload.add(GraphZone.water);
				downloadData(GraphZone.energy);
				break;
			}
			FragEnergySettings fes = (FragEnergySettings) getSupportFragmentManager().findFragmentById(R.id.energySettings);
			downloadData(fes);
			break;
		case R.id.energyOverview:
			isGraphView = false;
			((ViewFlipper)findViewById(R.id.graphFlipper)).setDisplayedChild(0);
			((ViewSwitcher)findViewById(R.id.energySettingsSwitcher)).setDisplayedChild(0);
			findViewById(R.id.energyGraphSettingsZoneContainer).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.energyTimeContainer)).setOrientation(LinearLayout.HORIZONTAL);
			((LinearLayout)findViewById(R.id.energyPeriodContainer)).setPadding(9, 0, 0, 0);
			((LinearLayout)findViewById(R.id.energySettingsContainer)).setBackgroundResource(R.drawable.energy_pozadi_obdobi);
			// isGraphView is already false here, so this sends a single overview request, unless
			// getData is false, in which case one download is skipped.
			onMenuChanged(actualType);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Toggles the tapped box and reports its new state. The row's visibility changes locally, with
	 * no new request.
	 */
	private View.OnClickListener zoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckedTextView ctv = (CheckedTextView) v;
			ctv.setChecked(!ctv.isChecked());
			onZoneChange(v.getId(), ctv.isChecked());
		}
	};
	
	/**
	 * Toggles a graph box, updates mZone, then redraws from the series already downloaded and
	 * re-syncs all boxes. No request is sent.
	 */
	private View.OnClickListener zoneGraphListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckedTextView temp = (CheckedTextView) v;
			temp.setChecked(!temp.isChecked());
			switch (v.getId()) {
			case R.id.energyGraphCB1:
				if (temp.isChecked()) {
					mZone.add(GraphZone.gas);
				} else {
					mZone.remove(GraphZone.gas);
				}
				break;
			case R.id.energyGraphCB2:
				// For summary outside graph mode, CB2 adds the merged water series "W" instead of
				// toggling hot water.
				if (isTotal && !isGraphView) {
					mZone.add(GraphZone.water);
					break;
				}
				if (temp.isChecked()) {
					mZone.add(GraphZone.hotWater);
				} else {
					mZone.remove(GraphZone.hotWater);
				}
				break;
			case R.id.energyGraphCB3:
				if (temp.isChecked()) {
					mZone.add(GraphZone.coldWater);
				} else {
					mZone.remove(GraphZone.coldWater);
				}
				break;
			// The group box adds each missing electricity zone once. Unchecking it removes all
			// five and clears the CB5 to CB9 boxes.
			case R.id.energyGraphCB4:
				if (temp.isChecked()) {
					if (!mZone.contains(GraphZone.Z1))
						mZone.add(GraphZone.Z1);
					if (!mZone.contains(GraphZone.Z2))
						mZone.add(GraphZone.Z2);
					if (!mZone.contains(GraphZone.Z3))
						mZone.add(GraphZone.Z3);
					if (!mZone.contains(GraphZone.Z4))
						mZone.add(GraphZone.Z4);
					if (!mZone.contains(GraphZone.Z5))
						mZone.add(GraphZone.Z5);
				} else {
					mZone.remove(GraphZone.Z1);
					mZone.remove(GraphZone.Z2);
					mZone.remove(GraphZone.Z3);
					mZone.remove(GraphZone.Z4);
					mZone.remove(GraphZone.Z5);
					((CheckedTextView) findViewById(R.id.energyGraphCB5)).setChecked(false);
					((CheckedTextView) findViewById(R.id.energyGraphCB6)).setChecked(false);
					((CheckedTextView) findViewById(R.id.energyGraphCB7)).setChecked(false);
					((CheckedTextView) findViewById(R.id.energyGraphCB8)).setChecked(false);
					((CheckedTextView) findViewById(R.id.energyGraphCB9)).setChecked(false);
				}
				break;
			case R.id.energyGraphCB5:
				// For summary outside graph mode, CB5 adds the merged energy series "E" instead of
				// toggling Z1.
				if (isTotal && !isGraphView) {
					mZone.add(GraphZone.energy);
					break;
				}
				if (temp.isChecked())
					mZone.add(GraphZone.Z1);
				else
					mZone.remove(GraphZone.Z1);
				break;
			case R.id.energyGraphCB6:
				if (temp.isChecked())
					mZone.add(GraphZone.Z2);
				else
					mZone.remove(GraphZone.Z2);
				break;
			case R.id.energyGraphCB7:
				if (temp.isChecked())
					mZone.add(GraphZone.Z3);
				else
					mZone.remove(GraphZone.Z3);
				break;
			case R.id.energyGraphCB8:
				if (temp.isChecked())
					mZone.add(GraphZone.Z4);
				else
					mZone.remove(GraphZone.Z4);
				break;
			case R.id.energyGraphCB9:
				if (temp.isChecked())
					mZone.add(GraphZone.Z5);
				else
					mZone.remove(GraphZone.Z5);
				break;
			default:
				break;
			}
			// adjustSettings re-checks CB4 when Z1 to Z5 are all present again and clears it
			// otherwise.
			paintData();
			adjustSettings();
		}
	};

	private View.OnClickListener typeListener = new View.OnClickListener() {
		
		// Works like a two-button radio group. Tapping the checked box does nothing; tapping the
		// other checks it, unchecks the old one and switches mType.
		@Override
		public void onClick(View v) {
			CheckedTextView temp = (CheckedTextView)v;
			if(!temp.isChecked()){
				temp.setChecked(true);
				if(mType == ActivityEnergyGraph.DataType.values){
					((CheckedTextView) findViewById(R.id.energy_graf_data_big_chbx)).setChecked(false);	
				}else{
					((CheckedTextView) findViewById(R.id.energy_graf_money_big_chbx)).setChecked(false);
				}
				if(v.getId()==R.id.energy_graf_data_big_chbx){
					mType = ActivityEnergyGraph.DataType.values;
				}else{
					mType = ActivityEnergyGraph.DataType.prize;
				}
				// Summary series are merged again in the list that mType now selects, so "E" and
				// "W" exist for the new data type.
				if(isTotal){
					makeTotalData(false);
				}
				paintData();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		isGraphView = true;
		((ViewFlipper)findViewById(R.id.graphFlipper)).setDisplayedChild(2);
		((ViewSwitcher)findViewById(R.id.energySettingsSwitcher)).setDisplayedChild(1);
		findViewById(R.id.energyGraphSettingsZoneContainer).setVisibility(View.VISIBLE);
		CheckedTextView temp = (CheckedTextView) findViewById(R.id.energyGraphCB1);
		if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("G"))) {
			temp.setText(SharedSettingsHelper.INSTANCE.getValueString("G"));
		}

		temp = (CheckedTextView) findViewById(R.id.energyGraphCB4);
		if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("E"))) {
			temp.setText(SharedSettingsHelper.INSTANCE.getValueString("E"));
		}
		((LinearLayout)findViewById(R.id.energyTimeContainer)).setOrientation(LinearLayout.VERTICAL);
		((LinearLayout)findViewById(R.id.energyPeriodContainer)).setPadding(0, 20, 0, 0);
		((LinearLayout)findViewById(R.id.energySettingsContainer)).setBackgroundResource(R.drawable.energy_settings_bcg);
		mType = ActivityEnergyGraph.DataType.values;
		onMenuChanged(actualType);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getData = false;
	}

	/**
	 * Sends one graph-mode request for the given zone's type code. The dialog is shown only when
	 * it is hidden, because this runs again for each queued zone.
	 */
	protected void downloadData(GraphZone pullFirst) {
		if(!dialog.isShowing()){
			dialog.show();
		}
		Calendar c = Calendar.getInstance();
		switch (mMode) {
		case day:
			mManager.sendGet("eManGetDay", dataToRPC(pullFirst), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			break;
		case month:
			mManager.sendGet("eManGetMonth", dataToRPC(pullFirst), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
			break;
		case week:
			mManager.sendGet("eManGetWeek", dataToRPC(pullFirst), c.get(Calendar.YEAR), c.get(Calendar.WEEK_OF_YEAR));
			break;
		case year:
			mManager.sendGet("eManGetYear", dataToRPC(pullFirst), c.get(Calendar.YEAR));
			break;
		// The timespan range is read from the settings fragment's calendars as whole seconds since
		// the epoch.
		case timespan:
			FragEnergySettings fes = (FragEnergySettings) getSupportFragmentManager().findFragmentById(R.id.energySettings);
			long fromSecs = fes.from.getTimeInMillis() / 1000;
			long toSecs = fes.to.getTimeInMillis() / 1000;
			mManager.sendGet("eManGetFromTo", dataToRPC(pullFirst), fromSecs, toSecs);
			break;
		}
	}

	/**
	 * Replaces the plotted zones with the three merged series, queues one request per zone in the
	 * order W, E, G, and sends the first one.
	 */
	protected void downloadDataAll() {
		mZone.clear();
		mZone.add(GraphZone.water);
		mZone.add(GraphZone.energy);
		mZone.add(GraphZone.gas);
		for (GraphZone tempZone : mZone) {
			switch (tempZone) {
			case gas:
				dataDownload.add(GraphZone.gas);
				break;

			case hotWater:
			case coldWater:
			case water:
				dataDownload.add(GraphZone.water);
				break;
			default:
				dataDownload.add(GraphZone.energy);
				break;
			}
		}
		
		if (!dataDownload.isEmpty()){
			GraphZone remove = dataDownload.poll();
			downloadData(remove);
		}
	}

	/**
	 * Gas maps to "G", hot, cold and combined water map to "W", and every other zone (Z1 to Z5,
	 * energy) maps to "E". For example, Z3 is requested as "E".
	 */
	private Object dataToRPC(GraphZone tempZone) {
		String s = "E";
		switch (tempZone) {
		case gas:
			s = "G";
			break;

		case hotWater:
		case coldWater:
		case water:
			s = "W";
			break;
		}
		return s;
	}

	/**
	 * Converts the response's "pricesValues" and "values" maps into GraphData lists, one per key.
	 * Overview mode starts each list fresh; graph mode appends so successive responses add up. A
	 * missing map throws NullPointerException.
	 */
	private void parseData(HashMap<Object, Object> map) {
		HashMap<String, Object[]> prizesValues = (HashMap<String, Object[]>) map.get("pricesValues");
		if(!isGraphView){
			prizes = new ArrayList<GraphData>();
		}
		for (Map.Entry<String, Object[]> e : prizesValues.entrySet()) {
			GraphData temp = new GraphData();
			temp.key = e.getKey();
			temp.values = new double[e.getValue().length];
			temp.unit = (String) map.get("currency");
			// Each element is read as an Integer if it is one, and otherwise as a Double. For
			// example, [3, 2.5] becomes 3.0 and 2.5.
			for (int i = 0; i < e.getValue().length; i++) {
				try {
					temp.values[i] = (Integer) e.getValue()[i];
				} catch (Exception fe) {
					temp.values[i] = (Double) e.getValue()[i];
				}
			}
			prizes.add(temp);
		}

		HashMap<String, Object[]> valuesServer = (HashMap<String, Object[]>) map.get("values");
		if(!isGraphView){
			values = new ArrayList<GraphData>();
		}
		for (Map.Entry<String, Object[]> e : valuesServer.entrySet()) {
			GraphData temp = new GraphData();
			temp.key = e.getKey();
			temp.values = new double[e.getValue().length];
			temp.unit = (String) map.get("unit");
			for (int i = 0; i < e.getValue().length; i++) {
				try {
					temp.values[i] = (Integer) e.getValue()[i];
				} catch (Exception fe) {
					temp.values[i] = (Double) e.getValue()[i];
				}
			}
			values.add(temp);
		}
		// Outside graph mode, summary data is merged into "E" and "W" straight away.
		if (isTotal && !isGraphView) {
			makeTotalData(true);
		}
	}

	/**
	 * Makes the checkboxes match mType and mZone. Zone boxes are only set to checked here, so
	 * boxes for zones not in mZone keep their current state.
	 */
	private void adjustSettings() {
		((CheckedTextView) findViewById(R.id.energy_graf_money_big_chbx)).setChecked(mType == ActivityEnergyGraph.DataType.prize);
		((CheckedTextView) findViewById(R.id.energy_graf_data_big_chbx)).setChecked(mType == ActivityEnergyGraph.DataType.values);
		for (GraphZone gz : mZone) {
			switch (gz) {
			case gas:
				((CheckedTextView) findViewById(R.id.energyGraphCB1)).setChecked(true);
				break;
			case hotWater:
				((CheckedTextView) findViewById(R.id.energyGraphCB2)).setChecked(true);
				break;
			case coldWater:
				((CheckedTextView) findViewById(R.id.energyGraphCB3)).setChecked(true);
				break;
			case Z1:
				((CheckedTextView) findViewById(R.id.energyGraphCB5)).setChecked(true);
				break;
			case Z2:
				((CheckedTextView) findViewById(R.id.energyGraphCB6)).setChecked(true);
				break;
			case Z3:
				((CheckedTextView) findViewById(R.id.energyGraphCB7)).setChecked(true);
				break;
			case Z4:
				((CheckedTextView) findViewById(R.id.energyGraphCB8)).setChecked(true);
				break;
			case Z5:
				((CheckedTextView) findViewById(R.id.energyGraphCB9)).setChecked(true);
				break;
			default:
				break;
			}
		}
		// The group box is checked only when all five electricity zones are plotted.
		if (mZone.contains(GraphZone.Z1) && mZone.contains(GraphZone.Z2) && mZone.contains(GraphZone.Z3) && mZone.contains(GraphZone.Z4) && mZone.contains(GraphZone.Z5)) {
			((CheckedTextView) findViewById(R.id.energyGraphCB4)).setChecked(true);
		} else {
			((CheckedTextView) findViewById(R.id.energyGraphCB4)).setChecked(false);
		}
	}

	/**
	 * Builds a new chart on each call, with one dataset and renderer per zone in mZone, and
	 * replaces the ChartView's chart.
	 */
	private void paintData() {
		XYPlot plot = new XYPlot();
		NumberAxis domainAxis = new NumberAxis("");
		domainAxis.setLabelPaintType(grey);
		domainAxis.setLabelFont(yLabel);
		// Fixed ticks and x range apply to day, week, month and year. Timespan data uses the
		// axis's automatic range.
		if(mMode!=FragEnergySettings.DataMode.timespan){
			domainAxis.setTickUnit(getTickUnit());
		}
		domainAxis.setAxisLinePaintType(grey);
		domainAxis.setTickLabelPaintType(grey);
		domainAxis.setTickLabelFont(yLabel);
		if(mMode!=FragEnergySettings.DataMode.timespan){
			domainAxis.setRange(geAutoRange(), true, false);
		}
		NumberAxis rangeAxis = new NumberAxis();
		rangeAxis.setAxisLinePaintType(grey);
		rangeAxis.setTickLabelPaintType(grey);
		rangeAxis.setTickLabelFont(yLabel);
		rangeAxis.setLabelFont(yLabel);
		rangeAxis.setLabelPaintType(grey);
		// The y axis fits the data without being forced to include zero.
		rangeAxis.setAutoRangeIncludesZero(false);
		rangeAxis.setAxisLineVisible(true);
		plot.setDomainAxis(domainAxis);
		plot.setRangeAxis(rangeAxis);

		plot.setOutlineVisible(false);
		plot.setBackgroundPaintType(translucent);
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinesVisible(false);
		int count = 0;
		String units = "";
		// Dataset index equals the zone's position in mZone. A zone with no series gets an empty
		// dataset and renderer, and then findZoneData(gz).unit throws; that exception is caught,
		// so the zone adds no unit and count still advances.
		for (GraphZone gz : mZone) {
			try {
				plot.setDataset(count, makeData(gz));
				plot.setRenderer(count, makeRenderer(gz));
				String temp = findZoneData(gz).unit;
				// Collects distinct units into a comma list. For example, "kWh" then "m3" gives
				// "kWh,m3," and the trailing comma is cut below.
				if(!units.contains(temp)){
					units+=temp+",";
				}
			} catch (NullPointerException npe) {
				Log.e("NULLPOINTER EXCEPTION: ", ""+npe);
			}
			count++;
		}
		if(units.contains(",")){
			units = units.substring(0,units.lastIndexOf(","));
		}
		rangeAxis.setLabel(units);
		AFreeChart chart = new AFreeChart(plot);
		chart.setBackgroundPaintType(translucent);
		chart.setBorderVisible(false);
		chart.setPadding(new RectangleInsets(10, 0, 0, 10));
		chart.removeLegend();

		ChartView cv = (ChartView) findViewById(R.id.graf);
		cv.setChart(chart);
	}

	/**
	 * Tick spacing on the x axis: every third point for day, month and year, and every point for
	 * week. Other modes return null; paintData does not call this for timespan.
	 */
	private NumberTickUnit getTickUnit() {
		NumberTickUnit unit = null;
		switch (mMode) {
		case day:
			unit = new NumberTickUnit(3);
			break;
		case week:
			unit = new NumberTickUnit(1);
			break;
		case month:
			unit = new NumberTickUnit(3);
			break;
		case year:
			unit = new NumberTickUnit(3);
			break;
		}

		return unit;
	}
	
	/**
	 * Fixed x range per period: hours 1 to 24, days 1 to 7, days 1 to 32, and months 1 to 12. This
	 * matches makeData, which places the first sample at x = 1.
	 */
	private Range geAutoRange() {
		Range range = null;
		switch (mMode) {
		case day:
			range = new Range(1, 24);
			break;
		case week:
			range = new Range(1, 7);
			break;
		case month:
			range = new Range(1, 32);
			break;
		case year:
			range = new Range(1, 12);
			break;
		}

		return range;
	}

	/**
	 * Draws the zone as a 1.5-wide line in its opaque color, without point markers. The positive
	 * area is filled with the translucent version of the same color.
	 */
	private XYDifferenceRenderer makeRenderer(GraphZone pullFirst) {
		XYDifferenceRenderer renderer = new XYDifferenceRenderer();
		Paint fill = new Paint();
		fill.setColor(getPaintBcgColor(pullFirst));
		renderer.setPositivePaint(fill);

		renderer.setShapesVisible(false);
		renderer.setSeriesStroke(0, 1.5f);
		PaintType pt = getPaintColor(pullFirst);
		renderer.setSeriesPaintType(0, pt, false);

		return renderer;
	}

	/**
	 * One series named after the zone key, with sample i placed at x = i + 1. For example, [5, 7]
	 * gives points (1, 5) and (2, 7). A zone missing from the active list gives an empty
	 * collection.
	 */
	private XYSeriesCollection makeData(GraphZone gz) {
		ActivityEnergyGraph.ChartDataStructure cds = new ActivityEnergyGraph.ChartDataStructure();
		XYSeries series;
		XYSeriesCollection dataSet;
		GraphData gd = findZoneData(gz);
		if (gd == null) {
			dataSet = new XYSeriesCollection();
			return dataSet;
		}
		cds.unit = gd.unit;
		series = new XYSeries(gd.key);
		dataSet = new XYSeriesCollection();
		for (int i = 0; i < gd.values.length; i++) {
			XYDataItem i1 = new XYDataItem(i + 1, gd.values[i]);
			series.add(i1, false);
		}
		dataSet.addSeries(series);
		return dataSet;
	}

	/**
	 * Same hues as getPaintColor with alpha 0x22, about 13% opacity (34 of 255). Z1 and the merged
	 * energy series share green; combined water and any other zone use red.
	 */
	private int getPaintBcgColor(GraphZone cz) {
		int color = 0;
		switch (cz) {
		case Z1:
		case energy:
			color = Color.parseColor("#22" + "00cc50");
			break;
		case Z2:
			color = Color.parseColor("#22" + "ff00ff");
			break;
		case Z3:
			color = Color.parseColor("#22" + "ffffff");
			break;
		case Z4:
			color = Color.parseColor("#22" + "3100ff");
			break;
		case Z5:
			color = Color.parseColor("#22" + "00ffff");
			break;
		case gas:
			color = Color.parseColor("#22" + "ffee00");
			break;
		case hotWater:
			color = Color.parseColor("#22" + "ff0000");
			break;
		case coldWater:
			color = Color.parseColor("#22" + "0096ff");
			break;
		default:
			color = Color.parseColor("#22" + "ff0000");
			break;
		}
		return color;
	}

	private PaintType getPaintColor(GraphZone cz) {
		SolidColor color;
		switch (cz) {
		case Z1:
		case energy:
			color = new SolidColor(Color.parseColor("#" + "00cc50"));
			break;
		case Z2:
			color = new SolidColor(Color.parseColor("#" + "ff00ff")); //fialova
			break;
		case Z3:
			color = new SolidColor(Color.parseColor("#" + "ffffff")); //bila
			break;
		case Z4:
			color = new SolidColor(Color.parseColor("#" + "3100ff")); //tmave modra
			break;
		case Z5:
			color = new SolidColor(Color.parseColor("#" + "00ffff")); //modra
			break;
		case gas:
			color = new SolidColor(Color.parseColor("#" + "ffee00"));
			break;
		case hotWater:
			color = new SolidColor(Color.parseColor("#" + "ff0000"));
			break;
		case coldWater:
			color = new SolidColor(Color.parseColor("#" + "0096ff"));
			break;
		default:
			color = new SolidColor(Color.parseColor("#" + "ff0000"));
			break;
		}
		return color;
	}

	/**
	 * Searches only the list selected by mType and returns the first series whose key equals the
	 * zone code, or null when none matches.
	 */
	private GraphData findZoneData(GraphZone gz) {
		ArrayList<GraphData> temp;
		if (mType == ActivityEnergyGraph.DataType.values) {
			temp = values;
		} else {
			temp = prizes;
		}
		for (GraphData data : temp) {
			if (data.key.equals(gz.getValue())) {
				return data;
			}
		}
		return null;
	}
	
	// Sums hot/cold water into "W" and the electricity zones into "E"; gas is kept as is.
	private void makeTotalData(boolean clean) {
		// Runs only when the merged water or energy series is being plotted.
		if(mZone.contains(GraphZone.water)||mZone.contains(GraphZone.energy)){
			List<GraphData> temp;
			if(ActivityEnergyGraph.DataType.values == mType){
				temp = new ArrayList<GraphData>(values);
			}else{
				temp = new ArrayList<GraphData>(prizes);
			}
			
			// Existing "E" and "W" rows are reused with their values nulled, so the sums start
			// again from zero.
			GraphData energy =  findZoneData(GraphZone.energy);
			if(energy == null){
				energy = new GraphData();
				energy.key = "E"; 
			}else{
				energy.values = null;
			}
			GraphData water = findZoneData(GraphZone.water);
			if(water == null){
				water = new GraphData();
				water.key = "W";
			}else{
				water.values = null;
			}
			// The active list is emptied and rebuilt below from the snapshot in temp.
			if(ActivityEnergyGraph.DataType.values == mType){
				values.clear();
			}else{
				prizes.clear();
			}
			// Rebuilds the active list from the snapshot in temp: gas entries are copied back,
			// hot/cold water rows are summed element-wise into "W", and zones Z1 to Z5 into "E".
			// Example: H=[1,2] and C=[3,4] give W=[4,6]. The energy and water rows are appended
			// once, after the loop.
			for(GraphData data : temp){
				try{
				// Each accumulator is allocated when it has no array yet, or when its length
				// differs from the current row's.
				if(energy.values==null||energy.values.length!=data.values.length){
					energy.values = new double[data.values.length];
				}
				if(water.values==null||water.values.length!=data.values.length){
					water.values = new double[data.values.length];
				}
				// Old "E" and "W" rows in the snapshot parse to energy and water, match no case
				// and are skipped, so only the freshly summed rows are added back.
				switch (GraphZone.parseZone(data.key)) {
				case gas:
					if(ActivityEnergyGraph.DataType.values == mType){
						values.add(data);
					}else{
						prizes.add(data);
					}
					break;
	
				case hotWater:
				case coldWater:
					for(int i = 0;i<data.values.length;i++){
						water.values[i] += data.values[i];
					}
					if(water.unit==null){
						water.unit = data.unit;
					}
					break;
					
				case Z1:
				case Z2:
				case Z3:
				case Z4:
				case Z5:
					for(int i = 0;i<data.values.length;i++){
						energy.values[i] += data.values[i];
					}
					if(energy.unit==null){
						energy.unit = data.unit;
					}
					break;
				}
				
				}catch(NullPointerException npe){
					Log.w("nullpointerexception", npe.getMessage());
				}
			}
			// The merged rows are appended after the gas rows, energy first and then water.
			if(ActivityEnergyGraph.DataType.values == mType){
				values.add(energy);
				values.add(water);
			}else{
				prizes.add(energy);
				prizes.add(water);
			}
		}
	}

	@Override
	public void onItemChanged(Object item) {
		// Stores the room chosen in the menu fragment for the multimedia button, and shows its
		// name in the top bar when it is not null.
		this.actualRoom = (RoomMeta.Room) item;
		if(actualRoom!= null)((TextView) findViewById(R.id.room_text_top)).setText(actualRoom.name);
	}
	@Override
	public void onDefaultPreset(ReducedDeviceType type) {
	}
}
