/*
 * Shows the incoming-call screen for a SIP doorbell and lets the user accept, deny or unlock the
 * door. onCreate looks up the doorbell by the caller address passed in the launching intent, picks
 * an RTSP camera view, an MJPEG stream or a placeholder image, and builds a Linphone listener.
 * onResume finds the ringing call, stores it in mCall and registers the listener. The pause, stop
 * and destroy callbacks stop playback and release listeners. When the call ends, either the
 * Linphone listener or the broadcast receiver finishes the activity. callAcepted keeps preview
 * playback from restarting once the in-call screen has been launched.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.async.HTTPrequest;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.DoorbellMeta;
import cz.dratemex.ihcta.view.CameraRTSPView;
import cz.dratemex.ihcta.view.MjpegView;
import cz.dratemex.ihcta.view.RTSPView;

import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;

public class ActivitySipIncomingCall extends Activity implements View.OnClickListener {

	/**
	 * Set to the current activity in onResume; until then instance() throws and isInstanciated()
	 * returns false.
	 */
	private static ActivitySipIncomingCall instance;
	private boolean hasVideo;
	private MjpegView small;
	private RTSPView rtspView;
	private CameraRTSPView cameraRTSPView;
	private String address;
	private LinphoneCall mCall;
	private LinphoneCoreListenerBase mListener;
	private DoorbellMeta.Doorbell doorbell;
    /**
     * Becomes true only after acceptCall launches ActivitySipInCall, and then keeps onResume and
     * onStart from restarting the preview.
     */
    private boolean callAcepted = false;

	public static final boolean isInstanciated() {
		return instance != null;
	}

	public static final ActivitySipIncomingCall instance() {
		if (instance != null) return instance;
		throw new RuntimeException("ActivitySipIncomingCall not instantiated yet");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sip_incoming_call);
		if (Build.MODEL.equals("Maestro")) {
			FrameLayout.LayoutParams lpR = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lpR.setMargins(0,0,0,50);

			RelativeLayout rlVido= (RelativeLayout) findViewById(R.id.rl_incomingcall);
			rlVido.setLayoutParams(lpR);
		}

		getWindow().setBackgroundDrawable(null);

		small = (MjpegView) findViewById(R.id.sipInCallSmallImage);
		address = getIntent().getStringExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST");
		this.doorbell = DoorbellMeta.getDoorbell(address);
		// Video is assumed for any known doorbell whose type is not iHC; an unknown caller has no
		// doorbell and so no video.
		hasVideo = doorbell != null && doorbell.type != DoorbellMeta.DoorbellType.iHC;
		TextView tv = (TextView) this.findViewById(R.id.sipIncomingCallName);
		// An unknown caller has no doorbell configuration, so there is nothing to unlock and the
		// button is hidden.
		if (this.doorbell == null) {
			tv.setText(R.string.sipUnknownCaller);
			findViewById(R.id.sipIncomingCallUnlockBtn).setVisibility(View.GONE);
		} else {
            // checking if switcode for unlock button is not empty
            if (this.doorbell.switchCode.equals("")) {
                // For an RTSP doorbell, the branch below makes this button visible again even when
                // switchCode is empty.
                findViewById(R.id.sipIncomingCallUnlockBtn).setVisibility(View.GONE);
            }
			tv.setText(this.doorbell.name);
		}

		// bind action listeners to virtual buttons
		findViewById(R.id.sipIncomingCallAcceptBtn).setOnClickListener(this);
		findViewById(R.id.sipIncomingCallDeniedBtn).setOnClickListener(this);
		findViewById(R.id.sipIncomingCallUnlockBtn).setOnClickListener(this);


		// add window flags that make activity load on top of lock screen
		flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		getWindow().addFlags(flags);

		// The receiver is unregistered in onPause, where an already unregistered receiver is
		// tolerated.
		registerReceiver(already, new IntentFilter("LinphoneService.INTENT_SERVICE_REQUEST"));

		// The listener finishes the activity only when the ended call is the one stored in mCall.
		// On StreamsRunning it re-applies the current speaker state to the core.
		mListener = new LinphoneCoreListenerBase() {
			@Override
			public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, String message) {
				if (call == mCall && LinphoneCall.State.CallEnd == state) {
					finish();
				}
				if (state == org.linphone.core.LinphoneCall.State.StreamsRunning) {
					LinphoneManager.getLc().enableSpeaker(LinphoneManager.getLc().isSpeakerEnabled());
				}
			}
		};


		 // add video preview surfaces if sip doorbell is requested
		if (this.doorbell != null && this.doorbell.url.startsWith("rtsp://")) {
			findViewById(R.id.surfaceLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.sipIncomingCallUnlockBtn).setVisibility(View.VISIBLE);

			small.setVisibility(View.GONE);

			FrameLayout fl = (FrameLayout) findViewById(R.id.cameraView);
			if (fl != null) {
				fl.setVisibility(View.VISIBLE);

				View frag = findViewById(android.R.id.content).getRootView();
				cameraRTSPView = new CameraRTSPView(frag, this, fl, this.doorbell);
				cameraRTSPView.init();
			}
		} else {
			if (this.hasVideo) {
				// Wraps the doorbell URL and credentials in a Camera for the MJPEG view; a helios
				// doorbell uses helios mode and every other type uses classic mode.
				CameraMeta.Camera cam = new CameraMeta.Camera();
				cam.video = this.doorbell.url;
				cam.username = this.doorbell.username;
				cam.password = this.doorbell.password;
				small.setSource(cam, MjpegView.SIZE_FULLSCREEN, this.doorbell.type == DoorbellMeta.DoorbellType.helios ? MjpegView.MjpegMode.helios
						: MjpegView.MjpegMode.classic);
			} else {
				small.setVisibility(View.GONE);
				findViewById(R.id.sipImagePlaceholder).setVisibility(View.VISIBLE);
			}
		}


	}

	private int flags;

	@Override
	public void onResume() {
		super.onResume();

		// apply fullscreen setting
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (SharedSettingsHelper.INSTANCE.getValueBoolean(getString(R.string.fullscreenKey))) {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);

		instance = this;
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			// Removing the listener before adding it keeps repeated onResume calls from
			// registering mCall's listener twice.
			lc.removeListener(mListener);
			lc.addListener(mListener);
		}
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
			List<LinphoneCall> linphoneCalls = LinphoneUtils.getLinphoneCalls(LinphoneManager
					.getLc());
			// The first call in IncomingReceived state becomes mCall; if none is found, the
			// activity logs an error and finishes.
			for (LinphoneCall call : linphoneCalls) {
				if (LinphoneCall.State.IncomingReceived == call.getState()) {
					mCall = call;
					break;
				}
			}
		}

		if (mCall == null) {
			Log.e("ActivitySipIncomingCall", "Couldn't find incoming call");
			finish();
		} else {
			// Only non-RTSP previews start here, and only before acceptance; the RTSP view is
			// started in onStart.
			if (this.hasVideo && !this.doorbell.url.startsWith("rtsp://") &&!callAcepted){
                small.startPlayback();
            }
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (cameraRTSPView != null && !callAcepted) {
			cameraRTSPView.onStart();
            cameraRTSPView.setVideoMode(MjpegView.SIZE_FULLSCREEN);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// remove broadcast receiver
		try {
			// Android throws IllegalArgumentException when the receiver is not registered, for
			// example after a second pause, and that exception is ignored here.
			unregisterReceiver(already);
		} catch (IllegalArgumentException e) { }

		// stop image playback
		if (this.hasVideo){
			if (!this.doorbell.url.startsWith("rtsp://")){
				small.stopPlayback();
			}
			else{
				if (rtspView != null){
					rtspView.releaseMediaPlayer();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cameraRTSPView != null) {
			cameraRTSPView.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(mListener);
		}
		if (cameraRTSPView != null) {
			cameraRTSPView.onDestroy();
		}
	}

	/**
	 * The back button is ignored, so the user must accept, deny or unlock, or the call must end,
	 * for the screen to leave.
	 */
	@Override
	public void onBackPressed() {
		// disable back button
		return;
	}

	/**
	 * Function detecting virtual button clicks and handling them respectively
	 *
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sipIncomingCallAcceptBtn:
				acceptCall();
				break;

				// unlock the door
			case R.id.sipIncomingCallUnlockBtn:
				// Dahua devices always use the Dahua HTTP path. For other devices, a doorlock that
				// is a valid URL gets a plain HTTP request, and anything else, including an empty
				// doorlock, falls back to SIP DTMF.
				if (doorbell.deviceType == DoorbellMeta.DoorbellDeviceType.doorbellDahua){
					unlockDahua();
				}
				else{
					// check if a doorlock value is set
					if (!TextUtils.isEmpty(doorbell.doorlock)) {
						// checking if it's an url
						if (URLUtil.isValidUrl(doorbell.doorlock)) {
							unlockOthers();
						}
						// not valid url
						else {
							unlock();
						}
					}
					// no doorlock set, unlock via SIP
					else {
						unlock();
					}
				}
				break;

			case R.id.sipIncomingCallDeniedBtn:
				denyCall();
				break;
		}
	}

	private void unlockDahua(){
		String uri = doorbell.url.replace("rtsp://", "http://");

		String username = doorbell.username;
		String password = doorbell.password;

		if (TextUtils.isEmpty(doorbell.doorlock)){
			uri += "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";
		}else{
			uri = doorbell.doorlock;
		}
		new HTTPrequest().execute(new String[]{username, password, uri});
	}

    /**
     * Sends an HTTP request to the doorlock URL.
     *
     */
    private void unlockOthers() {
      // Passes null for both username and password, so the request goes to the doorlock URL
      // without the doorbell credentials.
      new HTTPrequest().execute(new String[]{null, null, this.doorbell.doorlock});
    }

	/**
	 * Function handling DTMF digits (switchcode) sending to SIP server via VoIP
	 *
	 */
	private void unlock() {
		// If the Linphone service is not ready, nothing happens and the activity stays open.
		if (LinphoneService.isReady()) {
			LinphoneCore lc = LinphoneManager.getLc();
			try {
				// The call is answered first so that DTMF can be sent in a running call; a failure
				// is only printed and the steps continue.
				lc.acceptCall(lc.getCurrentCall());
			} catch (LinphoneCoreException e) {
				e.printStackTrace();
			}

			LinphonePreferences lp = LinphonePreferences.instance();
			// DTMF is sent as SIP INFO rather than RFC 2833 events.
			lp.sendDtmfsAsRfc2833(false);
			lp.sendDTMFsAsSipInfo(true);
			if (lc.isIncall() && this.doorbell != null) {
				// Only the first character is sent; a switchCode of "5#" sends just '5'.
				if (this.doorbell.switchCode.length() > 0){
					lc.playDtmf(this.doorbell.switchCode.charAt(0), 100);
					lc.sendDtmf(this.doorbell.switchCode.charAt(0));
					lc.stopDtmf();
				}
			}
            // short pause before ending the call
            try {
                // Waits 50 ms on the calling thread so the DTMF goes out before the call is
                // terminated.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
			lc.terminateCall(lc.getCurrentCall());
			finish();
		}
	}

	private void denyCall() {
		// Ending mCall produces CallEnd, which the listener uses to finish this activity.
		LinphoneManager.getLc().terminateCall(mCall);
	}

	private void acceptCall() {
		LinphoneCallParams params = LinphoneManager.getLc().createCallParams(mCall);
		// On a connection the helper does not rate as high bandwidth, low-bandwidth mode is
		// requested in the call params.
		boolean isLowBandwidthConnection = !LinphoneUtils.isHighBandwidthConnection(this);

		if (isLowBandwidthConnection) {
			params.enableLowBandwidth(true);
			Log.d(ActivitySipIncomingCall.class.getSimpleName(), "Low bandwidth enabled in call params");
		}

		// If accepting fails, a toast is shown and the screen stays, so the user can try again or
		// deny.
		if (!LinphoneManager.getInstance().acceptCallWithParams(mCall, params)) {
		    String message = "Could not accept call";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else {
			// The in-call screen opens only while ActivityMain exists and the remote side has no
			// video or automatic video acceptance is off; otherwise no activity is started here
			// and callAcepted stays false.
			if (ActivityMain.isInstanciated()) {
				LinphoneCallParams remoteParams = mCall.getRemoteParams();
				if (remoteParams == null || !remoteParams.getVideoEnabled() ||
						!LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests()) {
					Intent intent = new Intent(this, ActivitySipInCall.class);
					intent.putExtra("VideoEnabled", false);
					intent.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", address);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, 19);
                    callAcepted = true;
				}
			}
		}
	}


	private LinphoneCall.State callState;
	private BroadcastReceiver already = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 12 before being mapped by fromInt.
			callState = LinphoneCall.State.fromInt(intent.getIntExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST_DATA", 12));
			if (callState == LinphoneCall.State.Error || callState == LinphoneCall.State.CallEnd) {
				// Clears the show-when-locked and dismiss-keyguard flags set in onCreate, and
				// finishes on Error or CallEnd, with a toast for Error.
				flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
				flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
				getWindow().clearFlags(flags);

				if (callState == LinphoneCall.State.Error) {
					Toast.makeText(context, R.string.sipCallError, Toast.LENGTH_SHORT).show();
				}

				finish();
			}
		}
	};

}
