/*
 * Drives the SIP screens through LinphoneManager and checks the HTTP request paths recorded by
 * env.controller. It covers an outgoing call from the contact list through ringing to the in-call
 * screen, and an incoming door call that is answered and unlocked. It also covers a refused call,
 * doors unlocked from the ringing screen by DTMF or by HTTP, and an unknown caller. setUp resets
 * LinphoneManager and downloads contacts, so caller names such as Front door resolve. Screens are
 * not opened directly: waitStarted builds whichever activity the app started next, and waitClosed
 * waits for it to finish, then runs pause, stop and destroy.
 */
package cz.dratemex.ihcta.activity;

import static cz.dratemex.ihcta.activity.SipContactsTest.downloadContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;

/** Outgoing, incoming and in-call screens against the SIP stand-in and the door station. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class SipCallTest {

	private TestEnv env;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
		// Destroying the manager first keeps call state from an earlier test out of this one.
		LinphoneManager.destroy();
		downloadContacts();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	/** Waits until the screen finishes, then takes it down as the system would. */
	static void waitClosed(final ActivityController<? extends Activity> screen) {
		// Only after the screen has called finish are pause, stop and destroy run, since
		// Robolectric does not run them on its own.
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.get().isFinishing();
			}
		});
		screen.pause().stop().destroy();
	}

	/** Waits for the next screen started (by any activity or the application) and opens it. */
	static <T extends Activity> ActivityController<T> waitStarted(Class<T> cls) {
		// A one-element array lets the anonymous Callable hand the found intent out, as it can
		// only capture final locals.
		final Intent[] started = new Intent[1];
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each read takes the intent off the application shadow's queue, so one started
				// screen is returned only once.
				started[0] = shadowOf(IHCTAApplication.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// The class check fails at once if a different screen than expected was started.
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup();
	}

	private void waitRequest(final String path) {
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// httpRequests holds request paths, so a match means the app fetched exactly that
				// path.
				return env.controller.httpRequests.contains(path);
			}
		});
	}

	/** The SIP stand-in rings with a call from sipName and opens the incoming-call screen, as the SIP service does. */
	static ActivityController<ActivitySipIncomingCall> ring(String sipName) {
		LinphoneManager.getInstance().incoming(sipName);
		return waitStarted(ActivitySipIncomingCall.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void callThePanelThenAnswerAndUnlockTheDoor() {
		PreferenceManager.getDefaultSharedPreferences(IHCTAApplication.getApplication()).edit()
				.putString(IHCTAApplication.getApplication().getString(R.string.sipServerkey), "pbx.home").commit();
		ActivityMain main = env.home().get();
		main.findViewById(R.id.sipView).performClick();
		ActivitySipList list = waitStarted(ActivitySipList.class).get();
		TestEnv.idle(200);

		// Outgoing: tap the panel, it rings, the far end answers.
		GridView grid = (GridView) list.findViewById(R.id.sipList);
		// Each adapter item's toString gives its shown name, so the Kitchen panel's position is
		// matched by text.
		int panel = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i).toString().equals("Kitchen panel"))
				panel = i;
		grid.performItemClick(grid.getChildAt(panel), panel, 0);
		ActivityController<ActivitySipOutgoingCall> out = waitStarted(ActivitySipOutgoingCall.class);
		assertEquals("Kitchen panel", text(out.get(), R.id.sipIncomingCallName));
		LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
		assertEquals("sip:panel@pbx.home", call.getRemoteAddress());
		assertEquals(LinphoneCall.State.OutgoingRinging, call.getState());
		LinphoneManager.getInstance().answer();
		final ActivityController<ActivitySipInCall> inCall = waitStarted(ActivitySipInCall.class);
		// The in-call screen is waited for first; only then is the outgoing screen expected to
		// finish.
		waitClosed(out);
		assertEquals(View.VISIBLE, inCall.get().findViewById(R.id.sipImagePlaceholder).getVisibility());
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The call timer must reach 00:00:02, which shows it keeps counting while the call
				// lasts.
				return text(inCall.get(), R.id.sipInCallTime).endsWith("00:00:02");
			}
		});
		// The speaker button shows only with a headset.
		((AudioManager) inCall.get().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return inCall.get().findViewById(R.id.sipInCallSpeaker).getVisibility() == View.VISIBLE;
			}
		});
		inCall.get().findViewById(R.id.sipInCallSpeaker).performClick();
		assertTrue(LinphoneManager.getLc().isSpeakerEnabled());
		inCall.get().findViewById(R.id.sipInCallEndCall).performClick();
		// Ending the call from the in-call screen leaves no calls in the core.
		assertEquals(0, LinphoneManager.getLc().getCallsNb());
		waitClosed(inCall);

		// Incoming: the front door rings with its video, is answered and unlocked by DTMF.
		ActivityController<ActivitySipIncomingCall> incoming = ring("door1");
		assertEquals("Front door", text(incoming.get(), R.id.sipIncomingCallName));
		// door1's video is fetched from its video.mjpg path while the call is still ringing.
		waitRequest("/door1/video.mjpg");
		incoming.get().findViewById(R.id.sipIncomingCallAcceptBtn).performClick();
		ActivityController<ActivitySipInCall> doorCall = waitStarted(ActivitySipInCall.class);
		incoming.pause().stop();
		assertEquals(LinphoneCall.State.StreamsRunning, LinphoneManager.getLc().getCurrentCall().getState());
		assertEquals(View.VISIBLE, doorCall.get().findViewById(R.id.sipInCallUnlock).getVisibility());
		doorCall.get().findViewById(R.id.sipInCallUnlock).performClick();
		// During the running call the unlock button sends its code as DTMF, and 5 is expected.
		assertEquals("5", LinphoneManager.getLc().getSentDtmfs());
		LinphoneManager.getInstance().remoteHangup();
		waitClosed(doorCall);
	}

	@Test
	public void refusedCallShowsTheErrorAndCloses() {
		// The extra names the callee, so the outgoing screen dials door1 directly and shows its
		// contact name.
		Intent intent = new Intent(IHCTAApplication.getApplication(), ActivitySipOutgoingCall.class)
				.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", "door1");
		ActivityController<ActivitySipOutgoingCall> out = Robolectric.buildActivity(ActivitySipOutgoingCall.class, intent).setup();
		assertEquals("Front door", text(out.get(), R.id.sipIncomingCallName));
		// The far end rejects the call, and the screen then finishes with the sipCallError toast.
		LinphoneManager.getInstance().reject();
		waitClosed(out);
		assertEquals(IHCTAApplication.getApplication().getString(R.string.sipCallError), ShadowToast.getTextOfLatestToast());
		assertEquals(0, LinphoneManager.getLc().getCallsNb());
	}

	@Test
	public void ringingDoorUnlocksByDtmfOrByItsDoorlockUrl() {
		// No doorlock URL: the call is answered, the switch code's first char sent, the call ended.
		ActivityController<ActivitySipIncomingCall> door = ring("door1");
		door.get().findViewById(R.id.sipIncomingCallUnlockBtn).performClick();
		assertEquals("5", LinphoneManager.getLc().getSentDtmfs());
		assertEquals(0, LinphoneManager.getLc().getCallsNb());
		waitClosed(door);

		// A doorlock URL: fetched over HTTP while the gate keeps ringing; its video is a snapshot.
		ActivityController<ActivitySipIncomingCall> gate = ring("gate");
		waitRequest("/gate/snapshot.jpg");
		gate.get().findViewById(R.id.sipIncomingCallUnlockBtn).performClick();
		waitRequest("/gate/unlock?relay=1");
		// The HTTP unlock adds no DTMF: the sent DTMFs still read 5, and the call stays in
		// IncomingReceived.
		assertEquals("5", LinphoneManager.getLc().getSentDtmfs());
		assertEquals(LinphoneCall.State.IncomingReceived, LinphoneManager.getLc().getCurrentCall().getState());
		// Denying ends the ringing call and closes the screen.
		gate.get().findViewById(R.id.sipIncomingCallDeniedBtn).performClick();
		waitClosed(gate);
		assertEquals(0, LinphoneManager.getLc().getCallsNb());
	}

	@Test
	public void unknownCallerHasNoVideoAndNoUnlock() {
		ActivityController<ActivitySipIncomingCall> stranger = ring("stranger");
		ActivitySipIncomingCall screen = stranger.get();
		// stranger is not among the downloaded contacts, so the name falls back to
		// sipUnknownCaller, the unlock button is gone and the image placeholder stays visible.
		assertEquals(screen.getString(R.string.sipUnknownCaller), text(screen, R.id.sipIncomingCallName));
		assertEquals(View.GONE, screen.findViewById(R.id.sipIncomingCallUnlockBtn).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sipImagePlaceholder).getVisibility());
		LinphoneManager.getInstance().remoteHangup();
		waitClosed(stranger);
	}
}
