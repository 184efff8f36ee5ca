/*
 * Drives the settings screen through Robolectric the way a user does: it opens it from the home
 * screen's top bar, taps preference rows, fills in and confirms their dialogs, and reads toasts
 * and started intents. Each test then checks the stored result straight through the provider
 * helpers (IPAddressMeta, CameraDeviceMeta, OverviewGrup, PlayerMeta) with the application's
 * resolver, not only the screen. setUp builds a fresh TestEnv and home activity for every test,
 * and tearDown stops that environment. The private helpers wrap single taps; almost every tap is
 * followed by TestEnv.idle before its result is read.
 */
package cz.dratemex.ihcta.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.activity.ActivityMain;
import cz.dratemex.ihcta.activity.ActivityPreferences;
import cz.dratemex.ihcta.activity.FragIpMenuDialog;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.provider.CameraDeviceMeta;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.provider.PlayerMeta;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.provider.ZoneMeta;
import standin.Controller;

/** The settings screen as the home screen's top bar opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Made fresh in setUp and stopped in tearDown, so no test sees another's environment.
	 */
	private TestEnv env;
	private ActivityMain main;
	private ContentResolver cr;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
		// The same resolver the app uses, so rows written here are the ones the screens list, and
		// rows saved through the dialogs can be read back here.
		cr = IHCTAApplication.getResolver();
		main = env.home().get();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	/**
	 * Clicking the top-bar button only records the intent under Robolectric and does not launch
	 * anything. This method takes that intent, checks it targets ActivityPreferences, and builds
	 * the activity from that same intent, running it through setup.
	 */
	private ActivityPreferences openSettings() {
		main.findViewById(R.id.top_settings).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityPreferences.class.getName(), intent.getComponent().getClassName());
		ActivityPreferences settings = Robolectric.buildActivity(ActivityPreferences.class, intent).setup().get();
		TestEnv.idle(100);
		return settings;
	}

	/** Taps the preference's row in the settings list. */
	public static void click(ActivityPreferences settings, Preference p) {
		ListView lv = settings.getListView();
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == p) {
				// Matching by identity, not by list order, finds the row wherever the adapter
				// places it. A preference the list doesn't show ends in the AssertionError below,
				// e.g. "no row for ipXMLkey".
				lv.performItemClick(null, i, adapter.getItemId(i));
				TestEnv.idle(100);
				return;
			}
		throw new AssertionError("no row for " + p.getKey());
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static String text(Dialog d, int id) {
		// Also works on the dialogs' EditText fields, since EditText is a TextView.
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
		TestEnv.idle(50);
	}

	private static String toast() {
		// Only the latest toast is returned, so a step that shows no toast leaves the previous
		// text in place for the next check.
		return ShadowToast.getTextOfLatestToast();
	}

	private String str(int id) {
		return main.getString(id);
	}

	/**
	 * which is one of DialogInterface's BUTTON_POSITIVE or BUTTON_NEGATIVE constants.
	 */
	private static void button(AlertDialog d, int which) {
		d.getButton(which).performClick();
		TestEnv.idle(50);
	}

	@Test
	public void settingsScreenIsFullScreenAsksPermissionsAndOpensTheManual() throws Exception {
		ActivityPreferences settings = openSettings();
		// The screen opens full screen; the fullscreen row below turns this flag off.
		assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The permissions are asked for as soon as the screen opens, and the array comparison also
		// requires this order.
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.RECORD_AUDIO },
				shadowOf(settings).getLastRequestedPermission().requestedPermissions);
		// Taking the permission request's intent out of the queue means the null check further
		// down sees only what the help row starts.
		shadowOf(settings).getNextStartedActivity(); // the system's permission dialog

		click(settings, settings.findPreference(str(R.string.fullscreenKey)));
		assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Preference help = settings.findPreference("help");
		click(settings, help);
		// Without storage permission, help shows this toast and starts nothing.
		assertEquals(str(R.string.requiredPermissionData), toast());
		assertNull(shadowOf(settings).getNextStartedActivity());

		// Permissions are granted on the application, then the same help row is tapped again.
		shadowOf(IHCTAApplication.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(settings, help);
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://cz.dratemex.ihcta.FileAppProvider/manual/manual.pdf", view.getData().toString());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The English raw manual must be copied whole to cz.dratemex.ihcta/manual.pdf on external
		// storage. The viewer gets it through the content URI above, with read permission granted.
		File pdf = new File(Environment.getExternalStorageDirectory(), "cz.dratemex.ihcta/manual.pdf");
		InputStream manual = settings.getResources().openRawResource(R.raw.manual_en);
		assertEquals(manual.available(), pdf.length());
		manual.close();

		// Back does not just finish the screen: it starts the home activity with CLEAR_TOP.
		settings.onBackPressed();
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void controllerAddressesAreAddedCheckedEditedSelectedAndDeleted() {
		ActivityPreferences settings = openSettings();
		IPPreference pref = (IPPreference) settings.findPreference("ipXMLkey");
		click(settings, pref);
		Dialog d = pref.getDialog();
		ListView list = (ListView) d.findViewById(R.id.ipList);
		// The list starts with the one existing address, and that row is the checked one.
		assertEquals(1, list.getCount());
		assertTrue(list.isItemChecked(0));

		tap(d, R.id.ipNewButton);
		// New entries default to port 8000 with the password field hidden. The central-unit list
		// uses 61682 and shows the field.
		assertEquals("8000", text(d, R.id.ipPort));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.ipPasswd).getVisibility());
		// Each row is name, address, port and the toast expected on confirm. Every row breaks one
		// field, e.g. a space inside the address or "80x" as the port, and none is saved.
		String[][] refused = { { "", "127.0.0.1", "8001", str(R.string.nameError) },
				{ "Spare", "127.0.0 .1", "8001", str(R.string.ipError) },
				{ "Spare", "127.0.0.1", "80 01", str(R.string.portError) },
				{ "Spare", "127.0.0.1", "80x", str(R.string.portErrorNumber) },
				{ "stand-in", "127.0.0.1", "8001", str(R.string.changeName) } };
		for (String[] r : refused) {
			type(d, R.id.ipName, r[0]);
			type(d, R.id.ipAddress, r[1]);
			type(d, R.id.ipPort, r[2]);
			tap(d, R.id.cam_dialog_confirm);
			assertEquals(r[3], toast());
		}
		type(d, R.id.ipName, "Spare");
		tap(d, R.id.cam_dialog_confirm);
		assertEquals(2, list.getCount());
		assertEquals(2, IPAddressMeta.getAllAddress(cr, false).size());

		// edit: long press, Edit
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Spare", text(d, R.id.ipName));
		type(d, R.id.ipPort, "8002");
		tap(d, R.id.cam_dialog_confirm);
		// Confirming while editing updates the stored entry, so there are still two addresses and
		// the second now has port 8002.
		assertEquals(8002, IPAddressMeta.getAllAddress(cr, false).get(1).port);

		// select and confirm
		list.performItemClick(null, 1, 1);
		tap(d, R.id.cam_dialog_confirm);
		assertFalse(d.isShowing());
		assertEquals("https://127.0.0.1:8002", IPAddressMeta.formatCurrentXmlAddress(cr));

		// delete: long press, Delete, confirm
		click(settings, pref);
		// The dialog and its list are fetched again, since the preference was opened a second
		// time.
		d = pref.getDialog();
		list = (ListView) d.findViewById(R.id.ipList);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The first positive button picks Delete from the long-press menu; the second confirms in
		// the alert that follows.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getCount());
		ArrayList<IPAddressMeta.IPAdress> left = IPAddressMeta.getAllAddress(cr, false);
		assertEquals(1, left.size());
		// Row 0, the original entry, was deleted, so Spare is the only address left.
		assertEquals("Spare", left.get(0).name);
	}

	@Test
	public void centralUnitAddressHasAPasswordAndItsOwnDefaultPort() {
		ActivityPreferences settings = openSettings();
		IPPreference pref = (IPPreference) settings.findPreference(str(R.string.ipCUkey));
		click(settings, pref);
		Dialog d = pref.getDialog();
		tap(d, R.id.ipNewButton);
		// The central-unit preference gives new entries port 61682 and shows the password field,
		// unlike the controller list.
		assertEquals("61682", text(d, R.id.ipPort));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ipPasswd).getVisibility());
		type(d, R.id.ipName, "Panel");
		type(d, R.id.ipAddress, "127.0.0.3");
		type(d, R.id.ipPasswd, "secret");
		tap(d, R.id.cam_dialog_confirm);
		ListView list = (ListView) d.findViewById(R.id.ipList);
		// The new entry is the last row, and it is selected by that position.
		int panel = list.getCount() - 1;
		list.performItemClick(null, panel, panel);
		tap(d, R.id.cam_dialog_confirm);
		// The current central-unit address keeps the password typed in the form.
		IPAddressMeta.IPAdress cu = IPAddressMeta.getCurrentCUAddress(cr);
		assertEquals("127.0.0.3", cu.ip);
		assertEquals(61682, cu.port);
		assertEquals("secret", cu.passwd);
	}

	@Test
	public void quickChooserOnTheSettingsIconSelectsAndDeletesControllers() throws Exception {
		// A second controller on its own port, saved straight through the provider, so the quick
		// chooser has two rows.
		final Controller second = Controller.start();
		IPAddressMeta.IPAdress spare = new IPAddressMeta.IPAdress();
		spare.name = "Spare";
		spare.ip = "127.0.0.1";
		spare.port = second.port();
		// save returns the new row's id, which is kept on the object.
		spare.id = IPAddressMeta.save(cr, spare);

		// A long press on the settings icon, unlike the tap in openSettings, opens the chooser
		// fragment tagged ipMenu. It has no New button.
		main.findViewById(R.id.top_settings).performLongClick();
		TestEnv.idle(100);
		Dialog d = ((FragIpMenuDialog) main.getSupportFragmentManager().findFragmentByTag("ipMenu")).getDialog();
		assertEquals(View.GONE, d.findViewById(R.id.ipNewButton).getVisibility());
		ListView list = (ListView) d.findViewById(R.id.ipList);
		assertEquals(2, list.getCount()); // the central unit's row is not offered
		list.performItemClick(null, 1, 1);
		tap(d, R.id.cam_dialog_confirm);
		assertFalse(d.isShowing());
		assertEquals("https://127.0.0.1:" + second.port(), IPAddressMeta.formatCurrentXmlAddress(cr));
		// The home screen now reads from the chosen controller.
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !second.callsOf("read").isEmpty();
			}
		});
		second.stop();

		main.findViewById(R.id.top_settings).performLongClick();
		TestEnv.idle(100);
		d = ((FragIpMenuDialog) main.getSupportFragmentManager().findFragmentByTag("ipMenu")).getDialog();
		list = (ListView) d.findViewById(R.id.ipList);
		// In the quick chooser, a long press deletes row 0 at once, without the menu and confirm
		// alerts of the settings list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(1, list.getCount());
		assertEquals("Spare", IPAddressMeta.getAllAddress(cr, false).get(0).name);
	}

	/**
	 * Inserts one camera row; the video URL's scheme decides whether it counts as RTSP in the
	 * group dialog.
	 */
	private static void camera(ContentResolver cr, String name, String video) {
		CameraMeta.Camera c = new CameraMeta.Camera();
		c.name = name;
		c.video = video;
		CameraMeta.insertCamera(cr, c);
	}

	@Test
	public void cameraGroupsHoldUpToFourCamerasWithOneRtspAndAreDeleted() {
		// Cameras are cleared first, so the list holds exactly these six, in this order.
		CameraMeta.deleteAll(cr);
		String[] names = { "Door", "Gate", "Yard", "Garage", "Street", "Hall" };
		for (int i = 0; i < names.length; i++)
			camera(cr, names[i], (i < 2 ? "rtsp" : "http") + "://127.0.0.1/" + names[i]);
		ActivityPreferences settings = openSettings();
		DialogPreference add = (DialogPreference) settings.findPreference("addCamera");
		click(settings, add);
		Dialog d = add.getDialog();
		ListView list = (ListView) d.findViewById(R.id.cam_dialog_listView);
		for (int i = 0; i < names.length; i++)
			list.performItemClick(null, i, i);
		// Ticking all six leaves five checked: Door, Yard, Garage, Street and Hall, because Gate,
		// the second RTSP camera, is refused.
		assertFalse(list.isItemChecked(1)); // a second RTSP camera is unchecked again
		assertEquals(str(R.string.no_more_rtsp), toast());

		// With no group name yet, confirm shows cam_set_text; after the name is typed, five
		// cameras give number_cam_error.
		tap(d, R.id.cam_dialog_confirm);
		assertEquals(str(R.string.cam_set_text), toast());
		type(d, R.id.cam_dialog_editText, "Outside");
		tap(d, R.id.cam_dialog_confirm);
		assertEquals(str(R.string.number_cam_error), toast());
		// Unticking Hall leaves four cameras (Door, Yard, Garage, Street), which the dialog
		// accepts.
		list.performItemClick(null, 5, 5);
		tap(d, R.id.cam_dialog_confirm);
		assertEquals(str(R.string.camera_added), toast());
		// Confirming again with the same name is refused, so exactly one group is stored.
		tap(d, R.id.cam_dialog_confirm);
		assertEquals(str(R.string.camSameNameError), toast());
		CameraDeviceMeta.CameraDevice[] groups = CameraDeviceMeta.getAllCameraDevices(cr);
		assertEquals(1, groups.length);
		assertEquals("Outside", groups[0].name);
		assertEquals(4, groups[0].cameraIds.length);

		DialogPreference delete = (DialogPreference) settings.findPreference("deleteCamera");
		click(settings, delete);
		d = delete.getDialog();
		list = (ListView) d.findViewById(R.id.cam_dialog_listView);
		// Ticking the only group and confirming removes it from storage and from the list.
		list.performItemClick(null, 0, 0);
		tap(d, R.id.cam_dialog_confirm);
		assertEquals(str(R.string.camera_deleted), toast());
		assertEquals(0, CameraDeviceMeta.getAllCameraDevices(cr).length);
		assertEquals(0, list.getCount());
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now, and meta state is 0. The event is recycled once
		// dispatched.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void overviewItemsAreTickedAndReorderedByDragging() {
		ActivityPreferences settings = openSettings();
		DialogPreference pref = (DialogPreference) settings.findPreference("overviewItems");
		click(settings, pref);
		Dialog d = pref.getDialog();
		ListView list = (ListView) d.findViewById(R.id.overview_dialog_listView);
		// One row for each OverviewGrup value.
		assertEquals(OverviewGrup.values().length, list.getCount());

		// Unticks the first row before it is moved.
		list.getChildAt(0).findViewById(R.id.overViewItemCheck).performClick();
		View handle = list.getChildAt(0).findViewById(R.id.drag);
		// x is the middle of the row's drag handle, and the press lands halfway down the handle so
		// it starts on the handle.
		float x = handle.getLeft() + handle.getWidth() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0).getTop() + handle.getBottom() / 2f);
		// Releasing just below row 2's top, with no move events in between, drops the first row at
		// position 2.
		touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(2).getTop() + 1);
		tap(d, R.id.cam_dialog_confirm);

		// The unticked first row is expected third, as sceny and disabled, with svetla and zaluzie
		// moved up one place.
		ArrayList<OverviewGrup.GrupWrapper> saved = OverviewGrup.getGrups();
		assertEquals(OverviewGrup.svetla, saved.get(0).getGrupType());
		assertEquals(OverviewGrup.zaluzie, saved.get(1).getGrupType());
		assertEquals(OverviewGrup.sceny, saved.get(2).getGrupType());
		assertFalse(saved.get(2).enabled);
		assertTrue(saved.get(0).enabled);
	}

	@Test
	public void zonesAreTickedAsPlayers() {
		// Both zones get audio zone devices in the first stored room, so the dialog lists them.
		RoomMeta.Room room = RoomMeta.getAllRooms(cr)[0];
		for (String name : new String[] { "Lounge", "Terrace" }) {
			ZoneMeta.Zone z = new ZoneMeta.Zone(name);
			z.ip = "127.0.0.1";
			ZoneMeta.insertZone(cr, z);
			ZoneDeviceMeta.ZoneDevice zd = new ZoneDeviceMeta.ZoneDevice(-1, room.id, DeviceType.zone);
			zd.type = ZoneDeviceMeta.ZoneType.audio;
			zd.zone = ZoneMeta.getZone(cr, name);
			ZoneDeviceMeta.insertZoneDevice(cr, zd);
		}
		ActivityPreferences settings = openSettings();
		DialogPreference pref = (DialogPreference) settings.findPreference("zonesPlayers");
		click(settings, pref);
		ListView list = ((AlertDialog) pref.getDialog()).getListView();
		int terrace = 0;
		// Row order isn't fixed, so Terrace is found by its label; the dialog's items are plain
		// strings.
		while (!list.getItemAtPosition(terrace).equals("Terrace"))
			terrace++;
		// Ticking a zone stores it as a player; ticking it again removes the player.
		list.performItemClick(null, terrace, terrace);
		PlayerMeta.Player[] players = PlayerMeta.getAllPlayers(cr);
		assertEquals(1, players.length);
		assertEquals("Terrace", players[0].name);
		list.performItemClick(null, terrace, terrace);
		assertEquals(0, PlayerMeta.getAllPlayers(cr).length);
	}
}
