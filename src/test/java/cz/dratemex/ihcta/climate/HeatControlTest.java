/*
 * Walks a heat control 4's schedule button through its choices: the week heating plan is read from
 * the controller, gets a new Wednesday interval and a raised favourite, and is saved after an
 * empty and a wrong password; then the controller dialog's manual settings are changed and saved.
 * Dialogs are found through the fragment manager by tag and pickers are stepped with touch events.
 * Results are checked in the recorded writeUserData calls and by reading the stored user data back
 * from the test controller.
 */
package cz.dratemex.ihcta.climate;

import static cz.dratemex.ihcta.climate.ClimateScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.activity.ActivityRoomDetail;
import cz.dratemex.ihcta.common.ReducedDeviceType;

/**
 * The heating plans and the controller of a heat control 4, opened from its row's
 * schedule button: read, edited in their dialogs and saved with the password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HeatControlTest {

	/**
	 * A new environment for each test; tearDown stops it whether or not the test passed.
	 */
	private TestEnv env;
	private ActivityRoomDetail detail;
	private FragmentManager fm;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	@Test
	public void plansAndControllerAreReadEditedAndSavedWithThePassword() throws Exception {
		detail = ClimateScreens.openRoomMenu(env, ReducedDeviceType.heatControl4);
		fm = detail.getSupportFragmentManager();
		// The schedule button sits in a grid cell, so the test waits until the grid has laid out
		// at least one child.
		TestEnv.waitFor(() -> ((GridView) ClimateScreens.page(detail).getView()).getChildCount() > 0);
		View schedule = ClimateScreens.page(detail).getView().findViewById(R.id.scheduleBtn);

		// The controller's plans, and the controller itself.
		schedule.performClick();
		dialog("hc4planTypesPicker");
		List<CharSequence> plans = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		assertEquals(Arrays.asList("Heating plan", "Heating holiday plan", "Controller"), plans);

		// The week plan: an interval added on Wednesday, the default favourite raised.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog week = dialog("heatdialog");
		// Opening the week plan reads the "Living week" user data from the controller before the
		// dialog is used.
		assertArrayEquals(new Object[] { "readUserData", "Living week" }, env.controller.callsOf("readUserData").get(0));
		week.findViewById(R.id.add).performClick();
		Dialog edit = dialog("timeScheduleDialog");
		edit.findViewById(R.id.selectDay).performClick();
		dialog("dayPicker");
		// Item 2 of the day list is Wednesday, while the packed plan time checked further down
		// uses day 3 for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Wednesday", text(edit.findViewById(R.id.selectDay), R.id.selectDayText));
		pick(edit, R.id.selectFrom, "fromPicker", R.id.pickerHourTop, 8);
		pick(edit, R.id.selectTo, "toPicker", R.id.pickerHourTop, 10);
		pick(edit, R.id.selectTemp, "tempPicker", R.id.pickerTempTop, 23);
		assertEquals("08:00", text(edit.findViewById(R.id.selectFrom), R.id.selectFromText));
		assertEquals("23.0 °C", text(edit.findViewById(R.id.selectTemp), R.id.selectTempText));
		edit.findViewById(R.id.save).performClick();
		// Gives the save time to take effect before the favourites dialog is opened.
		TestEnv.idle(100);

		week.findViewById(R.id.favourite).performClick();
		Dialog favourites = dialog("favouriteDialog");
		ListView favouriteList = (ListView) favourites.findViewById(R.id.favouriteList);
		assertEquals("21.0 °C", text(favouriteList.getChildAt(0), R.id.selectTempText));
		favouriteList.performItemClick(null, 0, 0);
		// One step up the temperature picker raises the first favourite from 21.0 to 22.0 °C.
		pickIn(dialog("tempPicker"), R.id.pickerTempTop, 1);
		assertEquals("22.0 °C", text(favouriteList.getChildAt(0), R.id.selectTempText));
		favourites.findViewById(R.id.save).performClick();

		// Saving asks for the password: empty is refused at once, a wrong one by the controller.
		save(week, "");
		assertEquals(detail.getString(R.string.emptyPass), ShadowToast.getTextOfLatestToast());
		// A wrong password does reach the controller: the write is attempted and refused, which
		// the count of one below shows.
		save(week, "0000");
		TestEnv.waitFor(() -> detail.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, env.controller.callsOf("writeUserData").size());
		save(week, "1234");
		TestEnv.waitFor(() -> detail.getString(R.string.download_ok).equals(ShadowToast.getTextOfLatestToast()));
		HashMap<?, ?> saved = (HashMap<?, ?>) env.controller.call("readUserData", new Object[] { "Living week" });
		// Temperatures are stored in hundredths: the favourite's 22.0 °C is 2200 and the
		// interval's 23.0 °C is 2300.
		assertEquals(2200, ((Object[]) saved.get("favourite"))[0]);
		List<String> program = entries((Object[]) saved.get("program"));
		// at(3, 8, 0) packs the bytes 03 08 00 00, the int 50855936; the program must hold 2300
		// from there and 1800 from Wednesday 10:00, and a failure prints the whole program.
		assertTrue(program.toString(), program.contains(at(3, 8, 0) + "=2300") && program.contains(at(3, 10, 0) + "=1800"));

		// The controller: manual settings (two temperatures) and feast dates.
		schedule.performClick();
		dialog("hc4planTypesPicker");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Dialog controller = dialog("heatController");
		ListView feasts = (ListView) controller.findViewById(R.id.favouriteList);
		assertEquals("24.12.", text(feasts.getChildAt(0), R.id.selectTempText));
		assertEquals("01.01.", text(feasts.getChildAt(1), R.id.selectTempText));
		controller.findViewById(R.id.manual).performClick();
		Dialog manual = dialog("manualSettingsDialog");
		assertEquals("15", text(manual.findViewById(R.id.selectToDays), R.id.selectToDaysText));
		assertEquals("8", text(manual.findViewById(R.id.selectToHours), R.id.selectToHoursText));
		assertEquals("21.5 °C", text(manual.findViewById(R.id.selectTemp), R.id.selectTempText));
		assertEquals("24.0 °C", text(manual.findViewById(R.id.selectCoolTemp), R.id.selectCoolTempText));
		manual.findViewById(R.id.selectToHours).performClick();
		Dialog hours = dialog("numberPicker");
		// The hours field is stepped with the picker's seconds arrow; two taps move it from 8 to
		// 10.
		tap(hours.findViewById(R.id.pickerSecondsTop), 2);
		hours.findViewById(R.id.save).performClick();
		assertEquals("10", text(manual.findViewById(R.id.selectToHours), R.id.selectToHoursText));
		manual.findViewById(R.id.save).performClick();

		save(controller, "");
		assertEquals(detail.getString(R.string.emptyPass), ShadowToast.getTextOfLatestToast());
		save(controller, "1234");
		// Three writes in all: the refused week save, the accepted one and this controller save;
		// neither empty password caused one.
		TestEnv.waitFor(() -> env.controller.callsOf("writeUserData").size() == 3);
		TestEnv.waitFor(() -> detail.getString(R.string.download_ok).equals(ShadowToast.getTextOfLatestToast()));
		HashMap<?, ?> manualSaved = (HashMap<?, ?>) ((HashMap<?, ?>) env.controller.call("readUserData", new Object[] { "HC4_CTRL" })).get("manual");
		// Packed as four bytes into an int; the 15 and 10 in it are the days and hours the dialog
		// shows after the edit.
		assertEquals(ByteBuffer.wrap(new byte[] { 3, 15, 10, 30 }).getInt(), manualSaved.get("time"));
		assertEquals(2150, manualSaved.get("temp"));
		// The cooling temperature is not in the manual user data but in the controller's value
		// map, as a string in hundredths.
		assertEquals("2400.0", env.controller.values.get("HC4_MAN_COOL"));
		// A successful save closes the controller dialog.
		assertNull(fm.findFragmentByTag("heatController"));
	}

	/** The dialog of the fragment shown under the tag, once it is there. */
	private Dialog dialog(final String tag) {
		// The fragment can be added before its dialog exists, so both are waited for; the short
		// idle then lets the dialog's views settle.
		TestEnv.waitFor(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null);
		TestEnv.idle(50);
		return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
	}

	/** Opens a picker from the field, steps its arrow and saves it. */
	private void pick(Dialog edit, int field, String tag, int arrow, int steps) {
		edit.findViewById(field).performClick();
		pickIn(dialog(tag), arrow, steps);
	}

	private void pickIn(Dialog picker, int arrow, int steps) {
		tap(picker.findViewById(arrow), steps);
		// Saving the picker writes the stepped value back into the field it was opened from, as
		// the text checks after each pick show.
		picker.findViewById(R.id.save).performClick();
		TestEnv.idle(50);
	}

	/** Saves through the password prompt. */
	private void save(Dialog editor, String password) {
		editor.findViewById(R.id.save).performClick();
		// The password prompt is not found by tag but as the latest dialog, so it must be the one
		// this click opened.
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.passwordEdit)).setText(password);
		prompt.findViewById(R.id.passwordBtn).performClick();
		TestEnv.idle(50);
	}

	/** Short taps, as the pickers' arrows take them. */
	private static void tap(View v, int times) {
		// Each iteration is one press, which the arrows count as one step.
		for (int i = 0; i < times; i++) {
			long now = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		}
	}

	/** A plan entry's packed time: day (0 Sunday, 1 Monday...), hour, minute, 0. */
	private static int at(int day, int hour, int minute) {
		// ByteBuffer reads big-endian, so the day is the top byte: at(3, 10, 0) is 3·2^24 +
		// 10·2^16 = 50987008.
		return ByteBuffer.wrap(new byte[] { (byte) day, (byte) hour, (byte) minute, 0 }).getInt();
	}

	private static List<String> entries(Object[] program) {
		// Each program entry is a [time, temperature] pair, written as "time=temperature" so that
		// contains can look up a single entry.
		String[] e = new String[program.length];
		for (int i = 0; i < program.length; i++)
			e[i] = ((Object[]) program[i])[0] + "=" + ((Object[]) program[i])[1];
		return Arrays.asList(e);
	}
}
