/*
 * Preference screen that applies the fullscreen setting to its own window and asks for missing
 * runtime permissions on Android 6 and later. Tapping the "help" preference passes through
 * ManualHelper. ManualHelper copies a bundled PDF manual to external storage when it is absent or
 * its stored version differs, then opens it in an external PDF viewer. Back navigates to
 * ActivityMain with CLEAR_TOP.
 */
package cz.dratemex.ihcta.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{

    /**
     * Request code passed with the batched permission request.
     */
    public static final int REQUEST_MULTIPLE = 1;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.preferences);
        // Only the fullscreen preference gets a change listener; other preferences are saved
        // without extra handling here.
        getPreferenceManager().findPreference(getString(R.string.fullscreenKey)).setOnPreferenceChangeListener(this);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(this);

        boolean fullscreen = prefs
            .getBoolean(getString(R.string.fullscreenKey), false);
        // A stored true clears FLAG_FULLSCREEN and false sets it; onPreferenceChange applies the
        // same mapping when the value is toggled.
        if (fullscreen)
        {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else
        {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        getWindow().setAttributes(attrs);

        Preference myPref = findPreference("help");
        myPref.setOnPreferenceClickListener(this);
        checkForAllPermissions();
    }


    @Override
    public void onBackPressed()
    {
        Intent i = new Intent(this, ActivityMain.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // newValue is cast to Boolean, so this listener must only be attached to a checkbox-type
        // preference.
        if ((Boolean) newValue)
        {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else
        {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
        // Returning true lets the new value be saved.
        return true;
    }

    /**
     * Collects only the permissions not yet granted and asks for all of them in one dialog. Below
     * API 23 permissions are granted at install, so nothing is requested.
     */
    private void checkForAllPermissions()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.CHANGE_WIFI_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            // Skipping an empty request avoids showing a dialog when everything is already
            // granted.
            if (permissionList.size() > 0)
            {
                String[] permissionArray = new String[permissionList.size()];
                permissionList.toArray(permissionArray);
                ActivityCompat.requestPermissions(this, permissionArray, REQUEST_MULTIPLE);
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        ManualHelper.INSTANCE.showManulOrCopyIfNeed(this);
        // Returning false leaves the click to any further default handling.
        return false;
    }

    /**
     * Single-instance holder for the manual logic, so it can be called with any Context.
     */
    public enum ManualHelper
    {
        INSTANCE;

        /**
         * Bumping this makes every device whose stored "manualVersion" differs delete and recopy
         * the PDF on the next help tap.
         */
        private static final int MANUAL_VERSION = 3;

        /**
         * Does nothing without external storage permission. Example: stored version 2 with an
         * existing file deletes it, copies the bundled PDF and stores 3. A matching version reuses
         * the file, and a missing file is copied fresh. The file is opened afterwards in every
         * case.
         */
        public void showManulOrCopyIfNeed(Context context)
        {
            if (IHCTAApplication.checkExternalDirectoryPermission())
            {
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + IHCTAApplication.getApplication().getPackageName() + "/" + "manual.pdf");
                int actualManualVersion = SharedSettingsHelper.INSTANCE.getIntValue("manualVersion");
                if (file.exists())
                {
                    if (actualManualVersion != MANUAL_VERSION)
                    {
                        if (file.delete())
                        {
                            copyManual();
                        }
                    }
                }
                else
                {
                    copyManual();
                }
                showManual(file, context);
            }
        }

        /**
         * Writes the bundled manual to <external storage>/<package>/manual.pdf and records
         * MANUAL_VERSION. Returns null when permission is missing or the output file cannot be
         * opened.
         */
        private File copyManual()
        {
            File file;
            if (IHCTAApplication.checkExternalDirectoryPermission())
            {
                File wallpaperDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/" + IHCTAApplication.getApplication().getPackageName());
                wallpaperDirectory.mkdirs();
                FileOutputStream output = null;
                file = new File(wallpaperDirectory, "manual.pdf");
                try
                {
                    output = new FileOutputStream(file, true);
                }
                catch (FileNotFoundException e1)
                {
                    e1.printStackTrace();
                    return null;
                }
                byte[] buffer = new byte[1024];
                int byteRead;
                InputStream inputStream = IHCTAApplication.getApplication().getResources().openRawResource(R.raw.manual_en);
                Log.e("locale", Locale.getDefault().getLanguage());
                // A device language of "cs" picks the Czech manual; every other language gets the
                // English one.
                if(Locale.getDefault().getLanguage().equals("cs"))
                {
                    inputStream = IHCTAApplication.getApplication().getResources().openRawResource(R.raw.manual_cz);

                }
                try
                {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the resource.
                    while (((byteRead = inputStream.read(buffer)) != -1))
                    {
                        output.write(buffer, 0, byteRead);
                    }
                    inputStream.close();
                    output.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                SharedSettingsHelper.INSTANCE.saveIntValue("manualVersion", MANUAL_VERSION);
            }
            else
            {
                file = null;
            }
            return file;
        }

        private void showManual(File file, Context context)
        {
            Intent manual = new Intent(Intent.ACTION_VIEW);
            Uri path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                path = FileProvider.getUriForFile(context, IHCTAApplication.getApplication().getPackageName() + ".FileAppProvider", file);
            }
            else
            {
                path = Uri.fromFile(file);
            }
            manual.setDataAndType(path, "application/pdf");
            manual.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed because context may not be an Activity.
            manual.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            manual.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try
            {
                context.startActivity(manual);
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(IHCTAApplication.getApplication(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
                Toast.makeText(IHCTAApplication.getApplication(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();

            }
        }
    }


}
