/*
 * Stand-in for the Linphone SIP library (org.linphone.core.LinphoneCore), which is not rebuilt
 * here. There is no network: a call changes state only when the app or a test asks. Every change
 * is announced on the main thread to the registered listeners and, for Error and CallEnd, as the
 * "LinphoneService.INTENT_SERVICE_REQUEST" broadcast the app's screens listen to.
 */
package org.linphone.core;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneCall.State;

public class LinphoneCore {

	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	private final List<LinphoneCoreListenerBase> listeners = new ArrayList<LinphoneCoreListenerBase>();
	private final StringBuilder sentDtmfs = new StringBuilder();
	private boolean speaker;

	public LinphoneCore() {
	}

	public void addListener(LinphoneCoreListenerBase listener) {
		listeners.add(listener);
	}

	public void removeListener(LinphoneCoreListenerBase listener) {
		listeners.remove(listener);
	}

	public LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[calls.size()]);
	}

	public int getCallsNb() {
		return calls.size();
	}

	/** The live call, ringing or not; null when there is none. */
	public LinphoneCall getCurrentCall() {
		return calls.isEmpty() ? null : calls.get(0);
	}

	/** Places a call to uri; the far end (the stand-in) starts ringing at once. */
	public LinphoneCall invite(String uri) {
		LinphoneCall call = new LinphoneCall(uri);
		calls.add(call);
		changeState(call, State.OutgoingInit);
		changeState(call, State.OutgoingProgress);
		changeState(call, State.OutgoingRinging);
		return call;
	}

	public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		if (call == null || !calls.contains(call) || call.state != State.IncomingReceived) {
			throw new LinphoneCoreException("No incoming call to accept");
		}
		changeState(call, State.Connected);
		changeState(call, State.StreamsRunning);
	}

	public void terminateCall(LinphoneCall call) {
		if (call != null && calls.contains(call)) {
			changeState(call, State.CallEnd);
		}
	}

	public void terminateAllCalls() {
		for (LinphoneCall call : getCalls()) {
			changeState(call, State.CallEnd);
		}
	}

	/**
	 * Always false in this stub, and terminateConference does nothing; Linphone's tells whether
	 * the core is running a conference.
	 */
	public boolean isInConference() {
		return false;
	}

	public void terminateConference() {
	}

	public boolean isIncall() {
		for (LinphoneCall call : calls) {
			if (call.state == State.Connected || call.state == State.StreamsRunning) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only keeps the flag in this stub; Linphone's also switches the call audio to the
	 * loudspeaker.
	 */
	public void enableSpeaker(boolean enable) {
		speaker = enable;
	}

	public boolean isSpeakerEnabled() {
		return speaker;
	}

	/** Local tone only; nothing to keep. */
	public void playDtmf(char number, int duration) {
	}

	public void sendDtmf(char number) {
		sentDtmfs.append(number);
	}

	public void stopDtmf() {
	}

	/** Stand-in only, for tests: every DTMF char sent so far, in order. */
	public String getSentDtmfs() {
		return sentDtmfs.toString();
	}

	public LinphoneCallParams createCallParams(LinphoneCall call) {
		return new LinphoneCallParams();
	}

	public LinphoneProxyConfig createProxyConfig() {
		return new LinphoneProxyConfig();
	}

	/** Stand-in only: a call from the given address rings in. */
	public LinphoneCall receiveCall(String from) {
		LinphoneCall call = new LinphoneCall(from);
		calls.add(call);
		changeState(call, State.IncomingReceived);
		return call;
	}

	/**
	 * Stand-in only: sets the state at once (an ended call leaves the list at once), then announces
	 * it on the main thread, to the listeners first and then, for Error and CallEnd, by broadcast.
	 */
	public void changeState(final LinphoneCall call, final State state) {
		call.state = state;
		if (state == State.Error || state == State.CallEnd || state == State.CallReleased) {
			calls.remove(call);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (LinphoneCoreListenerBase listener : new ArrayList<LinphoneCoreListenerBase>(listeners)) {
					listener.callState(LinphoneCore.this, call, state, "");
				}
				if (state == State.Error || state == State.CallEnd) {
					ActivityThread.currentApplication().sendBroadcast(new Intent("LinphoneService.INTENT_SERVICE_REQUEST")
							.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST_DATA", state.value()));
				}
			}
		});
	}
}
