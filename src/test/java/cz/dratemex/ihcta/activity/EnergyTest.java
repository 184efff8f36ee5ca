/*
 * Drives ActivityEnergy against the controller from TestEnv and checks both the requests it sends
 * and what it shows. Each test reaches the screen through the home screen's energy button, then
 * acts through clicks, the menu fragment or date pickers. After each action, awaitCalls waits for
 * exactly one more energy request and lets its reply be drawn. rows, boxes and series turn the
 * list grid, the check boxes and the chart datasets into strings. Expected values are the per-day
 * figures multiplied by the number of days in the period.
 */
package cz.dratemex.ihcta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.view.ChartView;

/**
 * The energy screen against the stand-in meters (stubs/standin/data/energy.json): every day the
 * same, per day Z1 24 kWh, Z2 4.8 kWh, Z3 3 kWh at 5 CZK, gas 4.4 m3 at 20 CZK, hot water 80 l and
 * cold water 170 l at 0.1 CZK; labels (data/labels.json) E "Main meter", G "Boiler", W empty.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyTest {

	/**
	 * Each test builds its own TestEnv in setUp and stops it in tearDown.
	 */
	private TestEnv env;
	private ActivityEnergy ae;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	/** Home screen, top-bar energy button, then the gas list of today. */
	private void open() {
		ActivityMain main = env.home().get();
		main.findViewById(R.id.top_energy).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityEnergy.class.getName(), next.getComponent().getClassName());
		ae = Robolectric.buildActivity(ActivityEnergy.class, next).setup().get();
		// Opening the screen sends one request by itself, today's gas day.
		awaitCalls(1);
	}

	/** The energy requests so far (eManGetLabels belongs to the download). */
	private List<Object[]> energyCalls() {
		List<Object[]> all = new ArrayList<Object[]>();
		// The loop runs over a copy, so requests that arrive while it runs do not disturb it.
		for (Object[] c : new ArrayList<Object[]>(env.controller.calls))
			if (((String) c[0]).startsWith("eMan") && !c[0].equals("eManGetLabels"))
				all.add(c);
		return all;
	}

	private int eManCalls() {
		return energyCalls().size();
	}

	/** Waits for the n-th energy request, lets its reply be shown, and checks none followed. */
	private void awaitCalls(final int n) {
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return eManCalls() >= n;
			}
		});
		// The 300 ms of idling lets the reply reach the views; the equality check then fails if
		// the action set off more than one request.
		TestEnv.idle(300);
		assertEquals(n, eManCalls());
	}

	private void click(int id) {
		// The count is taken before the click, so the wait is for exactly one new request.
		int n = eManCalls();
		ae.findViewById(id).performClick();
		awaitCalls(n + 1);
	}

	private void menu(ReducedDeviceType type) {
		int n = eManCalls();
		// Menu entries are found by their ReducedDeviceType tag inside the energyMenu fragment's
		// view.
		ae.getSupportFragmentManager().findFragmentById(R.id.energyMenu).getView().findViewWithTag(type).performClick();
		awaitCalls(n + 1);
	}

	/** The rows shown: title | consumption | price, "-" for a hidden row. */
	private String rows() {
		GridView grid = (GridView) ae.findViewById(R.id.energyList);
		// Measuring and laying out the grid at 1200x1200 px makes it create its row views before
		// they are read.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1200, 1200);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.energyItemText);
			// A row that has no title view is taken as hidden and written as "-".
			if (title == null) {
				sb.append("-;");
				continue;
			}
			// The captions and their line breaks are stripped, leaving for example "Boiler|4.4
			// m3|88.0 CZK;".
			sb.append(title.getText()).append('|')
					.append(((TextView) grid.getChildAt(i).findViewById(R.id.energyItemValue1)).getText().toString().replace("Consumption\n", "")).append('|')
					.append(((TextView) grid.getChildAt(i).findViewById(R.id.energyItemValue2)).getText().toString().replace("Price\n", "")).append(';');
		}
		return sb.toString();
	}

	/** The labels of the shown row check boxes. */
	private String boxes() {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.energyCB1, R.id.energyCB2, R.id.energyCB3, R.id.energyCB4, R.id.energyCB5 }) {
			TextView tv = (TextView) ae.findViewById(id);
			if (tv.getVisibility() == View.VISIBLE)
				sb.append(tv.getText()).append(';');
		}
		return sb.toString();
	}

	private static List<Object> args(Object... a) {
		return Arrays.asList(a);
	}

	private static List<Object> argsOf(Object[] call) {
		// Index 0 holds the method name, so only the arguments remain.
		return Arrays.asList(call).subList(1, call.length);
	}

	@Test
	public void energyButtonOpensTodaysGas() {
		open();
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, hence the +1 to match the month in the request.
		assertEquals(args("G", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
				argsOf(env.controller.callsOf("eManGetDay").get(0)));
		// One day of gas is 4.4 m3 at 20 CZK, which gives 88.0 CZK.
		assertEquals("Boiler|4.4 m3|88.0 CZK;", rows());
		assertEquals("Boiler;", boxes());
	}

	@Test
	public void electricityWaterAndSummaryShowTheirRowsUnderTheirLabels() {
		open();
		menu(ReducedDeviceType.electricity);
		// At 5 CZK per kWh, 24 kWh gives 120.0, 4.8 kWh gives 24.0 and 3 kWh gives 15.0.
		assertEquals("Electricity zone 1|24.0 kWh|120.0 CZK;Electricity zone 2|4.8 kWh|24.0 CZK;Electricity zone 3|3.0 kWh|15.0 CZK;", rows());
		assertEquals("Zone 1;Zone 2;Zone 3;", boxes());
		menu(ReducedDeviceType.water);
		// This is the third eManGetDay, after gas and electricity.
		assertEquals("W", env.controller.callsOf("eManGetDay").get(2)[1]);
		assertEquals("Hot water|80.0 l|8.0 CZK;Cold water|170.0 l|17.0 CZK;", rows());
		assertEquals("Hot water;Cold water;", boxes());
		menu(ReducedDeviceType.summary);
		assertEquals(1, env.controller.callsOf("eManTodaySumsAndPrices").size());
		// Water adds up to 80 + 170 = 250 l (25.0 CZK) and electricity to 24 + 4.8 + 3 = 31.8 kWh
		// (159.0 CZK). W has an empty label, and its row reads Water.
		assertEquals("Boiler|4.4 m3|88.0 CZK;Water|250.0 l|25.0 CZK;Main meter|31.8 kWh|159.0 CZK;", rows());
		assertEquals("Boiler;Water;Main meter;", boxes());
	}

	/** Picks a date in the DatePickerFragment the settings field opens. */
	private void pickDate(int field, Calendar date) {
		ae.findViewById(field).performClick();
		TestEnv.idle(100);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog takes a 0-based month, the same as Calendar, so it is passed unchanged.
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestEnv.idle(100);
	}

	@Test
	public void periodsAskForTheirRangeAndShowItsSums() {
		open();
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		click(R.id.energyWeek);
		// A week is seven days: 7 × 4.4 = 30.8 m3 and 7 × 88 = 616.0 CZK.
		assertEquals(args("G", year, c.get(Calendar.WEEK_OF_YEAR)), argsOf(env.controller.callsOf("eManGetWeek").get(0)));
		assertEquals("Boiler|30.8 m3|616.0 CZK;", rows());
		click(R.id.energyMonth);
		assertEquals(args("G", year, c.get(Calendar.MONTH) + 1), argsOf(env.controller.callsOf("eManGetMonth").get(0)));
		// Month and year totals grow with the number of days; a 31-day month gives 136.4 m3 and
		// 2728.0 CZK.
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		assertEquals("Boiler|" + String.format("%.1f", 4.4 * days) + " m3|" + String.format("%.1f", 88.0 * days) + " CZK;", rows());
		click(R.id.energyYear);
		assertEquals(args("G", year), argsOf(env.controller.callsOf("eManGetYear").get(0)));
		days = c.getActualMaximum(Calendar.DAY_OF_YEAR);
		assertEquals("Boiler|" + String.format("%.1f", 4.4 * days) + " m3|" + String.format("%.1f", 88.0 * days) + " CZK;", rows());

		// Time span: from 00:00 three days ago to 23:59 yesterday.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -3);
		Calendar to = Calendar.getInstance();
		to.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(R.id.energyFrom, from);
		pickDate(R.id.energyTo, to);
		assertEquals(FragEnergySettings.sdf.format(from.getTime()), ((TextView) ae.findViewById(R.id.energyFrom)).getText().toString());
		click(R.id.energyTimeSpan);
		Object[] call = env.controller.callsOf("eManGetFromTo").get(0);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		to.set(Calendar.HOUR_OF_DAY, 23);
		to.set(Calendar.MINUTE, 59);
		assertEquals("G", call[1]);
		// The request times are in seconds and the Calendar values in milliseconds. Both are cut
		// to whole minutes, so seconds left over from "now" do not matter.
		assertEquals(from.getTimeInMillis() / 60000, (Long) call[2] / 60);
		assertEquals(to.getTimeInMillis() / 60000, (Long) call[3] / 60);
		// Three days of gas: 3 × 4.4 = 13.2 m3 and 264.0 CZK.
		assertEquals("Boiler|13.2 m3|264.0 CZK;", rows());

		// The summary asks for the same period.
		menu(ReducedDeviceType.summary);
		call = env.controller.callsOf("eManFromToSumsAndPrices").get(0);
		// The summary's from and to must equal those of the earlier gas request.
		assertEquals(args(call[1], call[2]), args(env.controller.callsOf("eManGetFromTo").get(0)[2], env.controller.callsOf("eManGetFromTo").get(0)[3]));
		// Over three days that is 750 l (75.0 CZK) of water and 3 × 31.8 = 95.4 kWh (477.0 CZK) of
		// electricity.
		assertEquals("Boiler|13.2 m3|264.0 CZK;Water|750.0 l|75.0 CZK;Main meter|95.4 kWh|477.0 CZK;", rows());
		click(R.id.energyWeek);
		// The week summary takes only the year and week, with no meter.
		assertEquals(args(year, c.get(Calendar.WEEK_OF_YEAR)), argsOf(env.controller.callsOf("eManWeekSumsAndPrices").get(0)));
		// For seven days: 1750 l (175.0 CZK) of water and 7 × 31.8 = 222.6 kWh (1113.0 CZK) of
		// electricity.
		assertEquals("Boiler|30.8 m3|616.0 CZK;Water|1750.0 l|175.0 CZK;Main meter|222.6 kWh|1113.0 CZK;", rows());
	}

	@Test
	public void checkBoxHidesItsRow() {
		open();
		menu(ReducedDeviceType.water);
		ae.findViewById(R.id.energyCB2).performClick();
		// The boxes follow the row order: CB2 hides cold water, CB1 hides hot water, and a second
		// CB2 click shows cold water again. Hidden rows keep their place.
		assertEquals("Hot water|80.0 l|8.0 CZK;-;", rows());
		ae.findViewById(R.id.energyCB1).performClick();
		assertEquals("-;-;", rows());
		ae.findViewById(R.id.energyCB2).performClick();
		assertEquals("-;Cold water|170.0 l|17.0 CZK;", rows());
	}

	@Test
	public void refreshAsksAgainAndKeepsHiddenRows() {
		open();
		ae.findViewById(R.id.energyCB1).performClick();
		click(R.id.energyRefresh);
		// Refresh sends a second eManGetDay, and the gas row hidden by CB1 stays hidden.
		assertEquals(2, env.controller.callsOf("eManGetDay").size());
		assertEquals("-;", rows());
	}

	private XYPlot plot() {
		return ((ChartView) ae.findViewById(R.id.graf)).getChart().getXYPlot();
	}

	/** Each drawn series as "key:y1,y2,...". */
	private List<String> series() {
		List<String> all = new ArrayList<String>();
		XYPlot plot = plot();
		for (int d = 0; d < plot.getDatasetCount(); d++) {
			XYSeriesCollection set = plot.getDataset(d);
			for (int s = 0; s < set.getSeriesCount(); s++) {
				XYSeries xy = set.getSeries(s);
				StringBuilder sb = new StringBuilder(xy.getKey() + ":");
				for (int i = 0; i < xy.getItemCount(); i++) {
					// The x values must run 1, 2, 3 and so on, so only the y values are recorded.
					assertEquals(i + 1, xy.getDataItem(i).getXValue(), 0);
					sb.append(xy.getDataItem(i).getYValue()).append(i + 1 < xy.getItemCount() ? "," : "");
				}
				all.add(sb.toString());
			}
		}
		return all;
	}

	@Test
	public void rowTapShowsChartWithZoneAndPriceToggles() {
		open();
		menu(ReducedDeviceType.electricity);
		GridView grid = (GridView) ae.findViewById(R.id.energyList);
		rows();
		// rows() has to run first so the grid has a child at position 0 to click.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Two requests were already made (the opening one and the menu one), and the chart adds E,
		// G and W, for 5 in total.
		awaitCalls(5);
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return plot().getDatasetCount() > 0;
			}
		});
		// E, then G and W one after the other; the chart once all three are in.
		List<Object[]> days = env.controller.callsOf("eManGetDay");
		assertEquals("E G W", days.get(2)[1] + " " + days.get(3)[1] + " " + days.get(4)[1]);
		// Child 2 of the flipper is the chart; the list is 0 and the empty-data text is 1.
		assertEquals(2, ((ViewFlipper) ae.findViewById(R.id.graphFlipper)).getDisplayedChild());
		List<String> s = series();
		assertEquals(3, s.size());
		// The hourly values add up to the day total: 6 × 0.5 + 12 × 1.0 + 4 × 2.0 + 2 × 0.5 = 24
		// kWh.
		assertEquals("Z1:0.5,0.5,0.5,0.5,0.5,0.5,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,2.0,2.0,2.0,2.0,0.5,0.5", s.get(0));
		assertTrue(s.get(1).startsWith("Z2:0.2,") && s.get(2).startsWith("Z3:0.0,"));
		assertEquals("kWh", plot().getRangeAxis().getLabel());
		assertTrue(((CheckedTextView) ae.findViewById(R.id.energyGraphCB6)).isChecked());

		// Zone 2 off, gas on.
		ae.findViewById(R.id.energyGraphCB6).performClick();
		ae.findViewById(R.id.energyGraphCB1).performClick();
		s = series();
		assertEquals(3, s.size());
		assertTrue(s.get(0).startsWith("Z1:") && s.get(1).startsWith("Z3:"));
		// The 24 hourly gas values add up to 14 × 0.1 + 10 × 0.3 = 4.4 m3.
		assertEquals("G:0.1,0.1,0.1,0.1,0.1,0.3,0.3,0.3,0.3,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0.3,0.3,0.3,0.3,0.3,0.3,0.1", s.get(2));
		// With two kinds of meter shown, the axis label joins their units.
		assertEquals("kWh,m3", plot().getRangeAxis().getLabel());

		// Prices instead of values.
		ae.findViewById(R.id.energy_graf_money_big_chbx).performClick();
		// In price mode the 0.5 kWh hours become 2.5 CZK at 5 CZK per kWh, and the values box is
		// unchecked.
		assertTrue(series().get(0).startsWith("Z1:2.5,2.5,2.5,2.5,2.5,2.5,5.0,"));
		assertEquals("CZK", plot().getRangeAxis().getLabel());
		assertFalse(((CheckedTextView) ae.findViewById(R.id.energy_graf_data_big_chbx)).isChecked());

		// A week in the chart: seven daily points.
		ae.findViewById(R.id.energyWeek).performClick();
		// The week asks again for E, G and W, taking the count from 5 to 8.
		awaitCalls(8);
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The chart may still hold the 24 hourly points, so the wait is for the 7 daily
				// ones.
				return plot().getDatasetCount() > 0 && series().size() > 0 && series().get(0).split(",").length == 7;
			}
		});
		// Price mode still holds: each day is 24 kWh × 5 CZK = 120.0.
		assertEquals("Z1:120.0,120.0,120.0,120.0,120.0,120.0,120.0", series().get(0));

		// Back to the list.
		ae.findViewById(R.id.energyOverview).performClick();
		// Going back to the list sends one more request, the week list.
		awaitCalls(9);
		assertEquals(0, ((ViewFlipper) ae.findViewById(R.id.graphFlipper)).getDisplayedChild());
		// The list keeps the week: 7 × 24 = 168 kWh (840 CZK) for zone 1, and the same for the
		// other zones.
		assertEquals("Electricity zone 1|168.0 kWh|840.0 CZK;Electricity zone 2|33.6 kWh|168.0 CZK;Electricity zone 3|21.0 kWh|105.0 CZK;", rows());
	}

	@Test
	public void periodBeforeTheMetersShowsNoData() {
		open();
		Calendar day = Calendar.getInstance();
		day.set(2010, Calendar.MARCH, 1);
		pickDate(R.id.energyFrom, day);
		day.set(2010, Calendar.MARCH, 31);
		pickDate(R.id.energyTo, day);
		click(R.id.energyTimeSpan);
		// A range in 2010 returns no data, so the flipper shows child 1, the empty-data text.
		assertEquals(1, ((ViewFlipper) ae.findViewById(R.id.graphFlipper)).getDisplayedChild());
		assertEquals(ae.getString(R.string.noData), ((TextView) ae.findViewById(R.id.energyEmptyListText)).getText().toString());
	}

	@Test
	public void timeSpanNeedsTwoPastDatesInOrder() {
		open();
		ae.findViewById(R.id.energyTimeSpan).performClick();
		// With no dates chosen, the time-span button shows a toast and sends nothing.
		assertEquals(ae.getString(R.string.energyTimeSetFault), ShadowToast.getTextOfLatestToast());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(R.id.energyTo, tomorrow);
		// A date after today is refused, and the field stays empty.
		assertEquals("", ((TextView) ae.findViewById(R.id.energyTo)).getText().toString());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		pickDate(R.id.energyTo, day);
		day.add(Calendar.DAY_OF_MONTH, 1);
		// A From date one day after To is refused as well, with its own toast.
		pickDate(R.id.energyFrom, day);
		assertEquals("", ((TextView) ae.findViewById(R.id.energyFrom)).getText().toString());
		assertEquals("Datum od nesmi byt po datu do", ShadowToast.getTextOfLatestToast());
		TestEnv.idle(300);
		// Only the opening request was sent; none of the refused inputs reached the controller.
		assertEquals(1, eManCalls());
	}
}
