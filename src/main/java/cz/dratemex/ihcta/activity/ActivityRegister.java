/*
 * Entry gate that sends the user to ActivityMain or shows licence fragments, depending on
 * LicenceManager's state. Debuggable builds and devices whose model is "tegav2" switch
 * LicenceManager to debug and skip the licence check. Otherwise the initial state shows
 * registration, demo shows the trial fragment, and checked goes straight to the main screen. The
 * register and demo fragments drive the flow through checkDemo, startTrial and startRegister.
 */
package cz.dratemex.ihcta.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.Installation;
import cz.dratemex.ihcta.common.LicenceManager;
import cz.dratemex.ihcta.network.ConnectionService;

@SuppressLint("ValidFragment")
public class ActivityRegister extends ActivityRoot
{

    @Override
    public void onCreate(Bundle b)
    {

        super.onCreate(b);

        FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();

        boolean isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        boolean isTouchpanel = Build.MODEL.equals("tegav2");
        // Returns before the transaction is committed, since no fragment was added.
        if (isDebuggable || isTouchpanel)
        {
            LicenceManager.INSTANCE.setDebug();
            startMain();
            return;
        }

        switch (LicenceManager.INSTANCE.state)
        {
            case intial:
            {
                setContentView(R.layout.register_frag);
                ft.add(R.id.registerFrag, new FragRegister());
                TextView tv = (TextView) findViewById(R.id.deviceID);
				// The device id is shown under the fragment so the user can quote it when
				// registering.
				tv.setText("ID: " + Installation.getDeviceId().toString());
                break;
            }
            case demo:
            {
				setContentView(R.layout.register_frag);
				ft.add(R.id.registerFrag, new FragDemo());
				TextView tv = (TextView) findViewById(R.id.deviceID);
				tv.setText("ID: " + Installation.getDeviceId().toString());
                break;
            }
            case checked:
            {
                startMain();
                return;
            }
        }

		ft.commit();
    }

    private void startMain()
    {
        Intent i = new Intent(this, ActivityMain.class);
        startActivity(i);
        finish();
    }

    /**
     * Goes to the main screen unless the licence is still in demo state, in which case the trial
     * fragment is shown again.
     */
    public void checkDemo()
    {
        if (LicenceManager.INSTANCE.state != LicenceManager.LicenceState.demo)
        {
            Intent i = new Intent(this, ActivityMain.class);
            startActivity(i);
            this.finish();
        } else
        {
            startTrial();
        }
    }

    public void startTrial()
    {

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.registerFrag, new FragDemo());

        ft.commit();
    }

    public void startRegister()
    {

        // Clears the stored licence string before showing the registration form.
        SharedSettingsHelper.INSTANCE.saveValueString("licence", "");

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.registerFrag, new FragRegister());

        ft.commit();
    }

    @Override
    public void notifyConnected(ConnectionService connectionManager)
    {

    }
}
