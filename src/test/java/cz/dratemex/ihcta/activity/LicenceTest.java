/*
 * Exercises ActivityRegister against the test environment's licence server: e-mail registration,
 * the licence key, the trial check and the demo form's field checks. Each test starts a new
 * environment and activity. Requests that reach the server are listed in env.licence.requests, so
 * an empty list shows that a form was stopped on the device. Refusals are read from the latest
 * alert dialog once that dialog is no longer a progress dialog.
 */
package cz.dratemex.ihcta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.common.LicenceManager;

/** Registration, licence key and trial check against the licence server, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	private TestEnv env;
	/**
	 * Set up once per test in setUp and taken to destroyed in tearDown.
	 */
	private ActivityController<ActivityRegister> controller;
	private ActivityRegister register;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
		controller = Robolectric.buildActivity(ActivityRegister.class).setup();
		register = controller.get();
	}

	@After
	public void tearDown() {
		// Takes the activity through pause, stop and destroy before the environment stops.
		controller.pause().stop().destroy();
		env.stop();
	}

	private String refusal() {
		// A progress dialog may be the latest dialog while the request runs; waiting past it finds
		// the alert that carries the answer.
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message of an AlertDialog is the TextView with the id android.R.id.message.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void emailRegistrationIsRefused() {
		((EditText) register.findViewById(R.id.registerEditText)).setText("user@example.com");
		register.findViewById(R.id.registerBtnOk).performClick();
		assertEquals(register.getString(R.string.registerDBError), refusal());
		// The first request path shows which server call the form made.
		assertEquals("/ihc/api/user", env.licence.requests.get(0));
	}

	@Test
	public void licenceKeyIsRefused() {
		((EditText) register.findViewById(R.id.licenseEditText)).setText("ABCD-1234");
		register.findViewById(R.id.licenseBtnOk).performClick();
		assertEquals(register.getString(R.string.wrong_licence), refusal());
		assertEquals("/ihc/api/authorize", env.licence.requests.get(0));
		// A refused key leaves the licence state at intial.
		assertEquals(LicenceManager.LicenceState.intial, LicenceManager.INSTANCE.state);
	}

	@Test
	public void emptyAndMalformedFieldsGiveToasts() {
		register.findViewById(R.id.registerBtnOk).performClick();
		// An empty field is stopped with a toast before any request is made.
		assertEquals(register.getString(R.string.reg_not_empty), ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.registerEditText)).setText("user.example.com");
		register.findViewById(R.id.registerBtnOk).performClick();
		// This text is refused by the e-mail check.
		assertEquals(register.getString(R.string.wrongEmail), ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.licenseBtnOk).performClick();
		assertEquals(register.getString(R.string.reg_not_empty), ShadowToast.getTextOfLatestToast());
		// None of the three clicks reached the server.
		assertTrue(env.licence.requests.isEmpty());
	}

	@Test
	public void trialCheckShowsTheServersRefusal() {
		// checkDemo is called directly, with the state set to demo first.
		LicenceManager.INSTANCE.state = LicenceManager.LicenceState.demo;
		register.checkDemo();
		assertEquals(register.getString(R.string.wrong_licence), refusal());
		assertEquals("/ihc/api/user", env.licence.requests.get(0));
	}

	@Test
	public void demoRegistrationFormChecksItsFields() {
		// commitNow puts the demo form in place at once, so its views can be found on the next
		// line.
		register.getSupportFragmentManager().beginTransaction().replace(R.id.registerFrag, new FragDemoReg()).commitNow();
		register.findViewById(R.id.demoBtnRegContinue).performClick();
		// First click, with every field still empty.
		assertEquals(register.getString(R.string.notEmptyField), ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.editFirstName)).setText("Jan");
		((EditText) register.findViewById(R.id.editLastName)).setText("Novak");
		((EditText) register.findViewById(R.id.editEmail)).setText("jan.example.com");
		register.findViewById(R.id.demoBtnRegContinue).performClick();
		assertEquals(register.getString(R.string.wrongEmail), ShadowToast.getTextOfLatestToast());
		// Both refusals happened before any request.
		assertTrue(env.licence.requests.isEmpty());
	}
}
