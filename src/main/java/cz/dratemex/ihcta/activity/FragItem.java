/*
 * Base for room item fragments. It reads the room, zone device and menu type from the fragment
 * arguments and binds the connection service on resume and unbinds it on pause. The notUpdate flag
 * is true while paused, and subclasses read it to drop incoming updates; FragItemSwitch can set it
 * through dataUpdate. changeMenuBar passes a state to the FragMenu held in R.id.roomMenu.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;

public class FragItem extends FragRoot implements FragItemSwitch.DataUpdateListener{

	public static final String ZONE_KEY = "zone";
	protected RoomMeta.Room actualRoom;
	protected ZoneDeviceMeta.ZoneDevice actualZone;
	protected ReducedDeviceType menuType;
	protected ConnectionService connectionManager;
	protected boolean notUpdate;
	protected MenuBarState menuBarState;
	
	@Override
	public void dataUpdate(boolean tmpChange) {
		notUpdate = tmpChange;
	}
	
	@Override
	void onServiceConnected(ConnectionService con){
		connectionManager = con;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments() != null){
			actualRoom = (RoomMeta.Room) getArguments().getSerializable("room");
            // The zone is looked up in the content provider by the int stored under ZONE_KEY.
            // Bundle.getInt gives 0 when the key is missing.
            actualZone = ZoneDeviceMeta.getZoneDevice(getActivity().getContentResolver(), getArguments().getInt(ZONE_KEY));
            menuType = (ReducedDeviceType) getArguments().getSerializable("menuType");
		}
	}
	
	/**
	 * An inner, non-static holder for the menu bar's on/off state and a per-event lock. onResume
	 * creates a fresh one each time.
	 */
	public class MenuBarState {
		public boolean state;
		public boolean lock;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		notUpdate = true;
		((ActivityRoot) getActivity()).doUnbindService();
	}

	@Override
	public void onResume() {
		super.onResume();
		menuBarState = new MenuBarState();
		notUpdate = false;
		((ActivityRoot) getActivity()).doBindService();
	}
	
	protected void changeMenuBar(boolean param, ReducedDeviceType button){
		// The check skips the call while the fragment has no FragmentManager. The cast requires
		// roomMenu to hold a FragMenu.
		if(getFragmentManager() != null)
			((FragMenu) getFragmentManager().findFragmentById(R.id.roomMenu)).onMenuBarChanged(param, button);
	}
}
