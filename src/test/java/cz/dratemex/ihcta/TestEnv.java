package cz.dratemex.ihcta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cz.dratemex.ihcta.activity.ActivityMain;
import cz.dratemex.ihcta.async.DataErrors;
import cz.dratemex.ihcta.async.DownloadData;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import standin.Controller;
import standin.LicenceServer;

/**
 * What the tests share: the stand-ins started on 127.0.0.1 and the app pointed at them, the
 * configuration downloaded the way the app downloads it, and waiting on the main looper.
 */
public class TestEnv {

	public final Controller controller;
	public final LicenceServer licence;

	/** Starts the stand-ins and selects the controller as the app's XML-RPC server. */
	public TestEnv() throws Exception {
		// The settings singleton outlives Robolectric's application between tests: give it this one's.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(IHCTAApplication.getApplication());
		// The field names must match SharedSettingsHelper's private fields, which are set on
		// INSTANCE by reflection.
		setField("settings", prefs);
		setField("editor", prefs.edit());
		controller = Controller.start();
		licence = LicenceServer.start();
		System.setProperty("ihcta.licenceServer", licence.url());
		System.setProperty("ihcta.publicServer", controller.httpBase());
		IPAddressMeta.IPAdress ip = new IPAddressMeta.IPAdress();
		ip.name = "stand-in";
		ip.ip = "127.0.0.1";
		ip.port = controller.port();
		ip.id = IPAddressMeta.save(IHCTAApplication.getResolver(), ip);
		IPAddressMeta.updateSelected(IHCTAApplication.getResolver(), ip);
		// The host's part: Android creates a bound service on bindService, Robolectric does not.
		ConnectionService service = Robolectric.setupService(ConnectionService.class);
		// Makes bindService on the application hand out this service's binder.
		shadowOf(IHCTAApplication.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(IHCTAApplication.getApplication(), ConnectionService.class), service.onBind(null));
	}

	private static void setField(String name, Object value) throws Exception {
		Field f = SharedSettingsHelper.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(SharedSettingsHelper.INSTANCE, value);
	}

	public void stop() {
		controller.stop();
		licence.stop();
	}

	/** Downloads the controller's configuration with DownloadData and returns its result. */
	public DataErrors download() {
		// The result is kept in an array so the anonymous listener can write into it.
		final DataErrors[] result = new DataErrors[1];
		new DownloadData(new ProgressDialog(IHCTAApplication.getApplication()), new SendGetListener() {
			@Override
			public void onGet(Object o, int what) {
				result[0] = (DataErrors) o;
			}

			@Override
			public void onConnectionError(String command) {
			}
		}).execute();
		// Waiting with waitFor keeps the main looper running while the download proceeds.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	/** Downloads the configuration and opens the home screen on it. */
	public ActivityController<ActivityMain> home() {
		// The home screen is only opened on a download without errors.
		assertTrue(download() == DataErrors.noerror);
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		idle(500);
		return main;
	}

	/**
	 * Runs the main looper, its clock following real time, until the condition holds; fails after
	 * 15 seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		// The 15 s limit counts wall time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				// Each pass moves the looper clock 10 ms and sleeps 10 ms, so both clocks stay
				// roughly in step and other threads can make progress.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper and the app's threads run for a while. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// When interrupted, the method returns without the final idle.
				return;
			}
		}
		// Runs whatever is already due on the looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
