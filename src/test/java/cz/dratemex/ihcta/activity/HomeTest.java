/*
 * Drives the home screen, ActivityMain, under Robolectric against the test environment's
 * controller. It checks the tiles and header the screen shows, what tapping or long-pressing a
 * tile writes, the RF room's actions, and the lock dialog of locked rooms. Each test gets a fresh
 * TestEnv in setUp, which also clears ActivityRoot's static room state. open() then starts the
 * activity and keeps it in fields that every view helper reads, so it must come first. Effects on
 * the controller are checked through env.controller's values and recorded calls, and UI changes
 * through polling helpers that wait for a text, a progress level or a bar drawable.
 */
package cz.dratemex.ihcta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.RoomMeta;

/** The home screen, tapping its tiles and the long-press device dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * A new one per test; its controller keeps the values written and the calls made, which the
	 * tests assert on.
	 */
	private TestEnv env;
	/**
	 * Set by open() or directly by a test; it stays null until then, which is why tearDown checks
	 * it before pausing.
	 */
	private ActivityController<ActivityMain> home;
	/**
	 * The running activity behind home; every lookup below goes through it.
	 */
	private ActivityMain main;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
		// As in a new process: no room was unlocked before.
		ActivityRoot.previousRoom = null;
		ActivityRoot.sameRoom = false;
	}

	@After
	public void tearDown() {
		// A test that never opened the screen leaves home null, so there is nothing to pause.
		if (home != null)
			home.pause();
		env.stop();
	}

	private void open() {
		// env.home() yields the activity's controller already set up; its get() is the instance
		// the helpers read.
		home = env.home();
		main = home.get();
	}

	private View root() {
		// Searches start at the window's decor view, so any view of the screen can be reached, not
		// only the content.
		return main.getWindow().getDecorView();
	}

	private View tile(String name) {
		// Ui.tile finds a tile by its shown name; several tests call this with the result unused,
		// just to check that a tile of that name is present.
		return Ui.tile(root(), name);
	}

	private String text(int id) {
		// Reads a TextView as it is now, without waiting; values that arrive with a later
		// controller read need waitText instead.
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the TextView with this id under parent shows exactly text; taking a parent lets
	 * it look inside one tile, as for the heating tiles.
	 */
	private void waitText(final View parent, final int id, final String text) {
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(((TextView) parent.findViewById(id)).getText().toString());
			}
		});
	}

	/**
	 * Polls the tile's tileSeekBar, which shows a dimmer's level, until it reaches progress; for
	 * example, the living-room dimmer is expected at 40 once the first read has come in.
	 */
	private static void waitProgress(final View tile, final int progress) {
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ProgressBar) tile.findViewById(R.id.tileSeekBar)).getProgress() == progress;
			}
		});
	}

	/**
	 * Polls until the tile's signal bar carries the given drawable resource, for example
	 * signalizace_on after a switched device reads back as on.
	 */
	private static void waitBar(final View tile, final int drawable) {
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Ui.drawable(tile, R.id.tileBar) == drawable;
			}
		});
	}

	/**
	 * Long-pressed tiles open their dialog under the tag deviceDialog. Because of erasure the
	 * unchecked cast only takes effect at the caller's assignment, so a dialog of the wrong class
	 * fails in the test, not here.
	 */
	private <T> T dialog() {
		@SuppressWarnings("unchecked")
		T d = (T) main.getSupportFragmentManager().findFragmentByTag("deviceDialog");
		return d;
	}

	private static void slide(SeekBar seek, int progress) {
		// setProgress alone does not end a drag; calling the registered listener's
		// onStopTrackingTouch afterwards completes the gesture as a user's release would.
		seek.setProgress(progress);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
	}

	@Test
	public void showsRoomsTilesClockTemperaturesAndTopBar() {
		open();
		// The first room shown after start is Living.
		assertEquals("Living", text(R.id.room_text_top));
		for (String name : new String[] { "Ceiling", "Blinds", "Awning", "Strip", "Spot", "Evening" })
			tile(name);
		// The room's thermometers are shown in the header, not as tiles.
		assertNull(Ui.text(root(), R.id.tileName, "Inside"));
		// Temperatures come from a controller read, so they are awaited; the expected texts carry
		// the sign and the degree unit as the header formats them.
		waitText(main.getWindow().getDecorView(), R.id.temp_in, "+21.5℃");
		waitText(main.getWindow().getDecorView(), R.id.temp_out, "-3.5℃");
		waitProgress(tile("Dimmer"), 40);
		// The clock is checked only as two digits, a colon and two digits, since its value depends
		// on the time of the run.
		assertTrue(text(R.id.timeRight).matches("\\d\\d:\\d\\d"));
		// Without "RFkey" nothing of RF is asked for.
		assertTrue(env.controller.callsOf("RFgetDevices").isEmpty());

		main.findViewById(R.id.roomRightButton).performClick();
		// Lets the room switch finish its queued work before the new room's views are read.
		TestEnv.idle(300);
		assertEquals("Kitchen", text(R.id.room_text_top));
		// After the switch, the inside temperature of this room shows two dashes.
		assertEquals("--", text(R.id.temp_in));
		tile("Socket");
		// Heating tiles show the temperature with a decimal comma and one digit, for example 20,5.
		waitText(tile("Heating"), R.id.heatTileActualTemp, "20,5");
		waitText(tile("Floor"), R.id.heatTileActualTemp, "21,5");
		assertEquals("23,0", ((TextView) tile("Floor").findViewById(R.id.heatTileSetTemp)).getText().toString());

		// Parallel arrays: the button at index i must start the activity at opened[i]. quickView
		// and top_camera both open the room detail.
		Class<?>[] opened = { ActivityPreferences.class, ActivityRoomDetail.class, ActivityRoomDetail.class, ActivityMeteo.class,
				ActivityEnergy.class, ActivitySipList.class };
		int[] buttons = { R.id.top_settings, R.id.quickView, R.id.top_camera, R.id.top_meteo, R.id.top_energy, R.id.sipView };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each click is matched
			// against its own launch only.
			assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void tappedTilesSwitchDevicesAndShowTheNextRead() {
		open();
		View ceiling = tile("Ceiling");
		Ui.tap(ceiling);
		// Ui.waitValue polls until the controller holds this value at the address; values are kept
		// as float text, so on is 1.0.
		Ui.waitValue(env.controller, "LIGHT_LIVING", "1.0");
		waitBar(ceiling, R.drawable.signalizace_on);

		// A dimmer goes off and back on to its last level.
		View dimmer = tile("Dimmer");
		Ui.tap(dimmer);
		Ui.waitValue(env.controller, "DIM_LIVING", "0.0");
		waitProgress(dimmer, 0);
		Ui.tap(dimmer);
		// The second tap restores 40, the level read before the first tap, rather than full
		// brightness.
		Ui.waitValue(env.controller, "DIM_LIVING", "40.0");

		// A shutter starts, and once it is seen moving, stops.
		View blinds = tile("Blinds");
		Ui.tap(blinds);
		Ui.waitValue(env.controller, "SHUT_LIVING_UP", "1.0");
		waitBar(blinds, R.drawable.signalizace_on);
		Ui.tap(blinds);
		Ui.waitValue(env.controller, "SHUT_LIVING_UP", "0.0");

		Ui.tap(tile("Awning"));
		Ui.waitValue(env.controller, "AWN_UP", "1.0");
		Ui.tap(tile("Strip"));
		// A tap on each of these writes 0.0 to its brightness or intensity address.
		Ui.waitValue(env.controller, "RGB_BRIGHT", "0.0");
		Ui.tap(tile("Spot"));
		Ui.waitValue(env.controller, "TW_INT", "0.0");
		Ui.tap(tile("Evening"));
		// The Evening tile writes the dimmer to 1.0.
		Ui.waitValue(env.controller, "DIM_LIVING", "1.0");
		// LIGHT_LIVING was set to 1.0 by the first tap; reading it now checks that it is still 1.0
		// after the Evening tap.
		assertEquals("1.0", env.controller.values.get("LIGHT_LIVING"));
	}

	@Test
	public void rfTilesSendActionsAndShowThePolledState() {
		// Set before open(): with the RF key set the screen works with RF devices, unlike the
		// first test, where no RFgetDevices call is made.
		SharedSettingsHelper.INSTANCE.saveValueBoolean("RFkey", true);
		open();
		// The room chooser: tap the room name, pick the RF room.
		Ui.text(root(), View.NO_ID, "Living").performClick();
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The item is picked by its index among the dialog's items, so the order of the rooms does
		// not matter.
		chooser.clickOnItem(Arrays.asList(chooser.getItems()).indexOf("Garden"));
		TestEnv.idle(300);
		assertEquals("Garden", text(R.id.room_text_top));
		tile("Party");

		View pump = tile("Pump");
		Ui.tap(pump);
		waitBar(pump, R.drawable.signalizace_on);
		// The first RFputAction call: element 1 is the device and element 2 its map of action
		// fields.
		Object[] put = env.controller.callsOf("RFputAction").get(0);
		assertEquals("RF_PUMP", put[1]);
		assertEquals(Boolean.TRUE, ((Map<?, ?>) put[2]).get("on"));

		Ui.longPress(tile("Wall"));
		// An RF dimmer opens FragRFSeekBarDialog, whose slider starts at the device's reported
		// level of 50.
		SeekBar seek = (SeekBar) this.<FragRFSeekBarDialog> dialog().getView().findViewById(R.id.tileSeekBar);
		assertEquals(50, seek.getProgress());
		slide(seek, 70);
		// The tile shows the new level only after the RF state is polled again.
		waitProgress(tile("Wall"), 70);

		Ui.longPress(tile("Lamp"));
		FragColorPickerDialog colour = dialog();
		slide((SeekBar) colour.getView().findViewById(R.id.colorPickerSeekbar), 50);
		// Three puts in all: the pump, the wall dimmer and the lamp, so the lamp's action is at
		// index 2.
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return env.controller.callsOf("RFputAction").size() == 3;
			}
		});
		Map<?, ?> lamp = (Map<?, ?>) env.controller.callsOf("RFputAction").get(2)[2];
		// A slide to 50 goes out as brightness 125, with the colour channels in the same map.
		assertEquals(125, lamp.get("brightness"));
		assertEquals(128, lamp.get("green"));
	}

	@Test
	public void longPressDialogsShowTheStateAndWriteWhatTheUserSets() {
		open();
		// Waits for the first read, so the dialog opens with the read level of 40.
		waitProgress(tile("Dimmer"), 40);
		Ui.longPress(tile("Dimmer"));
		SeekBar seek = (SeekBar) this.<FragSeekBarDialog> dialog().getView().findViewById(R.id.tileSeekBar);
		assertEquals(40, seek.getProgress());
		slide(seek, 70);
		Ui.waitValue(env.controller, "DIM_LIVING", "70.0");

		Ui.longPress(tile("Strip"));
		FragColorPickerDialog rgb = dialog();
		seek = (SeekBar) rgb.getView().findViewById(R.id.colorPickerSeekbar);
		// The RGB dialog's brightness slider starts at the strip's level of 80.
		assertEquals(80, seek.getProgress());
		slide(seek, 30);
		Ui.waitValue(env.controller, "RGB_BRIGHT", "30.0");
		// Two points of the wheel of different hue give two colours.
		View wheel = rgb.getView().findViewById(R.id.colorPicker);
		// The points lie 80 pixels left and 20 pixels up of the wheel's centre, then the same
		// distance right and down; the first gives full blue and no red, the second the reverse.
		Ui.tap(wheel, wheel.getWidth() / 2 - 80, wheel.getHeight() / 2 - 20);
		Ui.waitValue(env.controller, "RGB_B", "100.0");
		assertEquals("0.0", env.controller.values.get("RGB_R"));
		Ui.tap(wheel, wheel.getWidth() / 2 + 80, wheel.getHeight() / 2 + 20);
		Ui.waitValue(env.controller, "RGB_R", "100.0");
		assertEquals("0.0", env.controller.values.get("RGB_B"));
		// Dismissed so that the next long press's dialog is the one found under the shared tag.
		rgb.dismiss();

		Ui.longPress(tile("Spot"));
		FragWhitePickerDialog white = dialog();
		assertEquals(60, ((SeekBar) white.getView().findViewById(R.id.whitePickerSeekbar)).getProgress());
		// The fifth preset writes 80 to the white colour address.
		white.getView().findViewById(R.id.preset5).performClick();
		Ui.waitValue(env.controller, "TW_COLOUR", "80.0");
		white.dismiss();

		Ui.longPress(tile("Awning"));
		// Final so the Callable below can read it.
		final FragShutters shutters = dialog();
		shutters.getView().findViewById(R.id.zaluzieZatazeni).performClick();
		Ui.waitValue(env.controller, "AWN_DOWN", "1.0");
		// The next read shows the shutter going down in the dialog.
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shutters.zatazeni.isChecked() && !shutters.vytazeni.isChecked();
			}
		});
	}

	/**
	 * Inserts a locked room through the content resolver, then one BOOL light in it. Both rooms
	 * built by the test use the same address, LIGHT_OFFICE. The room id returned by insertRoom is
	 * what ties the device to its room.
	 */
	private static void room(String name, String password, String light, boolean readOnly) {
		RoomMeta.Room r = new RoomMeta.Room();
		r.name = name;
		r.locked = true;
		r.password = password;
		r.id = RoomMeta.insertRoom(IHCTAApplication.getResolver(), r);
		BaseDevice.EpsnetDevice d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.lights);
		d.name = light;
		d.adress = "LIGHT_OFFICE";
		d.type = "BOOL";
		d.row = 0;
		d.readOnly = readOnly;
		BaseDevice.insertDevice(IHCTAApplication.getResolver(), d);
	}

	private void unlock(String password) {
		// Types the password into the lock dialog found by the tag lockDialog and presses OK; if
		// no such fragment was added, the lookup gives null and getView throws.
		View lock = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("lockDialog")).getView();
		((EditText) lock.findViewById(R.id.txt_your_name)).setText(password);
		lock.findViewById(R.id.lockOKBtn).performClick();
	}

	private boolean locked() {
		DialogFragment lock = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("lockDialog");
		// A fragment can still be found by its tag after its dialog is gone, so the dialog must
		// also exist and be showing.
		return lock != null && lock.getDialog() != null && lock.getDialog().isShowing();
	}

	@Test
	public void configurationInTheDatabaseIsShownAndItsLockedRoomsAskFirst() {
		// The rooms are written before the activity starts, so its first load finds them in the
		// database.
		room("Office", null, "Desk", false);
		room("Cellar", "pw", "Lamp", true);
		SharedSettingsHelper.INSTANCE.saveValueBoolean(Constants.NotRunFirst, true);
		// Built here rather than with open(), after the rooms are in place.
		home = Robolectric.buildActivity(ActivityMain.class).setup();
		main = home.get();
		TestEnv.idle(300);
		tile("Desk");
		// Desk's tile is present while the lock dialog is up.
		assertTrue(locked());
		// A room without a password of its own: the controller checks it.
		unlock("1234");
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !locked();
			}
		});

		main.findViewById(R.id.roomRightButton).performClick();
		TestEnv.idle(300);
		tile("Lamp");
		assertTrue(locked());
		// Cellar's own password pw unlocks it without a controller check: checkPassword was called
		// once in all, for Office.
		unlock("pw");
		TestEnv.idle(300);
		assertFalse(locked());
		assertEquals(1, env.controller.callsOf("checkPassword").size());

		// A read-only device is not switched: two polls later nothing was written.
		Ui.tap(tile("Lamp"));
		// The read count at the tap. Waiting for more than reads + 1 means two further reads; for
		// example, from 10 it waits until 12.
		final int reads = env.controller.callsOf("read").size();
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return env.controller.callsOf("read").size() > reads + 1;
			}
		});
		// No write at all, since Lamp is read-only.
		assertTrue(env.controller.callsOf("writeValues").isEmpty());
	}
}
