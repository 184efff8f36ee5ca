/*
 * Opens the ventilation unit from the room menu and goes through its three pages, chosen in the
 * page list and shown by one view flipper: the overview with readings, set temperature and boost,
 * the settings with mode, programs and fan speed, and the diagnostic page with its alarm. Each
 * command is checked as the newest setValue call for Nilan1 recorded by the test controller, and
 * the screen is then waited on to show the new state.
 */
package cz.dratemex.ihcta.climate;

import static cz.dratemex.ihcta.climate.ClimateScreens.text;
import static cz.dratemex.ihcta.climate.ClimateScreens.waitForText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.activity.ActivityRoomDetail;
import cz.dratemex.ihcta.common.ReducedDeviceType;

/** The ventilation unit's overview, settings and diagnostic pages and its commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class NilanTest {

	/**
	 * Made fresh for each test; tearDown stops it after each.
	 */
	private TestEnv env;
	private View page;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	@Test
	public void pagesShowTheUnitAndCommandsReachIt() {
		ActivityRoomDetail detail = ClimateScreens.openRoomMenu(env, ReducedDeviceType.nilan);
		page = ClimateScreens.page(detail).getView();
		ListView pages = (ListView) page.findViewById(R.id.climmList);
		ViewFlipper flipper = (ViewFlipper) page.findViewById(R.id.nilan_flipper);

		// Overview
		waitForText(page, R.id.actualTemp, "21.5\u2103");
		assertEquals("22.0\u2103", text(page, R.id.setTemp));
		assertEquals("19.0\u2103", text(page, R.id.nilanRoomSupply));
		assertEquals("48.5\u2103", text(page, R.id.nilanWaterSupply));
		assertEquals("45.0%", text(page, R.id.nilanRelativeHumidity));
		assertEquals("50%", text(page, R.id.nilanPerfVentilation));
		assertEquals("2.1.4", text(page, R.id.fwVersion));
		// One press up from 22.0 sends the whole number 23.
		press(R.id.heatUp, "set temperature", 23);
		waitForText(page, R.id.setTemp, "23.0\u2103");
		// A new reading reaches the summary list too.
		ListView summary = (ListView) page.findViewById(R.id.summaryList);
		// Pushes a new T0 reading into the test controller's climate data, as if the unit had
		// changed it.
		env.controller.climate.reading("Nilan1", "overview", "T0", 26.5);
		// The row is built straight from the adapter, so no layout is needed; only the leading
		// "26" is checked, not how the decimals are formatted.
		TestEnv.waitFor(() -> text(summary.getAdapter().getView(0, null, summary), R.id.item_value).startsWith("26"));

		// Boost: off, so its button asks for the length first.
		page.findViewById(R.id.nilanBoost).performClick();
		TestEnv.idle(100);
		DialogFragment picker = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("numberPicker");
		View dialog = picker.getDialog().findViewById(R.id.numberPicker);
		tap(dialog.findViewById(R.id.pickerSecondsTop));
		tap(dialog.findViewById(R.id.pickerSecondsTop));
		// Two taps on the top arrow bring the picker to 03, the boost length then sent.
		assertEquals("03", text(dialog, R.id.pickerSecond));
		command(picker.getDialog().findViewById(R.id.save), "boost", 3);
		// White text on the boost label is how the page shows boost as on.
		TestEnv.waitFor(() -> ((TextView) page.findViewById(R.id.nilanBoostTxt)).getCurrentTextColor() == detail.getResources().getColor(R.color.white));

		// Settings
		pages.performItemClick(null, 1, 0);
		assertEquals(1, flipper.getDisplayedChild());
		press(R.id.nilanCool, "mode", 2);
		// Cooling mode 2 shows as the supply icon changing to the cooling drawable.
		TestEnv.waitFor(() -> shadowOf(((android.widget.ImageView) page.findViewById(R.id.nilanRoomSupplyIcon)).getDrawable()).getCreatedFromResId() == R.drawable.aktualne_chladi);
		// Program 4 is not set up on this unit.
		page.findViewById(R.id.nilanProg4).performClick();
		// Program 4 is not set up, so this click is checked by its toast, not through command.
		assertEquals(detail.getString(R.string.nilan_program4_notSet), ShadowToast.getTextOfLatestToast());
		press(R.id.nilanVent4, "speed fan", 4);
		// Fan speed 4 from the settings page shows as 100% on the overview's ventilation field.
		waitForText(page, R.id.nilanPerfVentilation, "100%");

		// Diagnostic: the unit's one alarm, which the delete button resets.
		pages.performItemClick(null, 2, 0);
		assertEquals(2, flipper.getDisplayedChild());
		View alarm = page.findViewById(R.id.item_nilan_diagnostic_item_list1);
		assertEquals(View.VISIBLE, alarm.getVisibility());
		// The first alarm row shows the alarm's code with its text from resources, then its time;
		// the second row stays invisible with only one alarm.
		assertEquals("15 - " + detail.getString(R.string.nilanAlarm15), text(alarm, R.id.nilanDiagSensor));
		assertEquals("01.02.2024 10:15", text(alarm, R.id.nilanDiagTimeError));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.item_nilan_diagnostic_item_list2).getVisibility());
		press(R.id.nilanDeleteLast, "reset alarm", 255);
		TestEnv.waitFor(() -> alarm.getVisibility() == View.INVISIBLE);
	}

	private void press(int button, Object... command) {
		command(page.findViewById(button), command);
	}

	/** Presses a button and waits for its command to the unit to reach the controller. */
	private void command(View button, Object... command) {
		final int before = env.controller.callsOf("setValue").size();
		button.performClick();
		TestEnv.waitFor(() -> env.controller.callsOf("setValue").size() > before);
		List<Object[]> calls = env.controller.callsOf("setValue");
		// Two slots more than the arguments: "setValue" and the unit name Nilan1 come before them.
		Object[] call = new Object[command.length + 2];
		call[0] = "setValue";
		call[1] = "Nilan1";
		System.arraycopy(command, 0, call, 2, command.length);
		assertArrayEquals(call, calls.get(calls.size() - 1));
	}

	/** A short tap, as the picker's arrows take it. */
	private static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		// Down and up carry the same time, which makes a short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
