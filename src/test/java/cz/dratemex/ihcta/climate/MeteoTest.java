/*
 * Opens the weather station from the room detail's top bar and checks its values, gauges and wind
 * arrow, then follows the station's multimedia button. Robolectric only records started
 * activities, so each next screen is built by hand from the recorded intent.
 */
package cz.dratemex.ihcta.climate;

import static cz.dratemex.ihcta.climate.ClimateScreens.text;
import static cz.dratemex.ihcta.climate.ClimateScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.activity.ActivityMeteo;
import cz.dratemex.ihcta.activity.ActivityMultimedia;
import cz.dratemex.ihcta.activity.ActivityRoomDetail;
import cz.dratemex.ihcta.provider.RoomMeta;

/** The weather station, from the top bar. */
@RunWith(RobolectricTestRunner.class)
public class MeteoTest {

	/**
	 * Made fresh for each test and stopped after each one in tearDown.
	 */
	private TestEnv env;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	@Test
	public void valuesAndGauges() {
		ActivityRoomDetail detail = ClimateScreens.openRoom(env);
		detail.findViewById(R.id.top_meteo).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityMeteo.class.getName(), next.getComponent().getClassName());
		ActivityMeteo meteo = Robolectric.buildActivity(ActivityMeteo.class, next).setup().get();
		View screen = meteo.findViewById(R.id.ll_meteo);

		// Waiting for the first value means the station's data has arrived; the other values are
		// then read at once.
		waitForText(screen, R.id.meteo_wind_value, "5 m/s");
		assertEquals("1012 hPa", text(screen, R.id.meteo_pressure_value));
		assertEquals("15 °C", text(screen, R.id.meteo_temperature_value));
		assertEquals("13 °C", text(screen, R.id.meteo_windchill_value));
		assertEquals("8 °C", text(screen, R.id.meteo_devPoint_value));
		assertEquals("60 %", text(screen, R.id.meteo_relative_value));
		assertEquals("250 m", text(screen, R.id.meteo_barometric_value));
		assertEquals("7.6 g/m3", text(screen, R.id.meteo_absolute_value));
		// Lit bars out of 16: 5/50 of the wind scale, (1012-700)/400 of the pressure scale, and so on.
		assertEquals(2, lit(screen, R.id.meteo_wind_progressbar));
		// 16 × 5/50 = 1.6 is expected as 2 and 16 × 312/400 = 12.48 as 12, that is, rounded to the
		// nearest bar.
		assertEquals(12, lit(screen, R.id.meteo_pressure_progressbar));
		assertEquals(8, lit(screen, R.id.meteo_temperature_progressbar));
		assertEquals(8, lit(screen, R.id.meteo_windchill_progressbar));
		assertEquals(6, lit(screen, R.id.meteo_devPoint_progressbar));
		assertEquals(10, lit(screen, R.id.meteo_relative_progressbar));
		// Direction 4 of 16 points east.
		assertEquals(90f, screen.findViewById(R.id.meteo_direction_arrow).getRotation(), 0.01f);

		// This room has no multimedia zones: the top bar opens the first room that has some.
		meteo.findViewById(R.id.top_multimedia).performClick();
		next = shadowOf(meteo).getNextStartedActivity();
		assertEquals(ActivityMultimedia.class.getName(), next.getComponent().getClassName());
		// The target room is looked up by the roomId extra of the started intent.
		assertEquals("Lounge", RoomMeta.getRoom(IHCTAApplication.getResolver(), next.getIntExtra("roomId", -1)).name);
	}

	private static int lit(View screen, int gauge) {
		// The lit bar count is read from the gauge's private lastPoint field by reflection, so
		// renaming that field breaks these checks at run time, not at compile time.
		return (Integer) ReflectionHelpers.getField(screen.findViewById(gauge), "lastPoint");
	}
}
