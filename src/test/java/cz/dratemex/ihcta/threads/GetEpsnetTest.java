/*
 * Runs the GetEpsnet bus poller against the test environment's controller and checks what reaches
 * its listener. The listener stores each value map and each error message in synchronized lists,
 * because the test reads them while the poller may still be adding to them. Each test builds its
 * own poller, and tearDown stops it before stopping the environment. One test writes a value and
 * waits to read it back; the other stops the controller and waits for the cuRead setting to turn
 * true.
 */
package cz.dratemex.ihcta.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.listeners.EpsnetListener;

/** The bus poller against the stand-in controller over XML-RPC. */
@RunWith(RobolectricTestRunner.class)
public class GetEpsnetTest {

	private TestEnv env;
	private GetEpsnet poller;
	private final List<HashMap<String, String>> received = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());
	private final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
	private final EpsnetListener listener = new EpsnetListener() {
		@Override
		public void onEspnetReceived(HashMap<String, String> values) {
			// A copy, so later changes to the map passed in can't alter what was recorded.
			received.add(new HashMap<String, String>(values));
		}

		@Override
		public void onConnectionError(String message) {
			errors.add(message);
		}
	};

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		poller.stopThread();
		env.stop();
	}

	@Test
	public void aWrittenValueIsReadBackByTheListener() {
		// NOWHERE is a variable the controller doesn't know, so its reading shows how unknown
		// names come back.
		poller = new GetEpsnet(listener, new String[] { "LIGHT_LIVING", "NOWHERE" }, "rpc");
		poller.send(new String[] { "LIGHT_LIVING" }, new String[] { "1" });
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The lock keeps the emptiness check, size and get on the same list contents while
				// the listener may be adding.
				synchronized (received) {
					// The "1" that was written is read back as "1.0".
					return !received.isEmpty() && "1.0".equals(received.get(received.size() - 1).get("LIGHT_LIVING"));
				}
			}
		});
		// The unknown variable is reported as -1.0 rather than left out of the map.
		assertEquals("-1.0", received.get(received.size() - 1).get("NOWHERE"));
		assertEquals("1.0", env.controller.values.get("LIGHT_LIVING"));
		assertTrue(errors.isEmpty());
	}

	@Test
	public void fiveRefusedReadsSwitchToTheCentralUnit() {
		// With the controller stopped, every read is refused; cuRead is set false first so the
		// switch to true can be seen.
		env.controller.stop();
		SharedSettingsHelper.INSTANCE.saveValueBoolean("cuRead", false);
		poller = new GetEpsnet(listener, new String[] { "LIGHT_LIVING" }, "auto");
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each refusal pauses the poller for 25 s; an interrupt cuts the pause short.
				poller.interrupt();
				return SharedSettingsHelper.INSTANCE.getValueBoolean("cuRead");
			}
		});
		// At least five refusals come before the switch, and the first one reports rpcEpsnetCall.
		assertTrue(errors.size() >= 5);
		assertEquals("rpcEpsnetCall", errors.get(0));
		assertTrue(received.isEmpty());
	}
}
