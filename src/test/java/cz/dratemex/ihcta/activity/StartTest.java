/*
 * Checks the registration screen. It shows the device id. Its skip button does nothing at first.
 * Once the button's alpha reaches 1, a click starts the home screen and the registration screen
 * finishes itself.
 */
package cz.dratemex.ihcta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.common.Installation;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private TestEnv env;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	@Test
	public void countdownEnablesSkipWhichOpensHome() {
		final ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		assertEquals("ID: " + Installation.getDeviceId(), ((TextView) register.findViewById(R.id.deviceID)).getText().toString());
		final android.view.View skip = register.findViewById(R.id.registerBtnCancel);
		skip.performClick();
		// The early click must start nothing. getNextStartedActivity also takes the intent off the
		// queue, so the check further down sees only the second click's intent.
		assertTrue(shadowOf(register).getNextStartedActivity() == null);
		// Full alpha is what marks the skip button as usable here.
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return skip.getAlpha() == 1f;
			}
		});
		skip.performClick();
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		// After handing over to the home screen, the registration screen must end itself.
		assertTrue(register.isFinishing());
	}
}
