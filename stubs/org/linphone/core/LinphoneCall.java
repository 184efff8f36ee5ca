/*
 * Stand-in for the Linphone SIP library (org.linphone.core.LinphoneCall), which is not rebuilt
 * here. A call holds its remote address and its state; the core changes the state.
 */
package org.linphone.core;

public class LinphoneCall {

	/** Call states with Linphone's numbering (the app sends them as ints in broadcasts). */
	public enum State {
		Idle(0), IncomingReceived(1), OutgoingInit(2), OutgoingProgress(3), OutgoingRinging(4),
		OutgoingEarlyMedia(5), Connected(6), StreamsRunning(7), Pausing(8), Paused(9), Resuming(10),
		Refered(11), Error(12), CallEnd(13), PausedByRemote(14), CallUpdatedByRemote(15),
		CallIncomingEarlyMedia(16), CallUpdating(17), CallReleased(18), CallEarlyUpdatedByRemote(19),
		CallEarlyUpdating(20);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static State fromInt(int value) {
			for (State s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			throw new RuntimeException("state not found [" + value + "]");
		}
	}

	private final String remoteAddress;
	State state = State.Idle;

	LinphoneCall(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	/** The other end as given to the core: the invited URI or the caller's SIP name. */
	public String getRemoteAddress() {
		return remoteAddress;
	}

	public State getState() {
		return state;
	}

	public LinphoneCallParams getRemoteParams() {
		return new LinphoneCallParams();
	}

	public LinphoneCallParams getCurrentParamsCopy() {
		return new LinphoneCallParams();
	}

	/**
	 * Always false in this stub; Linphone's is true while a media operation of the call is still
	 * in progress.
	 */
	public boolean mediaInProgress() {
		return false;
	}
}
