/*
 * Exercises the intercom contact features under Robolectric against the TestEnv controller. It
 * covers downloading the contact list, both on first run and directly through DownloadSipContacts,
 * and adding, validating and deleting contacts in ActivitySipList. It also covers starting and
 * stopping LinphoneService from the SIP account preferences, and editing, reordering and deleting
 * contacts in the settings editor dialog. The helpers read contacts straight from the DoorbellMeta
 * provider, so assertions check what was persisted, not only what the views show. Most tests call
 * downloadContacts first so that three contacts are stored before a screen opens.
 */
package cz.dratemex.ihcta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.async.DataErrors;
import cz.dratemex.ihcta.async.DownloadSipContacts;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.provider.DoorbellMeta;
import cz.dratemex.ihcta.view.DragSortListView;

/** The intercom contacts, the SIP account screen and the contacts editor in settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class SipContactsTest {

	private TestEnv env;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	/**
	 * Queries the provider on every call, so the result reflects a save or delete made just
	 * before.
	 */
	static List<DoorbellMeta.Doorbell> stored() {
		return DoorbellMeta.getAllDoorbell(IHCTAApplication.getResolver());
	}

	/**
	 * Returns the first stored contact whose name matches exactly, or null when none does; tests
	 * use that null to prove a deletion.
	 */
	static DoorbellMeta.Doorbell stored(String name) {
		for (DoorbellMeta.Doorbell d : stored())
			if (d.name.equals(name))
				return d;
		return null;
	}

	/** Runs DownloadSipContacts against the controller and returns its result. */
	static DataErrors downloadContacts() {
		// A one-element array lets the anonymous listener, which may only capture final locals,
		// hand its result back to this method.
		final DataErrors[] result = new DataErrors[1];
		// onConnectionError does nothing; the wait below relies on onGet delivering a DataErrors
		// even on failure, as the test with DataErrors.connection shows.
		new DownloadSipContacts(new ProgressDialog(IHCTAApplication.getApplication()), new SendGetListener() {
			@Override
			public void onGet(Object o, int what) {
				result[0] = (DataErrors) o;
			}

			@Override
			public void onConnectionError(String command) {
			}
		}).execute();
		// Blocks until onGet has fired; without it the method would return null before the
		// asynchronous task has finished.
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	/**
	 * Takes the intent the previous activity started, asserts it targets cls, and builds that
	 * activity from the same intent so its extras reach it; if nothing was started, getComponent
	 * fails on a null intent.
	 */
	static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Uses each item's toString as its name, so these lists depend on how the adapter's items
	 * print.
	 */
	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(adapter.getItem(i).toString());
		return names;
	}

	/**
	 * Reads the latest alert's message and dismisses it before the test clicks the form again.
	 */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.dismiss();
		return message;
	}

	private static String string(int id) {
		return IHCTAApplication.getApplication().getString(id);
	}

	@Test
	public void firstRunDownloadsContactsListAddsAndDeletes() {
		// First run: the controller's configuration and its intercom accounts are downloaded.
		SharedSettingsHelper.INSTANCE.saveValueBoolean("not_run_first", false);
		// With not_run_first false, this ActivityMain downloads and finishes; the wait needs both
		// the finish and all three contacts in the provider, since the download runs
		// asynchronously.
		final ActivityMain first = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return first.isFinishing() && stored().size() == 3;
			}
		});
		// A single allIntercomAccounts call shows the first run fetches the accounts once.
		assertEquals(1, env.controller.callsOf("allIntercomAccounts").size());
		DoorbellMeta.Doorbell door = stored("Front door");
		assertEquals("door1", door.sipName);
		assertEquals(DoorbellMeta.DoorbellType.helios, door.type);
		// The stored URL is the controller's HTTP base followed by the door's stream path.
		assertEquals(env.controller.httpBase() + "/door1/video.mjpg", door.url);
		assertEquals("5", door.switchCode);
		assertEquals(DoorbellMeta.DoorbellType.iHC, stored("Kitchen panel").type);

		// The finishing first-run screen has started a second ActivityMain, from which the contact
		// grid opens.
		ActivityMain main = next(first, ActivityMain.class);
		main.findViewById(R.id.sipView).performClick();
		ActivitySipList list = next(main, ActivitySipList.class);
		// Gives the grid time to load its contacts before they are counted.
		TestEnv.idle(200);
		GridView grid = (GridView) list.findViewById(R.id.sipList);
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(names(grid.getAdapter()).contains("Gate"));

		// Add a Helios door station through the inline form.
		list.findViewById(R.id.sipAddBtn).performClick();
		// Child 1 of addContactSwitch is the inline form; child 0 returns after a successful save.
		assertEquals(1, ((ViewSwitcher) list.findViewById(R.id.addContactSwitch)).getDisplayedChild());
		list.findViewById(R.id.heliosDoorbell).performClick();
		// Choosing the Helios type shows the URL field, which other types may hide.
		assertEquals(View.VISIBLE, list.findViewById(R.id.sipUrl).getVisibility());
		type(list.getWindow().getDecorView(), R.id.nameEdit, "Back door");
		type(list.getWindow().getDecorView(), R.id.sipNameEdit, "door2");
		type(list.getWindow().getDecorView(), R.id.urlEdit, "backdoor");
		type(list.getWindow().getDecorView(), R.id.sipUsernameEdit, "admin");
		type(list.getWindow().getDecorView(), R.id.sipPasswordEdit, "pw");
		type(list.getWindow().getDecorView(), R.id.sipSwicthCodeEdit, "3");
		list.findViewById(R.id.sipSaveBtn).performClick();
		assertEquals(0, ((ViewSwitcher) list.findViewById(R.id.addContactSwitch)).getDisplayedChild());
		DoorbellMeta.Doorbell added = stored("Back door");
		assertEquals("door2", added.sipName);
		// The host typed into urlEdit, "backdoor", is expanded on save into a full snapshot URL,
		// so the field takes a host rather than a URL.
		assertEquals("http://backdoor/enu/camera640x480.jpg", added.url);
		assertEquals("3", added.switchCode);
		TestEnv.idle(200);
		assertEquals(4, grid.getAdapter().getCount());

		// Delete mode: tick the new contact and clear it.
		list.findViewById(R.id.sipDeleteBtn).performClick();
		TestEnv.idle(200);
		// In delete mode the button flipper shows its third child, index 2.
		assertEquals(2, ((ViewFlipper) list.findViewById(R.id.sipBtnFlipper)).getDisplayedChild());
		int row = names(grid.getAdapter()).indexOf("Back door");
		// The adapter position is used as the grid's child index, which holds only while the first
		// laid-out row is position 0.
		CheckBox check = (CheckBox) grid.getChildAt(row).findViewById(R.id.sipContactCheckbox);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.performClick();
		// A redraw of the grid keeps the tick.
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		TestEnv.idle(200);
		list.findViewById(R.id.sipClearBtn).performClick();
		// The provider is checked right after the click, before any idling, while the grid count
		// is read only after idle.
		assertEquals(3, stored().size());
		assertEquals(null, stored("Back door"));
		TestEnv.idle(200);
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void addFormChecksItsFields() {
		downloadContacts();
		ActivitySipList list = Robolectric.buildActivity(ActivitySipList.class).setup().get();
		list.findViewById(R.id.sipAddBtn).performClick();
		list.findViewById(R.id.sipSaveBtn).performClick();
		// Each save with a failing field shows an alert for the first failing check, in the order
		// name, SIP name, URL, duplicate.
		assertEquals(string(R.string.errorName), alert());
		type(list.getWindow().getDecorView(), R.id.nameEdit, "Garage");
		list.findViewById(R.id.sipSaveBtn).performClick();
		assertEquals(string(R.string.errorSipName), alert());
		type(list.getWindow().getDecorView(), R.id.sipNameEdit, "door1");
		// The elko type needs a URL, and none was typed, so errorUrl follows.
		list.findViewById(R.id.elkoDoorbell).performClick();
		list.findViewById(R.id.sipSaveBtn).performClick();
		assertEquals(string(R.string.errorUrl), alert());
		// An iHC panel needs no URL, but the SIP name is already taken.
		list.findViewById(R.id.iHC).performClick();
		list.findViewById(R.id.sipSaveBtn).performClick();
		// door1 is already the SIP name of Front door from the download.
		assertEquals(string(R.string.errorNameDuplicate), alert());
		// After all four refusals nothing was stored and the form is still shown.
		assertEquals(3, stored().size());
		assertEquals(1, ((ViewSwitcher) list.findViewById(R.id.addContactSwitch)).getDisplayedChild());
	}

	@Test
	public void downloadKeepsContactsWhenTheAccountsDoNotCome() {
		// The first download succeeds and reports it with the contacts_ok toast.
		assertEquals(DataErrors.noerror, downloadContacts());
		assertEquals(string(R.string.contacts_ok), ShadowToast.getTextOfLatestToast());
		// The controller answers the ping but not the accounts, then not at all.
		env.controller.refused.add("allIntercomAccounts");
		assertEquals(DataErrors.connection, downloadContacts());
		// Still three: a failed download leaves the stored contacts in place.
		assertEquals(3, stored().size());
		env.controller.stop();
		// Even with the controller stopped, the task reports DataErrors.connection, so
		// downloadContacts returns rather than waiting forever.
		assertEquals(DataErrors.connection, downloadContacts());
		assertEquals(3, stored().size());
	}

	/**
	 * Walks the preference list's adapter for the item with this key; the AssertionError carries
	 * the key so a missing preference fails by name.
	 */
	private static int position(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey()))
				return i;
		}
		throw new AssertionError(key);
	}

	private static void clickPreference(ActivityPreferences prefs, String key) {
		ListView list = prefs.getListView();
		int i = position(list, key);
		// A click at the found position with a null view triggers the preference as a tap would.
		list.performItemClick(null, i, 0);
	}

	@Test
	public void sipAccountScreenStartsAndStopsTheSipService() {
		ActivityPreferences prefs = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
		clickPreference(prefs, "sipAccount");
		ActivitySipPreferences sip = next(prefs, ActivitySipPreferences.class);
		// Each started or stopped service intent below is compared against this component.
		ComponentName service = new ComponentName(sip, LinphoneService.class);

		((CheckBoxPreference) sip.findPreference(sip.getString(R.string.sipkey))).setChecked(true);
		assertEquals(service, shadowOf(sip).getNextStartedService().getComponent());
		((EditTextPreference) sip.findPreference(sip.getString(R.string.sipServerkey))).setText("pbx.home");
		assertEquals(service, shadowOf(sip).getNextStoppedService().getComponent());
		assertEquals(service, shadowOf(sip).getNextStartedService().getComponent());
		((CheckBoxPreference) sip.findPreference(sip.getString(R.string.sipkey))).setChecked(false);
		assertEquals(service, shadowOf(sip).getNextStoppedService().getComponent());
		// No start follows the last stop.
		assertEquals(null, shadowOf(sip).getNextStartedService());
	}

	/**
	 * Builds a down, move, up gesture on row from's drag handle. x and y are the handle's centre
	 * relative to the list, and toY is row to's vertical centre; for example, a list at window y
	 * 100 and a 40-pixel handle at window y 140 give y = 140 - 100 + 20 = 60. Both rows must be
	 * laid out as children.
	 */
	private static void drag(DragSortListView lv, int from, int to) {
		View handle = lv.getChildAt(from).findViewById(R.id.drag);
		int[] l = new int[2], h = new int[2];
		lv.getLocationInWindow(l);
		handle.getLocationInWindow(h);
		float x = h[0] - l[0] + handle.getWidth() / 2f, y = h[1] - l[1] + handle.getHeight() / 2f;
		float toY = lv.getChildAt(to).getTop() + lv.getChildAt(to).getHeight() / 2f;
		// The events share down time t and are 50 ms apart; uptimeMillis is the clock MotionEvent
		// times use.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void contactsEditorAddsEditsReordersAndDeletes() {
		downloadContacts();
		ActivityPreferences prefs = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
		clickPreference(prefs, "sipContacts");
		// The editor opens as a dialog in the same activity, so no next activity is taken.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestEnv.idle(200);
		DragSortListView lv = (DragSortListView) dialog.findViewById(R.id.sip_Contacts_listView);
		List<String> before = names(lv.getAdapter());
		assertEquals(3, before.size());

		// Reorder by dragging the first row onto the second.
		drag(lv, 0, 1);
		TestEnv.idle(200);
		assertEquals(before.get(1), names(lv.getAdapter()).get(0));
		assertEquals(before.get(0), names(lv.getAdapter()).get(1));
		// Rows are labelled with their position, so after the swap row 0 reads "1. " and the
		// former second contact.
		assertEquals("1. " + before.get(1), ((TextView) lv.getChildAt(0).findViewById(R.id.overViewItemCheck)).getText().toString());

		// Edit the Gate: rename it.
		lv.performItemClick(null, names(lv.getAdapter()).indexOf("Gate"), 0);
		View form = dialog.findViewById(R.id.ipFlipper);
		assertEquals("gate", ((EditText) form.findViewById(R.id.sipName)).getText().toString());
		type(form, R.id.contactName, "Garden gate");
		dialog.findViewById(R.id.cam_dialog_confirm).performClick();
		// Confirm saves the rename and keeps the SIP name.
		assertEquals("gate", stored("Garden gate").sipName);

		// Add: the form checks the name first, then stores the contact.
		dialog.findViewById(R.id.cam_dialog_confirm).performClick();
		dialog.findViewById(R.id.cam_dialog_confirm).performClick();
		// Here the check reports through a toast, unlike the alert of ActivitySipList's form.
		assertEquals(string(R.string.errorName), ShadowToast.getTextOfLatestToast());
		type(form, R.id.contactName, "Hall panel");
		type(form, R.id.sipName, "hall");
		dialog.findViewById(R.id.cam_dialog_confirm).performClick();
		assertEquals("hall", stored("Hall panel").sipName);
		TestEnv.idle(200);
		// The list reloads asynchronously, so it is counted only after idling.
		assertEquals(4, lv.getAdapter().getCount());

		// A long press deletes.
		int hall = names(lv.getAdapter()).indexOf("Hall panel");
		// Calls the long-click listener directly; the provider and the adapter count change
		// without idling.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(hall), hall, 0);
		assertEquals(null, stored("Hall panel"));
		assertEquals(3, lv.getAdapter().getCount());
	}
}
