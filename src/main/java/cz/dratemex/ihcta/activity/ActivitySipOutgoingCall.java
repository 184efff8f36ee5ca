/*
 * Runs the screen for an outgoing SIP call to a doorbell and hands off to the in-call screen once
 * the call connects. onCreate looks up the doorbell for the address extra, shows its name and
 * places the call. Call progress then arrives two ways: through a broadcast receiver, and through
 * a Linphone core listener that is attached only between onResume and onPause. Whichever path
 * first sees Connected while the receiver is still registered starts ActivitySipInCall and
 * finishes. The receiverRegistered flag is the state these paths share so that only one of them
 * acts.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.provider.DoorbellMeta;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class ActivitySipOutgoingCall extends Activity implements View.OnClickListener {

	private LinphoneCall mCall;
    private LinphoneCoreListenerBase mListener;
    /**
     * Doorbell address taken from the launching intent; it is passed unchanged to the in-call
     * screen.
     */
    private String address;
    /**
     * Window flag mask reused both when adding and when clearing the lock-screen flags.
     */
    private int flags;
    /**
     * True from registration in onCreate until the first unregisterCallReceiver call. Android
     * throws if a receiver is unregistered twice, and the core listener also reads this flag to
     * decide whether it may still act.
     */
    private boolean receiverRegistered;

    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The call state arrives as an int extra and is decoded with fromInt. The given
            // default is used when the extra is missing.
            LinphoneCall.State callState = LinphoneCall.State.fromInt(intent.getIntExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST_DATA", 12));
            if (callState == LinphoneCall.State.Error || callState == LinphoneCall.State.CallEnd) {
                // Removes the show-when-locked and dismiss-keyguard flags that onCreate added, so
                // the ended call no longer overrides the lock screen.
                flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                getWindow().clearFlags(flags);
                // Unregistered before finish(); unregisterCallReceiver does it at most once.
                unregisterCallReceiver();
                // Only Error shows a toast; CallEnd closes the screen silently.
                if (callState == LinphoneCall.State.Error) {
                    Toast.makeText(context, R.string.sipCallError, Toast.LENGTH_SHORT).show();
                }
                finish();

            } else if (callState == LinphoneCall.State.Connected) {
                Intent inCall = new Intent(ActivitySipOutgoingCall.this, ActivitySipInCall.class);
                inCall.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", address);
                // With SINGLE_TOP, an in-call screen already on top receives the intent instead of
                // a second instance being created.
                inCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inCall.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(inCall);
                unregisterCallReceiver();
                finish();
            }
        }
    };


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sip_outgoing_call);
        // Only on this device model, the pane is given a bottom margin of 50 pixels.
        if (Build.MODEL.equals("Maestro")) {
           FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
           int marginBottom = 50;
           rlp.setMargins(0, 0, 0,marginBottom);
           RelativeLayout pane = (RelativeLayout)findViewById(R.id.rl_outgoingcall);                                 
           pane.setLayoutParams(rlp);

        } 
        getWindow().setBackgroundDrawable(null);
        findViewById(R.id.sipIncomingCallDeniedBtn).setOnClickListener(this);
        // Lets the outgoing-call screen appear over the lock screen and dismisses the keyguard.
        flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        getWindow().addFlags(flags);


        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state,String message) {
                // Checked before the state itself, so any state change that leaves the core with
                // no calls closes this screen.
                if (LinphoneManager.getLc().getCallsNb() == 0) {
                    finish();
                    return;
                }

                if (state == LinphoneCall.State.Connected) {
                    // A cleared flag means the broadcast path, denyCall or onDestroy has already
                    // handled the call, so a late Connected is ignored.
                    if (!receiverRegistered) {
                        return;
                    }
                    Intent in = new Intent(getApplicationContext(), ActivitySipInCall.class);
                    // Unlike the broadcast path, this path also passes VideoEnabled=false and
                    // starts the in-call screen with request code 19.
                    in.putExtra("VideoEnabled", false);
                    in.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", address);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(in, 19);
                    // This path and the broadcast receiver can both see Connected; only the first
                    // one, while the receiver is still registered, acts on it.
                    unregisterCallReceiver();
                    finish();
                }
            }
        };
        // Registered before initCall places the call, so broadcasts sent once the call starts are
        // received.
        registerReceiver(callReceiver, new IntentFilter("LinphoneService.INTENT_SERVICE_REQUEST"));
        receiverRegistered = true;

        address = getIntent().getStringExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST");
        // The doorbell record supplies both the displayed name and the SIP user name that initCall
        // dials.
        DoorbellMeta.Doorbell termin = DoorbellMeta.getDoorbell(address);
        ((TextView)findViewById(R.id.sipIncomingCallName)).setText(termin.name);

        initCall(termin);

    }

	@Override
	public void onResume(){
		super.onResume();

	    Window window = this.getWindow();
	    WindowManager.LayoutParams attrs = window.getAttributes();
	    // A true value for the fullscreen key clears FLAG_FULLSCREEN and false sets it. The
	    // attributes are applied again on every resume.
	    Boolean fullscreen=SharedSettingsHelper.INSTANCE.getValueBoolean(this.getString(R.string.fullscreenKey));
	    if(fullscreen){
	       attrs.flags&=~WindowManager.LayoutParams.FLAG_FULLSCREEN; 
	    }else{
	       attrs.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    }
	    window.setAttributes(attrs);


		// When the manager is destroyed, lc is null and no listener is added, so only broadcasts
		// drive this screen.
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.addListener(mListener);
		}
	}

	@Override
	protected void onPause() {
		// Detaches the listener attached in onResume before the superclass pause runs.
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(mListener);
		}

		super.onPause();
	}



	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where neither call path ended the screen; the guarded helper does
        // nothing if the receiver is already gone.
        unregisterCallReceiver();
	}


    /**
     * Back is ignored, so the screen is left only through the deny button or a call state change.
     */
    @Override
    public void onBackPressed() {
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.sipIncomingCallDeniedBtn:
                denyCall();
                break;
            default:
                break;
		}
		
	}



    private void unregisterCallReceiver() {
        if (receiverRegistered) {
            // The flag is cleared before unregisterReceiver, so a repeated call does nothing.
            receiverRegistered = false;
            unregisterReceiver(callReceiver);
        }
    }

    private void initCall(DoorbellMeta.Doorbell info){
        String domain = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.sipServerkey),"");
        // Builds the URI as sip:<sipName>@<domain>, with the domain read from the default shared
        // preferences under the server key.
        LinphoneManager.getInstance().newOutgoingCall("sip:"+info.sipName+"@"+domain, info.name);
    }

    private void denyCall(){
        // The receiver is unregistered first so the end broadcast caused by this termination is
        // not handled as well.
        unregisterCallReceiver();
        LinphoneCore lc = LinphoneManager.getLc();
        LinphoneCall call = lc.getCurrentCall();

        // Ends the current call if there is one, otherwise a running conference, otherwise every
        // call.
        if (call != null) {
            lc.terminateCall(call);
        } else if (lc.isInConference()) {
            lc.terminateConference();
        } else {
            lc.terminateAllCalls();
        }

        finish();
    }
}
