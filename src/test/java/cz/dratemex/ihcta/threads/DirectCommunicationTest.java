/*
 * Drives the app's direct central-unit path against a CentralUnit server started beside the
 * TestEnv controller. Each test downloads the configuration and stores a selected central-unit IP
 * row pointing at that server. It then either taps the first light tile in ActivityMain or calls
 * EpsnetClient directly, and checks the exact lines in cu.writes and the values read back. The
 * controller's XML-RPC log confirms the tile path uses neither writeValues nor read.
 */
package cz.dratemex.ihcta.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.util.concurrent.Callable;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.jalrevia.android.EpsnetClient;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.activity.ActivityMain;
import cz.dratemex.ihcta.async.DataErrors;
import cz.dratemex.ihcta.common.Tile;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.view.TwoWayView;
import standin.CentralUnit;

/**
 * With the communication preference on cu2 or cu3, GetEpsnet talks to the central unit
 * through EpsnetClient over UDP: a tap on the light tile writes there, and the tile shows what
 * is read back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectCommunicationTest {

	private TestEnv env;
	private CentralUnit cu;
	private ActivityController<ActivityMain> main;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
		cu = CentralUnit.start(env.controller);
	}

	@After
	public void tearDown() {
		// main stays null in the tests that call EpsnetClient directly.
		if (main != null) main.pause().stop().destroy();
		cu.stop();
		env.stop();
	}

	@Test
	public void cu2TapWritesTheBitAndTheTileShowsItReadBack() {
		tapLightThrough("cu2", "Y 0x0010 .0=1");
	}

	@Test
	public void cu3LogsInWritesTheValueAndTheTileShowsItReadBack() {
		tapLightThrough("cu3", "0x0010=1");
	}

	private void tapLightThrough(String mode, String written) {
		downloadAndSelectCentralUnit();
		SharedSettingsHelper.INSTANCE.saveValueString(IHCTAApplication.getStringValue(R.string.communicationPref), mode);
		// Counts the read calls made so far, so the end can prove the tap added none.
		int rpcReads = env.controller.callsOf("read").size();
		main = Robolectric.buildActivity(ActivityMain.class).setup();

		TwoWayView firstRow = (TwoWayView) main.get().findViewById(R.id.list1);
		// The tile's device object is kept so its on flag can be polled until the read-back sets
		// it.
		final BaseDevice.EpsnetDevice light = (BaseDevice.EpsnetDevice) ((Tile.FullTile) firstRow.getAdapter().getItem(0)).device;
		assertEquals("LIGHT_LIVING", light.adress);
		tap(((ViewGroup) firstRow.getChildAt(0).findViewById(R.id.fullTile)).getChildAt(0));
		TestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return light.on;
			}
		});
		assertEquals(1, cu.writes.size());
		assertEquals(written, cu.writes.get(0));
		assertTrue(env.controller.callsOf("writeValues").isEmpty());
		assertEquals(rpcReads, env.controller.callsOf("read").size());
	}

	@Test
	public void cu3RealIsWrittenWholeNotCutToAByte() throws Exception {
		downloadAndSelectCentralUnit();
		// CU3key selects the protocol for EpsnetClient directly, without the communication
		// preference.
		SharedSettingsHelper.INSTANCE.saveValueBoolean("CU3key", true);
		EpsnetClient client = new EpsnetClient();
		String[] dimmer = { "DIM_LIVING" };
		// The read before the write returns the server's initial 40, and the read after it returns
		// the 300 just written.
		assertEquals("40", client.ReadAll(dimmer).get("DIM_LIVING"));
		client.WriteValue("DIM_LIVING", 300f);
		assertEquals("0x0100=300", cu.writes.get(0));
		assertEquals("300", client.ReadAll(dimmer).get("DIM_LIVING"));
	}

	@Test
	public void cu3WriteBeforeAnyReadLogsInFirst() throws Exception {
		downloadAndSelectCentralUnit();
		SharedSettingsHelper.INSTANCE.saveValueBoolean("CU3key", true);
		new EpsnetClient().WriteValue("DIM_LIVING", 300f);
		assertEquals("0x0100=300", cu.writes.get(0));
	}

	@Test
	public void cu2NegativeRealIsWrittenAsItsFloat() throws Exception {
		downloadAndSelectCentralUnit();
		SharedSettingsHelper.INSTANCE.saveValueBoolean("CU3key", false);
		new EpsnetClient().WriteValue("HC4_Manual", -2.5f);
		assertEquals("R 0x0138=-2.5", cu.writes.get(0));
	}

	@Test
	public void aPubLineEndingInItsOnlySpaceIsSkipped() throws Exception {
		downloadAndSelectCentralUnit();
		// MODE_APPEND adds the line after the downloaded pub file; SOCKET_KITCHEN still reads 1.0,
		// so that line does not break parsing.
		OutputStream pub = IHCTAApplication.getApplication().openFileOutput(IHCTAApplication.getStringValue(R.string.pubFile), Context.MODE_APPEND);
		pub.write("PUB_OUT \n".getBytes("ISO-8859-1"));
		pub.close();
		SharedSettingsHelper.INSTANCE.saveValueBoolean("CU3key", false);
		assertEquals("1.0", new EpsnetClient().ReadAll(new String[] { "SOCKET_KITCHEN" }).get("SOCKET_KITCHEN"));
	}

	/** The configuration, then the central-unit row as the IP preference stores one: the stand-in's address and port. */
	private void downloadAndSelectCentralUnit() {
		assertEquals(DataErrors.noerror, env.download());
		IPAddressMeta.IPAdress row = new IPAddressMeta.IPAdress();
		row.name = "CU stand-in";
		row.ip = "127.0.0.2";
		row.port = cu.port();
		row.isCu = true;
		// save returns the new row id, which is stored on the row before updateSelected marks it
		// selected.
		row.id = IPAddressMeta.save(IHCTAApplication.getResolver(), row);
		IPAddressMeta.updateSelected(IHCTAApplication.getResolver(), row);
	}

	private static void tap(View tile) {
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point inside the tile are read as a tap.
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}
}
