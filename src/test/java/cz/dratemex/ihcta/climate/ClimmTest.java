/*
 * Drives the room menu's air-conditioning page with one unit of each supported kind: it opens the
 * page, selects each unit from the list, checks the panel's readings and presses one control per
 * unit. The select, press and command helpers share the list and panel fields set at the start of
 * the test. The command helper compares the newest setValue call recorded by the test controller
 * with the expected unit, key and value, so the argument types matter as well as their values.
 */
package cz.dratemex.ihcta.climate;

import static cz.dratemex.ihcta.climate.ClimateScreens.text;
import static cz.dratemex.ihcta.climate.ClimateScreens.waitForText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.provider.BaseDevice;

/** The air-conditioning units of a room, one of each type, from the room menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ClimmTest {

	/**
	 * Made fresh for each test; tearDown stops it after every test, failing ones included.
	 */
	private TestEnv env;
	private View panel;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	@Test
	public void unitsShowTheirStateAndTakeCommands() {
		// The menu icon tagged a_c replaces the room's device page; the list and the panel are
		// both read from that page's view.
		panel = ClimateScreens.page(ClimateScreens.openRoomMenu(env, ReducedDeviceType.a_c)).getView();
		list = (ListView) panel.findViewById(R.id.climmList);
		assertEquals(6, list.getCount());

		select("Intesis1", "22.0\u2103");
		assertEquals("23.5\u2103", text(panel, R.id.climmHeatActual));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.statusErrorLayout).getVisibility());
		// A mode outside the unit's limits is dimmed and its button sends nothing.
		assertEquals(0.4f, panel.findViewById(R.id.climModeDehuBtn).getAlpha(), 0f);
		panel.findViewById(R.id.climModeDehuBtn).performClick();
		// One press up from 22.0 sends 225, the set temperature in tenths, and the panel then
		// shows 22.5.
		press(R.id.heatClimmUp, "Intesis1", "setptemp", 225);
		waitForText(panel, R.id.climmHeatSet, "22.5\u2103");

		select("LG1", "22.0\u2103");
		assertEquals("NORMAL", ((TextView) ((ViewGroup) panel.findViewById(R.id.climSettFanBtn)).getChildAt(1)).getText().toString());
		// The fan button's second child is its label; one press sends speed 2 and moves the label
		// from NORMAL to HIGH.
		press(R.id.climSettFanBtn, "LG1", "speed", 2);
		waitFor(((ViewGroup) panel.findViewById(R.id.climSettFanBtn)).getChildAt(1), "HIGH");

		select("Atrea1", "21.0\u2103");
		assertEquals("19.5\u2103", text(panel, R.id.climmHeatActual));
		assertEquals("40", text(panel, R.id.atreaVykonText));
		press(R.id.atreaModeTeplotaBtn, "Atrea1", "temperature_setting", "manual");
		waitForText(panel, R.id.atreaModeTeplotaText, "manual");

		// No set temperature is waited for here: Air1's panel is checked through its outside and
		// inside readings instead.
		select("Air1", null);
		assertEquals("06.0\u2103", text(panel, R.id.airHeatOutside1Temp));
		assertEquals("21.0\u2103", text(panel, R.id.airHeatInside1Temp));
		press(R.id.heatAirUp, "Air1", "up", "+");
		waitForText(panel, R.id.airVykonText, "4");

		// The power button of a row selects that unit too: the panel then commands it.
		command(rowButton("Universal1"), "Universal1", "on/off", 0);
		waitForText(panel, R.id.climmName, "Universal1");
		// The value must be the Double 22.0: assertArrayEquals compares elements with equals, so
		// an Integer 22 would not match.
		press(R.id.heatClimmUp, "Universal1", "setTemp", 22.0);
		waitForText(panel, R.id.climmHeatSet, "22.0\u2103");
		assertEquals(View.GONE, panel.findViewById(R.id.climModeDehuBtn).getVisibility());

		select("CoolMaster1", "23.0\u2103");
		assertEquals("24.5\u2103", text(panel, R.id.climmHeatActual));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.climModeDehuBtn).getVisibility());
		// One press down from 23.0 sends the whole number 22, unlike the tenths that Intesis1
		// takes.
		press(R.id.heatClimmDown, "CoolMaster1", "SetTemp", 22);
		waitForText(panel, R.id.climmHeatSet, "22.0\u2103");
	}

	/**
	 * Position of the named unit in the list's adapter; an unknown name fails the test with that
	 * name.
	 */
	private int row(String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (((BaseDevice.ClimmDevice) list.getItemAtPosition(i)).name.equals(name))
				return i;
		throw new AssertionError(name);
	}

	private View rowButton(String name) {
		// Only laid-out rows are children of the list, so the adapter position is shifted by the
		// first visible one; a row scrolled out of view would give null.
		return list.getChildAt(row(name) - list.getFirstVisiblePosition()).findViewById(R.id.item_light_value);
	}

	/** Taps the unit's row and waits for the panel to show it with its set temperature. */
	private void select(String name, String set) {
		list.performItemClick(null, row(name), 0);
		waitForText(panel, R.id.climmName, name);
		if (set != null)
			waitForText(panel, R.id.climmHeatSet, set);
	}

	private void press(int button, Object... command) {
		command(panel.findViewById(button), command);
	}

	/** Presses a button and waits for its command to reach the controller. */
	private void command(View button, Object... command) {
		// Earlier setValue calls stay in the log, so the count taken before the click tells a new
		// call from old ones.
		final int before = env.controller.callsOf("setValue").size();
		button.performClick();
		TestEnv.waitFor(() -> env.controller.callsOf("setValue").size() > before);
		Object[] call = new Object[command.length + 1];
		call[0] = "setValue";
		System.arraycopy(command, 0, call, 1, command.length);
		// The expected call is "setValue" followed by the given arguments, matched against the
		// newest recorded call.
		assertArrayEquals(call, lastSetValue());
	}

	private void waitFor(final View view, final String expected) {
		TestEnv.waitFor(() -> ((TextView) view).getText().toString().equals(expected));
	}

	private Object[] lastSetValue() {
		List<Object[]> calls = env.controller.callsOf("setValue");
		return calls.get(calls.size() - 1);
	}
}
