/*
 * Exercises the live camera screen, opened three ways: from a camera grid tile, from an intent
 * carrying camera ids, and from a camera-group tile on the home screen. The tests drive it with
 * synthetic touches (taps, one-finger swipes with no moves between, and a two-finger pinch). They
 * check the HTTP requests logged by the test controller, the recording toggle, and the frames the
 * MJPEG view has decoded. Those frames are read by reflection from the view's private reading
 * thread. Every activity built goes into opened, which tearDown closes before stopping the
 * environment.
 */
package cz.dratemex.ihcta.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.activity.ActivityCamera;
import cz.dratemex.ihcta.activity.ActivityMain;
import cz.dratemex.ihcta.activity.FragSingleCamera;
import cz.dratemex.ihcta.async.DataErrors;
import cz.dratemex.ihcta.provider.CameraDeviceMeta;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.view.CameraRTSPView;
import cz.dratemex.ihcta.view.MjpegView;
import standin.CameraMethods;

/** The live camera view, single and for a camera group. */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveTest {

	private TestEnv env;
	/**
	 * Shared with CameraGridTest.close, which pauses, stops and destroys the activities in the
	 * order they were added.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		CameraGridTest.close(opened);
		env.stop();
	}

	@Test
	public void tileOpensLiveStreamWithPanTiltZoomAndRecord() {
		GridView grid = CameraGridTest.openGrid(env, opened);
		// The first grid tile's view container opens the live screen for the Entrance camera. The
		// tile's activity records the started intent.
		grid.getChildAt(0).findViewById(R.id.cameraViewContainer).performClick();
		Intent next = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
		assertEquals(ActivityCamera.class.getName(), next.getComponent().getClassName());
		ActivityController<ActivityCamera> live = Robolectric.buildActivity(ActivityCamera.class, next).setup();
		opened.add(live);
		ActivityCamera camera = live.get();

		// The stream is read with the camera's credentials (the stand-in records a request to a
		// camera that has them only when it carries them) and its frames are decoded.
		MjpegView video = (MjpegView) camera.findViewById(R.id.video);
		waitForFrame(video);
		assertTrue(env.controller.httpRequests.contains("/entrance/video.mjpg"));
		// The controller reports the stream recording.
		final ToggleButton rec = (ToggleButton) camera.findViewById(R.id.cameraRecBtn);
		waitForChecked(rec, true);

		// Each control is awaited through its exact request path. The left button must produce
		// move=left.
		camera.findViewById(R.id.cameraLeftBtn).performClick();
		waitForRequest("/entrance/ptz?move=left");
		// A drag from x=100 to x=300 must produce move=right. The opposite drag on the RTSP view
		// gives move=left.
		swipe(video, 100, 300);
		waitForRequest("/entrance/ptz?move=right");
		camera.findViewById(R.id.cameraZoomInBtn).performClick();
		waitForRequest("/entrance/ptz?zoom=in");
		// Checked before the pinch, so a later zoom=out request can only come from the pinch.
		assertFalse(env.controller.httpRequests.contains("/entrance/ptz?zoom=out"));
		// Fingers drawn together zoom out.
		pinch(video, 200, 100);
		// The fingers start 200 px apart and end 100 px apart.
		waitForRequest("/entrance/ptz?zoom=out");

		// The toggle is checked because the stream is recording. Clicking it stops recording,
		// which shows up as a camKill call whose second argument is the stream URL.
		rec.performClick();
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !env.controller.callsOf("camKill").isEmpty();
			}
		});
		assertEquals(env.controller.httpBase() + "/entrance/video.mjpg", env.controller.callsOf("camKill").get(0)[1]);
	}

	@Test
	public void rtspCameraShowsOnVideoStandIn() {
		assertEquals(DataErrors.noerror, env.download());
		ActivityCamera camera = openCameras(new long[] { camera("Gate").id });
		// Child 1 of the switcher must be showing for this RTSP camera.
		assertEquals(1, ((ViewSwitcher) camera.findViewById(R.id.videoSwitcher)).getDisplayedChild());
		ViewGroup frame = (ViewGroup) camera.findViewById(R.id.cameraView);
		assertEquals("rtsp://127.0.0.1:8554/gate", ((CameraRTSPView) frame.getChildAt(0)).getUrl());
		// A tap shows the controls; a swipe moves the camera, without credentials as it has none.
		swipe(frame, 100, 100);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.cameraMenuBottomContainer).getVisibility());
		// Dragging from 300 to 100 moves leftward and must request move=left for gate.
		swipe(frame, 300, 100);
		waitForRequest("/gate/ptz?move=left");
	}

	@Test
	public void cameraGroupTileOpensItsCamerasAndLongPressOpensOne() {
		assertEquals(DataErrors.noerror, env.download());
		// A group made in settings, stored as AddCameraPreference stores it; the home screen shows its tile.
		CameraDeviceMeta.insertCameraDevice(IHCTAApplication.getResolver(), CameraDeviceMeta.CameraDevice.makeNewDevice(
				new long[] { camera("Entrance").id, camera("Gate").id }, "Both"));
		ActivityController<ActivityMain> home = Robolectric.buildActivity(ActivityMain.class).setup();
		opened.add(home);
		TestEnv.idle(300);
		View tile = (View) groupTile(home.get().getWindow().getDecorView()).getParent();
		// A tap made of DOWN and UP events 50 ms apart, like Ui.tap.
		long now = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		TestEnv.idle(50);
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		ActivityController<ActivityCamera> live = Robolectric.buildActivity(ActivityCamera.class, intent).setup();
		opened.add(live);
		TestEnv.idle(300);
		ActivityCamera camera = live.get();

		ViewGroup first = (ViewGroup) camera.findViewById(R.id.firstVideo);
		ViewGroup second = (ViewGroup) camera.findViewById(R.id.secondVideo);
		waitForFrame((MjpegView) first.findViewById(R.id.video));
		// The second camera, Gate, is RTSP, so its view is checked for a CameraRTSPView instead of
		// waiting for a frame.
		assertTrue(((ViewGroup) second.findViewById(R.id.cameraView)).getChildAt(0) instanceof CameraRTSPView);

		// A tap on the RTSP tile shows the menu over its neighbour; the menu moves that camera.
		swipe(second, 100, 100);
		// The up button is inside the first video's layout, yet the request goes to gate, the
		// camera whose tap opened the menu.
		first.findViewById(R.id.cameraUpBtn).performClick();
		waitForRequest("/gate/ptz?move=up");

		// A long press on the MJPEG tile shows it alone, with its recording state.
		touch(first, MotionEvent.ACTION_DOWN, 100, 100);
		// No UP follows the DOWN sent just before, so the press stays down while this wait runs.
		// The wait ends when FragSingleCamera fills the container.
		final FragmentManager fm = camera.getSupportFragmentManager();
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fm.findFragmentById(R.id.cameraFragContainer) instanceof FragSingleCamera;
			}
		});
		View single = fm.findFragmentById(R.id.cameraFragContainer).getView();
		waitForChecked((ToggleButton) single.findViewById(R.id.cameraRecBtn), true);
		waitForFrame((MjpegView) single.findViewById(R.id.video));
	}

	@Test
	public void snapshotUrlIsFetchedAgainAndAgain() {
		env.controller.files.put("/snap.jpg", CameraMethods.frame());
		CameraMeta.Camera snap = new CameraMeta.Camera();
		snap.name = "Snap";
		snap.video = env.controller.httpBase() + "/snap.jpg";
		// Inserts a camera whose video URL is a single JPEG. Its recordUrl is set to the same URL.
		snap.recordUrl = snap.video;
		CameraMeta.insertCamera(IHCTAApplication.getResolver(), snap);
		ActivityCamera camera = openCameras(new long[] { camera("Snap").id });
		waitForFrame((MjpegView) camera.findViewById(R.id.video));
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// At least three fetches of /snap.jpg show that the view fetches the image
				// repeatedly rather than once.
				return Collections.frequency(env.controller.httpRequests, "/snap.jpg") >= 3;
			}
		});
	}

	/**
	 * Depth-first search for the tileName label reading Both, returning the first match in child
	 * order. A child that matches is searched a second time to return its result.
	 */
	private static TextView groupTile(View v) {
		if (v instanceof TextView && v.getId() == R.id.tileName && ((TextView) v).getText().toString().equals("Both"))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (groupTile(((ViewGroup) v).getChildAt(i)) != null)
					return groupTile(((ViewGroup) v).getChildAt(i));
		return null;
	}

	private static CameraMeta.Camera camera(String name) {
		for (CameraMeta.Camera c : CameraMeta.getAllCameras(IHCTAApplication.getResolver()))
			if (c.name.equals(name))
				return c;
		// No camera has the name, so the test fails with that name in the message.
		throw new AssertionError(name);
	}

	/**
	 * Starts the live screen directly, with CAMERA_IDS as a long array, and registers it in opened
	 * for teardown.
	 */
	private ActivityCamera openCameras(long[] ids) {
		Intent intent = new Intent(IHCTAApplication.getApplication(), ActivityCamera.class);
		intent.putExtra(ActivityCamera.CAMERA_IDS, ids);
		ActivityController<ActivityCamera> live = Robolectric.buildActivity(ActivityCamera.class, intent).setup();
		opened.add(live);
		TestEnv.idle(300);
		return live.get();
	}

	private void waitForRequest(final String request) {
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return env.controller.httpRequests.contains(request);
			}
		});
	}

	private static void waitForChecked(final ToggleButton button, final boolean checked) {
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return button.isChecked() == checked;
			}
		});
	}

	/** Waits until the view's reading thread has decoded a frame of the stand-in's size. */
	static void waitForFrame(final MjpegView video) {
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Reads MjpegView's private field thread, then that object's field bm. field
				// returns null while thread is null, so the condition stays false until the thread
				// exists and has decoded a frame of the CameraMethods size.
				Bitmap bm = (Bitmap) field(field(video, "thread"), "bm");
				return bm != null && bm.getWidth() == CameraMethods.FRAME_WIDTH && bm.getHeight() == CameraMethods.FRAME_HEIGHT;
			}
		});
	}

	private static Object field(Object o, String name) throws Exception {
		if (o == null)
			return null;
		// getDeclaredField searches only the object's own class, not its superclasses.
		// setAccessible opens the private field.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A one-finger move from (fromX, 200) to (toX, 200). */
	private static void swipe(View v, float fromX, float toX) {
		// Sends only DOWN and UP at the two points, with no MOVE in between. A gesture that needs
		// moves would not see one.
		touch(v, MotionEvent.ACTION_DOWN, fromX, 200);
		touch(v, MotionEvent.ACTION_UP, toX, 200);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Recycled after dispatch. dispatchTouchEvent has returned by then.
		e.recycle();
	}

	/** Two fingers moving from `from` to `to` px apart. */
	private static void pinch(View v, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, 100, 200);
		// Second finger down: ACTION_POINTER_DOWN with pointer index 1 shifted into the action's
		// index bits.
		v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
		// The same two pointers, now at the target distance.
		v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, to));
	}

	private static MotionEvent twoFingers(int action, float apart) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 is at x=100 and pointer 1 at x=100+apart, both at y=200. For the pinch
			// that gives 100 and 300, then 100 and 200.
			coords[i].x = 100 + i * apart;
			coords[i].y = 200;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers, no meta or button state, precision 1 on both axes, and zero device id,
		// edge flags, source and flags.
		return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
