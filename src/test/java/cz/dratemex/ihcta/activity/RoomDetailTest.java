/*
 * Opens the room detail screen from the home screen's quick button on a large-screen
 * configuration. It checks each category page: rows appear by name, taps change values held by
 * env.controller or a row's text colour, and the right arrow moves between rooms. A second test
 * steps to a locked room and checks the lock dialog's arrows and its empty, wrong and right
 * password entries. A third saves the RF setting and picks a room from a chooser. setUp clears the
 * static room fields of ActivityRoot, and tearDown pauses the detail screen only if a test opened
 * one.
 */
package cz.dratemex.ihcta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.common.ReducedDeviceType;

/** The room detail with its category pages, room pager and locked room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class RoomDetailTest {

	private TestEnv env;
	private ActivityController<ActivityRoomDetail> detail;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
		// These statics outlive each activity, so without the reset a value left by an earlier
		// test would carry into this one.
		ActivityRoot.previousRoom = null;
		ActivityRoot.sameRoom = false;
	}

	@After
	public void tearDown() {
		// Only open() sets detail, so a test that fails before opening leaves it null.
		if (detail != null)
			detail.pause();
		env.stop();
	}

	/** Opens the room detail the way the home screen's quick button does. */
	private ActivityRoomDetail open() {
		ActivityController<ActivityMain> home = env.home();
		// The click only records the next intent. The detail screen is then built from that intent
		// by hand, after the home screen is paused and stopped as if it were covered.
		home.get().findViewById(R.id.quickView).performClick();
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop();
		detail = Robolectric.buildActivity(ActivityRoomDetail.class, next).setup();
		TestEnv.idle(300);
		return detail.get();
	}

	/** Chooses the category and returns its device grid. */
	private GridView page(ActivityRoomDetail a, ReducedDeviceType type) {
		// Menu icons are tagged with their ReducedDeviceType, so the lookup by tag finds the
		// category button; the assert message names the type if it is missing.
		View icon = a.findViewById(R.id.roomMenu).findViewWithTag(type);
		assertNotNull("menu " + type, icon);
		icon.performClick();
		TestEnv.idle(300);
		// The device list fragment's root view is cast to GridView, so each page's grid is read
		// fresh after its category is chosen.
		return (GridView) a.getSupportFragmentManager().findFragmentById(R.id.deviceList).getView();
	}

	/** The row of the device in the grid, after the grid has been laid out. */
	private static View row(final GridView grid, final String name) {
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Ui.text(grid, R.id.shutterText, name) != null;
			}
		});
		return (View) Ui.text(grid, R.id.shutterText, name).getParent();
	}

	private static void tapRow(GridView grid, String name) {
		View row = row(grid, name);
		// getPositionForView maps the row back to its adapter position, and performItemClick with
		// that position and id goes through the grid's item click listener as a real tap would.
		int position = grid.getPositionForView(row);
		grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
	}

	@Test
	public void pagesListTheRoomsDevicesAndTapsSwitchThem() {
		final ActivityRoomDetail a = open();
		assertEquals("Living", ((TextView) a.findViewById(R.id.room_text_top)).getText().toString());

		final GridView lights = page(a, ReducedDeviceType.lights);
		row(lights, "Dimmer");
		row(lights, "Strip");
		tapRow(lights, "Ceiling");
		Ui.waitValue(env.controller, "LIGHT_LIVING", "1.0");
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Ui.text(lights, R.id.shutterText, "Ceiling").getCurrentTextColor() == Color.WHITE;
			}
		});

		GridView shutters = page(a, ReducedDeviceType.shutters);
		row(shutters, "Awning");
		tapRow(shutters, "Blinds");
		Ui.waitValue(env.controller, "SHUT_LIVING_UP", "1.0");

		// DIM_LIVING is set to 0.0 first, so the scene's effect shows as a change to 1.0.
		env.controller.values.put("DIM_LIVING", "0.0");
		tapRow(page(a, ReducedDeviceType.scenes), "Evening");
		Ui.waitValue(env.controller, "DIM_LIVING", "1.0");

		// The right arrow moves from Living to the next room, Kitchen.
		a.findViewById(R.id.roomRightButton).performClick();
		TestEnv.idle(300);
		assertEquals("Kitchen", ((TextView) a.findViewById(R.id.room_text_top)).getText().toString());
		tapRow(page(a, ReducedDeviceType.heat), "Radiator");
		Ui.waitValue(env.controller, "RAD_KITCHEN", "1.0");
		tapRow(page(a, ReducedDeviceType.others), "Socket");
		Ui.waitValue(env.controller, "SOCKET_KITCHEN", "0.0");
		final GridView info = page(a, ReducedDeviceType.info);
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The info page shows the Freezer's temperature in its thermoState text with one
				// decimal and the ℃ sign.
				return ((TextView) row(info, "Freezer").findViewById(R.id.thermoState)).getText().toString().equals("-18.0℃");
			}
		});
		// The heatControl4 page only needs to list Floor.
		row(page(a, ReducedDeviceType.heatControl4), "Floor");
	}

	@Test
	public void lockedRoomOpensWithThePasswordTheControllerAccepts() {
		final ActivityRoomDetail a = open();
		// Two steps right from Living pass Kitchen and land on the locked Office room, whose lock
		// dialog is the fragment tagged lockDialog.
		a.findViewById(R.id.roomRightButton).performClick();
		TestEnv.idle(300);
		a.findViewById(R.id.roomRightButton).performClick();
		TestEnv.idle(300);
		assertEquals("Office", ((TextView) a.findViewById(R.id.room_text_top)).getText().toString());
		DialogFragment lock = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("lockDialog");
		// The dialog's arrows lead to the neighbouring rooms.
		lock.getView().findViewById(R.id.lockRoomLeftButton).performClick();
		TestEnv.idle(300);
		// The dialog's left arrow goes back to Kitchen, so the dialog must be looked up again
		// after returning to Office.
		assertEquals("Kitchen", ((TextView) a.findViewById(R.id.room_text_top)).getText().toString());
		a.findViewById(R.id.roomRightButton).performClick();
		TestEnv.idle(300);
		lock = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("lockDialog");
		View v = lock.getView();
		assertEquals("Office", ((TextView) v.findViewById(R.id.lockRoomText)).getText().toString());
		// OK with the field empty is refused at once with the emptyPass toast.
		v.findViewById(R.id.lockOKBtn).performClick();
		assertEquals(a.getString(R.string.emptyPass), ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.txt_your_name)).setText("4321");
		v.findViewById(R.id.lockOKBtn).performClick();
		// The wrong password's bad_password toast does not come right away, so it is waited for,
		// and the dialog must stay up after it.
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(R.string.bad_password).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(lock.getDialog().isShowing());
		((EditText) v.findViewById(R.id.txt_your_name)).setText("1234");
		v.findViewById(R.id.lockOKBtn).performClick();
		// lock is reassigned above, so a final copy is needed for the anonymous Callable.
		final DialogFragment shown = lock;
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The dialog counts as closed once it is gone or no longer showing.
				return shown.getDialog() == null || !shown.getDialog().isShowing();
			}
		});
		// The second checkPassword call, after the refused 4321, carried 1234 as its third
		// element.
		assertEquals("1234", env.controller.callsOf("checkPassword").get(1)[2]);
	}

	@Test
	public void rfRoomPagesListItsDevicesAndTapsSendActions() {
		// RFkey is saved before open(), so the setting is already in place when the detail screen
		// is created.
		SharedSettingsHelper.INSTANCE.saveValueBoolean("RFkey", true);
		ActivityRoomDetail a = open();
		// Tapping the current room name in roomSwitch2 opens a chooser, and Garden is clicked by
		// its index among the chooser's items.
		Ui.text(a.findViewById(R.id.roomSwitch2), View.NO_ID, "Living").performClick();
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		chooser.clickOnItem(Arrays.asList(chooser.getItems()).indexOf("Garden"));
		TestEnv.idle(300);
		GridView lights = page(a, ReducedDeviceType.lights);
		row(lights, "Lamp");
		row(lights, "Wall");
		row(page(a, ReducedDeviceType.scenes), "Party");

		final GridView others = page(a, ReducedDeviceType.others);
		tapRow(others, "Pump");
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Ui.text(others, R.id.shutterText, "Pump").getCurrentTextColor() == Color.WHITE;
			}
		});
		// The first RFputAction call carries the Pump device's RF name as its second element.
		assertEquals("RF_PUMP", env.controller.callsOf("RFputAction").get(0)[1]);
	}
}
