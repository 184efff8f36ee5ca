/*
 * Runs the app's configuration loading end to end against the test controller held by TestEnv. A
 * first start downloads rooms, devices, the PUB export and the controller address. A later start
 * downloads again only when the controller's data has changed. A refused connection leaves the
 * stored rooms as they were. Files in the configuration directory or on the public server are
 * imported through the settings screen. Each test gets a fresh TestEnv. tearDown removes the
 * written files and any directories they leave empty. Results are read back through the content
 * resolver, shared settings and toasts.
 */
package cz.dratemex.ihcta.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.activity.ActivityMain;
import cz.dratemex.ihcta.activity.ActivityPreferences;
import cz.dratemex.ihcta.activity.Ui;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.preferences.SettingsTest;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.provider.RoomMeta;

/** The configuration downloaded from the controller and imported from files and the public server. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	/**
	 * Defines two rooms. Hall has a light, a shutter pair and a scene over both. Study has a
	 * passwd attribute, an HC4 and an outdoor thermal. One axis_v2 camera is added. assertImported
	 * checks each of these after either import.
	 */
	private static final String ROOMS = "<rooms>\n<room name=\"Hall\">\n<lights>\n"
			+ "<item inels=\"LIGHT_HALL\" row=\"0\" column=\"0\">Ceiling</item>\n</lights>\n<shutters>\n"
			+ "<item up=\"SHUT_HALL_UP\" down=\"SHUT_HALL_DOWN\" row=\"0\" column=\"1\">Blinds</item>\n</shutters>\n<scenes>\n"
			+ "<item row=\"0\" column=\"2\" read_only=\"no\" dev_0=\"LIGHT_HALL\" dev_1=\"SHUT_HALL_UP\">Evening</item>\n</scenes>\n</room>\n"
			+ "<room name=\"Study\" passwd=\"1234\">\n<hc4>\n"
			+ "<item controller=\"HC4_STUDY\" actual_therm_ain=\"HC4_STUDY_ACT\" required_therm_ain=\"HC4_STUDY_REQ\" row=\"1\" column=\"0\">Floor</item>\n"
			+ "</hc4>\n<thermals>\n<item inels=\"TEMP_OUT\" placement=\"outdoor\" row=\"2\" column=\"0\">Outside</item>\n</thermals>\n</room>\n"
			+ "<cameras>\n<item type=\"axis_v2\" ip=\"127.0.0.1\" httpPort=\"8081\" user=\"admin\" pass=\"admin\">Entrance</item>\n</cameras>\n</rooms>\n";
	/**
	 * Holds one export line for each bus name that ROOMS uses. assertImported requires the app's
	 * private PUB file to equal this exact text.
	 */
	private static final String PUB = "LIGHT_HALL Y B 0x0010 .0 BOOL PUB_INOUT\nSHUT_HALL_UP Y B 0x0010 .1 BOOL PUB_INOUT\n"
			+ "SHUT_HALL_DOWN Y B 0x0010 .2 BOOL PUB_INOUT\nTEMP_OUT R F 0x0104 REAL PUB_OUT\n";

	private TestEnv env;
	private ContentResolver cr;
	/**
	 * The import directory named by the configDirectory resource. Only the file-import test
	 * creates it, and mkdirs there must succeed.
	 */
	private File configDirectory;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
		cr = IHCTAApplication.getResolver();
		configDirectory = new File(IHCTAApplication.getStringValue(R.string.configDirectory));
	}

	@After
	public void tearDown() {
		env.stop();
		new File(configDirectory, "rooms.cfg").delete();
		new File(configDirectory, "export.pub").delete();
		// Deletes the directory, then each parent in turn. File.delete fails on a non-empty
		// directory, and that ends the loop, so only directories left empty are removed.
		for (File d = configDirectory; d != null && d.delete(); d = d.getParentFile())
			;
	}

	/**
	 * Collects room names in the order RoomMeta returns them, so the list comparisons also check
	 * the room order.
	 */
	private static List<String> roomNames(ContentResolver cr) {
		List<String> names = new ArrayList<String>();
		for (RoomMeta.Room r : RoomMeta.getAllRooms(cr))
			names.add(r.name);
		return names;
	}

	/**
	 * Returns only the latest toast. An earlier toast is hidden by any later one.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String str(int id) {
		return IHCTAApplication.getStringValue(id);
	}

	/**
	 * Reads the app's private PUB file, named by the pubFile resource, as UTF-8. It is compared
	 * line by line or as a whole.
	 */
	private static String privatePub() throws Exception {
		return new String(Files.readAllBytes(IHCTAApplication.getApplication().getFileStreamPath(str(R.string.pubFile)).toPath()), "UTF-8");
	}

	/**
	 * Because only the latest toast is compared, another toast shown after the wanted one means
	 * this wait can never succeed.
	 */
	private static void waitForToast(final int id) {
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return str(id).equals(toast());
			}
		});
	}

	@Test
	public void firstStartDownloadsTheConfigurationAndTheHomeScreenShowsItsRooms() throws Exception {
		// Set before the first start, so the RF queries are among the controller calls checked
		// below.
		SharedSettingsHelper.INSTANCE.saveValueBoolean("RFkey", true);
		final ActivityMain first = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The first start ends by starting another activity. peek leaves that intent queued, so
		// getNextStartedActivity can take it later.
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(first).peekNextStartedActivity() != null;
			}
		});
		assertTrue(ShadowToast.showedToast(str(R.string.connection_ok)));
		// Lists every controller method the first download must have called at least once. The
		// assertion message names any method that was missed.
		for (String m : new String[] { "ping", "getCameras", "getCameraInfo", "getPlayersList", "getClims", "eManGetLabels",
				"getOrderedRooms", "getRoomDevices", "read", "getPlcIP", "getExportPub", "isMielePlugged", "RFgetDevices",
				"RFgetScenes", "RFgetRooms", "lastModified" })
			assertFalse(m, env.controller.callsOf(m).isEmpty());

		// Builds the expected room order: the controller's rooms first, then each RF room's label
		// taken from its room info map.
		List<String> expected = new ArrayList<String>();
		for (Map<String, Object> r : env.controller.<List<Map<String, Object>>> dataAll("rooms"))
			expected.add((String) r.get("name"));
		for (Object r : env.controller.<Map<String, Map<String, Map<String, Object>>>> data("rf").get("rooms").values())
			expected.add((String) ((Map<?, ?>) ((Map<?, ?>) r).get("room info")).get("label"));
		assertEquals(expected, roomNames(cr));
		assertEquals(env.controller.<List<String>> dataAll("exportpub"), Arrays.asList(privatePub().split("\n")));
		IPAddressMeta.IPAdress cu = IPAddressMeta.getCurrentCUAddress(cr);
		assertEquals(env.controller.call("getPlcIP", new Object[0]), cu.ip);
		// The stored controller port is expected to be 9999, whatever address getPlcIP returned.
		assertEquals(9999, cu.port);
		assertTrue(SharedSettingsHelper.INSTANCE.getValueBoolean("not_run_first"));

		Intent again = shadowOf(first).getNextStartedActivity();
		assertTrue(first.isFinishing());
		// Restarts with the intent the first screen requested, as the platform would.
		ActivityController<ActivityMain> home = Robolectric.buildActivity(ActivityMain.class, again).setup();
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A second lastModified call shows that the restarted home screen has asked
				// whether anything changed.
				return env.controller.callsOf("lastModified").size() == 2;
			}
		});
		TestEnv.idle(300);
		assertEquals(expected.get(0), ((TextView) home.get().findViewById(R.id.room_text_top)).getText().toString());
		// Nothing changed at the controller: nothing is downloaded again.
		assertEquals(1, env.controller.callsOf("getOrderedRooms").size());
		// The second room is chosen and the app left.
		home.get().findViewById(R.id.roomRightButton).performClick();
		TestEnv.idle(300);
		// Pause and stop act like leaving the app. The restart further down expects the room
		// chosen just before this, the second one.
		home.pause().stop();

		// The controller's rooms changed: the home screen downloads them and starts afresh.
		env.controller.config.addRoom("Hall", "lights:", "name=\"Lamp\" inels=\"LIGHT_HALL\" row=\"0\" column=\"0\"",
				"scenes:", "name=\"Night\" row=\"1\" column=\"0\" dev_1=\"LIGHT_HALL\"   ");
		// A new start without the restart intent. The changed rooms are expected to make it hand
		// over to yet another activity, so the wait peeks for that intent.
		final ActivityController<ActivityMain> changed = Robolectric.buildActivity(ActivityMain.class).setup();
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(changed.get()).peekNextStartedActivity() != null;
			}
		});
		assertTrue(roomNames(cr).contains("Hall"));
		Intent restart = shadowOf(changed.get()).getNextStartedActivity();
		// Destroyed before its successor is built, so only one home screen runs.
		changed.pause().stop().destroy();
		ActivityMain restarted = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
		TestEnv.idle(300);
		// The new home screen stays on the room chosen before, with its tiles.
		assertEquals(expected.get(1), ((TextView) restarted.findViewById(R.id.room_text_top)).getText().toString());
		// Ui.tile fails the test unless a tile labelled Socket is on screen.
		Ui.tile(restarted.getWindow().getDecorView(), "Socket");
	}

	@Test
	public void refusedConnectionReportsItsErrorAndDeletesNothing() throws Exception {
		// A good download comes first, so there are stored rooms that a failing download could
		// delete.
		assertEquals(DataErrors.noerror, env.download());
		List<String> rooms = roomNames(cr);
		// Binds a free loopback port, points the stored controller address at it and closes the
		// socket. The address then refuses connections. Port 0 lets the system choose the port.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		IPAddressMeta.IPAdress controller = IPAddressMeta.getAllAddress(cr, false).get(0);
		controller.port = closed.getLocalPort();
		closed.close();
		IPAddressMeta.update(cr, controller);

		assertEquals(DataErrors.connection, env.download());
		assertEquals(str(R.string.connection_failed), toast());
		assertEquals(rooms, roomNames(cr));

		// a first start against it: the ping fails and says so
		SharedSettingsHelper.INSTANCE.saveValueBoolean("not_run_first", false);
		// not_run_first was cleared just before, so this start takes the first-start path again.
		// That path reports the failed ping in a dialog instead of a toast.
		Robolectric.buildActivity(ActivityMain.class).setup();
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(str(R.string.connection_failed), message.getText().toString());
		assertEquals(rooms, roomNames(cr));
	}

	/**
	 * Uses FileWriter's default charset. That suffices here because ROOMS and PUB are plain ASCII.
	 */
	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** Opens the preference's dialog on the settings screen. */
	private static AlertDialog open(ActivityPreferences settings, DialogPreference p) {
		// SettingsTest.click shows the dialog. getDialog returns null until the preference has
		// shown it.
		SettingsTest.click(settings, p);
		return (AlertDialog) p.getDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work the positive button starts run before the caller checks toasts.
		TestEnv.idle(50);
	}

	/**
	 * Checks what both import paths must produce: the rooms in order, Hall's scene, Study locked
	 * with its HC4 and thermal, one camera, the exact PUB text and the first-run flag.
	 */
	private void assertImported() throws Exception {
		assertEquals(Arrays.asList("Hall", "Study"), roomNames(cr));
		List<String> scenes = new ArrayList<String>();
		for (BaseDevice.Device d : BaseDevice.getEpsnetDevicesByRoomAll(cr, RoomMeta.getAllRooms(cr)[0].id))
			if (d instanceof BaseDevice.SceneDevice)
				scenes.add(((BaseDevice.SceneDevice) d).addresses);
		// The scene's dev_0 and dev_1 attributes are joined with a comma after each entry, so two
		// devices give LIGHT_HALL,SHUT_HALL_UP, with a trailing comma.
		assertEquals(Arrays.asList("LIGHT_HALL,SHUT_HALL_UP,"), scenes);
		RoomMeta.Room study = RoomMeta.getAllRooms(cr)[1];
		assertTrue(study.locked);
		List<DeviceType> types = new ArrayList<DeviceType>();
		for (BaseDevice.Device d : BaseDevice.getEpsnetDevicesByRoomAll(cr, study.id))
			types.add(d.deviceType);
		assertTrue(types.toString(), types.contains(DeviceType.heatControl4) && types.contains(DeviceType.thermalsMeteo));
		CameraMeta.Camera[] cams = CameraMeta.getAllCameras(cr);
		assertEquals(1, cams.length);
		assertEquals("http://127.0.0.1:8081/mjpg/video.mjpg", cams[0].video);
		assertEquals(PUB, privatePub());
		assertTrue(SharedSettingsHelper.INSTANCE.getValueBoolean("not_run_first"));
	}

	@Test
	public void filesInTheConfigurationDirectoryAreImportedAndAMissingOneIsReported() throws Exception {
		// Storage is mounted but the directory does not exist yet, so opening the dialog must
		// report iTP_not_exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityPreferences settings = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
		TestEnv.idle(100);
		DialogPreference pref = (DialogPreference) settings.findPreference("fileImport");
		open(settings, pref).dismiss();
		TestEnv.idle(50);
		assertEquals(str(R.string.iTP_not_exist), toast());

		// mkdirs must succeed here because tearDown removes the directory after each test.
		assertTrue(configDirectory.mkdirs());
		write(new File(configDirectory, "rooms.cfg"), ROOMS);
		write(new File(configDirectory, "export.pub"), PUB);
		// The files are checked as soon as the dialog opens, and files_ready is toasted before any
		// confirmation.
		AlertDialog d = open(settings, pref);
		assertEquals(str(R.string.files_ready), toast());
		ok(d);
		waitForToast(R.string.data_ok);
		assertImported();

		// With rooms.cfg gone, opening the dialog warns and confirming gives confirmError. The
		// rooms imported earlier must stay.
		new File(configDirectory, "rooms.cfg").delete();
		d = open(settings, pref);
		assertEquals(str(R.string.roomscfg_not_exist), toast());
		ok(d);
		assertEquals(str(R.string.confirmError), toast());
		assertEquals(Arrays.asList("Hall", "Study"), roomNames(cr));
	}

	@Test
	public void publicServerFilesOfTheUserIdAreImportedAndAnUnknownIdIsReported() throws Exception {
		// The test controller serves these files over HTTP under the user id 42. httpRequests
		// later shows that both were fetched.
		env.controller.files.put("/42/rooms.cfg", ROOMS.getBytes("UTF-8"));
		env.controller.files.put("/42/export.pub", PUB.getBytes("UTF-8"));
		ActivityPreferences settings = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
		TestEnv.idle(100);
		EditTextPreference pref = (EditTextPreference) settings.findPreference("publicServerUserId");
		AlertDialog d = open(settings, pref);
		pref.getEditText().setText("42");
		ok(d);
		waitForToast(R.string.data_ok);
		assertTrue(env.controller.httpRequests.containsAll(Arrays.asList("/42/rooms.cfg", "/42/export.pub")));
		assertImported();

		// An id with no files on the server must give userIdFileNotFound.
		d = open(settings, pref);
		pref.getEditText().setText("7");
		ok(d);
		waitForToast(R.string.userIdFileNotFound);
	}
}
