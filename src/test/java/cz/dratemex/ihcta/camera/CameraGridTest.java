package cz.dratemex.ihcta.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.activity.ActivityMain;
import cz.dratemex.ihcta.activity.ActivityRoomDetail;
import cz.dratemex.ihcta.async.DataErrors;
import cz.dratemex.ihcta.network.BitmapManager;
import cz.dratemex.ihcta.provider.CameraMeta;
import standin.CameraMethods;

/** The camera grid opened from the top bar. */
@RunWith(RobolectricTestRunner.class)
public class CameraGridTest {

	private TestEnv env;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		close(opened);
		env.stop();
	}

	/** Pauses and ends the screens a test opened, so that their pollers and streams stop. */
	static void close(List<ActivityController<?>> opened) {
		for (ActivityController<?> a : opened)
			a.pause().stop().destroy();
	}

	/** Opens the home screen, presses the top-bar camera button and waits for the grid's tiles. */
	static GridView openGrid(TestEnv env, List<ActivityController<?>> opened) {
		ActivityController<ActivityMain> home = env.home();
		opened.add(home);
		home.get().findViewById(R.id.top_camera).performClick();
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(ActivityRoomDetail.class.getName(), next.getComponent().getClassName());
		ActivityController<ActivityRoomDetail> room = Robolectric.buildActivity(ActivityRoomDetail.class, next).setup();
		opened.add(room);
		final ActivityRoomDetail detail = room.get();
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GridView g = grid(detail);
				return g != null && g.getChildCount() == 2;
			}
		});
		return grid(detail);
	}

	private static GridView grid(ActivityRoomDetail detail) {
		ViewGroup list = (ViewGroup) detail.findViewById(R.id.deviceList);
		return list.getChildCount() > 0 && list.getChildAt(0) instanceof GridView ? (GridView) list.getChildAt(0) : null;
	}

	@Test
	public void tilesShowSnapshotRecordingAndToggleRecording() {
		final GridView grid = openGrid(env, opened);
		final View entrance = grid.getChildAt(0);
		View gate = grid.getChildAt(1);
		assertEquals("Entrance", text(entrance, R.id.itemCameraName));
		assertEquals("Gate", text(gate, R.id.itemCameraName));

		// The MJPEG camera's tile shows the first frame of its stream, fetched with its credentials.
		waitForPicture(entrance);
		assertTrue(env.controller.httpRequests.contains("/entrance/video.mjpg"));
		assertEquals(View.INVISIBLE, entrance.findViewById(R.id.itemCameraOko).getVisibility());
		// The RTSP camera gets the RTSP badge and no snapshot.
		assertEquals(View.VISIBLE, gate.findViewById(R.id.itemCameraOko).getVisibility());

		// The controller reports the entrance stream recording for 3725 s.
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return entrance.findViewById(R.id.itemCameraRecordingTime).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(seconds(entrance) >= 3725 && seconds(entrance) < 7200);
		assertEquals(View.INVISIBLE, gate.findViewById(R.id.itemCameraRecordingTime).getVisibility());

		// Stop, then record again.
		String stream = env.controller.httpBase() + "/entrance/video.mjpg";
		entrance.findViewById(R.id.cameraControlContainer).performClick();
		waitForRecording(entrance, false);
		assertEquals(stream, env.controller.callsOf("camKill").get(0)[1]);
		entrance.findViewById(R.id.cameraControlContainer).performClick();
		waitForRecording(entrance, true);
		Object[] rec = env.controller.callsOf("camRec").get(0);
		assertEquals(stream, rec[1]);
		assertEquals("Entrance", rec[2]);
		assertTrue(seconds(entrance) < 600);

		// The Entrance row, recycled for the Gate, no longer shows the Entrance picture.
		waitForPicture(entrance);
		Drawable shown = ((ImageView) grid.getAdapter().getView(1, entrance, grid).findViewById(R.id.itemCameraMjpegview)).getDrawable();
		assertTrue(((BitmapDrawable) shown).getBitmap().getWidth() != CameraMethods.FRAME_WIDTH);
	}

	@Test
	public void snapshotIsOneImageAndNeedsTheCredentials() {
		assertEquals(DataErrors.noerror, env.download());
		env.controller.files.put("/snap.jpg", CameraMethods.frame());
		CameraMeta.Camera snap = new CameraMeta.Camera();
		snap.video = env.controller.httpBase() + "/snap.jpg";
		assertEquals(CameraMethods.FRAME_HEIGHT, new BitmapManager().downloadBitmap(snap, null).getHeight());

		// The stream of a camera with credentials, asked with a wrong password: no picture.
		CameraMeta.Camera entrance = new CameraMeta.Camera();
		entrance.video = env.controller.httpBase() + "/entrance/video.mjpg";
		entrance.username = "admin";
		entrance.password = "wrong";
		assertNull(new BitmapManager().downloadBitmap(entrance, null));
		entrance.password = "secret";
		assertEquals(CameraMethods.FRAME_WIDTH, new BitmapManager().downloadBitmap(entrance, null).getWidth());
	}

	/** Waits until the tile shows a picture of the stand-in's frame size. */
	private static void waitForPicture(final View tile) {
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable d = ((ImageView) tile.findViewById(R.id.itemCameraMjpegview)).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == CameraMethods.FRAME_WIDTH;
			}
		});
	}

	private static void waitForRecording(final View tile, final boolean recording) {
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return (tile.findViewById(R.id.itemCameraRecordingTime).getVisibility() == View.VISIBLE) == recording;
			}
		});
	}

	/** The elapsed time a recording tile shows, "Recording: hh:mm:ss", in seconds. */
	private static int seconds(View tile) {
		String[] t = text(tile, R.id.itemCameraRecordingTime).replace("Recording: ", "").split(":");
		return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
