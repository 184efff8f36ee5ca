/*
 * Shows a chart of consumption per zone, gas and water, either as measured values or as prices,
 * and lets the user change the zones, the period and which of the two is shown. State comes from
 * the launching intent or a saved bundle in onCreate. Once notifyConnected hands over the
 * connection service, the screen either paints what it already holds or, in total mode, fetches
 * fresh data. Downloads are chained: downloadDataAll queues one request key per selected zone,
 * downloadData sends the head of the queue, and each onGet reply is merged by parseData before the
 * next request goes out. When the queue is empty, the chart is repainted and the controls are
 * resynced. In total mode, makeTotalData folds the per-zone series into one E series and one W
 * series.
 */
package cz.dratemex.ihcta.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.GraphData;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.view.ChartView;
import cz.dratemex.ihcta.view.DatePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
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
 * Implements the connection callbacks (notifyConnected, onGet, onConnectionError), the date picker
 * callback and the click handler for the refresh and date buttons; zone, period and type buttons
 * use the separate listener fields below.
 */
public class ActivityEnergyGraph extends ActivityRoot implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, SendGetListener {

    /**
     * Font of size 18, shared by every axis label and tick label.
     */
    private static final Font yLabel = new Font(
            Typeface.DEFAULT, Typeface.NORMAL, 18);
    /**
     * Despite its name, this paint is white (#ffffff); it is used for all axis lines, axis labels
     * and tick labels.
     */
    private static final PaintType grey = new SolidColor(Color.parseColor("#ffffff"));
    /**
     * Alpha 0, so the plot and chart backgrounds are fully transparent and the layout behind the
     * chart shows through.
     */
    private static final PaintType translucent = new SolidColor(Color.argb(0, 0, 0, 0));

    /**
     * Each constant's value is the key that GraphData entries carry, and parseZone maps a key back
     * to a constant. Ordinals are written into bundles and intents as the "zones" list, so
     * reordering the constants would change which zones a saved list restores.
     */
    public enum GraphZone {
        Z1("Z1"), Z2("Z2"), Z3("Z3"), Z4("Z4"), Z5("Z5"), gas("G"), hotWater("H"), coldWater(
                "C"), energy("E"), water("W");

        private String mValue;

        GraphZone(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Unknown keys fall through to water. For example, "E" gives energy, while "X" also gives
         * water rather than failing.
         */
        public static GraphZone parseZone(String zone) {
            return zone.equals("Z1") ? Z1 : zone.equals("Z2") ? Z2 : zone.equals("Z3") ? Z3
                    : zone.equals("Z4") ? Z4 : zone.equals("Z5") ? Z5 : zone.equals("G") ? gas
                            : zone.equals("H") ? hotWater : zone.equals("C") ? coldWater : zone.equals("E") ? energy : water;
        }
    }

    /**
     * Selects which list findZoneData, makeTotalData and the type buttons work on: prize uses
     * prizes and values uses values.
     */
    public enum DataType {
        prize, values;
    }

    /**
     * Price series from the "pricesValues" part of a reply, one entry per key, each with the
     * reply's currency as its unit.
     */
    private ArrayList<GraphData> prizes;
    private ArrayList<GraphData> values;
    /**
     * Selected zones in selection order; paintData uses each zone's position here as its dataset
     * and renderer index.
     */
    private List<GraphZone> mZone;

    /**
     * Null while unset; a stored value of 0 in the intent or bundle also leaves these null.
     */
    private Calendar to;
    private Calendar from;

    /**
     * Pending request keys. downloadDataAll fills the queue, each onGet reply polls the next key,
     * and onConnectionError empties it.
     */
    private Queue<GraphZone> dataDownload;

    /**
     * Created in notifyConnected, so downloadData must not run before the connection exists.
     */
    private ProgressDialog dialog;

    private FragEnergySettings.DataMode mMode;
    private ConnectionService mManager;
    private DataType mType;
    private boolean isTotal;

    public static class ChartDataStructure {
        public Object dataSet;
        public String unit;
    }

    @Override
    public void notifyConnected(ConnectionService connectionManager) {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.waiting_pls));
        mManager = connectionManager;
        mManager.registerSendGetEvents(this);

        mType = DataType.values;
        // Total mode drops any lists handed over by the intent and downloads fresh data; it only
        // installs an empty chart, which is replaced when the last reply arrives in onGet.
        if (isTotal) {
            prizes = new ArrayList<GraphData>();
            values = new ArrayList<GraphData>();
            downloadDataAll();

            final XYPlot plot = new XYPlot();
            plot.setOutlineVisible(false);
            plot.setBackgroundPaintType(translucent);
            plot.setDomainGridlinesVisible(false);
            plot.setRangeGridlinesVisible(false);

            final AFreeChart chart = new AFreeChart(plot);
            chart.setBackgroundPaintType(translucent);
            chart.setBorderVisible(false);
            chart.setPadding(new RectangleInsets(10, 0, 0, 10));
            chart.removeLegend();
            ChartView cv = (ChartView) findViewById(R.id.graf);
            cv.setChart(chart);
            adjustTotalSettings();
        } else {
            // In the other mode the data already came with the intent or the bundle, so the
            // controls are synced and the chart is painted straight away.
            adjustSettings();
            paintData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue must exist before any listener can call downloadDataAll.
        dataDownload = new LinkedList<>();

        setContentView(R.layout.energy_graf);
        // On one specific device model, the graph layout gets a 50-pixel bottom margin.
        if (Build.MODEL.equals("Maestro")) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 50);
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_graph);
            rl.setLayoutParams(params);
        }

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

        mZone = new ArrayList<GraphZone>();

        // A fresh start reads everything from the intent, and a restart reads the keys written by
        // onSaveInstanceState. In both cases the "zones" list must be present, because the loop
        // dereferences it without a null check.
        if (savedInstanceState == null) {
            mMode = (FragEnergySettings.DataMode) getIntent().getSerializableExtra("timeMode");
            mType = DataType.values;
            isTotal = getIntent().getBooleanExtra("isTotal",false);
            values = getIntent().getParcelableArrayListExtra("values");
            prizes = getIntent().getParcelableArrayListExtra("prizes");
            // 0 is treated as "no date", so from and to stay null and the timespan controls show
            // no text.
            if (getIntent().getLongExtra("from", 0) != 0) {
                from = Calendar.getInstance();
                from.setTimeInMillis(getIntent().getLongExtra("from", 0));
            }
            if (getIntent().getLongExtra("to", 0) != 0) {
                to = Calendar.getInstance();
                to.setTimeInMillis(getIntent().getLongExtra("to", 0));
            }

            ArrayList<Integer> temp = getIntent().getIntegerArrayListExtra("zones");
            for (Integer i : temp) {
                // Each integer is a GraphZone ordinal; for example, 0 restores Z1 and 6 restores
                // hotWater.
                mZone.add(GraphZone.values()[i]);
            }
        } else {
            mMode = (FragEnergySettings.DataMode) savedInstanceState.getSerializable("timeMode");
            // The type is saved under the key "isSum".
            mType = (DataType) savedInstanceState.getSerializable("isSum");
            isTotal = savedInstanceState.getBoolean("isTotal",false);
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
     * Switches between values and prices. A click on the already active control does nothing;
     * otherwise the controls of the current type are cleared before mType changes, since the
     * clearing branch is chosen by the old mType.
     */
    private View.OnClickListener typeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final CheckedTextView temp = (CheckedTextView) v;
            if (temp.isChecked()) {
                return;
            }
            temp.setChecked(true);
            if (mType == DataType.values) {
                ((CheckedTextView)findViewById(R.id.energy_graf_data_big_chbx)).setChecked(false);
                ((CheckBox)findViewById(R.id.energyGrafHandleData)).setChecked(false);
            } else {
                ((CheckedTextView)findViewById(R.id.energy_graf_money_big_chbx)).setChecked(false);
                ((CheckBox)findViewById(R.id.energyGrafHandleMoney)).setChecked(false);
            }
            if (v.getId() == R.id.energy_graf_data_big_chbx) {
                ((CheckBox)findViewById(R.id.energyGrafHandleData)).setChecked(true);
                mType = DataType.values;
            } else {
                ((CheckBox)findViewById(R.id.energyGrafHandleMoney)).setChecked(true);
                mType = DataType.prize;
            }

            // Totals are rebuilt only inside the list of the current type, so switching type must
            // recompute them for the newly shown list.
            if (isTotal) {
                makeTotalData(false);
            }

            paintData();
        }
    };

    /**
     * Changes the period. The old mode's control is unchecked using the old mMode before it is
     * replaced, and all selected zones are downloaded again; the chart is repainted only when the
     * last reply arrives. Timespan has no control here, so the default branches leave it
     * untouched.
     */
    private View.OnClickListener timeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final CheckedTextView temp = (CheckedTextView) v;
            if (temp.isChecked()) {
                return;
            }
            temp.setChecked(true);

            switch (mMode) {
                case day:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettDay)).setChecked(false);
                    break;
                case month:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettMonth)).setChecked(false);
                    break;
                case week:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettWeek)).setChecked(false);
                    break;
                case year:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettYear)).setChecked(false);
                    break;
                default:
                    break;
            }

            switch (v.getId()) {
                case R.id.energyGrafSettDay:
                    mMode = FragEnergySettings.DataMode.day;
                    break;
                case R.id.energyGrafSettWeek:
                    mMode = FragEnergySettings.DataMode.week;
                    break;
                case R.id.energyGrafSettMonth:
                    mMode = FragEnergySettings.DataMode.month;
                    break;
                case R.id.energyGrafSettYear:
                    mMode = FragEnergySettings.DataMode.year;
                    break;
                default:
                    break;
            }
            downloadDataAll();
        }
    };


    /**
     * Toggles one zone. In total mode, the Zone1 control stands for the energy total and the hot
     * water control for the water total.
     */
    private View.OnClickListener zoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GraphZone tempZone = null;
            final CheckedTextView temp = (CheckedTextView) v;
            temp.setChecked(!temp.isChecked());
            switch (v.getId()) {
                case R.id.energyGrafSettZone1:
                    tempZone = isTotal ? GraphZone.energy : GraphZone.Z1;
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
                case R.id.energyGrafSettColdWater:
                    tempZone = GraphZone.coldWater;
                    break;
                case R.id.energyGrafSettHotWater:
                    tempZone = isTotal ? GraphZone.water : GraphZone.hotWater;
                    break;
                case R.id.energyGrafSettGas:
                    tempZone = GraphZone.gas;
                    break;
                default:
                    break;
            }
            // Deselecting removes the first matching entry, hides its legend label and repaints at
            // once with the data already held.
            if (!temp.isChecked()) {
                mZone.remove(tempZone);
                unselect(tempZone);
                paintData();
                adjustSettings();
            } else {
                // Data is requested only for a zone not selected before; the chart is redrawn when
                // the reply reaches onGet.
                if (!mZone.contains(tempZone)) {
                    downloadData(tempZone);
                }
                mZone.add(tempZone);
            }
        }
    };

    /**
     * Rebuilds the E and W totals inside the list of the current type, and does nothing unless a
     * total zone is selected. The list is copied, cleared and refilled: gas entries are kept, Z1
     * to Z5 are summed into E, hot and cold water are summed into W, and any other entries
     * (including old E and W) are dropped. Example: Z1 [1,2] and Z2 [3,4] give E [4,6].
     */
    private void makeTotalData(boolean clean) {
        if (!(mZone.contains(GraphZone.water) || mZone.contains(GraphZone.energy))){
            return;
        }

        List<GraphData> temp;
        if (DataType.values == mType) {
            temp = new ArrayList<>(values);
        } else {
            temp = new ArrayList<>(prizes);
        }
        // The sums start from fresh E and W entries, so the old totals are not added in again. An
        // existing E or W entry is kept only when no raw series for it is present.
        GraphData oldEnergy = findZoneData(GraphZone.energy);
        GraphData energy = new GraphData();
        energy.key = "E";
        boolean hasEnergy = false;
        GraphData oldWater = findZoneData(GraphZone.water);
        GraphData water = new GraphData();
        water.key = "W";
        boolean hasWater = false;
        if (DataType.values == mType) {
            values.clear();
        } else {
            prizes.clear();
        }

        for (GraphData data : temp) {
            // The sums assume every series has the same length; a series of a different length
            // restarts the sum array from zeros.
            if (energy.values == null || energy.values.length != data.values.length) {
                energy.values = new double[data.values.length];
            }
            if (water.values == null || water.values.length != data.values.length) {
                water.values = new double[data.values.length];
            }

            switch (GraphZone.parseZone(data.key)) {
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
                    hasEnergy = true;
                    // A total takes the unit of the first series added to it.
                    if (energy.unit == null) {
                        energy.unit = data.unit;
                    }
                    break;
                case hotWater:
                case coldWater:
                    for (int i = 0; i < data.values.length; i++) {
                        water.values[i] += data.values[i];
                    }
                    hasWater = true;
                    if (water.unit == null) {
                        water.unit = data.unit;
                    }
                    break;
                default:
                    break;
            }
        }
        if (!hasEnergy && oldEnergy != null) {
            energy = oldEnergy;
        }
        if (!hasWater && oldWater != null) {
            water = oldWater;
        }
        // E and W are always appended, even when they were built from no series at all.
        if (DataType.values == mType) {
            values.add(energy);
            values.add(water);
        } else {
            prizes.add(energy);
            prizes.add(water);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mManager != null) {
            mManager.unregisterSendGetEvents(this);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("timeMode", mMode);
        outState.putSerializable("isSum", mType);
        outState.putBoolean("isTotal", isTotal);
        outState.putParcelableArrayList("values", values);
        outState.putParcelableArrayList("prizes", prizes);

        outState.putIntegerArrayList("zones", makeZoneList());
        if (from != null) {
            outState.putLong("from", from.getTimeInMillis());
        }
        if (to != null) {
            outState.putLong("to", to.getTimeInMillis());
        }
    }

    /**
     * Stores zones as ordinals, which is the form onCreate reads back.
     */
    private ArrayList<Integer> makeZoneList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (GraphZone gz : mZone) {
            list.add(gz.ordinal());
        }
        return list;
    }

    /**
     * Builds a new chart on each call, with one dataset and one renderer per selected zone, and
     * swaps it into the view. Timespan mode keeps the axis's automatic ticks and range, because
     * getTickUnit and geAutoRange return null for it.
     */
    private void paintData() {
        final XYPlot plot = new XYPlot();

        NumberAxis domainAxis = new NumberAxis("");
        domainAxis.setLabelPaintType(grey);
        domainAxis.setLabelFont(yLabel);
        if (mMode != FragEnergySettings.DataMode.timespan) {
            domainAxis.setTickUnit(getTickUnit());
        }

        domainAxis.setAxisLinePaintType(grey);
        domainAxis.setTickLabelPaintType(grey);
        domainAxis.setTickLabelFont(yLabel);
        if (mMode != FragEnergySettings.DataMode.timespan) {
            // The second argument turns off auto-ranging, so the x axis keeps the fixed period
            // range even when a series is shorter or empty.
            domainAxis.setRange(geAutoRange(), true, false);
        }

        final NumberAxis rangeAxis = new NumberAxis();
        rangeAxis.setAxisLinePaintType(grey);
        rangeAxis.setTickLabelPaintType(grey);
        rangeAxis.setTickLabelFont(yLabel);
        rangeAxis.setLabelFont(yLabel);
        rangeAxis.setLabelPaintType(grey);
        // The y axis fits the data instead of always starting at zero.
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

        // A selected zone without data still gets an empty dataset, so the indexes stay aligned
        // with mZone.
        for (GraphZone gz : mZone) {
            plot.setDataset(count, makeData(gz));
            plot.setRenderer(count, makeRenderer(gz));
            // a selected zone may not have any data loaded yet
            GraphData zoneData = findZoneData(gz);
            String temp = zoneData != null ? zoneData.unit : null;
            // Units are joined with commas and duplicates are skipped by substring match on the
            // joined text. For example, "kWh" then "m3" gives "kWh,m3,", which the trim below
            // turns into "kWh,m3".
            if (temp != null && !units.contains(temp)) {
                units += temp + ",";
            }
            count++;
        }

        if (units.contains(",")) {
            units = units.substring(0, units.lastIndexOf(","));
        }

        rangeAxis.setLabel(units);
        final AFreeChart chart = new AFreeChart(plot);
        chart.setBackgroundPaintType(translucent);
        chart.setBorderVisible(false);
        chart.setPadding(new RectangleInsets(10, 0, 0, 10));
        chart.removeLegend();
        ChartView cv = (ChartView) findViewById(R.id.graf);
        cv.setChart(chart);
    }

    /**
     * Fixed x ranges that match the 1-based indexes from makeData: 24 for day, 7 for week, 32 for
     * month and 12 for year. Timespan gets null.
     */
    private Range geAutoRange() {
        Range range = null;
        switch (mMode) {
            case day:
                range = new Range(1, 24);
                break;
            case month:
                range = new Range(1, 32);
                break;
            case week:
                range = new Range(1, 7);
                break;
            case year:
                range = new Range(1, 12);
                break;
            default:
                break;
        }
        return range;
    }

    /**
     * The fill uses the zone's background colour, which has alpha 0x22, and the line uses its
     * opaque colour at stroke 1.5 without point shapes.
     */
    private XYDifferenceRenderer makeRenderer(GraphZone zone) {
        final Paint positivePaint = new Paint();
        positivePaint.setColor(getPaintBcgColor(zone));

        final XYDifferenceRenderer renderer = new XYDifferenceRenderer();
        renderer.setPositivePaint(positivePaint);
        renderer.setShapesVisible(false);
        renderer.setSeriesStroke(0, 1.5f);

        PaintType seriesPaint = getPaintColor(zone);
        renderer.setSeriesPaintType(0, seriesPaint, false);
        return renderer;
    }

    /**
     * The x value is the 1-based position, so a day series of 24 values spans x from 1 to 24,
     * which matches geAutoRange.
     */
    private XYSeriesCollection makeData(GraphZone zone) {
        ChartDataStructure dataStructure = new ChartDataStructure();
        GraphData gd = findZoneData(zone);
        XYSeriesCollection dataSet;
        if (gd == null) {
            dataSet = new XYSeriesCollection();
        } else {
            dataStructure.unit = gd.unit;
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
     * Returns the first entry in the current type's list whose key equals the zone's value, or
     * null when none matches.
     */
    private GraphData findZoneData(GraphZone zone) {
        ArrayList<GraphData> temp;
        if (mType == DataType.values) {
            temp = values;
        } else {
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
     * Tick spacing on the x axis: every third point for day, month and year, every point for week,
     * and null for timespan.
     */
    private NumberTickUnit getTickUnit() {
        NumberTickUnit unit = null;
        switch (mMode) {
            case day:
                unit = new NumberTickUnit(3);
                break;
            case month:
                unit = new NumberTickUnit(3);
                break;
            case week:
                unit = new NumberTickUnit(1);
                break;
            case year:
                unit = new NumberTickUnit(3);
                break;
            default:
                break;
        }
        return unit;
    }

    /**
     * hotWater, water and any other unlisted zone share the default fill colour.
     */
    private int getPaintBcgColor(GraphZone zone) {
        int parseColor;
        switch (zone) {
            case Z1:
            case energy:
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
            case coldWater:
                parseColor = Color.parseColor("#220096ff");
                break;
            case gas:
                parseColor = Color.parseColor("#22ffee00");
                break;
            default:
				parseColor = Color.parseColor("#22ff0000");
                break;
        }
        return parseColor;
    }


    /**
     * energy draws like Z1, and water falls to the default, which draws like hotWater.
     */
    private PaintType getPaintColor(GraphZone zone) {
        SolidColor color;
        switch (zone) {
            case Z1:
                color = new SolidColor(Color.parseColor("#00cc50"));
                break;
            case Z2:
                color = new SolidColor(Color.parseColor("#ff00ff"));
                break;
            case Z3:
                color = new SolidColor(Color.parseColor("#ffffff"));
                break;
            case Z4:
                color = new SolidColor(Color.parseColor("#3100ff"));
                break;
            case Z5:
                color = new SolidColor(Color.parseColor("#00ffff"));
                break;
            case gas:
                color = new SolidColor(Color.parseColor("#ffee00"));
                break;
            case coldWater:
                color = new SolidColor(Color.parseColor("#0096ff"));
                break;
            case hotWater:
                color = new SolidColor(Color.parseColor("#ff0000"));
                break;
            case energy:
                color = new SolidColor(Color.parseColor("#00cc50"));
                break;
            default:
                color = new SolidColor(Color.parseColor("#ff0000"));
                break;
        }
        return color;
    }

    /**
     * Adapts the controls to total mode: the Z2 to Z5 and cold water buttons are hidden, the Zone1
     * button becomes the electricity total and the hot water button becomes the water total. Names
     * stored under "E", "W" and "G" replace the default labels when they are not empty.
     */
    private void adjustTotalSettings() {
        ((CheckedTextView) findViewById(R.id.energyGrafSettZone2))
                .setVisibility(View.INVISIBLE);
        ((CheckedTextView) findViewById(R.id.energyGrafSettZone3))
                .setVisibility(View.INVISIBLE);
        ((CheckedTextView) findViewById(R.id.energyGrafSettZone4))
                .setVisibility(View.INVISIBLE);
        ((CheckedTextView) findViewById(R.id.energyGrafSettZone5))
                .setVisibility(View.INVISIBLE);
        ((CheckedTextView) findViewById(R.id.energyGrafSettColdWater))
                .setVisibility(View.INVISIBLE);
        CheckedTextView waterSetting = ((CheckedTextView) findViewById(R.id.energyGrafSettHotWater));
        waterSetting.setText(R.string.energyTitleWater);

        if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("W"))) {
            waterSetting.setText(SharedSettingsHelper.INSTANCE.getValueString("W"));
        }
        CheckedTextView elSetting = ((CheckedTextView) findViewById(R.id.energyGrafSettZone1));
        elSetting.setText(R.string.energyTitleElectricity);

        if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("E"))) {
            elSetting.setText(SharedSettingsHelper.INSTANCE.getValueString("E"));
        }
        CheckedTextView gasSetting = ((CheckedTextView) findViewById(R.id.energyGrafSettGas));

        if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("G"))) {
            gasSetting.setText(SharedSettingsHelper.INSTANCE.getValueString("G"));
        }
    }

    /**
     * Syncs the type buttons, the date labels, the zone buttons with their legend labels, and the
     * period button with the current fields. It only checks and shows; clearing is left to the
     * listeners and to unselect.
     */
    private void adjustSettings() {
        ((CheckedTextView)findViewById(R.id.energy_graf_money_big_chbx)).setChecked(mType == DataType.prize);
        ((CheckBox)findViewById(R.id.energyGrafHandleMoney)).setChecked(mType == DataType.prize);
        ((CheckedTextView)findViewById(R.id.energy_graf_data_big_chbx)).setChecked(mType == DataType.values);
        ((CheckBox)findViewById(R.id.energyGrafHandleData)).setChecked(mType == DataType.values);

        if (from != null) {
            ((TextView) findViewById(R.id.energyGrafSettingsFrom))
                    .setText(FragEnergySettings.sdf.format(from.getTime()));
        }
        if (to != null) {
            ((TextView) findViewById(R.id.energyGrafSettingsTo))
                    .setText(FragEnergySettings.sdf.format(to.getTime()));
        }
        for (GraphZone gz : mZone) {
            switch (gz) {
                // Z1 and the energy total share one button and one legend label, so whichever case
                // runs last sets the text.
                case Z1:
                    final CheckedTextView z = (CheckedTextView) findViewById(R.id.energyGrafSettZone1);
                    z.setChecked(true);
                    z.setText(R.string.energyTitleZone1);
                    final CheckedTextView zg1 = (CheckedTextView) findViewById(R.id.energy_graf_zone1);
                    zg1.setVisibility(View.VISIBLE);
                    zg1.setText(R.string.energyTitleZone1);
                    break;
                case Z2:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettZone2)).setChecked(true);
                    ((CheckedTextView) findViewById(R.id.energy_graf_zone2)).setVisibility(
                            View.VISIBLE);
                    break;
                case Z3:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettZone3)).setChecked(true);
                    ((CheckedTextView) findViewById(R.id.energy_graf_zone3)).setVisibility(
                            View.VISIBLE);
                    break;
                case Z4:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettZone4)).setChecked(true);
                    ((CheckedTextView) findViewById(R.id.energy_graf_zone4)).setVisibility(
                            View.VISIBLE);
                    break;
                case Z5:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettZone5)).setChecked(true);
                    ((CheckedTextView) findViewById(R.id.energy_graf_zone5)).setVisibility(
                            View.VISIBLE);
                    break;
                case gas:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettGas)).setChecked(true);
                    ((CheckedTextView) findViewById(R.id.energyGraphGas)).setVisibility(
                            View.VISIBLE);
                    if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("G"))) {
                        ((CheckedTextView) findViewById(R.id.energyGrafSettGas)).setText(SharedSettingsHelper.INSTANCE.getValueString("G"));
                        ((CheckedTextView) findViewById(R.id.energyGraphGas)).setText(SharedSettingsHelper.INSTANCE.getValueString("G"));
                    }
                    break;
                case energy:
                    final CheckedTextView el = (CheckedTextView) findViewById(R.id.energyGrafSettZone1);
                    el.setChecked(true);
                    el.setText(R.string.energyTitleElectricity);

                    if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("E"))) {
                        el.setText(SharedSettingsHelper.INSTANCE.getValueString("E"));
                    }
                    final CheckedTextView elg = (CheckedTextView) findViewById(R.id.energy_graf_zone1);
                    elg.setVisibility(View.VISIBLE);
                    elg.setText(R.string.energyTitleElectricity);
                    if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("E"))) {
                        elg.setText(SharedSettingsHelper.INSTANCE.getValueString("E"));
                    }
                    break;
                case water:
                    final CheckedTextView wa = (CheckedTextView) findViewById(R.id.energyGrafSettHotWater);
                    wa.setChecked(true);
                    wa.setText(R.string.energyTitleWater);

                    if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("W"))) {
                        wa.setText(SharedSettingsHelper.INSTANCE.getValueString("W"));
                    }
                    final CheckedTextView wag = (CheckedTextView) findViewById(R.id.energyGraphHotWater);
                    wag.setVisibility(View.VISIBLE);
                    wag.setText(R.string.energyTitleWater);
                    if (!TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("W"))) {
                        wag.setText(SharedSettingsHelper.INSTANCE.getValueString("W"));
                    }
                    break;
                case coldWater:
                    ((CheckedTextView) findViewById(R.id.energyGrafSettColdWater)).setChecked(true);
                    ((CheckedTextView) findViewById(R.id.energyGraphColdWater)).setVisibility(
                            View.VISIBLE);
                    break;
                // hotWater and the water total share the hot water button and legend label.
                case hotWater:
                    final CheckedTextView h = (CheckedTextView) findViewById(R.id.energyGrafSettHotWater);
                    h.setChecked(true);
                    h.setText(R.string.energyTitleHotWater);
                    final CheckedTextView hg = (CheckedTextView) findViewById(R.id.energyGraphHotWater);
                    hg.setVisibility(View.VISIBLE);
                    hg.setText(R.string.energyTitleHotWater);
                    break;
                default:
                    break;
            }
        }

        switch (mMode) {
            case day:
                ((CheckedTextView) findViewById(R.id.energyGrafSettDay)).setChecked(true);
                break;
            case month:
                ((CheckedTextView) findViewById(R.id.energyGrafSettMonth)).setChecked(true);
                break;
            case week:
                ((CheckedTextView) findViewById(R.id.energyGrafSettWeek)).setChecked(true);
                break;
            case year:
                ((CheckedTextView) findViewById(R.id.energyGrafSettYear)).setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Hides only the legend label; the button's checked state was already toggled by zoneListener.
     * energy shares the Zone1 label and water shares the hot water label.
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
            case gas:
                ((CheckedTextView) findViewById(R.id.energyGraphGas)).setVisibility(View.INVISIBLE);
                break;
            case coldWater:
                ((CheckedTextView) findViewById(R.id.energyGraphColdWater)).setVisibility(View.INVISIBLE);
                break;
            case hotWater:
                ((CheckedTextView) findViewById(R.id.energyGraphHotWater)).setVisibility(View.INVISIBLE);
                break;
            case energy:
                ((CheckedTextView) findViewById(R.id.energy_graf_zone1)).setVisibility(View.INVISIBLE);
                break;
            case water:
                ((CheckedTextView) findViewById(R.id.energyGraphHotWater)).setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker dp, int year, int month, int day) {
        boolean isCurrent = ((DatePickerFragment) getSupportFragmentManager()
                .findFragmentByTag("datePicker")).isCurrent();
        Calendar temp = Calendar.getInstance();
        temp.set(Calendar.YEAR, year);
        temp.set(Calendar.MONTH, month);
        temp.set(Calendar.DAY_OF_MONTH, day);
        if (isCurrent) {
            if (temp.after(Calendar.getInstance())) {
                Toast.makeText(IHCTAApplication.getApplication(), "Nelze jit do budoucna",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            to = temp;
        } else {
            if (temp.after(Calendar.getInstance())) {
                Toast.makeText(IHCTAApplication.getApplication(), "Nelze jit do budoucna",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (to != null && temp.after(to)) {
                Toast.makeText(IHCTAApplication.getApplication(),
                        "Datum od nesm\u00ed b\u00fdt po datu do", Toast.LENGTH_SHORT).show();
                return;
            }
            from = temp;
        }

        // Only the label that was changed is refreshed.
        TextView tv = ((TextView) findViewById(isCurrent ? R.id.energyGrafSettingsTo
                : R.id.energyGrafSettingsFrom));
        tv.setText(isCurrent ? FragEnergySettings.sdf.format(to.getTime())
                : FragEnergySettings.sdf.format(from.getTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.energyRefresh:
                downloadDataAll();
                break;
            case R.id.energyGrafSettingsFrom:
                // -1 is passed when no date is set yet.
                DatePickerFragment.newInstance(true,
                        from != null ? from.getTimeInMillis() : -1)
                        .setOnDateSetListener(this)
                        .show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.energyGrafSettingsTo:
                DatePickerFragment.newInstance(false, to != null ? to.getTimeInMillis() : -1)
                        .setOnDateSetListener(this)
                        .show(getSupportFragmentManager(), "datePicker");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first and leaves the screen only when the drawer is already
        // closed.
        SlidingDrawer sd = (SlidingDrawer) findViewById(R.id.imageDrawer);
        if (sd.isOpened()) {
            sd.close();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends one request for a zone's key over the current period, and shows the progress dialog if
     * it is not already up. Fixed periods use today's date, with the month shifted to 1-based (for
     * example, March is sent as 3). Timespan sends from and to as epoch seconds, so both must be
     * set.
     */
    protected void downloadData(GraphZone tempZone) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Calendar c = Calendar.getInstance();
        switch (mMode) {
            case year:
                mManager.sendGet("eManGetYear", dataToRPC(tempZone), c.get(Calendar.YEAR));
                break;
            case month:
                mManager.sendGet("eManGetMonth", dataToRPC(tempZone), c.get(Calendar.YEAR),
                        (c.get(Calendar.MONTH) + 1));
                break;
            case day:
                mManager.sendGet("eManGetDay", dataToRPC(tempZone), c.get(Calendar.YEAR),
                        (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH));
                break;
            case week:
                mManager.sendGet("eManGetWeek", dataToRPC(tempZone), c.get(Calendar.YEAR),
                        c.get(Calendar.WEEK_OF_YEAR));
                break;
            case timespan:
                final long fromSecs = from.getTimeInMillis() / 1000;
                final long toSecs = to.getTimeInMillis() / 1000;
                mManager.sendGet("eManGetFromTo", dataToRPC(tempZone), fromSecs, toSecs);
                break;
            default:
                break;
        }
    }

    /**
     * Each selected zone queues the key it is fetched by, and duplicates are kept. For example,
     * [Z1, Z2, gas] queues [energy, energy, gas]. The first key is sent now and each later key is
     * sent from onGet after the previous reply. Keys still pending from an earlier call stay ahead
     * in the queue.
     */
    protected void downloadDataAll() {
        for (GraphZone tempZone : mZone) {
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

        if (!dataDownload.isEmpty()) {
            downloadData(dataDownload.poll());
        }
    }


    /**
     * Turns a zone into the key sent to the server: "G" for gas, "W" for any water zone, and "E"
     * for Z1 to Z5 and energy.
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
        dataDownload.clear();
    }

    @Override
    public void onGet(Object o, int what) {
        if (o == null) {
            onConnectionError("");
            return;
        }
        HashMap<Object, Object> map = (HashMap<Object, Object>) o;
        if (map.get("unit") instanceof HashMap) {
            onConnectionError("noData");
            return;
        }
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

    /**
     * Merges a reply into both lists. Every element of each array must be an Integer for the casts
     * to succeed. An entry equal to an existing one under GraphData's equals replaces it in place;
     * otherwise it is appended. Totals are then rebuilt for the current type only.
     */
    private void parseData(HashMap<Object, Object> map) {
        HashMap<String, Object[]> prizesValues = (HashMap<String, Object[]>) map
                .get("pricesValues");
        for (Map.Entry<String, Object[]> e : prizesValues.entrySet()) {
            GraphData item = new GraphData();
            item.key = e.getKey();
            item.values = new double[e.getValue().length];
            item.unit = (String) map.get("currency");
            for (int i = 0; i < e.getValue().length; i++) {
                item.values[i] = (Integer) e.getValue()[i];
            }

            if (!prizes.contains(item)) {
                prizes.add(item);
            } else {
                prizes.set(prizes.indexOf(item), item);
            }
        }

        HashMap<String, Object[]> valuesServer = (HashMap<String, Object[]>) map
                .get("values");
        for (Map.Entry<String, Object[]> e : valuesServer.entrySet()) {
            GraphData item = new GraphData();
            item.key = e.getKey();
            item.values = new double[e.getValue().length];
            item.unit = (String) map.get("unit");
            for (int i = 0; i < e.getValue().length; i++) {
                item.values[i] = (Integer) e.getValue()[i];
            }

            if (!values.contains(item)) {
                values.add(item);
            } else {
                values.set(values.indexOf(item), item);
            }
        }

        if (isTotal) {
            makeTotalData(true);
        }
    }
}
