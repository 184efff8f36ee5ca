/*
 * Stand-in for the Linphone SIP library (org.linphone.LinphoneManager), which is not rebuilt here.
 * It holds the one core, which always exists. The methods marked "test hook" play the far end.
 */
package org.linphone;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class LinphoneManager {

	private static LinphoneManager instance;

	private final LinphoneCore lc = new LinphoneCore();

	private LinphoneManager() {
	}

	public static synchronized LinphoneManager getInstance() {
		if (instance == null) {
			instance = new LinphoneManager();
		}
		return instance;
	}

	/** Drops the core with its calls and listeners; the next use makes a fresh one. */
	public static synchronized void destroy() {
		instance = null;
	}

	public static LinphoneCore getLc() {
		return getInstance().lc;
	}

	public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		// This is never null here, because after destroy a fresh manager is made. The library
		// returns null once the manager is destroyed.
		return getLc();
	}

	public void newOutgoingCall(String to, String displayName) {
		lc.invite(to);
	}

	public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
		try {
			lc.acceptCall(call);
			return true;
		} catch (LinphoneCoreException e) {
			return false;
		}
	}

	public void routeAudioToSpeaker() {
		lc.enableSpeaker(true);
	}

	public void routeAudioToReceiver() {
		lc.enableSpeaker(false);
	}

	/**
	 * Test hook: sipName calls in. The call rings (IncomingReceived) and the incoming-call screen is
	 * started with the caller's SIP name, as the app's SIP service does.
	 */
	public LinphoneCall incoming(String sipName) {
		LinphoneCall call = lc.receiveCall(sipName);
		Context context = ActivityThread.currentApplication();
		context.startActivity(new Intent()
				.setClassName(context, "cz.dratemex.ihcta.activity.ActivitySipIncomingCall")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", sipName));
		return call;
	}

	/** Test hook: the far end answers the current call (Connected, then StreamsRunning). */
	public void answer() {
		LinphoneCall call = current();
		lc.changeState(call, LinphoneCall.State.Connected);
		lc.changeState(call, LinphoneCall.State.StreamsRunning);
	}

	/** Test hook: the far end refuses the current call (Error). */
	public void reject() {
		lc.changeState(current(), LinphoneCall.State.Error);
	}

	/** Test hook: the far end hangs up the current call (CallEnd). */
	public void remoteHangup() {
		lc.changeState(current(), LinphoneCall.State.CallEnd);
	}

	private LinphoneCall current() {
		LinphoneCall call = lc.getCurrentCall();
		if (call == null) {
			throw new IllegalStateException("No call");
		}
		return call;
	}
}
