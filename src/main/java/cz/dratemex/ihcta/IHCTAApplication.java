/*
 * Keeps a static reference to the running Application so that classes without a Context can reach
 * resources, strings, the content resolver and display metrics. The reference is set in the
 * constructor, which the platform runs before any component, so the static helpers work only after
 * the application object exists. onCreate starts Crashlytics crash reporting through Fabric.
 */
package cz.dratemex.ihcta;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Application class where we crate some necessary things.
 */
public class IHCTAApplication extends Application {

    /**
     * Set by the constructor; every static helper below reads it.
     */
    private static IHCTAApplication application;

    public IHCTAApplication() {
        application = this;
    }

    public static IHCTAApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Returns true when both storage permissions are granted or the device is below API 23, where
     * permissions are granted at install. Otherwise it shows one toast for the first missing
     * permission and returns false, without asking for the permission.
     */
    public static boolean checkExternalDirectoryPermission() {
        boolean permissionCheck = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(application, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(application,
                        getStringValue(R.string.requiredPermissionData),
                        Toast.LENGTH_SHORT).show();

            } else if (ActivityCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(application,
                        getStringValue(R.string.requiredPermissionData),
                        Toast.LENGTH_SHORT).show();

            } else
                permissionCheck = true;
        } else
            permissionCheck = true;
        return permissionCheck;
    }

    public static int convertPixelsToDp(float px) {
        Context context = getApplication();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Divides by the density ratio against 160 dpi; at 480 dpi the ratio is 3, so 100 px gives
        // 33.3, and the int cast truncates it to 33.
        float dp = px / (metrics.densityDpi / 160f);
        return (int) dp;
    }

    public static int convertDpToPixel(float dp) {
        Context context = getApplication();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertPixelsToDp: 10 dp at 320 dpi is 10 times 2, giving 20 px, again
        // truncated by the cast.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    public static String getStringValue(int name) {
        return application.getString(name);
    }

    public static ContentResolver getResolver() {
        return getApplication().getContentResolver();
    }
}
