/*
 * In-call screen for a SIP doorbell call handled by Linphone. onCreate finds the Doorbell named in
 * the launching intent and shows the caller. It places the window over the lock screen, registers
 * a broadcast receiver and a Linphone listener, and starts a one-second call timer. It then picks
 * RTSP video, MJPEG video in a ViewSwitcher, or a placeholder image. The call ends through the end
 * button, an error or end broadcast, or the listener seeing no calls left, and each of these
 * finishes the screen. The unlock button uses a Dahua HTTP request, an HTTP request to the
 * doorlock URL, or a DTMF tone, depending on the doorbell.
 */
package cz.dratemex.ihcta.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.async.HTTPrequest;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.DoorbellMeta;
import cz.dratemex.ihcta.provider.DoorbellMeta.Doorbell;
import cz.dratemex.ihcta.provider.DoorbellMeta.DoorbellDeviceType;
import cz.dratemex.ihcta.provider.DoorbellMeta.DoorbellType;
import cz.dratemex.ihcta.view.CameraRTSPView;
import cz.dratemex.ihcta.view.MjpegView;
import cz.dratemex.ihcta.view.RTSPView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class ActivitySipInCall extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * A static final {@link SimpleDateFormat} object used to format seconds
	 * into a string.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	/**
	 * Passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	public static final int REQUEST_RECORD_AUDIO = 2;

	/**
	 * Holds the lock-screen window flags so the receiver clears the same pair that onCreate added.
	 */
	private int flags;
	private AudioManager headphones;
	private ViewSwitcher switcher;
	private MjpegView small, big;
	private Doorbell actual;
	/**
	 * Toggled by the speaker button; it starts false, which means audio goes to the earpiece.
	 */
	private boolean speakerOn;
	/**
	 * True only when a stored doorbell was found and its type is not iHC; onResume and onPause use
	 * it to decide whether to start or stop playback.
	 */
	private boolean hasVideo;
	private CameraRTSPView cameraRTSPView;
	private RTSPView rtspView;

	private LinphoneCall mCall;
	private LinphoneCoreListenerBase mListener;

	/**
	 * Acts only on Error or CallEnd: it removes the lock-screen flags, stops the timer and
	 * finishes, and Error also shows a toast. Every other state is ignored.
	 */
	private BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			State callState = State.fromInt(intent.getIntExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST_DATA", 12));
			if (callState == State.Error || callState == State.CallEnd) {
				flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
				flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
				getWindow().clearFlags(flags);
				if(callState == State.Error) {
					Toast.makeText(context, R.string.sipCallError, Toast.LENGTH_SHORT).show();
				}
				// Stops the ticker so the task no longer posts UI updates to a finished activity;
				// onDestroy cancels it again.
				timer.cancel();
				timer.purge();
				finish();
			}
		}
	};
	
	private Timer timer = new Timer();
	/**
	 * Incremented on the Timer's background thread and read inside the runnable posted to the UI
	 * thread.
	 */
	private int seconds = 0;
	private TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			seconds++;
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Seconds is the only non-zero field, and the lenient calendar rolls values
					// over 59 into minutes and hours. For example, 3725 shows as 01:02:05. Because
					// of HH, the display wraps after 24 hours.
					GregorianCalendar cal = new GregorianCalendar(0, 0, 0, 0, 0, seconds);
					((TextView)findViewById(R.id.sipInCallTime)).setText(getString(R.string.sipTime)+" "+sdf.format(cal.getTime()));
			
					//hide speaker button if no headset is plugged
					if (headphones.isWiredHeadsetOn() || headphones.isBluetoothA2dpOn()) {
						findViewById(R.id.sipInCallSpeaker).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.sipInCallSpeaker).setVisibility(View.GONE);
					}
				}
			});
		}
	};

    /**
     * Assigned in onCreate. Callers use isInstanciated before instance(), which throws while it is
     * null.
     */
    private static ActivitySipInCall instance;

    public final static boolean isInstanciated() {
        return instance != null;
    }

    public final static ActivitySipInCall instance() {
        if (instance != null) {
            return instance;
        }
        throw new RuntimeException("ActivitySipInCall not instantiated yet");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sip_in_call);

		if (Build.MODEL.equals("Maestro")) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 50);
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.rl_incall);
			relativeLayout.setLayoutParams(params);
		}
		// Drops the window background so only the layout is drawn.
		getWindow().setBackgroundDrawable(null);
		
		findViewById(R.id.sipInCallEndCall).setOnClickListener(this);
		findViewById(R.id.sipInCallLargerImage).setOnClickListener(this);
		findViewById(R.id.sipInCallSpeaker).setOnClickListener(this);
		findViewById(R.id.sipInCallUnlock).setOnClickListener(this);
		findViewById(R.id.sipIncallScroll).setOnTouchListener(this);

		//microphone permission bar
		findViewById(R.id.micPermissionBar).setOnClickListener(this);
		findViewById(R.id.micPermissionHide).setOnClickListener(this);
        // The bar appears only while RECORD_AUDIO is not granted. Tapping it requests the
        // permission, and the hide control dismisses it.
        if(ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
			findViewById(R.id.micPermissionBar).setVisibility(View.VISIBLE);
		}

		headphones = (AudioManager)getSystemService(AUDIO_SERVICE);
		switcher = (ViewSwitcher)findViewById(R.id.sipInCall);
		actual = DoorbellMeta.getDoorbell(getIntent().getStringExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST"));

		// With no matching doorbell, actual is null, the caller is shown as unknown and the unlock
		// button is hidden.
		hasVideo = actual != null && actual.type != DoorbellType.iHC;
		small = (MjpegView)findViewById(R.id.sipInCallSmallImage);
		big = (MjpegView)findViewById(R.id.sipInCallFullImage);
		
		//set title
		TextView tv = (TextView)findViewById(R.id.sipInCallName);
		if(actual == null) {
			tv.setText(getString(R.string.sipCaller)+" "+getString(R.string.sipUnknownCaller));
			findViewById(R.id.sipInCallUnlock).setVisibility(View.GONE); //hide unlock button
		} else {
			// An empty switchCode hides unlock even when the doorbell has a doorlock URL.
			if (actual.switchCode.equals("")) {
				findViewById(R.id.sipInCallUnlock).setVisibility(View.GONE); //hide unlock button
			}

			tv.setText(getString(R.string.sipCaller)+" "+actual.name);
		}
		
		//setup window flags (this is to place it on top of the lock screen).
		flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		getWindow().addFlags(flags);

		// Only the zero-call check acts. It finishes the screen once Linphone reports no remaining
		// calls.
		mListener = new LinphoneCoreListenerBase() {
			@Override
			public void callState(LinphoneCore lc, final LinphoneCall call, State cstate, String message) {
				if (LinphoneManager.getLc().getCallsNb() == 0) {
					finish();
					return;
				}

				if (cstate == State.IncomingReceived) {
				} else if (cstate == State.Paused || cstate == State.PausedByRemote || cstate == State.Pausing) {
				} else if (cstate == State.Resuming) {
				} else if (cstate == State.StreamsRunning) {
					if (LinphonePreferences.instance().isVideoEnabled() && !call.mediaInProgress()) {
					}
				} else if (cstate == State.CallUpdatedByRemote){
				    if (LinphonePreferences.instance().isVideoEnabled()) {
				        // If the correspondent proposes video while audio call
				        boolean remoteVideo = call.getRemoteParams().getVideoEnabled();
				        boolean localVideo = call.getCurrentParamsCopy().getVideoEnabled();
				        boolean autoAcceptCameraPolicy = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
				        if (remoteVideo && !localVideo && !autoAcceptCameraPolicy && !LinphoneManager.getLc().isInConference()) {
				        }
				    }
				}
			}

			@Override
			public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call,
					boolean encrypted, String authenticationToken) {
			}
		};
		
		// Unregistered in onPause when finishing and again in onDestroy. The catch blocks absorb
		// the IllegalArgumentException from a second unregister.
		registerReceiver(callReceiver, new IntentFilter("LinphoneService.INTENT_SERVICE_REQUEST"));
		// Starts at once and repeats every 1000 ms. The counter is incremented before display, so
		// the first text shown is 00:00:01.
		timer.schedule(task, 0, 1000);

		if(actual != null && actual.url.startsWith("rtsp://")) {
			findViewById(R.id.surfaceLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.sipInCallLargerImage).setVisibility(View.INVISIBLE);
			small.setVisibility(View.GONE);
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraView);
			if (preview != null){
				preview.setVisibility(View.VISIBLE);
				View v = this.findViewById(android.R.id.content).getRootView();
				cameraRTSPView  = new CameraRTSPView(v, this, preview, actual);
				cameraRTSPView.init();
			}
		} else if(!hasVideo) {
			small.setVisibility(View.GONE);
			findViewById(R.id.sipImagePlaceholder).setVisibility(View.VISIBLE);
			return;
		} else {
			// Both views get the same source, built from the doorbell URL and credentials, with
			// helios mode for helios doorbells. onResume plays only the one the switcher is
			// showing.
			CameraMeta.Camera cam = new CameraMeta.Camera();
			cam.video = actual.url;
			cam.username = actual.username;
			cam.password = actual.password;
			small.setSource(cam, MjpegView.SIZE_FULLSCREEN, (actual.type == DoorbellType.helios) ? MjpegView.MjpegMode.helios : MjpegView.MjpegMode.classic);
			big.setSource(cam, MjpegView.SIZE_FULLSCREEN, (actual.type == DoorbellType.helios) ? MjpegView.MjpegMode.helios : MjpegView.MjpegMode.classic);
		}

        instance = this;
	}

    @Override
    public void onResume() {
        super.onResume();

        // A true value of the fullscreen setting clears FLAG_FULLSCREEN, and false sets it.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (SharedSettingsHelper.INSTANCE.getValueBoolean(getString(R.string.fullscreenKey))) {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);

        // The listener is added here and removed in onPause, so it only receives events while the
        // screen is in the foreground. The core can be null once the manager is destroyed.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(mListener);
        }
        if (hasVideo) {
            if (!actual.url.startsWith("rtsp://")) {
                // Switcher child 0 holds the small view and child 1 the big one.
                if(switcher.getDisplayedChild() == 0) {
                    small.startPlayback();
                } else{
                    big.startPlayback();
                }
            }
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		// The RTSP view follows the activity's start, stop and destroy calls.
		if (cameraRTSPView != null) {
			cameraRTSPView.onStart();
			cameraRTSPView.setVideoMode(MjpegView.SIZE_FULLSCREEN);
		}
	}

	@Override
    public void onPause() {
    	LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
    		lc.removeListener(mListener);
        }

        super.onPause();

        // Broadcasts stay registered during a plain pause; they are dropped only when the activity
        // is finishing.
        if (isFinishing()) {
            try {
                unregisterReceiver(callReceiver);
            } catch (IllegalArgumentException e) {
            }
        }

        if(hasVideo) {
            if(!actual.url.startsWith("rtsp://")){
                // Both MJPEG views are stopped whichever one is displayed.
                small.stopPlayback();
                big.stopPlayback();
            }
            else{
                if(rtspView != null) {
                    rtspView.releaseMediaPlayer();
                }
            }
        }
    }

	@Override
	protected void onStop()
	{
		super.onStop();
		if (cameraRTSPView != null) {
			cameraRTSPView.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

    	// Repeats onPause's listener removal and unregisters the receiver again for the case where
    	// onPause did not finish the screen.
    	LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
    		lc.removeListener(mListener);
        }
		try {
			unregisterReceiver(callReceiver);
		} catch (IllegalArgumentException e) {
		}

		timer.cancel();
		timer.purge();

		if (cameraRTSPView != null) {
			cameraRTSPView.onDestroy();
		}
	}

    @Override
    public void onBackPressed() {
        //back navigation is disabled during the call
    }

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.sipInCallUnlock:
			// actual is non-null here, because onCreate hides the unlock button when no doorbell
			// was found.
			if (actual.deviceType == DoorbellDeviceType.doorbellDahua) {
				unlockDahua();
			} else {
				// An empty or non-URL doorlock field unlocks via DTMF,
				// a URL in the doorlock field is requested over HTTP.
				if(TextUtils.isEmpty(actual.doorlock)) {
					unlockCall();
				} else {
					if(URLUtil.isValidUrl(actual.doorlock)) {
						unlockOthers();
					} else {
						unlockCall();
					}
				}
			}
			break;
		case R.id.sipInCallSpeaker:
			// Turning on routes audio to the speaker and enables it in the core. Turning off
			// routes audio back to the receiver and restores the off tile.
			speakerOn = !speakerOn;
            if (speakerOn) {
            	LinphoneManager.getInstance().routeAudioToSpeaker();
            	findViewById(R.id.sipInCallSpeakerBcg).setBackgroundResource(R.drawable.sip_in_call_tile_on_btn);
            	((TextView)findViewById(R.id.sipInCallSpeakerBcg))
            			.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
            					(getResources().getDrawable(R.drawable.sip_call_speaker_on)));
            	LinphoneManager.getLc().enableSpeaker(speakerOn);
            } else {
            	Log.d("ActivitySipInCall", "Toggle speaker off, routing back to earpiece");
            	findViewById(R.id.sipInCallSpeakerBcg).setBackgroundResource(R.drawable.sip_in_call_tile_btn);
            	((TextView)findViewById(R.id.sipInCallSpeakerBcg))
            			.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
            					(getResources().getDrawable(R.drawable.sip_call_speaker_off)));
            	LinphoneManager.getInstance().routeAudioToReceiver();
            }
			break;
		case R.id.sipInCallLargerImage:			
			// Stops the playing view before starting the other one, so only one MJPEG stream runs.
			// The button label swaps to match.
			if (actual != null && actual.type != DoorbellType.iHC) {
				if(switcher.getDisplayedChild() == 0) {
					small.stopPlayback();
					small.setVisibility(View.INVISIBLE);
					switcher.showNext();
					big.startPlayback();
					big.setVisibility(View.VISIBLE);
	
					((TextView)findViewById(R.id.sipInCallFullscreenText)).setText(R.string.smallerImage);
				} else {
					big.stopPlayback();
					big.setVisibility(View.INVISIBLE);
					switcher.showPrevious();
					small.startPlayback();
					small.setVisibility(View.VISIBLE);
	
					((TextView)findViewById(R.id.sipInCallFullscreenText)).setText(R.string.largerImage);
				}
			}
			break;
		case R.id.sipInCallEndCall:
			denyCall();
			break;
		case R.id.micPermissionBar:
			// Runtime requests exist only from API 23. On older versions this tap does nothing.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
			}
			break;
		case R.id.micPermissionHide:
			findViewById(R.id.micPermissionBar).setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Broadcasts the wanted speaker state as an activity request, tagged with the ordinal of
	 * CallRequest.speaker.
	 */
	private void changeSpeakerMode(boolean speakerState) {
		Intent i = new Intent();
		i.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", CallRequest.speaker.ordinal());
		i.putExtra("LinphoneService.INTENT_EXTRA_SPEAKER_MODE", speakerState);
		i.setAction("LinphoneService.INTENT_ACTIVITY_REQUEST");
		sendBroadcast(i);
	}
	
	/**
	 * Ends the current call if there is one, otherwise the conference, otherwise all calls. It
	 * then finishes in every case.
	 */
	private void denyCall() {
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall currentCall = lc.getCurrentCall();
		if (currentCall != null) {
			lc.terminateCall(currentCall);
		} else if (lc.isInConference()) {
			lc.terminateConference();
		} else {
			lc.terminateAllCalls();
		}
		finish();
	}

	private void unlockDahua() {
		String url = actual.url.replace("rtsp://", "http://");
		String user = actual.username;
		String pass = actual.password;
		if (TextUtils.isEmpty(actual.doorlock)) {
			url += "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";
		} else {
			url = actual.doorlock;
		}

		new HTTPrequest().execute(user, pass, url);
	}

	private void unlockOthers() {
		// Sends no credentials; the null user and password come before the URL in the same
		// argument order as unlockDahua.
		new HTTPrequest().execute(null, null, actual.doorlock);
	}
	
	/**
	 * Runs only when the Linphone service is ready and a call is active. DTMF is set to go as SIP
	 * INFO rather than RFC 2833, and only the first character of switchCode is sent. For example,
	 * "5#" sends '5' and plays it locally for 100 ms.
	 */
	private void unlockCall() {
		if (LinphoneService.isReady()) {
			LinphoneCore lc = LinphoneManager.getLc();
	    	LinphonePreferences lp = LinphonePreferences.instance();
	    	lp.sendDtmfsAsRfc2833(false);
	    	lp.sendDTMFsAsSipInfo(true);
	    	lc.stopDtmf();
	        if (lc.isIncall() && actual.switchCode.length() > 0) {
	        	lc.sendDtmf(actual.switchCode.charAt(0));
	        	lc.playDtmf(actual.switchCode.charAt(0), 100);
	        	lc.stopDtmf();
	        }
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the small preview while a finger is down on the scroll view and shows it again on
		// up or cancel. Returning false lets the scroll view still handle the touch.
		switch (event.getAction() & event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			small.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			small.setVisibility(View.VISIBLE);
			break;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The bar is hidden only when exactly one result comes back and it is granted.
		if ((requestCode == REQUEST_RECORD_AUDIO) && ((grantResults != null) &&
				(grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
			findViewById(R.id.micPermissionBar).setVisibility(View.GONE);
			Toast.makeText(this, R.string.micPermissionGranded, Toast.LENGTH_SHORT).show();
		}
	}

}
