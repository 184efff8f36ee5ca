/*
 * Shows the SIP preference screen and starts, stops or restarts the Linphone service as those
 * settings change. onCreate loads the preferences from a resource, applies the fullscreen window
 * flag from the stored value and registers itself for changes. Turning the SIP key on starts the
 * service. Turning it off stops the service and turns off registration on a new proxy config.
 * Changing the password, name or server key stops the service and then starts it again.
 */
package cz.dratemex.ihcta.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import cz.dratemex.ihcta.R;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public class ActivitySipPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.sip_preferences);
        Window window = this.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The value defaults to false when unset. As on the call screen, true clears
        // FLAG_FULLSCREEN and false sets it.
        Boolean fullscreen = prefs.getBoolean(this.getString(R.string.fullscreenKey), false);
        if(fullscreen){
            attrs.flags&=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }else{
            attrs.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(attrs);
        // From here on, every preference change on this screen is delivered to
        // onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if(key.equals(getString(R.string.sipkey))){
            if(sharedPreferences.getBoolean(key, false)){
                startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
            } else {
                stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
                // The core can still be reached right after stopService is requested; it is null
                // once the manager is destroyed.
                LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                if (lc != null) {
                    // createProxyConfig makes a new config rather than fetching one from the core.
                    // edit and done enclose the change to registration.
                    LinphoneProxyConfig prxCfg = lc.createProxyConfig();
                    prxCfg.edit();
                    prxCfg.enableRegister(false);
                    prxCfg.done();
                }
            }
        } else if(key.equals(getString(R.string.sipPasswordkey)) ||   key.equals(getString(R.string.sipNamekey)) || key.equals(getString(R.string.sipServerkey))){
            // Stop comes before start, so the service is restarted rather than just started again.
            stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }


    }



}
