/*
 * An Android screen that plots energy, gas and water readings as line charts with translucent
 * fills, one dataset per selected zone, for values or prices and for a day, week, month, year or
 * custom date span. The selection, data lists, mode and dates come from the launching intent or
 * from saved state in onCreate, and notifyConnected then registers for network replies. Downloads
 * are chained: downloadDataAll queues one request kind per selected zone and sends the first, and
 * onGet parses each reply into the values and prizes lists before sending the next. When the queue
 * is empty, onGet repaints the chart and resyncs the controls. In total mode, makeTotalData folds
 * the per-zone series into the summed "E" and "W" entries.
 */
package cz.dratemex.ihcta.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.GraphData;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.view.ChartView;
import cz.dratemex.ihcta.view.DatePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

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
 * Graf energii
 */
public class FragEnergyGraph extends ActivityRoot implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
		SendGetListener {

	/**
	 * Shared font for axis labels and tick labels on both axes.
	 */
	private static final Font yLabel = new Font(Typeface.DEFAULT, Typeface.NORMAL, 18);
	/**
	 * Paint used for axis lines, tick labels and axis titles in paintData.
	 */
	private static final PaintType grey = new SolidColor(Color.parseColor("#ffffff"));
	/**
	 * Alpha is zero, so plot and chart backgrounds painted with this are fully transparent and the
	 * layout behind the chart shows through.
	 */
	private static final PaintType translucent = new SolidColor(Color.argb(0, 0, 0, 0));

	/**
	 * Zony - popisuje odkaz na data v servru
	 */

	public enum GraphZone {
		/**
		 * Zona 1
		 */
		Z1("Z1"),
		/**
		 * Zona 2
		 */
		Z2("Z2"),
		/**
		 * Zona 3
		 */
		Z3("Z3"),
		/**
		 * Zona 4
		 */
		Z4("Z4"),
		/**
		 * Zona 5
		 */
		Z5("Z5"),
		/**
		 * Plyn
		 */
		gas("G"),
		/**
		 * Horka voda
		 */
		hotWater("H"),
		/**
		 * Studena voda
		 */
		coldWater("C"),
		/**
		 * Vse energie
		 */
		energy("E"),
		/**
		 * Vsechna voda
		 */
		water("W");

		/**
		 * Short code sent to and received from the server for this zone, matched against
		 * GraphData.key in findZoneData.
		 */
		private String mValue;

		private GraphZone(String value) {
			mValue = value;
		}

		/**
		 * Vrati hodnotu objektu
		 */
		public String getValue() {
			return mValue;
		}

		/**
		 * Vrati zonu ze stringu
		 */
		public static GraphZone parseZone(String zone) {
			// Maps a server key back to its zone by comparing codes in order; any string that
			// matches none of the first nine codes, "W" included, yields water. A null argument
			// throws NullPointerException because equals is called on it.
			return (zone.equals("Z1")) ? Z1 : (zone.equals("Z2")) ? Z2 : (zone.equals("Z3")) ? Z3 : (zone.equals("Z4")) ? Z4
					: (zone.equals("Z5")) ? Z5 : (zone.equals("G")) ? gas : (zone.equals("H")) ? hotWater
							: (zone.equals("C")) ? coldWater : (zone.equals("E")) ? energy : water;
		}

	}

	/**
	 * Typ dat
	 */
	public enum DataType {
		/**
		 * cena
		 */
		prize,
		/**
		 * hodnota
		 */
		values;
	}

	/**
	 * Ukazuje co se ma vykreslovat
	 */
	private List<GraphZone> mZone;
	
	/**
	 * Set only in notifyConnected, so downloadData must not run before the connection callback.
	 */
	private ConnectionService mManager;
	private DataType mType;
	/**
	 * Pending request kinds. Each reply handled in onGet polls the next one, so requests go out
	 * one at a time.
	 */
	private Queue<GraphZone> dataDownload;
	/**
	 * Selected period. Timespan mode uses from and to, and the other modes request data for
	 * today's date.
	 */
	private FragEnergySettings.DataMode mMode;
	/**
	 * True when the screen shows summed "E" and "W" series instead of individual zones.
	 */
	private boolean isTotal;
	/**
	 * Per-key series of measured values. findZoneData searches this list when mType is values.
	 */
	private ArrayList<GraphData> values;
	private ArrayList<GraphData> prizes;
	/**
	 * Built in notifyConnected. downloadData dereferences it, so it must exist before any download
	 * starts.
	 */
	private ProgressDialog dialog;
	/**
	 * Null until a date is set; a stored value of 0 is read back as unset.
	 */
	private Calendar from;
	private Calendar to;

	@Override
	public void notifyConnected(ConnectionService connectionManager) {
		// The dialog is created first because downloadDataAll below calls downloadData, which
		// shows it.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.waiting_pls));
		
		mManager = connectionManager;
		// Registering before any request is sent ensures onGet and onConnectionError receive every
		// reply.
		mManager.registerSendGetEvents(this);
		// Total mode starts from empty lists and downloads everything, placing an empty chart
		// until the replies arrive. Otherwise the data from the intent or saved state is drawn at
		// once.
		if (isTotal) {
			prizes = new ArrayList<GraphData>();
			values = new ArrayList<GraphData>();
			downloadDataAll();
			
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

			adjustTotalSettings();
		} else {

			adjustSettings();
			paintData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The download queue is created here so it exists before notifyConnected can call
		// downloadDataAll.
		super.onCreate(savedInstanceState);
		dataDownload = new LinkedList<FragEnergyGraph.GraphZone>();
		setContentView(R.layout.energy_graf);
		findViewById(R.id.energyGrafSettHotWater).setOnClickListener(zoneListener);
		findViewById(R.id.energyGrafSettColdWater).setOnClickListener(zoneListener);
		findViewById(R.id.energyGrafSettGas).setOnClickListener(zoneListener);
		findViewById(R.id.energyGrafSettZone1).setOnClickListener(zoneListener);
		findViewById(R.id.energyGrafSettZone2).setOnClickListener(zoneListener);
		findViewById(R.id.energyGrafSettZone3).setOnClickListener(zoneListener);
		findViewById(R.id.energyGrafSettZone4).setOnClickListener(zoneListener);
		findViewById(R.id.energyGrafSettZone5).setOnClickListener(zoneListener);
		findViewById(R.id.energyGrafSettDay).setOnClickListener(timeListener);
		findViewById(R.id.energyGrafSettWeek).setOnClickListener(timeListener);
		findViewById(R.id.energyGrafSettMonth).setOnClickListener(timeListener);
		findViewById(R.id.energyGrafSettYear).setOnClickListener(timeListener);
		findViewById(R.id.energyGrafSettingsFrom).setOnClickListener(this);
		findViewById(R.id.energyGrafSettingsTo).setOnClickListener(this);
		findViewById(R.id.energyRefresh).setOnClickListener(this);
		findViewById(R.id.energy_graf_data_big_chbx).setOnClickListener(typeListener);
		findViewById(R.id.energy_graf_money_big_chbx).setOnClickListener(typeListener);

		// mZone order becomes dataset index order in paintData.
		mZone = new ArrayList<GraphZone>();
		// A fresh start reads the intent, and a re-creation reads the keys written by
		// onSaveInstanceState. Both paths decode zones from GraphZone ordinals.
		if (savedInstanceState == null) {
			mMode = (FragEnergySettings.DataMode) getIntent().getSerializableExtra("timeMode");
			mType = DataType.values;
			isTotal = getIntent().getBooleanExtra("isTotal", false);
			values = getIntent().getParcelableArrayListExtra("values");
			prizes = getIntent().getParcelableArrayListExtra("prizes");

			// A missing or zero extra leaves from null, which the date controls treat as unset.
			if (getIntent().getLongExtra("from", 0) != 0) {
				from = Calendar.getInstance();
				from.setTimeInMillis(getIntent().getLongExtra("from", 0));
			}

			if (getIntent().getLongExtra("to", 0) != 0) {
				to = Calendar.getInstance();
				to.setTimeInMillis(getIntent().getLongExtra("to", 0));
			}

			ArrayList<Integer> temp = getIntent().getIntegerArrayListExtra("zones");
			// Each integer is an ordinal into GraphZone.values(), so reordering the enum would
			// change which zones are restored.
			for (Integer i : temp) {
				mZone.add(GraphZone.values()[i]);
			}
		} else {
			mMode = (FragEnergySettings.DataMode) savedInstanceState.getSerializable("timeMode");
			// The "isSum" key holds the DataType, not a boolean.
			mType = (DataType) savedInstanceState.getSerializable("isSum");
			isTotal = savedInstanceState.getBoolean("isTotal", false);
			values = savedInstanceState.getParcelableArrayList("values");
			prizes = savedInstanceState.getParcelableArrayList("prizes");
            ArrayList<Integer> temp = savedInstanceState.getIntegerArrayList("zones");
            for (Integer i : temp) {
                mZone.add(GraphZone.values()[i]);
            }

            if (savedInstanceState.getLong("from", 0) != 0) {
                from = Calendar.getInstance();
                from.setTimeInMillis(savedInstanceState.getLong("from", 0));
            }

            if (savedInstanceState.getLong("to", 0) != 0) {
                to = Calendar.getInstance();
                to.setTimeInMillis(savedInstanceState.getLong("to", 0));
            }
		}
	}


	/**
	 * Rebuilds the list matching mType so that each zone entry is kept, plus one "E" entry summing
	 * Z1 to Z5 and one "W" entry summing hot and cold water. Example: Z1 [1,2] and Z2 [3,4] give E
	 * [4,6]. The work is done only when water or energy is selected.
	 */
	private void makeTotalData(boolean clean) {
		if (mZone.contains(GraphZone.water) || mZone.contains(GraphZone.energy)) {
			List<GraphData> temp;
			if (DataType.values == mType) {
				// A copy is taken because the live list is cleared below and refilled from this
				// snapshot.
				temp=  new ArrayList<GraphData>(values);
			} else {
				temp = new ArrayList<GraphData>(prizes);
			}
			GraphData energy = findZoneData(GraphZone.energy);
			if (energy == null) {
				energy = new GraphData();
				energy.key = "E";
				
			} else {
			    // Existing aggregates are reused but emptied, so the sums restart instead of
			    // adding onto the previous totals.
			    energy.values = null;
			}

			
			
			GraphData water = findZoneData(GraphZone.water);
			if (water == null) {
				water = new GraphData();
				water.key = "W";
				
			} else {
                water.values = null;
			}
			
			
			// Clearing drops everything, including old "E" and "W" entries. Inside the loop, keys
			// that parse to energy or water match no case and are not re-added; the fresh
			// aggregates are appended after the loop.
			if (DataType.values == mType) {
				values.clear();
			} else {
				prizes.clear();
			}
			
			
				for (GraphData data : temp) {
                    // Entries without values contribute nothing and are dropped from the rebuilt
                    // list.
                    if (data.values == null) {
                        continue;
                    }

                    // Each aggregate is reallocated to zeros whenever an entry's length differs
                    // from it, so sums only accumulate across entries of equal length.
                    if (energy.values == null || energy.values.length != data.values.length)
                        energy.values = new double[data.values.length];
                    if (water.values== null || water.values.length != data.values.length)
                        water.values = new double[data.values.length];
                    switch (GraphZone.parseZone(data.key)) {
					// Gas is neither energy nor water, so it is passed through unchanged.
					case gas:
						if (DataType.values == mType) {
							values.add(data);
						} else {
							prizes.add(data);
						}
						break;
					case Z1:
					case Z2:
					case Z3:
					case Z4:
					case Z5:
						for (int i = 0; i < data.values.length; i++) {
							energy.values[i] += data.values[i];
						}						
						(DataType.values == mType ? values : prizes).add(data);
						
						// The aggregate takes the unit of the first zone that contributes to it.
						if (energy.unit == null) {
							energy.unit = data.unit;
						}
						break;
					case coldWater:
					case hotWater:
						for (int i = 0; i < data.values.length; i++) {
							water.values[i] += data.values[i];
						}
						(DataType.values == mType ? values : prizes).add(data);
						
						if (water.unit == null) {
							water.unit = data.unit;
						}
						break;
					}
				}
				if (DataType.values == mType) {
					values.add(energy);
					values.add(water);
				} else {
					prizes.add(energy);
					prizes.add(water);
				}
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// mManager is null if the connection callback never fired.
		if (mManager != null){
		mManager.unregisterSendGetEvents(this);
		}

    	// Dismissing here keeps the dialog window from outliving the paused activity.
    	if (dialog != null) {
    		dialog.dismiss();
    	}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in the restore branch of onCreate.
		outState.putSerializable("timeMode", mMode);
		outState.putSerializable("isSum", mType);
		outState.putBoolean("isTotal", isTotal);
		outState.putParcelableArrayList("values", values);
		outState.putParcelableArrayList("prizes", prizes);
		// Zones are stored as ordinals because the Bundle holds integer lists.
		outState.putIntegerArrayList("zones", makeZoneList());
		if (from != null) {
			outState.putLong("from", from.getTimeInMillis());
		}

		if (to != null) {
			outState.putLong("to", to.getTimeInMillis());
		}
	}

	/**
	 * Converts the selection to enum ordinals, the form onCreate decodes.
	 */
	private ArrayList<Integer> makeZoneList() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (GraphZone gz : mZone) {
			list.add(gz.ordinal());
		}
		return list;
	}

	/**
	 * Vykresli data do grafu
	 */
	private void paintData() {
		// A new plot and chart are built on every call, so the view always reflects the current
		// mZone, mType and mMode.
		XYPlot plot = new XYPlot();

		/** === konfigurace osy x === **/

		NumberAxis domainAxis = new NumberAxis("");

		domainAxis.setLabelPaintType(grey);
		domainAxis.setLabelFont(yLabel);
		// In timespan mode the tick unit and range are left automatic, because the number of
		// points depends on the chosen dates.
		if (mMode != FragEnergySettings.DataMode.timespan) {
			domainAxis.setTickUnit(getTickUnit());
		}

		domainAxis.setAxisLinePaintType(grey);
		domainAxis.setTickLabelPaintType(grey);
		domainAxis.setTickLabelFont(yLabel);

		if (mMode != FragEnergySettings.DataMode.timespan) {
			// In AFreeChart, as in JFreeChart, the second argument turns off auto-ranging and the
			// third suppresses a change event.
			domainAxis.setRange(geAutoRange(), true, false);
		}

		/** === konfigurace osy y === **/

		NumberAxis rangeAxis = new NumberAxis();
		rangeAxis.setAxisLinePaintType(grey);
		rangeAxis.setTickLabelPaintType(grey);
		rangeAxis.setTickLabelFont(yLabel);
		rangeAxis.setLabelFont(yLabel);
		rangeAxis.setLabelPaintType(grey);
		// The value axis may start above zero so small variations stay visible.
		rangeAxis.setAutoRangeIncludesZero(false);
		rangeAxis.setAxisLineVisible(true);

		plot.setDomainAxis(domainAxis);
		plot.setRangeAxis(rangeAxis);

		plot.setOutlineVisible(false);
		plot.setBackgroundPaintType(translucent);
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinesVisible(false);

		/** === paintData data === **/
		int count = 0;
		String units="";
		// Each selected zone gets its own dataset and renderer at the same index, so the zones
		// draw independently.
		for (GraphZone gz : mZone) {
			
			plot.setDataset(count, makeData(gz));

			plot.setRenderer(count, makeRenderer(gz));
			// zona jeste nemusi mit stazena data
			GraphData zoneData = findZoneData(gz);
			String temp = zoneData != null ? zoneData.unit : null;
			// Units are de-duplicated by substring search on the joined string. Example: kWh, m3,
			// kWh gives "kWh,m3,".
			if (temp != null && !units.contains(temp)) {
				units += temp+",";
			}
			count++;
		}
		// Strips the trailing comma, so "kWh,m3," becomes "kWh,m3". An empty string stays empty.
		if (units.contains(",")) {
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
	 * Fixed x-axis span per mode, starting at 1 to match the 1-based x values from makeData.
	 * Timespan returns null, but paintData skips setRange in that mode.
	 */
	private Range geAutoRange() {
		Range range;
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
		default:
			range = null;
		}
		return range;
	}
	
	/**
	 * Every dataset holds a single series, so series index 0 carries the line colour and stroke.
	 * The positive paint fills the area in the background colour chosen for the zone.
	 */
	private XYDifferenceRenderer makeRenderer(GraphZone zone) {
		Paint p = new Paint();
		p.setColor(getPaintBcgColor(zone));
		XYDifferenceRenderer renderer1 = new XYDifferenceRenderer();
		renderer1.setPositivePaint(p);
		renderer1.setShapesVisible(false);
		renderer1.setSeriesStroke(0, 1.5f);
		PaintType paint = getPaintColor(zone);
		renderer1.setSeriesPaintType(0, paint, false);
		return renderer1;
	}

	/**
	 * Converts a zone's array into points with 1-based x: values [5,7] become (1,5) and (2,7). A
	 * zone with no data yet gets an empty collection, so its chart slot is still filled.
	 */
	private XYSeriesCollection makeData(GraphZone zone) {
		ChartDataStructure cds = new ChartDataStructure();
		GraphData gd = findZoneData(zone);
		XYSeriesCollection dataSet;
		if (gd == null) {
			dataSet = new XYSeriesCollection();

		} else {
			cds.unit = gd.unit;
			XYSeries series = new XYSeries(gd.key);
			dataSet = new XYSeriesCollection();

			for (int i = 0; i < gd.values.length; i++) {
				series.add(new XYDataItem(i + 1, gd.values[i]), false);
			}

			dataSet.addSeries(series);

		}
		return dataSet;
	}

	/**
	 * Returns the first entry in the list for the current data type whose key equals the zone's
	 * code, or null when that zone has not been downloaded yet.
	 */
	private GraphData findZoneData(GraphZone zone) {
		ArrayList<GraphData> temp;
		if (mType == DataType.values) {
			temp = values;
		}else{
			temp = prizes;
		}
		for (GraphData data : temp) {
			if (data.key.equals(zone.mValue)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Data pro vykresleni grafu
	 */
	public static class ChartDataStructure {
		public Object dataSet;
		public String unit;
	}

	/**
	 * Vrati mrizku v grafu
	 */
	private NumberTickUnit getTickUnit() {
		// Tick spacing on the x axis per mode. Timespan yields null, but paintData only calls this
		// outside that mode.
		NumberTickUnit unit;
		switch (mMode) {
		case day:
		case month:
			unit = new NumberTickUnit(3);
			break;
		case year:
			unit = new NumberTickUnit(3);
			break;
		case week:
			unit = new NumberTickUnit(1);
			break;
		default:
			unit = null;
		}
		return unit;
	}


	/**
	 * Vrati barvu pozadi vpodle zony
	 */
	private int getPaintBcgColor(GraphZone zone) {
		// The values use Android's #AARRGGBB form; each shares the RGB digits of the matching line
		// colour in getPaintColor with an added alpha byte, giving translucent fills.
		int parseColor;
		switch (zone) {
		case Z1:
		    parseColor = Color.parseColor("#2200cc50");
		    break;
		case Z2:
		    parseColor = Color.parseColor("#22ff00ff");
		    break;
		case Z3:
		    parseColor = Color.parseColor("#22ffffff");
		    break;
		case Z4:
		    parseColor = Color.parseColor("#223100ff");
		    break;
		case Z5:
		    parseColor = Color.parseColor("#2200ffff");
		    break;
		case hotWater:
			parseColor = Color.parseColor("#22ff0000");
			break;
		case coldWater:
			parseColor = Color.parseColor("#220096ff");
			break;
		case gas:
			parseColor = Color.parseColor("#22ffee00");
			break;
		case energy:
			parseColor = Color.parseColor("#2200cc50");
			break;
		default:
			// Water, the only zone without its own case, falls here.
			parseColor = Color.parseColor("#22ff0000");
			break;
		}
		return parseColor;
	}
	
	/**
	 * Vrati barvu vpodle zony
	 */
	private PaintType getPaintColor(GraphZone zone) {
		SolidColor paint;
		switch (zone) {
		case Z1:
		    paint = new SolidColor(Color.parseColor("#00cc50"));
		    break;
		case Z2:
		    paint = new SolidColor(Color.parseColor("#ff00ff"));
		    break;
		case Z3:
		    paint = new SolidColor(Color.parseColor("#ffffff"));
		    break;
		case Z4:
		    paint = new SolidColor(Color.parseColor("#3100ff"));
		    break;
		case Z5:
		    paint = new SolidColor(Color.parseColor("#00ffff"));
		    break;
		case hotWater:
			paint = new SolidColor(Color.parseColor("#ff0000"));
			break;
		case coldWater:
			paint = new SolidColor(Color.parseColor("#0096ff"));
			break;
		case gas:
			paint = new SolidColor(Color.parseColor("#ffee00"));
			break;
		case energy:
			paint = new SolidColor(Color.parseColor("#00cc50"));
			break;
		default:
			// Reached only by water.
			paint = new SolidColor(Color.parseColor("#ff0000"));
			break;
		}
		return paint;
	}

	/**
	 * Acts only when the tapped type is not already checked, so it behaves like a two-way radio
	 * button.
	 */
	private View.OnClickListener typeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckedTextView temp = (CheckedTextView) v;
			if (!temp.isChecked()) {
				temp.setChecked(true);
				// Unchecks both controls of the previously active type, a big checkbox and a
				// drawer handle checkbox, before checking those of the new one.
				if (mType == DataType.values) {
					((CheckedTextView) findViewById(R.id.energy_graf_data_big_chbx)).setChecked(false);
					((CheckBox) findViewById(R.id.energyGrafHandleData)).setChecked(false);
				} else {
					((CheckedTextView) findViewById(R.id.energy_graf_money_big_chbx)).setChecked(false);
					((CheckBox) findViewById(R.id.energyGrafHandleMoney)).setChecked(false);
				}
				
				if (v.getId() == R.id.energy_graf_data_big_chbx) {
					((CheckBox) findViewById(R.id.energyGrafHandleData)).setChecked(true);
					mType = DataType.values;
				} else {
					((CheckBox) findViewById(R.id.energyGrafHandleMoney)).setChecked(true);
					mType = DataType.prize;
				}
				
				// The aggregates live separately in values and prizes, so the newly selected list
				// must be summed before painting.
				if (isTotal) {
					//here we must regenerate total
					makeTotalData(false);
				}
				paintData();
			}
		}
	};
	
	/**
	 * Switches the period when a not-yet-checked button is tapped. The old mode's button is
	 * unchecked first; timespan has no case, so nothing is unchecked for it.
	 */
	private View.OnClickListener timeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckedTextView temp = (CheckedTextView) v;
			if (!temp.isChecked()) {
				temp.setChecked(true);
				switch (mMode) {
				case day:
					((CheckedTextView) findViewById(R.id.energyGrafSettDay)).setChecked(false);
					break;
				case year:
					((CheckedTextView) findViewById(R.id.energyGrafSettYear)).setChecked(false);
					break;
				case week:
					((CheckedTextView) findViewById(R.id.energyGrafSettWeek)).setChecked(false);
					break;
				case month:
					((CheckedTextView) findViewById(R.id.energyGrafSettMonth)).setChecked(false);
					break;
				}
				switch (v.getId()) {
				case R.id.energyGrafSettDay:
					mMode = FragEnergySettings.DataMode.day;
					break;
				case R.id.energyGrafSettYear:
					mMode = FragEnergySettings.DataMode.year;
					break;
				case R.id.energyGrafSettWeek:
					mMode = FragEnergySettings.DataMode.week;
					break;
				case R.id.energyGrafSettMonth:
					mMode = FragEnergySettings.DataMode.month;
					break;
				}
				// The whole selection is refetched because the stored series belong to the
				// previous period.
				downloadDataAll();
			}
		}
	};

	/**
	 * Toggles one zone. In total mode the hot water button stands for water and the zone 1 button
	 * for energy, the only buttons adjustTotalSettings leaves visible.
	 */
	private View.OnClickListener zoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckedTextView temp = (CheckedTextView) v;
			temp.setChecked(!temp.isChecked());
			GraphZone tempZone = null;
			switch (v.getId()) {
			case R.id.energyGrafSettHotWater:
				tempZone = (!isTotal) ? GraphZone.hotWater : GraphZone.water;
				break;
			case R.id.energyGrafSettColdWater:
				tempZone = GraphZone.coldWater;
				break;
			case R.id.energyGrafSettGas:
				tempZone = GraphZone.gas;
				break;
			case R.id.energyGrafSettZone1:
				tempZone = (!isTotal) ? GraphZone.Z1 : GraphZone.energy;
				break;
			case R.id.energyGrafSettZone2:
				tempZone = GraphZone.Z2;
				break;
			case R.id.energyGrafSettZone3:
				tempZone = GraphZone.Z3;
				break;
			case R.id.energyGrafSettZone4:
				tempZone = GraphZone.Z4;
				break;
			case R.id.energyGrafSettZone5:
				tempZone = GraphZone.Z5;
				break;
			}
			// Unchecking repaints at once from stored data. Checking only starts a download, and
			// the chart redraws once onGet has processed the reply.
			if (!temp.isChecked()) {
				mZone.remove(tempZone);
				unselect(tempZone);
				paintData();
				adjustSettings();
			} else {
			    // A download is requested only for a zone not yet in the selection.
			    if (!mZone.contains(tempZone)) {
                    downloadData(tempZone);
                }
				mZone.add(tempZone);
			}

		}

	};

	/**
	 * Nastavi obrazovku vpodle nastaveni
	 */
	private void adjustTotalSettings() {
		((CheckedTextView) findViewById(R.id.energyGrafSettZone2)).setVisibility(View.INVISIBLE);
		((CheckedTextView) findViewById(R.id.energyGrafSettZone3)).setVisibility(View.INVISIBLE);
		((CheckedTextView) findViewById(R.id.energyGrafSettZone4)).setVisibility(View.INVISIBLE);
		((CheckedTextView) findViewById(R.id.energyGrafSettZone5)).setVisibility(View.INVISIBLE);
		((CheckedTextView) findViewById(R.id.energyGrafSettColdWater)).setVisibility(View.INVISIBLE);

		((CheckedTextView) findViewById(R.id.energyGrafSettHotWater)).setText(R.string.energyTitleWater);
		((CheckedTextView) findViewById(R.id.energyGrafSettZone1)).setText(R.string.energyTitleElectricity);

	}

	/**
	 * Nastavi obrazovku vpodle nastaveni
	 */
	private void adjustSettings() {
		((CheckedTextView) findViewById(R.id.energy_graf_money_big_chbx)).setChecked(mType == DataType.prize);
		((CheckBox) findViewById(R.id.energyGrafHandleMoney)).setChecked(mType == DataType.prize);
		((CheckedTextView) findViewById(R.id.energy_graf_data_big_chbx)).setChecked(mType == DataType.values);
		((CheckBox) findViewById(R.id.energyGrafHandleData)).setChecked(mType == DataType.values);
		// Date labels are filled only for dates that are set, leaving the layout's text otherwise.
		if (from != null) {
			((TextView) findViewById(R.id.energyGrafSettingsFrom)).setText(FragEnergySettings.sdf.format(from.getTime()));
		}

		if (to != null) {
			((TextView) findViewById(R.id.energyGrafSettingsTo)).setText(FragEnergySettings.sdf.format(to.getTime()));
		}
		// Only checks and reveals controls for selected zones; it never unchecks or hides any,
		// which unselect handles.
		for (GraphZone gz : mZone) {
			switch (gz) {
			case Z1:
			    CheckedTextView temp = ((CheckedTextView) findViewById(R.id.energyGrafSettZone1));
				temp.setChecked(true);
				temp.setText(R.string.energyTitleZone1);
				temp = (CheckedTextView) findViewById(R.id.energy_graf_zone1);
				temp.setVisibility(View.VISIBLE);
				temp.setText(R.string.energyTitleZone1);
				break;
			case Z2:
				((CheckedTextView) findViewById(R.id.energyGrafSettZone2)).setChecked(true);
				((CheckedTextView) findViewById(R.id.energy_graf_zone2)).setVisibility(View.VISIBLE);
				break;
			case Z3:
				((CheckedTextView) findViewById(R.id.energyGrafSettZone3)).setChecked(true);
				((CheckedTextView) findViewById(R.id.energy_graf_zone3)).setVisibility(View.VISIBLE);
				break;
			case Z4:
				((CheckedTextView) findViewById(R.id.energyGrafSettZone4)).setChecked(true);
				((CheckedTextView) findViewById(R.id.energy_graf_zone4)).setVisibility(View.VISIBLE);
				break;
			case Z5:
				((CheckedTextView) findViewById(R.id.energyGrafSettZone5)).setChecked(true);
				((CheckedTextView) findViewById(R.id.energy_graf_zone5)).setVisibility(View.VISIBLE);
				break;
			case hotWater:
			    temp = ((CheckedTextView) findViewById(R.id.energyGrafSettHotWater));
				temp.setChecked(true);
				temp.setText(R.string.energyTitleHotWater);
				temp = (CheckedTextView) findViewById(R.id.energyGraphHotWater);
				temp.setVisibility(View.VISIBLE);
				temp.setText(R.string.energyTitleHotWater);
				break;
			case coldWater:
				((CheckedTextView) findViewById(R.id.energyGrafSettColdWater)).setChecked(true);
				((CheckedTextView) findViewById(R.id.energyGraphColdWater)).setVisibility(View.VISIBLE);
				break;
			case gas:
				((CheckedTextView) findViewById(R.id.energyGrafSettGas)).setChecked(true);
				((CheckedTextView) findViewById(R.id.energyGraphGas)).setVisibility(View.VISIBLE);
				break;
			case energy:
				temp = ((CheckedTextView) findViewById(R.id.energyGrafSettZone1));
				temp.setChecked(true);
				temp.setText(R.string.energyTitleElectricity);
				temp = (CheckedTextView) findViewById(R.id.energy_graf_zone1);
				temp.setVisibility(View.VISIBLE);
				temp.setText(R.string.energyTitleElectricity);
				break;
			case water:
				temp = ((CheckedTextView) findViewById(R.id.energyGrafSettHotWater));
				temp.setChecked(true);
				temp.setText(R.string.energyTitleWater);
				temp = (CheckedTextView) findViewById(R.id.energyGraphHotWater);
				temp.setVisibility(View.VISIBLE);
				temp.setText(R.string.energyTitleWater);
				break;

			}
		}
		switch (mMode) {
		case day:
			((CheckedTextView) findViewById(R.id.energyGrafSettDay)).setChecked(true);
			break;
		case year:
			((CheckedTextView) findViewById(R.id.energyGrafSettYear)).setChecked(true);
			break;
		case week:
			((CheckedTextView) findViewById(R.id.energyGrafSettWeek)).setChecked(true);
			break;
		case month:
			((CheckedTextView) findViewById(R.id.energyGrafSettMonth)).setChecked(true);
			break;
		}

	}

	/**
	 * Hides the legend entry of a deselected zone. Energy shares its view with Z1, and water with
	 * hot water.
	 */
	private void unselect(GraphZone gz) {
		switch (gz) {
		case Z1:
		    ((CheckedTextView) findViewById(R.id.energy_graf_zone1)).setVisibility(View.INVISIBLE);
			break;
		case Z2:
		    ((CheckedTextView) findViewById(R.id.energy_graf_zone2)).setVisibility(View.INVISIBLE);
			break;
		case Z3:
		    ((CheckedTextView) findViewById(R.id.energy_graf_zone3)).setVisibility(View.INVISIBLE);
			break;
		case Z4:
		    ((CheckedTextView) findViewById(R.id.energy_graf_zone4)).setVisibility(View.INVISIBLE);
			break;
		case Z5:
		    ((CheckedTextView) findViewById(R.id.energy_graf_zone5)).setVisibility(View.INVISIBLE);
			break;
		case hotWater:
			((CheckedTextView) findViewById(R.id.energyGraphHotWater)).setVisibility(View.INVISIBLE);
			break;
		case coldWater:
			((CheckedTextView) findViewById(R.id.energyGraphColdWater)).setVisibility(View.INVISIBLE);
			break;
		case gas:
			((CheckedTextView) findViewById(R.id.energyGraphGas)).setVisibility(View.INVISIBLE);
			break;
		case energy:
			((CheckedTextView) findViewById(R.id.energy_graf_zone1)).setVisibility(View.INVISIBLE);
			break;
		case water:
			((CheckedTextView) findViewById(R.id.energyGraphHotWater)).setVisibility(View.INVISIBLE);
			break;
		}

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The fragment's isCurrent result decides which bound is edited: true sets to, false sets
		// from.
		boolean isCurrent = ((DatePickerFragment) getSupportFragmentManager().findFragmentByTag("datePicker")).isCurrent();

		// The calendar keeps the current time of day, so picking today does not count as a future
		// date.
		Calendar temp = Calendar.getInstance();
		temp.set(Calendar.YEAR, year);
		temp.set(Calendar.MONTH, monthOfYear);
		temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		if (isCurrent) {
			if (temp.after(Calendar.getInstance())) {
				Toast.makeText(IHCTAApplication.getApplication(), "Nelze jit do budoucna", Toast.LENGTH_SHORT).show();
				return;
			}
			to = temp;
		} else {
			if (temp.after(Calendar.getInstance())) {
				Toast.makeText(IHCTAApplication.getApplication(), "Nelze jit do budoucna", Toast.LENGTH_SHORT).show();
				return;
			}

			// A from date later than an existing to date is rejected. A to date is not checked
			// against from.
			if (to != null && temp.after(to)) {
				Toast.makeText(IHCTAApplication.getApplication(), "Datum od nesmi byt po datu do", Toast.LENGTH_SHORT).show();
				return;
			}
			from = temp;
		}

		TextView tv = (TextView) findViewById(isCurrent ? R.id.energyGrafSettingsTo : R.id.energyGrafSettingsFrom);
		// The label is updated only after validation passes, because each failed check returns
		// earlier.
		tv.setText(isCurrent ? FragEnergySettings.sdf.format(to.getTime()) : FragEnergySettings.sdf.format(from.getTime()));
	}

	@Override
	public void onClick(View v) {
		// -1 is passed when the bound is still unset.
		long l = -1;
		switch (v.getId()) {
		case R.id.energyRefresh:
			downloadDataAll();
			break;
		case R.id.energyGrafSettingsFrom:
			DatePickerFragment.newInstance(true, from != null ? from.getTimeInMillis() : l).setOnDateSetListener(this)
					.show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.energyGrafSettingsTo:
			DatePickerFragment.newInstance(false, to != null ? to.getTimeInMillis() : l).setOnDateSetListener(this)
					.show(getSupportFragmentManager(), "datePicker");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and leaves the screen only when the drawer is already
		// closed.
		SlidingDrawer sd = (SlidingDrawer) findViewById(R.id.imageDrawer);
		if (sd.isOpened()) {
			sd.close();
		} else {
			super.onBackPressed();
		}
	}

	protected void downloadData(GraphZone tempZone) {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// For day, week, month and year the request uses today's date; only timespan reads from
		// and to.
		Calendar c = Calendar.getInstance();
		switch (mMode) {
		case day:
			mManager.sendGet("eManGetDay", dataToRPC(tempZone), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case month:
			// One is added because Calendar months are 0-based.
			mManager.sendGet("eManGetMonth", dataToRPC(tempZone), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
			break;
		case year:
			mManager.sendGet("eManGetYear", dataToRPC(tempZone), c.get(Calendar.YEAR));
			break;
		case week:
			mManager.sendGet("eManGetWeek", dataToRPC(tempZone), c.get(Calendar.YEAR), c.get(Calendar.WEEK_OF_YEAR));
			break;
		case timespan:

			// Timespan requires both from and to to be set; they are sent as seconds since the
			// epoch.
			long fromSecs = from.getTimeInMillis() / 1000;
			long toSecs = to.getTimeInMillis() / 1000;

			mManager.sendGet("eManGetFromTo", dataToRPC(tempZone), fromSecs, toSecs);
			break;
		}
	}

	/**
	 * Reduces each selected zone to one of three server requests: gas, water or energy. Duplicates
	 * are not merged, so Z1 and Z2 together queue two energy requests.
	 */
	protected void downloadDataAll() {
		for (Iterator<GraphZone> iterator = mZone.iterator(); iterator.hasNext();) {
			GraphZone tempZone = iterator.next();
			switch (tempZone) {
			case gas:
				dataDownload.add(GraphZone.gas);
				break;
			case coldWater:
			case hotWater:
			case water:
				dataDownload.add(GraphZone.water);
				break;
			default:
				dataDownload.add(GraphZone.energy);
				break;
			}
		}
		// Only the first request is sent here; onGet sends the remaining ones after each reply.
		if (!dataDownload.isEmpty()) {
			downloadData(dataDownload.poll());
		}
	}

	/**
	 * Uses the same grouping as downloadDataAll: gas gives "G", any water zone gives "W", and all
	 * others, Z1 to Z5 and energy, give "E".
	 */
	private Object dataToRPC(GraphZone tempZone) {
		String s;
		switch (tempZone) {
		case gas:
			s = "G";
			break;
		case hotWater:
		case coldWater:
		case water:
			s = "W";
			break;

		default:
			s = "E";
			break;
		}
		return s;
	}

    @Override
    public void onConnectionError(String what) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Emptying the queue stops the chain, since onGet would otherwise send the next request.
        dataDownload.clear();
        
    }

    @Override
    public void onGet(Object data, int what) {
        // A null reply is handled as a connection error, which dismisses the dialog and drops
        // pending requests.
        if (data == null) {
            onConnectionError("");
        } else {
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> map = (HashMap<Object, Object>) data;
    		// A map stored under "unit", instead of a string, is handled as a reply without data.
    		if (map.get("unit") instanceof HashMap<?, ?>) {
                onConnectionError("noData");
            } else {
                // Parsing runs before the follow-up so the next request or the repaint sees the
                // new entries. The follow-up goes through runOnUiThread because it touches views
                // and the dialog.
                parseData(map);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!dataDownload.isEmpty()) {
                            downloadData(dataDownload.poll());
                        } else {
                            paintData();
                            adjustSettings();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                    }
                });
            }
        }
        
    }
	
    /**
     * Copies the two key-to-array maps of a reply into prizes, with the "currency" unit, and into
     * values, with the "unit" unit. Each entry replaces an equal existing one or is appended,
     * according to GraphData equality. Every array element must be an Integer; any other type
     * throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private void parseData (HashMap<Object, Object> map) {
            HashMap<String, Object[]> prizesValues = (HashMap<String, Object[]>) map.get("pricesValues");
            for (Map.Entry<String, Object[]> e : prizesValues.entrySet()) {
                GraphData temp = new GraphData();
                temp.key = e.getKey();
                temp.values = new double[e.getValue().length];
                temp.unit = (String) map.get("currency");
                for (int i = 0; i < e.getValue().length; i++) {
                    temp.values[i] = (Integer) e.getValue()[i];
                }
                if (!prizes.contains(temp)) {
                    prizes.add(temp);
                } else {
                    prizes.set(prizes.indexOf(temp), temp);
                }
            }
            HashMap<String, Object[]> valuesServer = (HashMap<String, Object[]>) map.get("values");
            for (Map.Entry<String, Object[]> e : valuesServer.entrySet()) {
                GraphData temp = new GraphData();
                temp.key = e.getKey();
                temp.values = new double[e.getValue().length];
                temp.unit = (String) map.get("unit");
                for (int i = 0; i < e.getValue().length; i++) {
                    temp.values[i] = (Integer) e.getValue()[i];
                }
                if (!values.contains(temp)) {
                    values.add(temp);
                } else {
                    values.set(values.indexOf(temp), temp);
                }
            }
            // In total mode the aggregates are rebuilt after each reply, but only for the list
            // that matches mType.
            if (isTotal) {
                makeTotalData(true);
            }
    }
    
    
}
