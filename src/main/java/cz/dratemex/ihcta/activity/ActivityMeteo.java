/*
 * Shows weather readings pushed by a connection service and provides a top menu that jumps to
 * other screens. onCreate binds the menu icons and the bottom views to the `menu`, `sip` and
 * `quick` listeners. notifyConnected registers this activity for meteo events and hands the
 * service to the fragment in `zoneContainer`, and onPause unregisters those events.
 * onMeteoReceived writes each reading into its text view and turns the number into a gauge
 * fraction on the UI thread. onItemChanged records the selected room, which the multimedia menu
 * item reads.
 */
package cz.dratemex.ihcta.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.MeteoListener;
import cz.dratemex.ihcta.listeners.OnItemChangedListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.view.GiomView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class ActivityMeteo extends ActivityRoot implements MeteoListener, OnItemChangedListener{
	public static final String ROOM_ID = "roomId";

	/**
	 * Each queued navigation adds one intent and polls it at once, so the queue is empty again
	 * after every click that gets that far.
	 */
	private Queue<Intent> startActivityQueue = new LinkedList<Intent>();

	/**
	 * Set only by onItemChanged and stays null until that first callback; the multimedia branch
	 * reads its id.
	 */
	private RoomMeta.Room actualRoom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meteo_layout);
		// Leave room at the bottom of the screen on Maestro devices
		if(Build.MODEL.equals("Maestro")) {
			// The two -1 values are MATCH_PARENT for width and height, so the layout still fills
			// the frame minus the 50-pixel bottom margin.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
			params.setMargins(0,0,0,50);
			((LinearLayout) findViewById(R.id.ll_meteo)).setLayoutParams(params);
		}
		// Removes the window's own background drawable, so only the layout's views are drawn.
		getWindow().setBackgroundDrawable(null);
		ImageView settings_top = (ImageView)findViewById(R.id.top_settings);
		settings_top.setOnClickListener(menu);
		ImageView camera_top = (ImageView)findViewById(R.id.top_camera);
		camera_top.setOnClickListener(menu);
		ImageView multimedia_top = (ImageView)findViewById(R.id.top_multimedia);
		multimedia_top.setOnClickListener(menu);
		ImageView miele_top = (ImageView)findViewById(R.id.top_miele);
		miele_top.setOnClickListener(menu);
		ImageView meteo_top = (ImageView)findViewById(R.id.top_meteo);
		meteo_top.setOnClickListener(menu);
		ImageView energy_top = (ImageView)findViewById(R.id.top_energy);
		energy_top.setOnClickListener(menu);
		LinearLayout sip_view = (LinearLayout)findViewById(R.id.sipView);
		sip_view.setOnClickListener(sip);
		LinearLayout quick_view = (LinearLayout)findViewById(R.id.quickView);
		quick_view.setOnClickListener(quick);
	}
	
	/**
	 * Dispatches on the clicked icon's id. Every branch except settings calls finish(), so the new
	 * screen replaces this one; going back from settings returns here.
	 */
	public View.OnClickListener menu = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.top_settings:
				Intent menu = new Intent(getBaseContext(),ActivityPreferences.class);
				startActivity(menu);
				break;
			case R.id.top_energy:
				Intent energy = new Intent(getBaseContext(),ActivityEnergy.class);
				startActivity(energy);
				finish();
				break;
			case R.id.top_meteo:
				Intent meteo = new Intent(getBaseContext(),ActivityMeteo.class);
				startActivity(meteo);
				finish();
				break;
			case R.id.top_miele:
					// Miele needs both the OverviewGrup flag and the "miele" preference; if either
					// is false, a toast is shown and the activity stays open.
					if(!OverviewGrup.isMieleEnabled() || !SharedSettingsHelper.INSTANCE.getValueBoolean("miele")) {
						Toast.makeText(getBaseContext(), R.string.mieleNotEnabled, Toast.LENGTH_SHORT).show();
						return;
					}
				Intent miele = new Intent(getBaseContext(), ActivityRoomDetail.class);
				miele.putExtra("menu",ReducedDeviceType.miele.ordinal());
				// The room id comes from this activity's launch intent, or -1 when that extra is
				// absent; the room is passed on as a Gson JSON string.
				miele.putExtra("actualRoom", JsonClient.serializeGson(RoomMeta.getRoom(getContentResolver(), getIntent().getIntExtra(ROOM_ID, -1))));
				startActivityQueue.add(miele);
				if(!startActivityQueue.isEmpty()){
					startActivity(startActivityQueue.poll());
					finish();
				}
				break;
			case R.id.top_camera:
				Intent cam = new Intent(getBaseContext(), ActivityRoomDetail.class);
				cam.putExtra("menu",ReducedDeviceType.cameras.ordinal());
				startActivity(cam);
				finish();
				break;
			case R.id.top_multimedia:
				Intent zone = new Intent(getBaseContext(), ActivityMultimedia.class);
				// Prefers the currently selected room when it has at least one zone device.
				ZoneDeviceMeta.ZoneDevice[] zoneDevices = ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), actualRoom.id);
				if (zoneDevices.length != 0)
					zone.putExtra(ROOM_ID, actualRoom.id);
				else {
					// No zone in the current room: fall back to the rooms that have one
					final RoomMeta.Room[] all = RoomMeta.getAllRooms(getContentResolver());
					// Rooms with no zone device are skipped; the first room that has one is the
					// one whose id is kept, and without one the click ends.
					for (RoomMeta.Room room : all) {
						if (ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), room.id).length > 0) {
							zone.putExtra(ROOM_ID, room.id);
							break;
						}
					}
					if (!zone.hasExtra(ROOM_ID))
						return;
				}
				// Reached only once ROOM_ID has been set, either from the current room or from the
				// first room found with zones.
				zone.putExtra("zoneStart", true);
				startActivityQueue.add(zone);
				if(!startActivityQueue.isEmpty()){
					startActivity(startActivityQueue.poll());
					finish();
				}
				break;
			}
			
		}
	};
	
	/**
	 * The quick view returns to ActivityMain and closes this screen.
	 */
	public View.OnClickListener quick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent menu = new Intent(getApplicationContext(),ActivityMain.class);
			startActivity(menu);
			finish();
		}
	};

	
	@Override
	public void notifyConnected(ConnectionService connectionManager) {
		// The service is stored even when it is null. Meteo events are registered only for a
		// non-null service, but the zone fragment is told about the service in both cases.
		this.connectionManager = connectionManager;
		if(connectionManager != null) {
			connectionManager.registerMeteoEvents(this);
		}
		((FragRoot) getSupportFragmentManager().findFragmentById(R.id.zoneContainer)).onServiceConnected(connectionManager);
	}

	@Override
	public void onConnectionError(String what) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Pairs with the registration in notifyConnected, so no meteo callbacks reach a paused
		// activity.
		if(connectionManager != null) {
			connectionManager.unregisterMeteoEvents();
		}
		super.onPause();
	}

	@Override
	public void onItemChanged(Object room) {
		// A null room is stored as null but leaves the title text unchanged.
		actualRoom = (RoomMeta.Room)room;
		if(actualRoom!=null)
			((TextView) findViewById(R.id.room_text_top)).setText(actualRoom.name);
	}
	
	@Override
	public void onDefaultPreset(ReducedDeviceType type) {
	}

	@Override
	public void onMeteoReceived(HashMap<String, String> result) {
		// A null map is ignored and the views keep their last values.
		if(result!=null){
		final HashMap<String, String> all = result;
		// View updates are posted to the UI thread, and all readings in one map are applied in a
		// single pass.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(String meteoInfo : all.keySet()){
					// Each value carries its unit, which is stripped before parsing and scaled
					// into a gauge fraction. Wind divides by 50, so "12.5 m/s" gives 0.25.
					// Pressure maps 700–1100 hPa, so 1013 gives (1013-700)/400 = 0.7825. Each
					// temperature maps -20 to 50 °C, so 15 gives 35/70 = 0.5. Humidity divides by
					// 100. Barometric altitude and absolute humidity get text only.
					if(meteoInfo.equals("Wind speed")){
						((TextView)findViewById(R.id.meteo_wind_value)).setText(all.get(meteoInfo));
						((GiomView)findViewById(R.id.meteo_wind_progressbar)).prepareView((Double.valueOf(all.get(meteoInfo).replace(" m/s", "")))/50);
					} else if(meteoInfo.equals("Pressure")){
						((TextView)findViewById(R.id.meteo_pressure_value)).setText(all.get(meteoInfo));
						((GiomView)findViewById(R.id.meteo_pressure_progressbar)).prepareView((Double.valueOf(all.get(meteoInfo).replace(" hPa", ""))-700)/400);
					} else if(meteoInfo.equals("Temperature")){
						((TextView)findViewById(R.id.meteo_temperature_value)).setText(all.get(meteoInfo));
						((GiomView)findViewById(R.id.meteo_temperature_progressbar)).prepareView((Double.valueOf(all.get(meteoInfo).replace(" °C", ""))+20)/70);
					} else if(meteoInfo.equals("Windchill")){
						((TextView)findViewById(R.id.meteo_windchill_value)).setText(all.get(meteoInfo));
						((GiomView)findViewById(R.id.meteo_windchill_progressbar)).prepareView((Double.valueOf(all.get(meteoInfo).replace(" °C", ""))+20)/70);
					} else if(meteoInfo.equals("Dew point")){
						((TextView)findViewById(R.id.meteo_devPoint_value)).setText(all.get(meteoInfo));
						((GiomView)findViewById(R.id.meteo_devPoint_progressbar)).prepareView((Double.valueOf(all.get(meteoInfo).replace(" °C", ""))+20)/70);
					} else if(meteoInfo.equals("Barometric altitude")){
						((TextView)findViewById(R.id.meteo_barometric_value)).setText(all.get(meteoInfo));
					} else if(meteoInfo.equals("Relative humidity")){
						((TextView)findViewById(R.id.meteo_relative_value)).setText(all.get(meteoInfo));
						((GiomView)findViewById(R.id.meteo_relative_progressbar)).prepareView(Double.valueOf(all.get(meteoInfo).replace(" %", ""))/100);
					} else if(meteoInfo.equals("Absolute humidity")){
						((TextView)findViewById(R.id.meteo_absolute_value)).setText(all.get(meteoInfo));
					} else if(meteoInfo.equals("Wind direction")){
						// The wind direction value is parsed without a unit and multiplied by 22.5
						// degrees, so 4 rotates the arrow 90° and sixteen steps cover a full turn.
						ViewHelper.setRotation(((ImageView)findViewById(R.id.meteo_direction_arrow)),Float.valueOf(all.get(meteoInfo))*22.5f);
					}
				}
			}
		});
	    }
	}
}
