package cz.dratemex.ihcta.climate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.activity.ActivityRoomDetail;
import cz.dratemex.ihcta.async.DataErrors;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.RoomMeta;

/** What the climate tests share: the "Climate" room's detail screen and its menu icons. */
class ClimateScreens {

	/** Downloads the configuration and opens the room detail of the "Climate" room. */
	static ActivityRoomDetail openRoom(TestEnv env) {
		assertEquals(DataErrors.noerror, env.download());
		RoomMeta.Room room = null;
		// The last room named "Climate" wins. If no room has that name, room stays null.
		for (RoomMeta.Room r : RoomMeta.getAllRooms(IHCTAApplication.getResolver()))
			if (r.name.equals("Climate"))
				room = r;
		Intent intent = new Intent(IHCTAApplication.getApplication(), ActivityRoomDetail.class);
		// The room reaches the detail screen as Gson JSON in the "actualRoom" extra.
		intent.putExtra("actualRoom", JsonClient.serializeGson(room));
		ActivityRoomDetail detail = Robolectric.buildActivity(ActivityRoomDetail.class, intent).setup().get();
		// Idling lets the detail screen load its devices.
		TestEnv.idle(200);
		return detail;
	}

	/** Opens the room detail of the "Climate" room and taps the menu icon. */
	static ActivityRoomDetail openRoomMenu(TestEnv env, ReducedDeviceType type) {
		ActivityRoomDetail detail = openRoom(env);
		// Menu icons are tagged with their ReducedDeviceType, so one is found by its tag.
		View icon = detail.findViewById(R.id.roomMenu).findViewWithTag(type);
		assertNotNull("menu icon " + type, icon);
		icon.performClick();
		TestEnv.idle(200);
		return detail;
	}

	static Fragment page(ActivityRoomDetail detail) {
		// The page chosen from the menu is the fragment in deviceList.
		return detail.getSupportFragmentManager().findFragmentById(R.id.deviceList);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits until the view's text is the given one. */
	static void waitForText(View parent, int id, String expected) {
		TestEnv.waitFor(() -> text(parent, id).equals(expected));
	}
}
