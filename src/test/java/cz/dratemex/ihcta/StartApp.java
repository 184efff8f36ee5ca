/*
 * Walks the app from launch to the home screen inside Robolectric and captures each screen.
 * TestEnv sets up the controller and the app's settings. The register screen is shown until its
 * skip button becomes fully opaque, and the skip click's intent then starts ActivityMain. The test
 * waits for that first ActivityMain to start its next activity, and a fresh ActivityMain then
 * shows the home screen. show renders each window to a PNG and prints its visible texts.
 */
package cz.dratemex.ihcta;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cz.dratemex.ihcta.activity.ActivityMain;
import cz.dratemex.ihcta.activity.ActivityRegister;

/**
 * The start command (see README): the stand-in controller on 127.0.0.1, the launcher activity,
 * the registration countdown and its skip button, the home screen with the configuration the app
 * downloads on its first run. Each screen is saved to target/screens/ and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestEnv env = new TestEnv();
		final ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		show("1-register", register);
		final View skip = register.findViewById(R.id.registerBtnCancel);
		// waitFor runs the main looper until the button reaches full alpha and fails after 15
		// seconds.
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return skip.getAlpha() == 1f;
			}
		});
		show("2-register-countdown-done", register);
		skip.performClick();
		// Robolectric only records activity starts, so the recorded intent is used to build the
		// next activity by hand.
		Intent next = shadowOf(register).getNextStartedActivity();
		final ActivityMain first = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(first).getNextStartedActivity() != null;
			}
		});
		show("3-first-run-download", first);
		// This ActivityMain is built without the register intent; the 1.5 s of idling lets its
		// looper and threads settle before the capture.
		ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestEnv.idle(1500);
		show("4-home", home);
		env.stop();
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Each side is at least 1 px, because createBitmap rejects zero sizes, which a view that
		// has not been laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
	}

	private static void collect(View v, StringBuilder texts) {
		// Hidden views and their whole subtree are skipped, so only texts shown on screen get
		// printed.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
