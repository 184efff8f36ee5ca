package cz.dratemex.ihcta.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.async.DataErrors;
import cz.dratemex.ihcta.async.DownloadData;
import cz.dratemex.ihcta.async.PingTask;
import cz.dratemex.ihcta.common.DeviceGestureDetector;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.common.Tile;
import cz.dratemex.ihcta.common.TileArrayList;
import cz.dratemex.ihcta.listeners.EpsnetListener;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.listeners.OnItemChangedListener;
import cz.dratemex.ihcta.listeners.RFListener;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.CameraDeviceMeta;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.view.DeviceAdapter;
import cz.dratemex.ihcta.view.TwoWayView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlrpc.android.XMLRPCClient;

/**
 * Home screen: top bar, room switcher, six rows of device tiles of the chosen room and the watched
 * zones. Tile states come from the Epsnet (and, with "RFkey", RF) polling of ConnectionService.
 * The static members are shared with FragItemEpsnet, the device dialogs and DownloadHeatControl.
 */
public class ActivityMain extends ActivityRoot implements OnItemChangedListener, FragItemSwitch.DataUpdateListener, ViewPager.OnPageChangeListener, EpsnetListener, RFListener, SendGetListener {

	private static ActivityMain instance;

	/**
	 * Header temperatures in ℃, taken from the room's thermalsMeteo devices (isOut 2 indoor, 3
	 * outdoor). The flags are false while no valid value was read, and the header then shows "--".
	 */
	public static double tempIn, tempOut;
	public static boolean tempInBool, tempOutBool;
	public static DecimalFormat format2 = new DecimalFormat("#0.0");

	private RoomMeta.Room actualRoom;
	private boolean connected;
	private boolean notUpdate;
	private boolean firstRunRunning;

	private final int[] listIds = {R.id.list1, R.id.list2, R.id.list3, R.id.list4, R.id.list5, R.id.list6};
	private TwoWayView[] lists = new TwoWayView[listIds.length];
	private DeviceAdapter[] adapters = new DeviceAdapter[listIds.length];
	/**
	 * Every device refreshed by the listeners: the tile devices and the header thermometers.
	 */
	private volatile BaseDevice[] devices = new BaseDevice[0];

	private DeviceGestureDetector gestureDetector;

	private View.OnTouchListener tileTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The whole touch is taken so the detector sees it to the end; the row still steals
			// it (cancel) when the finger drags sideways.
			gestureDetector.onTouchEventView(event, v);
			return true;
		}
	};

	/**
	 * A plain OnGestureListener: with a double-tap listener the detector would take a second quick
	 * tap (on any tile, at the same spot) as a double tap and drop it.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Null for the empty right half of a tile; responseDeviceClick ignores null.
			BaseDevice d = getTouchedDevice(gestureDetector.touchedView);
			if (d instanceof CameraDeviceMeta.CameraDevice) {
				startActivity(new Intent(ActivityMain.this, ActivityCamera.class).putExtra(ActivityCamera.CAMERA_IDS,
						((CameraDeviceMeta.CameraDevice) d).cameraIds));
				return true;
			}
			responseDeviceClick(d, connectionManager);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			showDeviceDialog(getTouchedDevice(gestureDetector.touchedView), getSupportFragmentManager());
		}
	};

	public View.OnClickListener menu = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_settings:
				Intent menu = new Intent(getBaseContext(), ActivityPreferences.class);
				startActivity(menu);
				break;
			case R.id.top_energy:
				Intent energy = new Intent(getBaseContext(), ActivityEnergy.class);
				startActivity(energy);
				// Energy, Miele, cameras and multimedia replace the home screen; settings and
				// meteo return to it.
				finish();
				break;
			case R.id.top_meteo:
				Intent meteo = new Intent(getBaseContext(), ActivityMeteo.class);
				if (actualRoom != null) meteo.putExtra(ActivityMeteo.ROOM_ID, actualRoom.id);
				startActivity(meteo);
				break;
			case R.id.top_miele:
				// Both the overview flag and the "miele" preference have to be on.
				if (OverviewGrup.isMieleEnabled() && SharedSettingsHelper.INSTANCE.getValueBoolean("miele")) {
					Intent miele = new Intent(getBaseContext(), ActivityRoomDetail.class);
					miele.putExtra("menu", ReducedDeviceType.miele.ordinal());
					miele.putExtra("actualRoom", JsonClient.serializeGson(actualRoom));
					startActivity(miele);
					finish();
				} else {
					Toast.makeText(getBaseContext(), R.string.mieleNotEnabled, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.top_camera:
				Intent cam = new Intent(getBaseContext(), ActivityRoomDetail.class);
				cam.putExtra("menu", ReducedDeviceType.cameras.ordinal());
				startActivity(cam);
				finish();
				break;
			case R.id.top_multimedia:
				// The current room when it has zones, otherwise the first room that has some.
				Intent zone = new Intent(getBaseContext(), ActivityMultimedia.class);
				int roomId = -1;
				if (actualRoom != null && ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), actualRoom.id).length != 0) {
					roomId = actualRoom.id;
				} else {
					for (RoomMeta.Room room : RoomMeta.getAllRooms(getContentResolver())) {
						if (ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), room.id).length > 0) {
							roomId = room.id;
							break;
						}
					}
				}
				// With no room that has zones, the click does nothing.
				if (roomId == -1) return;
				zone.putExtra("roomId", roomId);
				zone.putExtra("zoneStart", true);
				startActivity(zone);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A long press on the settings icon opens the quick controller chooser.
	 */
	private View.OnLongClickListener chooseController = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			FragIpMenuDialog dialog = FragIpMenuDialog.newInstance();
			dialog.setOnDialogEndListener(controllerChosen);
			dialog.show(getSupportFragmentManager(), "ipMenu");
			return true;
		}
	};

	/**
	 * The polling threads keep the address they were made with, so after a controller change
	 * they are made again; without a downloaded configuration the first run is tried again.
	 */
	private OnDialogEndListener controllerChosen = new OnDialogEndListener() {
		@Override
		public void onDialogEnd(DialogType type, Object value) {
		}

		/** The one the dialog's onDialogEnd(null, null) reaches. */
		@Override
		public void onDialogEnd(DialogType type, Object... values) {
			if (!SharedSettingsHelper.INSTANCE.getValueBoolean(Constants.NotRunFirst)) {
				startFirstRun();
			} else {
				registerEvents();
			}
		}
	};

	public static boolean isInstanciated() {
		return instance != null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		getWindow().setBackgroundDrawable(null);

		ImageView settings_top = (ImageView) findViewById(R.id.top_settings);
		settings_top.setOnClickListener(menu);
		settings_top.setOnLongClickListener(chooseController);

		ImageView camera_top = (ImageView) findViewById(R.id.top_camera);
		camera_top.setOnClickListener(menu);

		ImageView multimedia_top = (ImageView) findViewById(R.id.top_multimedia);
		multimedia_top.setOnClickListener(menu);

		ImageView miele_top = (ImageView) findViewById(R.id.top_miele);
		miele_top.setOnClickListener(menu);

		ImageView meteo_top = (ImageView) findViewById(R.id.top_meteo);
		meteo_top.setOnClickListener(menu);

		ImageView energy_top = (ImageView) findViewById(R.id.top_energy);
		energy_top.setOnClickListener(menu);

		LinearLayout quick_view = (LinearLayout) findViewById(R.id.quickView);
		quick_view.setOnClickListener(quick);

		LinearLayout sip_view = (LinearLayout) findViewById(R.id.sipView);
		sip_view.setOnClickListener(sip);

		for (int i = 0; i < listIds.length; i++) {
			lists[i] = (TwoWayView) findViewById(listIds[i]);
		}
		gestureDetector = new DeviceGestureDetector(this, gestureListener);

		// Nothing is configured yet: check the controller, then download the configuration.
		if (!SharedSettingsHelper.INSTANCE.getValueBoolean(Constants.NotRunFirst)) {
			startFirstRun();
		} else if (SharedSettingsHelper.INSTANCE.getValueBoolean("timestamp_chceck")) {
			new CheckModified().execute();
		}
	}

	/**
	 * Compares the controller's lastModified times with the ones DownloadData stored; when rooms
	 * or export changed, the configuration is downloaded again as on the first run.
	 */
	private class CheckModified extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Any failure, including a reply that is not a struct, counts as unchanged, so a
				// start without the controller does not begin a download.
				HashMap<?, ?> timestamps = (HashMap<?, ?>) new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(getContentResolver())).call("lastModified");
				// A missing key is compared as the text "null".
				return !String.valueOf(timestamps.get("rooms")).equals(SharedSettingsHelper.INSTANCE.getValueString("timestamp_rooms"))
						|| !String.valueOf(timestamps.get("export")).equals(SharedSettingsHelper.INSTANCE.getValueString("timestamp_export"));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			// changed is never null, because doInBackground returns false on every error. A
			// finishing activity gets no progress dialog.
			if (changed && !isFinishing()) downloadData();
		}
	}

	@Override
	protected void onDestroy() {
		// onGet starts a new ActivityMain before this one finishes, so only a reference to this
		// instance is cleared; a newer instance keeps its own.
		if (instance == this) instance = null;
		super.onDestroy();
	}

	@Override
	public void notifyConnected(ConnectionService connectionManager) {
		// connected gates registerEvents. It is set before the room check, so polling can start
		// later from onItemChanged once a room arrives.
		connected = true;
		((FragRoot) getSupportFragmentManager().findFragmentById(R.id.zoneContainer)).onServiceConnected(connectionManager);

		if (actualRoom == null) return;
		if (previousRoom != null) {
			if (previousRoom.id == actualRoom.id) sameRoom = true;
			else sameRoom = false;
		}
		// The lock dialog is shown only for a room other than the last one chosen. An open dialog
		// is dismissed first, so at most one is shown.
		if (actualRoom.locked != null && actualRoom.locked && !sameRoom) {
			if (getSupportFragmentManager().findFragmentByTag("lockDialog") != null) {
				((FragLockRoomDialog) getSupportFragmentManager().findFragmentByTag("lockDialog")).dismiss();
			}
			showLockedRoomDialog(actualRoom, getSupportFragmentManager());
		}
		registerEvents();
	}

	@Override
	public void onPause() {
		connected = false;
		// The service may not be bound yet.
		if (connectionManager != null) {
			connectionManager.unregistreEspnetEvents();
			connectionManager.unregistreRFEvents();
		}
		super.onPause();
	}

	/**
	 * Starts Epsnet (and RF) polling for the current room. Running threads are stopped first,
	 * because the service replaces its thread references without stopping them.
	 */
	private void registerEvents() {
		// Polling needs a bound, connected service and a chosen room; the missing one starts it
		// later.
		if (!connected || connectionManager == null || actualRoom == null) return;
		connectionManager.unregistreEspnetEvents();
		connectionManager.unregistreRFEvents();
		if (SharedSettingsHelper.INSTANCE.getValueBoolean("RFkey")) {
			connectionManager.registerRFEvents(this, BaseDevice.prepareRFDevices(getContentResolver(), actualRoom.id));
		}
		connectionManager.registerEpsnetEvents(this, BaseDevice.prepareEpsnetDevices(getContentResolver(), actualRoom.id), SharedSettingsHelper.INSTANCE.getValueString(getString(R.string.communicationPref)));
	}

	@Override
	public void onItemChanged(Object room) {
		RoomMeta.Room newRoom = (RoomMeta.Room) room;
		if (newRoom == null) return;
		// Computed before actualRoom is overwritten. Choosing the same room again keeps the tiles,
		// temperatures and polling.
		boolean changed = actualRoom == null || actualRoom.id != newRoom.id;
		actualRoom = newRoom;
		((TextView) findViewById(R.id.room_text_top)).setText(actualRoom.name);

		if (previousRoom != null) {
			if (previousRoom.id == actualRoom.id) sameRoom = true;
			else sameRoom = false;
		}
		if (actualRoom.locked != null && actualRoom.locked && !sameRoom) {
			if (getSupportFragmentManager().findFragmentByTag("lockDialog") != null) {
				((FragLockRoomDialog) getSupportFragmentManager().findFragmentByTag("lockDialog")).dismiss();
			}
			showLockedRoomDialog(actualRoom, getSupportFragmentManager());
		}
		// Updated only after the lock check, so the check compares against the room chosen before.
		previousRoom = actualRoom;

		if (changed) {
			// The header thermometers belong to the room, so the old values are dropped once a
			// poll can no longer refresh the old room's devices.
			prepareDevices();
			tempInBool = false;
			tempOutBool = false;
			refreshTemperatures();
			registerEvents();
		}
	}

	@Override
	public void onDefaultPreset(ReducedDeviceType type) {
	}

	/**
	 * Builds the six tile rows of the current room. Devices sharing a column are paired into half
	 * tiles (the last one of an odd group has an empty right half); a device alone in its column
	 * gets a full tile.
	 */
	private void prepareDevices() {
		ContentResolver cr = getContentResolver();
		ArrayList<BaseDevice> all = new ArrayList<>();
		for (int row = 0; row < lists.length; row++) {
			BaseDevice.Device[] devs = BaseDevice.getEpsnetDevicesByRowAndRoom(cr, row, actualRoom.id);
			TileArrayList tiles = new TileArrayList();
			for (int i = 0; i < devs.length; i++) {
				BaseDevice.Device d = devs[i];
				// Pairing looks only at the neighbours in devs, so devices of one column have to
				// come back next to each other. Columns 0,1,1,1,2 give a full tile for column 0, a
				// half tile with the first two column-1 devices, a half tile with the third and an
				// empty right half, and a full tile for column 2.
				boolean shared = (i > 0 && devs[i - 1].column == d.column) || (i + 1 < devs.length && devs[i + 1].column == d.column);
				Tile last = tiles.isEmpty() ? null : tiles.get(tiles.size() - 1);
				// A shared device fills the right half of the previous tile only when that tile is
				// a half tile of the same column with its right half still empty; otherwise it
				// opens a new half tile.
				if (!shared) {
					tiles.addTile(new Tile.FullTile(d), d.column);
				} else if (last instanceof Tile.HalfTile && tiles.lastPosition == d.column && ((Tile.HalfTile) last).deviceRight == null) {
					((Tile.HalfTile) last).deviceRight = d;
				} else {
					tiles.addTile(new Tile.HalfTile(d), d.column);
				}
				all.add(d);
			}
			if (row == lists.length - 1) {
				// The camera groups made in the settings belong to no room: they close the last row.
				for (CameraDeviceMeta.CameraDevice c : CameraDeviceMeta.getAllCameraDevices(cr)) {
					// Each camera group takes the next position after the last tile of the row.
					tiles.addTile(new Tile.FullTile(c), tiles.lastPosition + 1);
				}
			}
			tiles.assignTileType();
			adapters[row] = new DeviceAdapter(this, 0, 0, tiles, tileTouch);
			lists[row].setAdapter(adapters[row]);
		}
		// These devices are refreshed with the tiles but get no tile of their own.
		for (BaseDevice.Device d : BaseDevice.getEpsnetDevicesByRoomAndTypeNegative(cr, new DeviceType[]{DeviceType.thermalsMeteo}, actualRoom.id)) {
			all.add(d);
		}
		devices = all.toArray(new BaseDevice[all.size()]);
	}

	/**
	 * The device of the tile the touched view belongs to: the tile's position in its row gives
	 * the Tile, the tile id (fullTile, leftTile, rightTile or the empty rightHalfTile) the side.
	 */
	private BaseDevice getTouchedDevice(View v) {
		int tileId = 0;
		View child = v;
		// The loop climbs to the direct child of the TwoWayView and keeps the first tile id it
		// meets, which is the innermost one. A view outside any row gives null.
		while (child != null && !(child.getParent() instanceof TwoWayView)) {
			int id = child.getId();
			if (tileId == 0 && (id == R.id.fullTile || id == R.id.leftTile || id == R.id.rightTile || id == R.id.rightHalfTile)) {
				tileId = id;
			}
			ViewParent parent = child.getParent();
			child = parent instanceof View ? (View) parent : null;
		}
		if (child == null) return null;
		TwoWayView list = (TwoWayView) child.getParent();
		// The child's index in the row is taken as the adapter position. An out-of-range index or
		// a missing adapter gives null.
		int position = list.indexOfChild(child);
		if (list.getAdapter() == null || position < 0 || position >= list.getAdapter().getCount()) return null;
		Tile t = (Tile) list.getAdapter().getItem(position);
		if (t instanceof Tile.FullTile) return ((Tile.FullTile) t).device;
		// Any tile that is not a FullTile is treated as a HalfTile.
		if (tileId == R.id.rightTile) return ((Tile.HalfTile) t).deviceRight;
		if (tileId == R.id.rightHalfTile) return null;
		return ((Tile.HalfTile) t).deviceLeft;
	}

	private Runnable refreshViews = new Runnable() {
		@Override
		public void run() {
			refreshTemperatures();
			// Adapters stay null until the first room has been prepared.
			for (DeviceAdapter adapter : adapters) {
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	};

	private void refreshTemperatures() {
		TextView in = (TextView) findViewById(R.id.temp_in);
		TextView out = (TextView) findViewById(R.id.temp_out);
		if (tempInBool) {
			// The value is rounded before the sign test. 21.46 shows "+21.5℃", and -0.04 shows
			// "+0.0℃" instead of "-0.0℃".
			in.setText((formatValueTemperature(tempIn) >= 0 ? "+" : "").concat(format2.format(formatValueTemperature(tempIn))).concat("℃"));
		} else {
			in.setText("--");
		}
		if (tempOutBool) {
			out.setText((formatValueTemperature(tempOut) >= 0 ? "+" : "").concat(format2.format(formatValueTemperature(tempOut))).concat("℃"));
		} else {
			out.setText("--");
		}
	}

	@Override
	public void onEspnetReceived(HashMap<String, String> values) {
		// While the room switch reports an update through dataUpdate(true), polled values are
		// dropped.
		if (notUpdate || values == null) return;
		for (BaseDevice d : devices) {
			refreshDevice(d, values);
			if (d instanceof BaseDevice.ShutterV2Device) {
				// The open shutter dialog is refreshed with the same values.
				FragShutters.refreshDevice((BaseDevice.ShutterV2Device) d);
			}
		}
		// Listeners run on the polling thread; views are touched only on the UI thread.
		runOnUiThread(refreshViews);
	}

	@Override
	public void onRFReceived(HashMap<String, Object> values) {
		if (notUpdate || values == null || values.isEmpty()) return;
		for (BaseDevice d : devices) {
			refreshRFDevice(d, values);
		}
		runOnUiThread(refreshViews);
	}

	@Override
	public void onConnectionError(String message) {
	}

	/**
	 * Results of the first-run ping (PingTask, code 50) and configuration download (DownloadData,
	 * code 150). DownloadData shows its own result message.
	 */
	@Override
	public void onGet(Object responseObject, int position) {
		if (isFinishing()) return;
		if (position == Constants.PingCode) {
			if (Boolean.TRUE.equals(responseObject)) {
				// Both download tasks share the returned dialog. firstRunRunning stays true until
				// the configuration result arrives.
				new cz.dratemex.ihcta.async.DownloadSipContacts(downloadData(), null).execute();
			} else {
				// Cleared so a later controller choice can try again.
				firstRunRunning = false;
				showAlertDialog(R.string.error, R.string.connection_failed);
			}
		} else if (position == Constants.downloadDataCode) {
			firstRunRunning = false;
			// Only a clean download restarts the screen. The new instance is started before this
			// one finishes, which is why onDestroy checks the instance.
			if (responseObject == DataErrors.noerror) {
				// Rooms and devices were replaced: start again with the new configuration.
				startActivity(new Intent(getBaseContext(), ActivityMain.class));
				finish();
			}
		}
	}

	private ProgressDialog downloadData() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.setTitle(R.string.waiting_pls);
		new DownloadData(pd, this).execute();
		return pd;
	}

	private void startFirstRun() {
		// Keeps a second ping from starting while the first run is still going.
		if (firstRunRunning) return;
		firstRunRunning = true;
		new PingTask(this).execute();
	}

	@Override
	public void dataUpdate(boolean updated) {
		notUpdate = updated;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		((FragItemSwitch) getSupportFragmentManager().findFragmentById(R.id.roomSwitch)).refresh(position);
	}

	/**
	 * Opens the control dialog that fits the device; other devices have none.
	 */
	public static void showDeviceDialog(BaseDevice d, FragmentManager fm) {
		if (d == null || fm == null) return;
		// Read-only devices get neither a dialog nor a tap action.
		if (d instanceof BaseDevice.Device && ((BaseDevice.Device) d).readOnly) return;
		if (d instanceof BaseDevice.ShutterV2Device) {
			FragShutters.newInstance((BaseDevice.ShutterV2Device) d).show(fm, "deviceDialog");
		} else if (d instanceof BaseDevice.TunableWhiteDevice) {
			FragWhitePickerDialog.newInstance((BaseDevice.TunableWhiteDevice) d).show(fm, "deviceDialog");
		} else if (d instanceof BaseDevice.RgbDevice) {
			FragColorPickerDialog.newInstance((BaseDevice.RgbDevice) d).show(fm, "deviceDialog");
		} else if (d instanceof BaseDevice.RFDevice) {
			BaseDevice.RFDevice rf = (BaseDevice.RFDevice) d;
			// An RF rgb light gets the colour picker and an RF dimmer the seek bar; other RF
			// devices get nothing.
			if ("rgb light".equals(rf.type)) {
				FragColorPickerDialog.newInstance(rf).show(fm, "deviceDialog");
			} else if ("brightness".equals(rf.firstAction)) {
				FragRFSeekBarDialog.newInstance(rf).show(fm, "deviceDialog");
			}
		} else if (d instanceof BaseDevice.EpsnetDevice && !(d instanceof BaseDevice.ThermoDevice) && !(d instanceof BaseDevice.MeteoDevice)
				&& "REAL".equals(((BaseDevice.EpsnetDevice) d).type)) {
			FragSeekBarDialog.newInstance((BaseDevice.EpsnetDevice) d).show(fm, "deviceDialog");
		}
	}

	/**
	 * The tap action: switches the device over. Read-only, measuring and heat devices are left
	 * alone; nothing is sent without a service.
	 */
	public static void responseDeviceClick(BaseDevice d, ConnectionService cs) {
		if (d == null || cs == null) return;
		if (d instanceof BaseDevice.Device && ((BaseDevice.Device) d).readOnly) return;

		// RgbDevice and TunableWhiteDevice are EpsnetDevices, since setLevel takes them, so their
		// branches and the shutter, thermo and meteo branches have to stay before the plain
		// EpsnetDevice branch.
		if (d instanceof BaseDevice.RFDevice) {
			BaseDevice.RFDevice rf = (BaseDevice.RFDevice) d;
			// Scenes have no action name and devices without primary actions have "null".
			if (rf.eID == null || rf.firstAction == null || rf.firstAction.length() == 0 || rf.firstAction.equals("null")) return;
			Map<String, Object> action = new HashMap<String, Object>();
			if (rf.firstAction.equals("brightness")) {
				// A lit light is switched to 0, a dark one back to its last level. The level is
				// cut to an int, so an oldState of 73.6 is sent as 73.
				action.put("brightness", rf.on ? 0 : (int) rf.oldState);
				// The colour is sent only when RGBColors splits into exactly three parts.
				if ("rgb light".equals(rf.type) && rf.RGBColors != null && rf.RGBColors.split(",").length == 3) {
					String[] rgb = rf.RGBColors.split(",");
					action.put("red", Integer.valueOf(rgb[0]));
					action.put("green", Integer.valueOf(rgb[1]));
					action.put("blue", Integer.valueOf(rgb[2]));
				}
			} else {
				action.put(rf.firstAction, !rf.on);
			}
			cs.justSend("RFputAction", rf.eID, action);
		} else if (d instanceof BaseDevice.SceneDevice) {
			ArrayList<String> addresses = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			String all = ((BaseDevice.SceneDevice) d).addresses;
			if (all == null) return;
			// Empty entries are skipped, so "a,,b" sends "1" to a and b only. A list with no
			// addresses sends nothing.
			for (String address : all.split(",")) {
				if (address.length() > 0) {
					addresses.add(address);
					values.add("1");
				}
			}
			if (addresses.isEmpty()) return;
			cs.sendEpsnet(addresses.toArray(new String[addresses.size()]), values.toArray(new String[values.size()]));
		} else if (d instanceof BaseDevice.ShutterV2Device) {
			BaseDevice.ShutterV2Device s = (BaseDevice.ShutterV2Device) d;
			if (s.state == BaseDevice.ShutterState.goingUp || s.state == BaseDevice.ShutterState.goingDown) {
				// A moving shutter is stopped by setting all four outputs to 0. A shutter at the
				// top goes down. Any other state, down or not yet known, sends it up. Addresses
				// and values pair by index.
				cs.sendEpsnet(new String[]{s.addressUp, s.addressDown, s.addressDownSwitch, s.addressUpSwitch}, new String[]{"0", "0", "0", "0"});
			} else if (s.state == BaseDevice.ShutterState.up) {
				cs.sendEpsnet(new String[]{s.addressDown, s.addressUp, s.addressDownSwitch, s.addressUpSwitch}, new String[]{"1", "0", "0", "0"});
			} else {
				cs.sendEpsnet(new String[]{s.addressUp, s.addressDown, s.addressDownSwitch, s.addressUpSwitch}, new String[]{"1", "0", "0", "0"});
			}
		} else if (d instanceof BaseDevice.ShutterDevice) {
			BaseDevice.ShutterDevice s = (BaseDevice.ShutterDevice) d;
			if (s.state == BaseDevice.ShutterState.goingUp || s.state == BaseDevice.ShutterState.goingDown) {
				cs.sendEpsnet(new String[]{s.addressUp, s.addressDown}, new String[]{"0", "0"});
			} else if (s.state == BaseDevice.ShutterState.up) {
				cs.sendEpsnet(new String[]{s.addressDown, s.addressUp}, new String[]{"1", "0"});
			} else {
				cs.sendEpsnet(new String[]{s.addressUp, s.addressDown}, new String[]{"1", "0"});
			}
		} else if (d instanceof BaseDevice.RgbDevice) {
			BaseDevice.RgbDevice rgb = (BaseDevice.RgbDevice) d;
			// Same toggle as a dimmer: a level above 0 goes to 0, otherwise back to the last
			// level.
			cs.sendEpsnet(new String[]{rgb.addressBrightness}, new String[]{"" + (rgb.valueBrightness > 0 ? 0 : (int) rgb.oldState)});
		} else if (d instanceof BaseDevice.TunableWhiteDevice) {
			BaseDevice.TunableWhiteDevice tw = (BaseDevice.TunableWhiteDevice) d;
			cs.sendEpsnet(new String[]{tw.addressBrightness}, new String[]{"" + (tw.valueBrightness > 0 ? 0 : (int) tw.oldState)});
		} else if (d instanceof BaseDevice.ThermoDevice || d instanceof BaseDevice.MeteoDevice) {
			return;
		} else if (d instanceof BaseDevice.EpsnetDevice) {
			BaseDevice.EpsnetDevice e = (BaseDevice.EpsnetDevice) d;
			if ("REAL".equals(e.type)) {
				cs.sendEpsnet(new String[]{e.adress}, new String[]{"" + (e.state > 0 ? 0 : (int) e.oldState)});
			} else {
				cs.sendEpsnet(new String[]{e.adress}, new String[]{e.on ? "0" : "1"});
			}
		}
	}

	/**
	 * Copies read values into the device. result maps a bus address to a float string; an absent
	 * or unreadable ("-1.0") address leaves its field unchanged. RF devices are not read here.
	 */
	public static void refreshDevice(BaseDevice d, HashMap<String, String> result) {
		if (d == null || result == null) return;
		String v;
		// The branch order matters for the same reason as in responseDeviceClick: the EpsnetDevice
		// branch catches every subtype that has no branch above it.
		if (d instanceof BaseDevice.ShutterV2Device) {
			BaseDevice.ShutterV2Device s = (BaseDevice.ShutterV2Device) d;
			// An address missing from this poll keeps the previous reading. A relay that was on in
			// the last poll and is now off means the shutter stopped at that end: up=1 gives
			// goingUp, and up=0 on the next poll gives up. With neither relay on now or before,
			// the state is kept.
			boolean up = isOn(read(result, s.addressUp), s.resultUpOld);
			boolean down = isOn(read(result, s.addressDown), s.resultDownOld);
			s.state = up ? BaseDevice.ShutterState.goingUp : down ? BaseDevice.ShutterState.goingDown
					: s.resultUpOld ? BaseDevice.ShutterState.up : s.resultDownOld ? BaseDevice.ShutterState.down : s.state;
			s.resultUpOld = up;
			s.resultDownOld = down;
			boolean upSwitch = isOn(read(result, s.addressUpSwitch), s.resultUpSwitchOld);
			boolean downSwitch = isOn(read(result, s.addressDownSwitch), s.resultDownSwitchOld);
			s.stateSwitch = upSwitch ? BaseDevice.ShutterSwitchState.goingUp : downSwitch ? BaseDevice.ShutterSwitchState.goingDown
					: s.resultUpSwitchOld ? BaseDevice.ShutterSwitchState.up : s.resultDownSwitchOld ? BaseDevice.ShutterSwitchState.down : s.stateSwitch;
			s.resultUpSwitchOld = upSwitch;
			s.resultDownSwitchOld = downSwitch;
			s.roztrzeni = isOn(read(result, s.addressTear), s.roztrzeni);
		} else if (d instanceof BaseDevice.ShutterDevice) {
			BaseDevice.ShutterDevice s = (BaseDevice.ShutterDevice) d;
			boolean up = isOn(read(result, s.addressUp), s.resultUpOld);
			boolean down = isOn(read(result, s.addressDown), s.resultDownOld);
			s.state = up ? BaseDevice.ShutterState.goingUp : down ? BaseDevice.ShutterState.goingDown
					: s.resultUpOld ? BaseDevice.ShutterState.up : s.resultDownOld ? BaseDevice.ShutterState.down : s.state;
			s.resultUpOld = up;
			s.resultDownOld = down;
		} else if (d instanceof BaseDevice.HeatDevice) {
			refreshHeatDevice((BaseDevice.HeatDevice) d, result);
		} else if (d instanceof BaseDevice.RgbDevice) {
			BaseDevice.RgbDevice rgb = (BaseDevice.RgbDevice) d;
			// The bus holds the channels in percent; the views want 0-255.
			if ((v = read(result, rgb.addressRed)) != null) rgb.valueRed = Math.round(number(v) * 2.55);
			// The percent values are scaled and rounded: 50 gives 127.5, which rounds to 128, and
			// 100 gives 255.
			if ((v = read(result, rgb.addressGreen)) != null) rgb.valueGreen = Math.round(number(v) * 2.55);
			if ((v = read(result, rgb.addressBlue)) != null) rgb.valueBlue = Math.round(number(v) * 2.55);
			if ((v = read(result, rgb.addressBrightness)) != null) {
				rgb.valueBrightness = number(v);
				setLevel(rgb, rgb.valueBrightness);
			}
		} else if (d instanceof BaseDevice.TunableWhiteDevice) {
			BaseDevice.TunableWhiteDevice tw = (BaseDevice.TunableWhiteDevice) d;
			if ((v = read(result, tw.addressColour)) != null) tw.valueColour = number(v);
			if ((v = read(result, tw.addressBrightness)) != null) {
				tw.valueBrightness = number(v);
				setLevel(tw, tw.valueBrightness);
			}
			FragWhitePickerDialog.refreshDevice(tw);
		} else if (d instanceof BaseDevice.ThermoDevice) {
			BaseDevice.ThermoDevice t = (BaseDevice.ThermoDevice) d;
			if ((v = read(result, t.adress)) == null) return;
			t.setState(number(v));
			if (t.deviceType == DeviceType.thermalsMeteo) {
				// A state of Integer.MAX_VALUE counts as no valid reading, and the header then
				// shows "--".
				boolean valid = t.state != Integer.MAX_VALUE;
				if (t.isOut == 2) {
					tempIn = t.state;
					tempInBool = valid;
				} else if (t.isOut == 3) {
					tempOut = t.state;
					tempOutBool = valid;
				}
			}
		} else if (d instanceof BaseDevice.MeteoDevice) {
			BaseDevice.MeteoDevice m = (BaseDevice.MeteoDevice) d;
			if ((v = read(result, m.adress)) != null) m.setState(number(v));
		} else if (d instanceof BaseDevice.EpsnetDevice) {
			BaseDevice.EpsnetDevice e = (BaseDevice.EpsnetDevice) d;
			if ((v = read(result, e.adress)) != null) setLevel(e, number(v));
		}
	}

	/**
	 * heatControl4 works with its own addresses (temperatures in hundredths of ℃); heatControl,
	 * heatControl2 and heatControl3 with a thermostat (thermoTH actual, stateTH required
	 * temperature), the _State* mode flags and the relays; the second (cooling) thermostat of
	 * heatControl2/3 gives setTempCool, and for a heatControl3 with only a cooling thermostat it is
	 * the one shown.
	 */
	private static void refreshHeatDevice(BaseDevice.HeatDevice h, HashMap<String, String> result) {
		String v;
		if (h.deviceType == DeviceType.heatControl4) {
			// Temperature addresses of heatControl4 hold hundredths of ℃.
			if ((v = read(result, h._ActualThermAin)) != null) h.actualTemp = formatValueTemperatureBetterWay(v);
			if ((v = read(result, h._RequiredThermAin)) != null) h.setTemp = formatValueTemperatureBetterWay(v);
			if ((v = read(result, h._RequiredCoolThermAin)) != null) h.setTempCool = formatValueTemperatureBetterWay(v);
			// Mode numbers are passed without ".0", e.g. "3.0" as "3".
			if ((v = read(result, h._ModeDin)) != null) h.actualMode = BaseDevice.HeatDevice.getHeat4Mode(withoutDecimals(v));
			if ((v = read(result, h._ControlManualOut)) != null) {
				h.controlManual = BaseDevice.HeatDevice.getHeatControlManual(withoutDecimals(v));
				// The device is in auto exactly when manual control is off.
				h.auto = h.controlManual == BaseDevice.HeatDevice.HeatControlManual.off;
			}
			if ((v = read(result, h._ControlTypeAout)) != null) h.controlType = BaseDevice.HeatDevice.getHeatControlType(v);
			if ((v = read(result, h._StatusDin)) != null) h.heatOn = isOn(v, h.heatOn);
			String heat = read(result, h._RequiredHeatDin);
			String cool = read(result, h._RequiredCoolDin);
			// Updated only when one of the two was read. Both off gives null, and heating wins
			// over cooling.
			if (heat != null || cool != null) {
				h.isHeating = isOn(heat, false) ? BaseDevice.HeatDevice.StateOfHeatControl.heating
						: isOn(cool, false) ? BaseDevice.HeatDevice.StateOfHeatControl.gooling : null;
			}
			String rele = read(result, h.rele);
			String rele2 = read(result, h._2nd_rele);
			if (rele != null || rele2 != null) h.isRunning = isOn(rele, false) || isOn(rele2, false);
			return;
		}

		boolean hc2 = h.deviceType == DeviceType.heatControl2;
		boolean hc3 = h.deviceType == DeviceType.heatControl3;
		// A heatControl3 that only cools reads every value from its second thermostat.
		boolean coolOnly = hc3 && h.heatControlType == BaseDevice.HeatDevice.TypeOfHeatControl.ch;
		String thermo = coolOnly ? h._2nd_thermoTH : h.thermoTH;
		// For heatControl2/3 the required temperature sits at the thermostat address plus
		// "_StateTH". read also tries that address with the HC2 or HC3 prefix.
		String required = hc2 || hc3 ? (coolOnly ? h._2nd_stateTH : h.stateTH) + "_StateTH" : h.stateTH;
		String[] modes = coolOnly ? new String[]{h._2nd_StateM, h._2nd_StateU, h._2nd_StateN, h._2nd_StateK}
				: new String[]{h._StateM, h._StateU, h._StateN, h._StateK};
		String vMode = coolOnly ? h._2nd_StateVMode : h._StateVMode;

		if ((v = read(result, thermo)) != null) h.actualTemp = number(v);
		if ((v = read(result, required)) != null) h.setTemp = number(v);
		// The first mode flag that is on wins, in the order M, U, N, K. With none on, the mode
		// stays as it was.
		for (String mode : modes) {
			if (isOn(read(result, mode), false)) {
				h.actualMode = BaseDevice.HeatDevice.getHeatMode(mode);
				break;
			}
		}
		// The VMode flag on means manual, so auto is its negation.
		if ((v = read(result, vMode)) != null) h.auto = !isOn(v, false);

		String rele = read(result, h.rele);
		// Plain heatControl has one relay and no cooling values.
		if (!(hc2 || hc3)) {
			if (rele != null) h.heatOn = isOn(rele, false);
			return;
		}
		if (hc2 && h.stateTH != null && (v = read(result, h.stateTH + "_2nd_StateTH")) != null) h.setTempCool = number(v);
		if (hc3 && h._2nd_stateTH != null && (v = read(result, h._2nd_stateTH + "_StateTH")) != null) h.setTempCool = number(v);
		String rele2 = read(result, h._2nd_rele);
		if (rele != null || rele2 != null) {
			h.heatOn = isOn(rele, false) || isOn(rele2, false);
			// Heating wins when both relays are on; both off gives off.
			h.isHeating = isOn(rele, false) ? BaseDevice.HeatDevice.StateOfHeatControl.heating
					: isOn(rele2, false) ? BaseDevice.HeatDevice.StateOfHeatControl.gooling : BaseDevice.HeatDevice.StateOfHeatControl.off;
		}
	}

	/**
	 * Copies the RF state of the device from result (keyed by eID; the value is the device struct
	 * of RFgetDevices, whose state is read from its "state" struct when it has one). "brightness"
	 * gives state and on, "on" or the device's first action gives on, and red, green and blue
	 * give RGBColors. Anything but RFDevice is ignored.
	 */
	public static void refreshRFDevice(BaseDevice d, HashMap<String, Object> result) {
		if (!(d instanceof BaseDevice.RFDevice) || result == null) return;
		BaseDevice.RFDevice rf = (BaseDevice.RFDevice) d;
		Object device = result.get(rf.eID);
		if (!(device instanceof Map)) return;
		Map<?, ?> state = (Map<?, ?>) device;
		// Some devices nest their state in a "state" struct; others carry it at the top level.
		if (state.get("state") instanceof Map) state = (Map<?, ?>) state.get("state");

		Double brightness = number(state.get("brightness"));
		if (brightness != null) {
			rf.state = brightness;
			rf.on = brightness > 0;
			if (brightness > 0) rf.oldState = brightness;
		}
		Double on = number(state.get("on"));
		// A device without "on" takes its first action, unless that is brightness, as the on flag.
		if (on == null && rf.firstAction != null && !rf.firstAction.equals("brightness")) on = number(state.get(rf.firstAction));
		if (on != null) rf.on = on > 0;
		Double red = number(state.get("red"));
		Double green = number(state.get("green"));
		Double blue = number(state.get("blue"));
		if (red != null && green != null && blue != null) {
			// Colour channels are cut to ints.
			rf.RGBColors = red.intValue() + "," + green.intValue() + "," + blue.intValue();
		}
	}

	/**
	 * A ℃ value rounded to the one decimal format2 shows, so the sign test agrees with the text.
	 */
	public static double formatValueTemperature(double value) {
		// 21.46 becomes 214.6, rounds to 215 and gives 21.5. -0.04 gives 0.0.
		return Math.round(value * 10) / 10d;
	}

	/**
	 * A read temperature in hundredths of ℃ ("2150.0") in ℃ (21.5), the way the app writes them.
	 */
	public static double formatValueTemperatureBetterWay(String value) {
		// Callers pass only read() results, which are always numeric.
		return Double.parseDouble(value) / 100d;
	}

	/**
	 * The value read for the address; heatControl2/3 addresses may also come back with their
	 * "@!HC2_"/"@!HC3_" prefix. Null when absent, unreadable ("-1.0") or not a number.
	 */
	private static String read(HashMap<String, String> result, String address) {
		if (address == null || address.length() == 0) return null;
		String v = result.get(address);
		// The plain address is tried first, then the HC2 prefix, then the HC3 prefix.
		if (v == null) v = result.get("@!HC2_" + address);
		if (v == null) v = result.get("@!HC3_" + address);
		if (v == null || v.equals("-1.0") || number(v) == null) return null;
		return v;
	}

	private static boolean isOn(String value, boolean unknown) {
		// Every caller passes a read() result, which is null or numeric, so the unboxing cannot
		// fail.
		return value == null ? unknown : number(value) > 0;
	}

	/**
	 * "64.0" as "64", for the helpers that compare whole numbers as strings.
	 */
	private static String withoutDecimals(String value) {
		return value.endsWith(".0") ? value.substring(0, value.length() - 2) : value;
	}

	private static Double number(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		// RF structs may carry booleans; true counts as 1 and false as 0.
		if (o instanceof Boolean) return (Boolean) o ? 1d : 0d;
		if (o instanceof String) {
			try {
				return Double.valueOf((String) o);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * state and on of a switched or dimmed device; the last level above zero is kept to switch
	 * back on to.
	 */
	private static void setLevel(BaseDevice.EpsnetDevice e, double level) {
		e.state = level;
		e.on = level > 0;
		// A dimmer at 60 that goes to 0 keeps oldState 60, so the next tap sends 60.
		if (level > 0) e.oldState = level;
	}
}
