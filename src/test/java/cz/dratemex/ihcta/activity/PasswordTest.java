/*
 * Drives the settings screen and the home screen under Robolectric to check the app password. An
 * empty entry is refused with a toast and leaves the option off, while a non-empty one turns it
 * on. The home screen then shows a password dialog that stays up until the set password is typed.
 * The home screen is then paused and resumed twice: once with a result from a screen it started,
 * when the same dialog is kept, and once without, when a new dialog appears. Each test gets a
 * fresh TestEnv in setUp, which tearDown stops.
 */
package cz.dratemex.ihcta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.TestEnv;

/** The app password, set in the settings and asked on start and on return. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private TestEnv env;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	/** Ticks the password box in the settings and answers its dialog with the text. */
	private static void setInSettings(ActivityPreferences settings, String text) {
		// A preference has no view of its own to click, so its row is found by comparing each
		// adapter item by identity and clicked through the list.
		Preference pref = settings.findPreference(settings.getString(R.string.usePassword));
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == pref)
				list.performItemClick(null, i, i);
		// The click opens an AlertDialog whose custom view is the EditText, so the latest alert
		// dialog is the one just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestEnv.idle(50);
	}

	/**
	 * The same dialog object is reused across attempts, so a wrong entry leaves it on screen for
	 * the next call.
	 */
	private static void enter(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.passwordEdit)).setText(text);
		dialog.findViewById(R.id.passwordBtn).performClick();
		TestEnv.idle(50);
	}

	@Test
	public void passwordFromSettingsIsAskedOnStartAndOnReturn() {
		ActivityPreferences settings = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
		setInSettings(settings, "");
		// An empty password is rejected with the emptyPass toast, and the option stays unticked.
		assertEquals(settings.getString(R.string.emptyPass), ShadowToast.getTextOfLatestToast());
		assertFalse(SharedSettingsHelper.INSTANCE.getValueBoolean(settings.getString(R.string.usePassword)));
		setInSettings(settings, "1234");
		assertTrue(SharedSettingsHelper.INSTANCE.getValueBoolean(settings.getString(R.string.usePassword)));

		ActivityController<ActivityMain> home = env.home();
		// With the option now set, opening the home screen shows the password dialog at once.
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		enter(asked, "");
		assertEquals(home.get().getString(R.string.emptyPass), ShadowToast.getTextOfLatestToast());
		enter(asked, "4321");
		assertEquals(home.get().getString(R.string.bad_password), ShadowToast.getTextOfLatestToast());
		assertTrue(asked.isShowing());
		enter(asked, "1234");
		assertFalse(asked.isShowing());

		// Back from another screen of the app: not asked.
		Intent other = new Intent(home.get(), ActivityMeteo.class);
		home.get().startActivity(other);
		home.pause();
		// The started screen's intent is fed back as a result, which marks the return as coming
		// from inside the app.
		shadowOf(home.get()).receiveResult(shadowOf(home.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
		home.resume();
		TestEnv.idle(50);
		// No new dialog was made, so the latest dialog is still the one dismissed earlier.
		assertTrue(ShadowDialog.getLatestDialog() == asked);

		// Back from outside the app: asked again.
		home.pause().resume();
		TestEnv.idle(50);
		// A plain pause and resume with no result counts as leaving the app, so a fresh dialog is
		// shown.
		assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
		home.pause();
	}
}
