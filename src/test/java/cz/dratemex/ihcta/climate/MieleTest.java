/*
 * Opens the appliance page from the top bar and drives two appliances: a washer waiting for the
 * low tariff, whose button asks whether to start now or later, and a running oven that is stopped
 * and whose detail holds further actions. Actions are checked both as calls recorded by the test
 * controller and as HTTP paths it received, whose full list and order are asserted at the end.
 */
package cz.dratemex.ihcta.climate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.activity.ActivityRoomDetail;
import cz.dratemex.ihcta.activity.FragItemMiele;

/** The appliances, from the top-bar appliance button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MieleTest {

	/**
	 * Made fresh for each test and stopped in tearDown after each.
	 */
	private TestEnv env;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	@Test
	public void appliancesTheirActionsAndTheLowTariffDialog() {
		ActivityRoomDetail room = ClimateScreens.openRoom(env);
		room.findViewById(R.id.top_miele).performClick();
		Intent next = shadowOf(room).getNextStartedActivity();
		ActivityRoomDetail detail = Robolectric.buildActivity(ActivityRoomDetail.class, next).setup().get();
		// The appliance fragment and its view may not be there right after setup, so both are
		// waited for.
		TestEnv.waitFor(() -> ClimateScreens.page(detail) instanceof FragItemMiele && ClimateScreens.page(detail).getView() != null);
		list = (ExpandableListView) ClimateScreens.page(detail).getView().findViewById(R.id.mieleList);
		// Two children: the two collapsed appliance groups.
		TestEnv.waitFor(() -> list.getExpandableListAdapter() != null && list.getChildCount() == 2);
		String base = env.controller.httpBase();

		// The washer waits for the low tariff: its button asks now or later.
		button("Washer").performClick();
		// The negative button defers the start: only a delayed action with the full URL is
		// recorded, and no HTTP request is sent for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestEnv.waitFor(() -> env.controller.callsOf("setMieleDelayedAction").size() == 1);
		assertArrayEquals(new Object[] { "setMieleDelayedAction", base + "/miele/1001/start" }, env.controller.callsOf("setMieleDelayedAction").get(0));
		button("Washer").performClick();
		// The positive button starts at once: the start path is requested and the delayed action
		// for the same URL is removed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestEnv.waitFor(() -> env.controller.callsOf("unsetMieleDelayedAction").size() == 1);
		assertTrue(env.controller.httpRequests.contains("/miele/1001/start"));
		assertEquals(base + "/miele/1001/start", env.controller.callsOf("unsetMieleDelayedAction").get(0)[1]);

		// The oven runs (it can be stopped) and may act at once; its light actions are in its detail.
		button("Oven").performClick();
		TestEnv.waitFor(() -> env.controller.httpRequests.contains("/miele/1002/stop"));
		list.expandGroup(group("Oven"));
		// Expanding adds one child row, the oven's detail, right after its group row.
		TestEnv.waitFor(() -> list.getChildCount() == 3);
		View child = list.getChildAt(group("Oven") + 1);
		String detailText = ((TextView) child.findViewById(R.id.item_miele_detail_text)).getText().toString();
		assertTrue(detailText, detailText.contains("Status - On\n") && detailText.contains("Program - Hot air\n"));
		ListView actions = (ListView) child.findViewById(R.id.mieleControlContainer);
		assertEquals(2, actions.getCount());
		// Item 1 of the oven's two actions sends light_off.
		actions.performItemClick(null, 1, 0);
		TestEnv.waitFor(() -> env.controller.httpRequests.contains("/miele/1002/light_off"));
		// Exactly three requests in this order; the deferred start added none.
		assertEquals(Arrays.asList("/miele/1001/start", "/miele/1002/stop", "/miele/1002/light_off"), env.controller.httpRequests);
	}

	private int group(String name) {
		// Groups are matched by the toString of the adapter's group; an unknown name fails the
		// test with that name.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
			if (list.getExpandableListAdapter().getGroup(i).toString().equals(name))
				return i;
		throw new AssertionError(name);
	}

	/** The appliance's main (start/stop) button. */
	private View button(String name) {
		// The group index is turned into a flat list position, then shifted by the first visible
		// position because only laid-out rows are children; a scrolled-out group would give null.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(name)));
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.item_light_value);
	}
}
