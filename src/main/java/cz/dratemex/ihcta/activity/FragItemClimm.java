/*
 * Shows and controls the climate units of one room: a list of units plus a detail panel for the
 * selected one, whose sections depend on the unit's type string. When the connection service is
 * bound, onServiceConnected loads the room's units, registers them for state events and picks a
 * selected unit. Each event then goes through onClimmStateReceived, which parses the raw key/value
 * maps into ClimmDevice fields via prepareClimm and redraws the panel on the UI thread. Button
 * clicks and seek-bar releases send "setValue" commands through the inherited connectionManager,
 * with key names and value formats that differ per type. The inherited notUpdate flag, set by
 * touches, holds back redraws while a control is pressed, and the selected unit id is persisted so
 * later instances restore the same choice.
 */
package cz.dratemex.ihcta.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.ClimmListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.ClimmMeta;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.view.ItemClimmAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * One object serves as the state listener and as the click, touch and seek-bar listener, so every
 * control wired in onCreateView reports back here. Types are told apart by branches on climm.type:
 * a type that reports limits and error status, a prefix-matched type with a seek bar, "Air",
 * "Universal", a type that reports Boolean flags, and a fallback for any other type string; the
 * same order of checks appears in prepareClimm, the redraw and onClick.
 */
public class FragItemClimm extends FragItem implements ClimmListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Equals the "climm" key that newFragItemClimm writes and onCreate reads the selected id from.
	 */
	public static final String SELECTED_CLIMM = "climm";

	/**
	 * Units of the current room in list order, filled in onServiceConnected and handed to the
	 * adapter, so the list shows whatever this holds after notifyDataSetChanged.
	 */
	private ArrayList<BaseDevice.ClimmDevice> mContent = new ArrayList<BaseDevice.ClimmDevice>();
	private ItemClimmAdapter mAdapter;
	/**
	 * Id of the unit shown in the detail panel; it starts from the fragment argument, may be
	 * replaced by the persisted "selectedClimmID", and follows list taps and tagged clicks.
	 */
	private int selectedClimm;
	/**
	 * The device matching selectedClimm; untagged buttons and the seek bar send their commands to
	 * this unit, and onClick sends nothing while it is null.
	 */
	private BaseDevice.ClimmDevice selectedDevice;
	/**
	 * Keeps each unit's climm as loaded, keyed by object identity rather than equals(), so
	 * prepareClimm can put it back after a null state entry has set cd.climm to null.
	 */
	private IdentityHashMap<BaseDevice.ClimmDevice, ClimmMeta.Climm> originalClimms = new IdentityHashMap<BaseDevice.ClimmDevice, ClimmMeta.Climm>();

	private ListView elv;
	private ImageView down,up;
	private LinearLayout ll;
	private TextView  climmName;
	private ViewGroup fan,plasma,autoFan,lock,swing;
	private ViewGroup modeAtreaVent,modeAtreaTemp,modeAtreaVentilation,modeAtreaVentilationPeriodic,modeSpeed;
	private ViewGroup modeAirBypass,modeAirWeekend,modeAirExhaust,modeAirSpeed;
	private ImageView downAir,upAir;
	private SeekBar atreaSeekBar;
	/**
	 * Level the user last dragged the seek bar to; it is also the value sent when the drag ends.
	 */
	private int currentSpeedLevel;
	/**
	 * Set after a seek-bar release; while true, costumizeAtrea leaves the bar where the user put
	 * it until the unit reports that same level, so an older reading arriving in between cannot
	 * make the bar jump back.
	 */
	private boolean wasSet;
	private ViewGroup modeAuto,modeVent,modeDehu,modeHeat,modeClimm,modeFanAuto,modeFanLow,modeFanMed,modeFanHigh,modeFanTop;

	/**
	 * Gives at least two integer digits and one decimal, e.g. 21.46 becomes "21.5" and 5.0 becomes
	 * "05.0"; it is static, so all instances share it.
	 */
	public static DecimalFormat numberFormat = new DecimalFormat("#00.0");

	/**
	 * The id is read back in onCreate under the same key; keeping it in the arguments lets it
	 * survive the system re-creating the fragment.
	 */
	public static FragItemClimm newFragItemClimm(RoomMeta.Room actualRoom, int climmId){
		FragItemClimm newFrag = new FragItemClimm();
		Bundle b = new Bundle();
		b.putSerializable("room", actualRoom);
		b.putInt("climm", climmId);
		newFrag.setArguments(b);
		return newFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited menuType is turned into the full device type when querying the room, and
		// the same reduced type is passed to changeMenuBar.
		menuType= ReducedDeviceType.a_c;
		// Bundle.getInt yields 0 for an absent key, so -1 reaches onServiceConnected only when the
		// caller passed it explicitly.
		selectedClimm = getArguments().getInt("climm");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {  
		// Every control below comes from this one inflated layout; clearClimmLayout and the state
		// redraw later switch whole sections of it by id.
		ll = (LinearLayout) inflater.inflate(R.layout.item_frag_climm_layout, container,false);	

		elv = (ListView) ll.findViewById(R.id.climmList);
		// A tap only changes and persists the selection; the detail panel shows the new unit on
		// the next state event, since nothing is redrawn here.
		elv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				BaseDevice.ClimmDevice cd = (BaseDevice.ClimmDevice) mAdapter.getItem(position);
				selectedDevice = cd;
				selectedClimm = cd.id;
				SharedSettingsHelper.INSTANCE.saveIntValue("selectedClimmID",selectedClimm);
			}
		});

		down = (ImageView) ll.findViewById(R.id.heatClimmDown);
		up = (ImageView)  ll.findViewById(R.id.heatClimmUp);
		downAir = (ImageView) ll.findViewById(R.id.heatAirDown);
		upAir = (ImageView)  ll.findViewById(R.id.heatAirUp);
		modeVent = (ViewGroup)  ll.findViewById(R.id.climModeVentBtn);
		modeDehu = (ViewGroup)  ll.findViewById(R.id.climModeDehuBtn);
		modeHeat= (ViewGroup)  ll.findViewById(R.id.climModeHeatBtn);
		modeAuto= (ViewGroup)  ll.findViewById(R.id.climModeAutoBtn);
		modeClimm= (ViewGroup)  ll.findViewById(R.id.climModeClimmBtn);
		fan= (ViewGroup)  ll.findViewById(R.id.climSettFanBtn);
		autoFan= (ViewGroup)  ll.findViewById(R.id.climSettAutoFanBtn);
		swing= (ViewGroup)  ll.findViewById(R.id.climSettSwingBtn);
		lock= (ViewGroup)  ll.findViewById(R.id.climSettLockBtn);
		plasma= (ViewGroup)  ll.findViewById(R.id.climSettPlasmaBtn);
		modeAtreaVent = (ViewGroup)  ll.findViewById(R.id.atreaModeVentilaceBtn);
		modeAtreaTemp = (ViewGroup)  ll.findViewById(R.id.atreaModeTeplotaBtn);
		modeAtreaVentilation = (ViewGroup)  ll.findViewById(R.id.atreaVentilaceBtn);
		modeAtreaVentilationPeriodic = (ViewGroup)  ll.findViewById(R.id.atreaVentilacePeriodicBtn);
		modeSpeed = (ViewGroup)  ll.findViewById(R.id.atreaVykonBtn);
		atreaSeekBar = (SeekBar)  ll.findViewById(R.id.atreaFanSeekbar);
		modeAirBypass = (ViewGroup)  ll.findViewById(R.id.airBypassBtn);
		modeAirWeekend = (ViewGroup)  ll.findViewById(R.id.airWeekendBtn);
		modeAirExhaust = (ViewGroup)  ll.findViewById(R.id.airExhaustBtn);
		modeAirSpeed = (ViewGroup)  ll.findViewById(R.id.airVykonBtn);
		modeFanLow = (ViewGroup)  ll.findViewById(R.id.coolmasterLowFan);
		modeFanMed = (ViewGroup)  ll.findViewById(R.id.coolmasterMediumFan);
		modeFanHigh = (ViewGroup)  ll.findViewById(R.id.coolmasterHighFan);
		modeFanTop = (ViewGroup)  ll.findViewById(R.id.coolmasterTopFan);
		modeFanAuto = (ViewGroup)  ll.findViewById(R.id.coolmasterAutoFan);
		climmName = (TextView) ll.findViewById(R.id.climmName);

		// Each control gets both listeners: onTouch sets notUpdate while the finger is down and
		// returns false, so the click still fires and onClick then sends the command and clears
		// the flag.
		down.setOnTouchListener(this);
		down.setOnClickListener(this);
		up.setOnClickListener(this);
		up.setOnTouchListener(this);
		downAir.setOnTouchListener(this);
		downAir.setOnClickListener(this);
		upAir.setOnClickListener(this);
		upAir.setOnTouchListener(this);
		modeVent.setOnTouchListener(this);
		modeVent.setOnClickListener(this);
		modeDehu.setOnTouchListener(this);
		modeDehu.setOnClickListener(this);
		modeHeat.setOnTouchListener(this);
		modeHeat.setOnClickListener(this);
		modeAuto.setOnTouchListener(this);
		modeAuto.setOnClickListener(this);
		modeClimm.setOnTouchListener(this);
		modeClimm.setOnClickListener(this);
		fan.setOnTouchListener(this);
		fan.setOnClickListener(this);
		autoFan.setOnTouchListener(this);
		autoFan.setOnClickListener(this);
		swing.setOnTouchListener(this);
		swing.setOnClickListener(this);
		lock.setOnTouchListener(this);
		lock.setOnClickListener(this);
		plasma.setOnTouchListener(this);
		plasma.setOnClickListener(this);
		modeAtreaVent.setOnTouchListener(this);
		modeAtreaVent.setOnClickListener(this);
		modeAtreaTemp.setOnTouchListener(this);
		modeAtreaTemp.setOnClickListener(this);
		modeAtreaVentilation.setOnTouchListener(this);
		modeAtreaVentilation.setOnClickListener(this);
		modeAtreaVentilationPeriodic.setOnTouchListener(this);
		modeAtreaVentilationPeriodic.setOnClickListener(this);
		modeAirBypass.setOnTouchListener(this);
		modeAirBypass.setOnClickListener(this);
		modeAirWeekend.setOnTouchListener(this);
		modeAirWeekend.setOnClickListener(this);
		modeAirExhaust.setOnTouchListener(this);
		modeAirExhaust.setOnClickListener(this);
		// The seek bar also gets onTouch, while onStartTrackingTouch and onStopTrackingTouch set
		// and clear notUpdate around a drag.
		atreaSeekBar.setOnTouchListener(this);
		atreaSeekBar.setOnSeekBarChangeListener(this);
		// The five fan-speed buttons get only click listeners, so pressing them does not hold back
		// state updates.
		modeFanLow.setOnClickListener(this);
		modeFanMed.setOnClickListener(this);
		modeFanHigh.setOnClickListener(this);
		modeFanTop.setOnClickListener(this);
		modeFanAuto.setOnClickListener(this);

		return ll; 
	} 

	@Override
	void onServiceConnected(ConnectionService connectionManager) {
		super.onServiceConnected(connectionManager);
		// Without a room nothing is loaded, registered or selected.
		if(actualRoom != null){
			BaseDevice.Device[] devs = BaseDevice.getEpsnetDevicesByRoomAndTypeNegative(getActivity().getContentResolver(), menuType.reduecedTypeToFull(), actualRoom.id);
			// climms is filled in step with devs, so the same index refers to the same unit in
			// both; the array of climm records is what registerClimmEvents receives.
			ClimmMeta.Climm[] climms = new ClimmMeta.Climm[devs.length];
			int counter = 0;
			mContent.clear();
			// Each device's name is overwritten with its climm name, because incoming state maps
			// are matched against cd.name and commands are addressed by cd.name.
			for(BaseDevice.Device d: devs){
				climms[counter] = ((BaseDevice.ClimmDevice)d).climm;
				d.name =((BaseDevice.ClimmDevice)d).climm.name;
				mContent.add((BaseDevice.ClimmDevice)d);
				originalClimms.put((BaseDevice.ClimmDevice)d, ((BaseDevice.ClimmDevice)d).climm);
				counter++;
			}
			connectionManager.registerClimmEvents(this, climms);
			mAdapter = new ItemClimmAdapter(getActivity(), mContent,this,FragItemClimm.this);
			elv.setAdapter(mAdapter);
			// An explicit id from the arguments wins and is persisted; otherwise the last
			// persisted id is looked up in the list.
			if(selectedClimm != -1){
				for(int i = 0; i < mAdapter.getCount(); i++){
					BaseDevice.ClimmDevice cd = (BaseDevice.ClimmDevice) mAdapter.getItem(i);
					if(cd.id == selectedClimm){
						selectedDevice = cd;
					}
					SharedSettingsHelper.INSTANCE.saveIntValue("selectedClimmID",selectedClimm);
				}
			}
			else{
				selectedClimm = SharedSettingsHelper.INSTANCE.getIntValue("selectedClimmID");
				for(int i = 0; i < mAdapter.getCount(); i++){
					BaseDevice.ClimmDevice cd = (BaseDevice.ClimmDevice) mAdapter.getItem(i);
					if(cd.id == selectedClimm){
						selectedDevice = cd;
					}
				}
			}
			// When no unit matches the id, the first list item becomes the selection, e.g. a
			// persisted id of a unit no longer in this room falls through to item 0.
			if(selectedDevice == null){
				selectedDevice = (BaseDevice.ClimmDevice) mAdapter.getItem(0);
				selectedClimm = (selectedDevice).id;
			}
		}
	}

	@Override
	public void onPause() {
		// Saved before unregistering so a new instance of this fragment restores the same unit;
		// events stay off until onServiceConnected registers them again.
		SharedSettingsHelper.INSTANCE.saveIntValue("selectedClimmID",selectedClimm);
		if(connectionManager != null){
			connectionManager.unregisterClimmEvents();
		}
		super.onPause();
	}

	/**
	 * Connection errors are ignored here; the panel keeps its last values.
	 */
	@Override
	public void onConnectionError(String what) {

	}

	/**
	 * The outer map is keyed by unit name and each inner map holds that unit's raw fields; a unit
	 * whose entry is null is reset by prepareClimm to the no-data state.
	 */
	@Override
	public void onClimmStateReceived(
			final HashMap<String, HashMap<String, Object>> state) {
		if(state != null){
			// Updates are skipped while the user is touching a control, so incoming state does not
			// overwrite what is being changed. The flag is cleared when the touch ends, in
			// onClick and in onStopTrackingTouch.
			if(!notUpdate && getActivity() != null){
				// Cleared before parsing so prepareClimm, which sets lock and state when a
				// Boolean-flag unit reports being on, can mark the menu bar for this event.
				menuBarState.lock = false;
				// Parsing and drawing both run inside this Runnable on the UI thread, the thread
				// that also handles the clicks reading the same ClimmDevice fields.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						synchronized (this) {							
							// Every unit with an entry is parsed so list rows stay current, but
							// only the selected unit redraws the detail panel.
							for(BaseDevice.ClimmDevice cd : mContent){
								if(state.containsKey(cd.name)){
									prepareClimm(cd,state.get(cd.name));
									if(cd.id == selectedClimm){
										// The name colour shows whether the unit reported itself
										// on.
										customizeClimmName(climmName, cd.name,cd.isOn);
										// Hides every type section and restores alpha first, so
										// each branch below only has to show its own sections.
										clearClimmLayout();
										// climm is null only after prepareClimm got a null map for
										// this unit; the panel then shows the generic sections
										// with N/A temperatures.
										if(cd.climm == null){
											ll.findViewById(R.id.item_climm_child_heat2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_climm_child_mode_choose2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_climm_child_setting2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.climmSettingsText).setVisibility(View.VISIBLE);

											((TextView)ll.findViewById(R.id.climmHeatActual)).setText("N/A\u2103");
											((TextView)ll.findViewById(R.id.climmHeatSet)).setText("N/A\u2103");
										}
										else if (cd.climm.type.startsWith("atrea_Duplex_180")) {
											// Prefix match: every type string starting with this
											// text gets the mode buttons, the seek bar and no
											// settings row.
											ll.findViewById(R.id.item_climm_child_heat2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_atrea_child_mode_choose).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.climmSettingsText).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_atrea_seekbar).setVisibility(View.VISIBLE);

											((TextView)ll.findViewById(R.id.climmHeatActual)).setText(numberFormat.format(cd.tempActual)+"\u2103");
											// tempSet is 0 when the unit reported
											// requested_temperature as a string, and such a value
											// is shown as N/A.
											if(cd.tempSet == 0 && cd.climm.type.startsWith("atrea_Duplex_180")){
												((TextView)ll.findViewById(R.id.climmHeatSet)).setText("N/A\u2103");
											}
											else{
												((TextView)ll.findViewById(R.id.climmHeatSet)).setText(numberFormat.format(cd.tempSet)+"\u2103");
											}
											costumizeAtrea(cd);
										}
										else if(cd.climm.type.equals("Universal")){
											// The Universal layout hides the dry, fan and auto
											// mode buttons, leaving cooling and heating, the only
											// two modes prepareClimm derives from the "heating"
											// key.
											ll.findViewById(R.id.item_climm_child_heat2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_climm_child_mode_choose2).setVisibility(View.VISIBLE);
											((LinearLayout)ll.findViewById(R.id.climModeDehuBtn)).setVisibility(View.GONE);
											((LinearLayout)ll.findViewById(R.id.climModeVentBtn)).setVisibility(View.GONE);
											((LinearLayout)ll.findViewById(R.id.climModeAutoBtn)).setVisibility(View.GONE);

											((TextView)ll.findViewById(R.id.climmHeatActual)).setText(numberFormat.format(cd.tempActual)+"\u2103");
											if(cd.tempSet == 0 && cd.climm.type.startsWith("atrea_Duplex_180")){
												((TextView)ll.findViewById(R.id.climmHeatSet)).setText("N/A\u2103");
											}
											else{
												((TextView)ll.findViewById(R.id.climmHeatSet)).setText(numberFormat.format(cd.tempSet)+"\u2103");
											}
											customizeModSetting(cd.climmMode);
										}
										else if(cd.climm.type.equals("Air")){
											// Air units show four temperature fields instead of
											// actual and set, and the settings row is made
											// INVISIBLE so it keeps its space in the layout.
											ll.findViewById(R.id.item_air_child_heat).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_airpohoda_child_mode_choose).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.climmSettingsText).setVisibility(View.INVISIBLE);
											ll.findViewById(R.id.item_climm_child_setting2).setVisibility(View.INVISIBLE);
											// Any failure while formatting replaces all four
											// values with N/A.
											try {
												((TextView)ll.findViewById(R.id.airHeatOutside1Temp)).setText(numberFormat.format(cd.airTempOut1)+"\u2103");
												((TextView)ll.findViewById(R.id.airHeatOutside2Temp)).setText(numberFormat.format(cd.airTempOut2)+"\u2103");
												((TextView)ll.findViewById(R.id.airHeatInside1Temp)).setText(numberFormat.format(cd.airTempIn1)+"\u2103");
												((TextView)ll.findViewById(R.id.airHeatInside2Temp)).setText(numberFormat.format(cd.airTempIn2)+"\u2103");
											} catch (Exception e) {
												((TextView)ll.findViewById(R.id.climmHeatSet)).setText("N/A\u2103");
												((TextView)ll.findViewById(R.id.airHeatOutside1Temp)).setText("N/A\u2103");
												((TextView)ll.findViewById(R.id.airHeatOutside2Temp)).setText("N/A\u2103");
												((TextView)ll.findViewById(R.id.airHeatInside1Temp)).setText("N/A\u2103");
												((TextView)ll.findViewById(R.id.airHeatInside2Temp)).setText("N/A\u2103");
											}
											costumizeAirpohoda(cd);
										}
										else if(cd.climm.type.equals("lg_pi485")){
											// The Boolean-flag type shows the settings row, whose
											// swing, lock, plasma and fan buttons take their
											// images from the flags parsed for it.
											ll.findViewById(R.id.item_climm_child_heat2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_climm_child_mode_choose2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_climm_child_setting2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.climmSettingsText).setVisibility(View.VISIBLE);

											((TextView)ll.findViewById(R.id.climmHeatActual)).setText(numberFormat.format(cd.tempActual)+"\u2103");
											if(cd.tempSet == 0 && cd.climm.type.startsWith("atrea_Duplex_180")){
												((TextView)ll.findViewById(R.id.climmHeatSet)).setText("N/A\u2103");
											}
											else{
												((TextView)ll.findViewById(R.id.climmHeatSet)).setText(numberFormat.format(cd.tempSet)+"\u2103");
											}
											customizeModSetting(cd.climmMode);
											customizeSettingView(swing,Setting.swing,cd.autoSwingOn);
											customizeSettingView(lock,Setting.lock,cd.lockOn);
											customizeSettingView(plasma,Setting.plasma,cd.plasmaOn);
											customizeFanView(fan,autoFan,cd.fanMode);
										}
										else{
											// Fallback for every other type, including the
											// limits-reporting one checked further down; -1 is the
											// sentinel prepareClimm sets before each update of
											// that type and is shown as "N/A" without a degree
											// sign.
											ll.findViewById(R.id.item_climm_child_heat2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_climm_child_mode_choose2).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.climmSettingsText).setVisibility(View.VISIBLE);
											ll.findViewById(R.id.item_coolmaster_child_fan_setting).setVisibility(View.VISIBLE);

											((TextView)ll.findViewById(R.id.climmHeatActual)).setText(cd.tempActual == -1 ? "N/A" :numberFormat.format(cd.tempActual)+"\u2103");
											// For this fallback the type prefix test is never
											// true, so the set temperature always takes the second
											// path.
											if(cd.tempSet == 0 && cd.climm.type.startsWith("atrea_Duplex_180")){
												((TextView)ll.findViewById(R.id.climmHeatSet)).setText("N/A\u2103");
											}
											else{
												((TextView)ll.findViewById(R.id.climmHeatSet)).setText(cd.tempSet == -1 ? "N/A" :numberFormat.format(cd.tempSet)+"\u2103");
											}
											customizeModSetting(cd.climmMode);
											customizeFanModSetting(cd.coolFanMode);

											// The status row shows connected in green or not
											// connected in red; the error row stays hidden unless
											// errstatus is "err", which is also its default when
											// an update lacks that key.
											if(cd.climm.type.equals("Intesis")){
												ll.findViewById(R.id.statusErrorLayout).setVisibility(View.VISIBLE);
												ll.findViewById(R.id.errorStatusLayout).setVisibility(View.GONE);
												((TextView)ll.findViewById(R.id.statusValueTxt)).setText(cd.statusConnected ? R.string.status_intesis_connected : R.string.status_intesis_not_connected);
												((TextView)ll.findViewById(R.id.statusValueTxt)).setTextColor(cd.statusConnected ? IHCTAApplication.getApplication().getResources().getColor(R.color.green_btn_color) : Color.RED);
												// An errorCode of -1, which a raw errcode of 65535
												// becomes after conversion, selects the network
												// error text; any other code selects the generic
												// error text.
												if(cd.errorStatus.equals("err")){
													ll.findViewById(R.id.errorStatusLayout).setVisibility(View.VISIBLE);
													((TextView)ll.findViewById(R.id.errorCodeValueTxt)).setText(cd.errorCode == -1 ? R.string.error_intesis_network_error : R.string.error_intesis_error_detected);
												}
												// The temperature arrows are dimmed while no set
												// point is known; onClick also sends nothing while
												// tempSet is -1.
												if(cd.tempSet == -1){
													up.setAlpha(0.4f);
													down.setAlpha(0.4f);
												}
												// Each mode and fan button is dimmed to 0.4 when its
												// value is missing from the unit's limits; onClick
												// checks the same limits, so a dimmed button sends
												// nothing.
												if(!hasLimit(cd.limits, "mode", "fan")){
													modeVent.setAlpha(0.4f);
												}
												if(!hasLimit(cd.limits, "mode", "dry")){
													modeDehu.setAlpha(0.4f);
												}
												if(!hasLimit(cd.limits, "mode", "heat")){
													modeHeat.setAlpha(0.4f);
												}
												if(!hasLimit(cd.limits, "mode", "auto")){
													modeAuto.setAlpha(0.4f);
												}
												if(!hasLimit(cd.limits, "mode", "cool")){
													modeClimm.setAlpha(0.4f);
												}
												if(!hasLimit(cd.limits, "fansp", "auto")){
													modeFanAuto.setAlpha(0.4f);
												}
												if(!hasLimit(cd.limits, "fansp", "1")){
													modeFanLow.setAlpha(0.4f);
												}
												if(!hasLimit(cd.limits, "fansp", "2")){
													modeFanMed.setAlpha(0.4f);
												}
												if(!hasLimit(cd.limits, "fansp", "3")){
													modeFanHigh.setAlpha(0.4f);
												}
												if(!hasLimit(cd.limits, "fansp", "4")){
													modeFanTop.setAlpha(0.4f);
												}
											}
										}
									}
								}
							}
						}	
						// Refreshes the list rows after parsing, also for units that had no entry
						// in this event.
						mAdapter.notifyDataSetChanged();
					}
				});
				// If no parsed unit claimed the lock, the menu bar state is set to off.
				if(!menuBarState.lock){
					menuBarState.state = false;
				}
				// changeMenuBar touches views, so it is posted to the UI thread with the state
				// decided above.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						changeMenuBar(menuBarState.state, ReducedDeviceType.a_c);
					}
				});
			}
		}
	}

	/**
	 * Returns the panel to a neutral state: every type section gone, the three mode buttons hidden
	 * for Universal made visible again, and every alpha the limits branch may lower set back to 1,
	 * so nothing from the previously drawn unit or type carries over.
	 */
	private void clearClimmLayout() {
		ll.findViewById(R.id.item_air_child_heat).setVisibility(View.GONE);
		ll.findViewById(R.id.item_climm_child_heat2).setVisibility(View.GONE);
		ll.findViewById(R.id.item_atrea_child_mode_choose).setVisibility(View.GONE);
		ll.findViewById(R.id.item_climm_child_mode_choose2).setVisibility(View.GONE);
		ll.findViewById(R.id.item_airpohoda_child_mode_choose).setVisibility(View.GONE);
		ll.findViewById(R.id.item_climm_child_setting2).setVisibility(View.GONE);
		ll.findViewById(R.id.climmSettingsText).setVisibility(View.GONE);
		ll.findViewById(R.id.item_atrea_seekbar).setVisibility(View.GONE);
		ll.findViewById(R.id.item_coolmaster_child_fan_setting).setVisibility(View.GONE);
		ll.findViewById(R.id.statusErrorLayout).setVisibility(View.GONE);
		modeDehu.setVisibility(View.VISIBLE);
		modeVent.setVisibility(View.VISIBLE);
		modeAuto.setVisibility(View.VISIBLE);
		up.setAlpha(1f);
		down.setAlpha(1f);
		modeVent.setAlpha(1f);
		modeDehu.setAlpha(1f);
		modeHeat.setAlpha(1f);
		modeAuto.setAlpha(1f);
		modeClimm.setAlpha(1f);
		modeFanAuto.setAlpha(1f);
		modeFanLow.setAlpha(1f);
		modeFanMed.setAlpha(1f);
		modeFanHigh.setAlpha(1f);
		modeFanTop.setAlpha(1f);
	}

	/**
	 * atreaVentMode decides which of the two ventilation buttons gets the on image; each handling
	 * string picks the off image when it is "auto" and the on image otherwise, and is also shown
	 * as text.
	 */
	private void costumizeAtrea(BaseDevice.ClimmDevice cd) {
		if(cd.atreaVentMode){
			modeAtreaVentilation.setBackgroundResource(R.drawable.climm_ventilace__on);
			modeAtreaVentilationPeriodic.setBackgroundResource(R.drawable.climm_ventilace__stredni_off);
		}
		else{
			modeAtreaVentilation.setBackgroundResource(R.drawable.climm_ventilace__off);
			modeAtreaVentilationPeriodic.setBackgroundResource(R.drawable.climm_ventilace__stredni_on);
		}
		if(cd.atreaTempHandling.equals("auto")){
			modeAtreaTemp.setBackgroundResource(R.drawable.item_climm_topeni_mini_off);
		}
		else{
			modeAtreaTemp.setBackgroundResource(R.drawable.item_climm_topeni_mini_on);
		}
		((TextView)ll.findViewById(R.id.atreaModeTeplotaText)).setText(cd.atreaTempHandling);

		if(cd.atreaVentHandling.equals("auto")){
			modeAtreaVent.setBackgroundResource(R.drawable.climm_ventilace__stredni_off);
		}
		else{
			modeAtreaVent.setBackgroundResource(R.drawable.climm_ventilace__stredni_on);
		}
		((TextView)ll.findViewById(R.id.atreaModeVentilaceText)).setText(cd.atreaVentHandling);
		((TextView)ll.findViewById(R.id.atreaVykonText)).setText(""+cd.fanSpeed);
		// After a release the bar only moves once the reported fanSpeed equals the chosen level:
		// e.g. the user drags to 60 while the unit still reports 40, the bar stays at 60 until a
		// report of 60 arrives, then wasSet is cleared and normal syncing resumes.
		if(wasSet){
			if(cd.fanSpeed == currentSpeedLevel){
				atreaSeekBar.setProgress(cd.fanSpeed);
				((TextView)ll.findViewById(R.id.atreaFanSeekbarNumber)).setText(""+cd.fanSpeed);
				wasSet = false;
			}
		}
		else{
			atreaSeekBar.setProgress(cd.fanSpeed);
			((TextView)ll.findViewById(R.id.atreaFanSeekbarNumber)).setText(""+cd.fanSpeed);
		}
	}

	/**
	 * The bypass label is the manual string when airBypassMan is set and "AUTO" otherwise; the
	 * bypass and weekend flags choose the button backgrounds.
	 */
	private void costumizeAirpohoda(BaseDevice.ClimmDevice cd) {
		if(cd.airBypassMan){
			((TextView)ll.findViewById(R.id.airBypassText)).setText(R.string.manual);
		}
		else{
			((TextView)ll.findViewById(R.id.airBypassText)).setText("AUTO");
		}
		if(cd.airBypassOnOff){
			modeAirBypass.setBackgroundResource(R.drawable.climm_ventilace__stredni_off);
		}
		else{
			modeAirBypass.setBackgroundResource(R.drawable.climm_ventilace__stredni_on);
		}
		if(cd.airWeeekend){
			modeAirWeekend.setBackgroundResource(R.drawable.climm_auto_on);
		}
		else{
			modeAirWeekend.setBackgroundResource(R.drawable.climm_auto_off);
		}
		// The performance value is shown one higher than received, e.g. a reported 0 is displayed
		// as 1.
		int speed = cd.fanSpeed+1;
		((TextView)ll.findViewById(R.id.airVykonText)).setText(""+speed);
	}

	/**
	 * Colours the name one way for a unit that is on and red for one that is off.
	 */
	private void customizeClimmName(TextView tv,String name, boolean on) {
		if(on){
			tv.setTextColor(Color.parseColor("#97BF0D"));
		}
		else{
			tv.setTextColor(Color.parseColor("#ff0000"));
		}
		tv.setText(name);
	}

	/**
	 * Walks every CoolmasterModeFan value, maps it to its button and gives the reported value the
	 * on image (res[1]) and all others the off image (res[0]); a null coolFanMode leaves every
	 * button off.
	 */
	private void customizeFanModSetting(BaseDevice.ClimmDevice.CoolmasterModeFan coolFanMode) {
		ViewGroup actual=null;
		for(BaseDevice.ClimmDevice.CoolmasterModeFan mode : BaseDevice.ClimmDevice.CoolmasterModeFan.values()){
			int[] res = getCoolmasterModeFan(mode);
			switch (mode) {
			case Low:
				actual =modeFanLow;
				break;
			case Med:
				actual =modeFanMed;
				break;
			case High:
				actual =modeFanHigh;
				break;
			case Top:
				actual =modeFanTop;
				break;
			case Auto:
				actual =modeFanAuto;
				break;
			}
			if(mode == coolFanMode){
				actual.setBackgroundResource(res[1]);
			}
			else{
				actual.setBackgroundResource(res[0]);
			}
		}
	}

	/**
	 * Same scheme as the fan buttons for ClimmMode; a null climmMode, as after a null state entry
	 * or before a limits-reporting unit sends "mode", leaves all five buttons off.
	 */
	private void customizeModSetting(BaseDevice.ClimmDevice.ClimmMode climmMode) {
		ViewGroup actual=null;
		for(BaseDevice.ClimmDevice.ClimmMode mode : BaseDevice.ClimmDevice.ClimmMode.values()){
			int[] res = getModeRes(mode);
			switch (mode) {
			case klimatizace:
				actual =modeClimm;
				break;
			case odvlhceni:
				actual = modeDehu;
				break;
			case topeni:
				actual = modeHeat;
				break;
			case ventilace:
				actual =modeVent;
				break;
			case auto:
				actual =modeAuto;
				break;
			}
			if(mode == climmMode){
				actual.setBackgroundResource(res[1]);
			}
			else{
				actual.setBackgroundResource(res[0]);
			}
		}
	}

	/**
	 * Returns the drawable pair as {off, on}; auto and any value not listed use the auto pair.
	 */
	private int[] getModeRes(BaseDevice.ClimmDevice.ClimmMode mode){
		int[] res;
		switch (mode) {
		case klimatizace:
			res = new int[]{R.drawable.climm_klimatizace_off,R.drawable.climm_klimatizace_on};
			break;
		case odvlhceni:
			res = new int[]{R.drawable.climm_odvlhceni_off,R.drawable.climm_odvlhceni_on};
			break;
		case topeni:
			res = new int[]{R.drawable.climm_topeni_off,R.drawable.climm_topeni_on};
			break;
		case ventilace:
			res = new int[]{R.drawable.climm_ventilace__off,R.drawable.climm_ventilace__on};
			break;
		default:
			res = new int[]{R.drawable.climm_auto_off,R.drawable.climm_auto_on};
			break;
		}
		return res;
	}

	/**
	 * Top and Auto both fall to the default pair, so their buttons look alike.
	 */
	private int[] getCoolmasterModeFan(BaseDevice.ClimmDevice.CoolmasterModeFan mode) {
		int[] res;
		switch (mode) {
		case Low:
			res = new int[]{R.drawable.climm_ventilace_mala_off,R.drawable.climm_ventilace_mala_on};
			break;
		case Med:
			res = new int[]{R.drawable.climm_ventilace__stredni_off,R.drawable.climm_ventilace__stredni_on};
			break;
		case High:
			res = new int[]{R.drawable.climm_ventilace_velka_off,R.drawable.climm_ventilace_velka_on};
			break;
		default:
			res =new int[]{R.drawable.climm_ventilace__off,R.drawable.climm_ventilace__on};
			break;
		}
		return res;
	}

	/**
	 * The label is taken from child index 1 of the fan button, so the layout must keep a TextView
	 * there. Auto lights the separate auto button and shows the main button as the small off
	 * image; low, normal and high light the main button and switch the auto button off. A null
	 * fanMode leaves both buttons as they were.
	 */
	private void customizeFanView(ViewGroup vg,ViewGroup vgAuto,BaseDevice.ClimmDevice.FanMode fanMode) {
		TextView tv = (TextView) vg.getChildAt(1);
		if(fanMode != null){
			switch (fanMode) {
			case auto:
				tv.setText("AUTO");
				vg.setBackgroundResource(R.drawable.climm_ventilace_mala_off);
				vgAuto.setBackgroundResource(R.drawable.climm_ventilace__on);
				break;
			case low:
				tv.setText("LOW");
				vg.setBackgroundResource(R.drawable.climm_ventilace_mala_on);
				vgAuto.setBackgroundResource(R.drawable.climm_ventilace__off);
				break;
			case normal:
				tv.setText("NORMAL");
				vg.setBackgroundResource(R.drawable.climm_ventilace__stredni_on);
				vgAuto.setBackgroundResource(R.drawable.climm_ventilace__off);
				break;
			case high:
				tv.setText("HIGH");
				vg.setBackgroundResource(R.drawable.climm_ventilace_velka_on);
				vgAuto.setBackgroundResource(R.drawable.climm_ventilace__off);
				break;
			}
		}
	}

	/**
	 * Uses the {off, on} pair from getSettingResource, index 1 when the flag is set.
	 */
	private void customizeSettingView(ViewGroup vg,Setting type,boolean on ) {
		int[] res = getSettingResource(type);
		if(on){
			vg.setBackgroundResource(res[1]);
		}
		else{
			vg.setBackgroundResource(res[0]);
		}
	}

	/**
	 * lock, plasma and swing have their own images; fan and any other value use the default pair.
	 */
	private int[] getSettingResource(Setting type){
		int[] res;
		switch (type) {
		case lock:
			res = new int[]{R.drawable.climm_klic_off,R.drawable.climm_klic_on};
			break;
		case plasma:
			res = new int[]{R.drawable.climm_plasma_off,R.drawable.climm_plasma_on};
			break;
		case swing:
			res = new int[]{R.drawable.climm_autoswing_off,R.drawable.climm_autoswing_on};
			break;
		default:
			res = new int[]{R.drawable.climm_ventilace__off,R.drawable.climm_ventilace__on};
			break;
		}
		return res;
	}

	/**
	 * Copies one unit's raw map into its ClimmDevice fields, with keys and value formats chosen by
	 * cd.climm.type. Keys a branch does not know are ignored, and fields whose key is missing from
	 * the map keep their previous value, except in the limits-reporting branch, which resets them
	 * first.
	 */
	private void prepareClimm(BaseDevice.ClimmDevice cd,HashMap<String, Object> value) {
		// A null map means no data: the Air and seek-bar fields, flags and mode go to false, 0.0,
		// "N/A" or null, and climm is set to null, which the redraw takes as the no-data layout.
		if(value == null){
			cd.airBypassMan = false;
			cd.airBypassOnOff = false;
			cd.airTempIn1 = 0.0;
			cd.airTempIn2 = 0.0;
			cd.airTempOut1 = 0.0;
			cd.airTempOut2 = 0.0;
			cd.airWeeekend = false;
			cd.atreaTempHandling = "N/A";
			cd.atreaVentHandling = "N/A";
			cd.atreaVentMode = false;
			cd.autoSwingOn = false;
			cd.climm = null;
			cd.climmMode = null;
			cd.isOn = false;
			cd.lockOn = false;
			cd.plasmaOn = false;
		}
		else{
			// A unit cleared by an earlier empty entry gets its climm back.
			if(cd.climm == null){
				cd.climm = originalClimms.get(cd);
			}
			// The limits-reporting type is reset to sentinels before every update, so a key
			// missing from this map shows as N/A (-1) or as an error rather than as a stale value.
			if(cd.climm.type.equalsIgnoreCase("Intesis")){
				cd.tempActual = -1.0;
				cd.tempSet = -1.0;
				cd.climmMode = null;
				cd.coolFanMode = null;
				cd.isOn = false;
				cd.statusConnected = false;
				cd.errorCode = 0;
				cd.errorStatus = "err";
				cd.limits = new HashMap<Object, Object>();
			}
			// Each entry is handled alone; for every type but the limits-reporting one, the first
			// matching branch below parses it.
			for(Map.Entry<String, Object> e : value.entrySet()){
				String key = e.getKey();

				if(cd.climm.type.equalsIgnoreCase("Intesis")){
					// limits maps limit names to arrays, read later through getLimits and
					// hasLimit.
					if(key.equals("limits")){
						cd.limits = (HashMap<Object, Object>) e.getValue();
					}
					else if(key.equals("onoff")){
						cd.isOn = e.getValue().equals("on");
					}
					else if(key.equals("connected")){
						if(e.getValue() instanceof Boolean){
							cd.statusConnected = (Boolean) e.getValue();
						}
						else{
							cd.statusConnected = e.getValue().equals("true"); 
						}
					}
					else if(key.equals("errcode")){
						// Values of 32768 and above have 65536 subtracted, e.g. 65535 becomes -1
						// and 32768 becomes -32768, while 100 stays 100.
						int errval = Integer.parseInt(""+e.getValue());
						if(errval>=32768){
							errval = errval-65535-1;
						}
						cd.errorCode = errval;
					}
					else if(key.equals("errstatus")){
						cd.errorStatus = (String) e.getValue();
					}
					else if(key.equals("ambtemp")){
						// Values of 32768 or more have 32769 subtracted, so 32768 gives -1 and
						// 32770 gives 1; the result is then divided by 10 unless it is -1, e.g.
						// 215 gives 21.5 while -1 stays -1.0 as the no-value sentinel.
						int tmpVal = Integer.parseInt(""+e.getValue());
						if(tmpVal>=32768){
							tmpVal = tmpVal-32768-1;
						}
						cd.tempActual = Double.valueOf(""+tmpVal)/(tmpVal == -1 ? 1 : 10);
					}
					else if(key.equals("setptemp")){
						// Same conversion as ambtemp, e.g. 220 gives a tempSet of 22.0, which
						// onClick multiplies back by 10 when stepping.
						int tmpVal = Integer.parseInt(""+e.getValue());
						if(tmpVal>=32768){
							tmpVal = tmpVal-32768-1;
						}
						cd.tempSet = Double.valueOf(""+tmpVal)/(tmpVal == -1 ? 1 : 10);
					}
					else if(key.equals("mode")){
						// cool, heat, dry and fan map to their ClimmMode constants; any other text
						// becomes auto.
						if(e.getValue().equals("cool")){
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.klimatizace;
						}
						else if(e.getValue().equals("heat")){
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.topeni;
						}
						else if(e.getValue().equals("dry")){
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.odvlhceni;
						}
						else if(e.getValue().equals("fan")){
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.ventilace;
						}
						else{
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.auto;
						}
					}
					else if(key.equals("fansp")){
						// "1" to "4" map to Low, Med, High and Top; any other value, including
						// "auto", gives Auto, matching the strings the fan buttons send.
						if(e.getValue().equals("1")){
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.Low;
						}
						else if(e.getValue().equals("2")){
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.Med;
						}
						else if(e.getValue().equals("3")){
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.High;
						}
						else if(e.getValue().equals("4")){
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.Top;
						}
						else{
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.Auto;
						}
					}
					// The type branches below are never used for this type.
					continue;
				}
				if(cd.climm.type.startsWith("atrea_Duplex_180")){
					// setMax runs for every entry of the map, not once per update; the exact
					// variant string compared here gets a range of 0..10 and every other prefix
					// match 0..100.
					if(cd.climm.type.equals("atrea_Duplex_180_EC4D_power_0-10")){
						atreaSeekBar.setMax(10);
					}
					else{
						atreaSeekBar.setMax(100);
					}
					if(key.equals("supply air temperature")){
						cd.tempActual = Double.valueOf(""+e.getValue());
					}
					else if(key.equals("requested_temperature")){
						// A string value yields 0.0, which the panel shows as N/A and which stops
						// the temperature arrows from sending.
						if(e.getValue() instanceof String){
							cd.tempSet = 0.0;
						}
						else{
							cd.tempSet = Double.valueOf(""+e.getValue());
						}
					}
					else if(key.equals("power")){
						// power must be an Integer; it serves both as the seek-bar level and as
						// the on/off state, with 0 meaning off.
						cd.fanSpeed = (Integer) e.getValue();
						if(e.getValue().equals(0)){
							cd.isOn = false;
						}
						else{
							cd.isOn = true;
						}
					}
					else if(key.equals("temperature_setting")){
						cd.atreaTempHandling = (String) e.getValue();
					}
					else if(key.equals("air_handling")){
						cd.atreaVentHandling = (String) e.getValue();
					}
					else if(key.equals("mode")){
						if(e.getValue().equals("ventilation")){
							cd.atreaVentMode = true;
						}
						else{
							cd.atreaVentMode = false;
						}
					}
					else if(key.equals("requested power")){
						cd.requestFanSpeed = (Integer) e.getValue();
					}
				}
				else if(cd.climm.type.equals("Air")){
					// T1 feeds airTempOut2 and T2 feeds airTempOut1, while T3 and T4 feed the two
					// inside values in order.
					if(key.equals("T1")){
						cd.airTempOut2 = Double.valueOf(""+e.getValue());
					}
					else if(key.equals("T2")){
						cd.airTempOut1 = Double.valueOf(""+e.getValue());
					}
					else if(key.equals("T3")){
						cd.airTempIn1 = Double.valueOf(""+e.getValue());
					}
					else if(key.equals("T4")){
						cd.airTempIn2 = Double.valueOf(""+e.getValue());
					}
					else if(key.equals("recuperation on/off")){
						// Each of these flags is true only for the string "1"; any other value,
						// including an Integer 1, gives false.
						if(e.getValue().equals("1")){
							cd.isOn = true;
						}
						else{
							cd.isOn = false;
						}
					}
					else if(key.equals("bypass man/auto")){
						if(e.getValue().equals("1")){
							cd.airBypassMan = true;
						}
						else{
							cd.airBypassMan = false;
						}
					}
					else if(key.equals("bypass on/off")){
						if(e.getValue().equals("1")){
							cd.airBypassOnOff = true;
						}
						else{
							cd.airBypassOnOff = false;
						}
					}
					else if(key.equals("weekend")){
						if(e.getValue().equals("1")){
							cd.airWeeekend = true;
						}
						else{
							cd.airWeeekend = false;
						}
					}
					else if(key.equals("performance")){
						// performance must be a String holding an integer.
						cd.fanSpeed = Integer.valueOf((String) e.getValue());
					}
				}				
				else if(cd.climm.type.equals("Universal")){
					if(key.equals("actTemp")){
						cd.tempActual = Double.valueOf(""+e.getValue());
					}
					else if(key.equals("setTemp")){
						cd.tempSet = Double.valueOf(""+e.getValue());
					}
					else if(key.equals("on/off")){
						// on/off must be a String; only "1" means on.
						cd.isOn = ((String)e.getValue()).equals("1");
					}
					else if(key.equals("heating")){
						// "1" selects topeni and any other value klimatizace.
						cd.climmMode = e.getValue().equals("1") ? BaseDevice.ClimmDevice.ClimmMode.topeni : BaseDevice.ClimmDevice.ClimmMode.klimatizace;
					}
				}				
				else if(cd.climm.type.equals("lg_pi485")){
					// A cast or parse failure in one entry resets all of this unit's fields to
					// defaults (0.0 temperatures, flags off, auto modes), including values set by
					// earlier entries of the same map.
					try{
						if(key.equals("current")){
							cd.tempActual = Double.valueOf(""+e.getValue());
						}
						else if(key.equals("desired")){
							cd.tempSet = Double.valueOf(""+e.getValue());
						}
						else if(key.equals("power")){
							cd.isOn = (Boolean) e.getValue();
						}
						else if(key.equals("auto_swing")){
							cd.autoSwingOn = (Boolean) e.getValue();
						}
						else if(key.equals("plasma")){
							cd.plasmaOn = (Boolean) e.getValue();
						}
						else if(key.equals("lock")){
							cd.lockOn = (Boolean) e.getValue();
						}
						else if(key.equals("speed")){
							// speed and mode are ordinals into FanMode and ClimmMode; a value past
							// the last constant becomes auto, and a negative one throws and goes
							// through the catch below.
							if((Integer) e.getValue() <= BaseDevice.ClimmDevice.FanMode.values().length-1){
								cd.fanMode = BaseDevice.ClimmDevice.FanMode.values()[(Integer) e.getValue()];
							}
							else{
								cd.fanMode = BaseDevice.ClimmDevice.FanMode.auto;
							}
						}
						else if(key.equals("mode")){
							if((Integer) e.getValue() <= BaseDevice.ClimmDevice.ClimmMode.values().length-1){
								cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.values()[(Integer) e.getValue()];
							}
							else{
								cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.auto;
							}
						}
						// The first unit of this type found on in an event locks the menu bar
						// state to on; later units in the same event cannot turn it back off.
						if(cd.isOn && !menuBarState.lock){
							menuBarState.lock = true;
							menuBarState.state = true;
						}
					} catch (Exception exception) {
						cd.tempActual = 0.0;
						cd.tempSet = 0.0;
						cd.isOn = false;
						cd.autoSwingOn = false;
						cd.plasmaOn = false;
						cd.lockOn = false;
						cd.fanMode = BaseDevice.ClimmDevice.FanMode.auto;
						cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.auto;
					}
				}
				else{
					// Fallback temperatures carry one trailing character and may use a comma:
					// "21,5" followed by one character is cut to "21,5", becomes "21.5" and parses
					// as 21.5.
					if(key.equals("RoomTemp")){
						cd.tempActual = Double.valueOf((""+e.getValue()).substring(0, (""+e.getValue()).length()-1).replace(",", "."));
					}
					else if(key.equals("SetTemp")){
						cd.tempSet = Double.valueOf((""+e.getValue()).substring(0, (""+e.getValue()).length()-1).replace(",", "."));
					}
					else if(key.equals("OperationStatus")){
						cd.isOn = ((String)e.getValue()).equals("ON");
					}
					else if(key.equals("FanSpeed")){
						// Fan speed and operation mode strings are compared with the enum constant
						// names via toString(); anything unmatched becomes Auto or auto.
						if(((String)e.getValue()).equals(BaseDevice.ClimmDevice.CoolmasterModeFan.Low.toString())){
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.Low;
						}
						else if(((String)e.getValue()).equals(BaseDevice.ClimmDevice.CoolmasterModeFan.Med.toString())){
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.Med;
						}
						else if(((String)e.getValue()).equals(BaseDevice.ClimmDevice.CoolmasterModeFan.High.toString())){
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.High;
						}
						else if(((String)e.getValue()).equals(BaseDevice.ClimmDevice.CoolmasterModeFan.Top.toString())){
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.Top;
						}
						else{
							cd.coolFanMode = BaseDevice.ClimmDevice.CoolmasterModeFan.Auto;
						}
					}
					else if(key.equals("OperationMode")){
						if(((String)e.getValue()).equals(BaseDevice.ClimmDevice.CoolmasterMode.Cool.toString())){
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.klimatizace;
						}
						else if(((String)e.getValue()).equals(BaseDevice.ClimmDevice.CoolmasterMode.Dry.toString())){
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.odvlhceni;
						}
						else if(((String)e.getValue()).equals(BaseDevice.ClimmDevice.CoolmasterMode.Fan.toString())){
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.ventilace;
						}
						else if(((String)e.getValue()).equals(BaseDevice.ClimmDevice.CoolmasterMode.Heat.toString())){
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.topeni;
						}
						else{
							cd.climmMode = BaseDevice.ClimmDevice.ClimmMode.auto;
						}
					}
				}
			}
		}		
	}

	/**
	 * Returning false lets the view handle the event too, so clicks and drags still work;
	 * notUpdate stays true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		notUpdate = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		return false;
	}

	/**
	 * Kinds of toggle in the settings row; getSettingResource maps each one to its off and on
	 * images.
	 */
	public enum Setting{
		fan,swing,lock,plasma
	}

	/**
	 * Tells whether a value is allowed by a unit's limits. setptemp is always reported as present
	 * without looking at its array. For fansp, vaneud, vanelr and mode the array is scanned with
	 * equals; when nothing matches or the array is missing, the case falls through to default and
	 * returns false, as any other key does. E.g. limits {mode: ["cool","heat"]} gives true for
	 * "heat" and false for "dry".
	 */
	public static boolean hasLimit(HashMap<Object, Object> limits, String key, Object value){
		boolean result = true;
		Object[] limitsData = getLimits(limits,key);
		switch (key) {
		case "setptemp":
			// setptemp limits are a min/max pair, always treated as present
			return result;
		case "fansp":
		case "vaneud":
		case "vanelr":
		case "mode":
			if(limitsData != null){
				for(Object limitValue : limitsData){
					if(limitValue.equals(value)){
						return result;
					}
				}
			}
		default:
			return false;
		}
	}

	/**
	 * A missing key yields null; an entry that is not an Object[] throws ClassCastException.
	 */
	public static Object[] getLimits(HashMap<Object, Object> limits, String key){
		return (Object[]) limits.get(key);
	}

	/**
	 * Sends one command for the pressed control to the unit it concerns, choosing key and value
	 * format by the unit's type. Commands only ask for a change; the panel reflects it when the
	 * unit's next state arrives.
	 */
	@Override
	public void onClick(View v) {
		BaseDevice.ClimmDevice cd;
		// A tag, when present, must be a ClimmDevice, and the click then also moves the selection
		// to that unit.
		if(v.getTag() != null){
			cd = (BaseDevice.ClimmDevice) v.getTag();
			selectedClimm = cd.id;
			selectedDevice = cd;
		}
		else{
			cd = selectedDevice;
		}
		// Change Setting value	
		int id = v.getId();
		// Without a selected unit nothing is sent or persisted, and notUpdate is left as it was.
		if(selectedDevice != null){
			SharedSettingsHelper.INSTANCE.saveIntValue("selectedClimmID",selectedClimm);
			try {
				switch (id) {
				// The Air bypass, weekend and exhaust buttons each send "impuls" and leave the
				// resulting state to the next update.
				case R.id.airBypassBtn:
					connectionManager.justSend("setValue", cd.name, "bypass", "impuls");
					break;
				case R.id.airWeekendBtn:
					connectionManager.justSend("setValue", cd.name, "weekend", "impuls");
					break;
				case R.id.airExhaustBtn:
					connectionManager.justSend("setValue", cd.name, "exhaust", "impuls");
					break;
				case R.id.heatAirUp:
				case R.id.heatClimmUp:
					// The set point is sent in tenths, half a degree higher, and only below the
					// upper limit: e.g. tempSet 22.0 with limits [180, 300] passes 22.0 < 30.0 and
					// sends 225.
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "setptemp", null)){
							double setTempMaxLimit = Double.valueOf(""+getLimits(cd.limits, "setptemp")[1])/10;
							if(cd.tempSet < setTempMaxLimit && cd.tempSet != -1){
								connectionManager.justSend("setValue", cd.name, "setptemp", (int) (cd.tempSet*10+5));
							}
						}
					}
					else if(cd.climm.type.startsWith("atrea_Duplex_180")){
						// Whole degrees with truncation, e.g. tempSet 21.5 sends 22 going up and
						// 20 going down.
						if(cd.tempSet != 0){
							connectionManager.justSend("setValue", cd.name, "requested_temperature", (int) (cd.tempSet+1));
						}
					}
					else if(cd.climm.type.equals("Air")){
						connectionManager.justSend("setValue", cd.name, "up", "+");
					}
					else if(cd.climm.type.equals("lg_pi485")){
						connectionManager.justSend("setValue", cd.name, "desired", (int) (cd.tempSet+1));
					}
					else if(cd.climm.type.equals("Universal")){
						// Universal sends a double one degree up, while the down arrow below
						// subtracts only half a degree.
						connectionManager.justSend("setValue", cd.name, "setTemp", cd.tempSet+1);
					}
					else{
						connectionManager.justSend("setValue", cd.name, "SetTemp", (int) (cd.tempSet+1));
					}
					break;
				case R.id.heatAirDown:
				case R.id.heatClimmDown:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "setptemp", null)){
							// Mirrors the up arrow: tempSet 22.0 with a lower limit of 180 passes
							// 22.0 > 18.0 and sends 215.
							double setTempMinLimit = Double.valueOf(""+getLimits(cd.limits, "setptemp")[0])/10;
							if(cd.tempSet > setTempMinLimit && cd.tempSet != -1){
								connectionManager.justSend("setValue", cd.name, "setptemp", (int) (cd.tempSet*10-5));
							}
						}
					}
					else if(cd.climm.type.startsWith("atrea_Duplex_180")){
						if(cd.tempSet != 0){
							connectionManager.justSend("setValue", cd.name, "requested_temperature", (int) (cd.tempSet-1));
						}
					}
					else if(cd.climm.type.equals("Air")){
						connectionManager.justSend("setValue", cd.name, "down", "-");
					}
					else if(cd.climm.type.equals("lg_pi485")){
						connectionManager.justSend("setValue", cd.name, "desired", (int) (cd.tempSet-1));
					}
					else if(cd.climm.type.equals("Universal")){
						// e.g. tempSet 22.0 sends 21.5.
						connectionManager.justSend("setValue", cd.name, "setTemp", cd.tempSet-.5);
					}
					else{
						connectionManager.justSend("setValue", cd.name, "SetTemp", (int) (cd.tempSet-1));
					}
					break;
				// Toggles between auto and manual, based on the last value the unit reported.
				case R.id.atreaModeVentilaceBtn:
					if(cd.atreaVentHandling.equals("auto")){
						connectionManager.justSend("setValue", cd.name, "air_handling", "manual");
					}
					else{
						connectionManager.justSend("setValue", cd.name, "air_handling", "auto");
					}
					break;
				case R.id.atreaModeTeplotaBtn:
					if(cd.atreaTempHandling.equals("auto")){
						connectionManager.justSend("setValue", cd.name, "temperature_setting", "manual");
					}
					else{
						connectionManager.justSend("setValue", cd.name, "temperature_setting", "auto");
					}
					break;
				case R.id.atreaVentilaceBtn:
					connectionManager.justSend("setValue", cd.name, "mode", "ventilation");
					break;
				case R.id.atreaVentilacePeriodicBtn:
					connectionManager.justSend("setValue", cd.name, "mode", "periodic ventilation");
					break;
				// The limits-reporting type sends the mode text only if allowed; the seek-bar,
				// Boolean-flag and Air types send the ClimmMode ordinal; the fallback sends the
				// enum constant name.
				case R.id.climModeClimmBtn:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "mode", "cool")){
							connectionManager.justSend("setValue", cd.name, "mode", "cool");
						}
					}
					else if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
						// Ordinals tie the wire value to the declaration order of ClimmMode, the
						// same order prepareClimm uses to read "mode" back for the Boolean-flag
						// type.
						connectionManager.justSend("setValue", cd.name, "mode", BaseDevice.ClimmDevice.ClimmMode.klimatizace.ordinal());
					}
					else if(cd.climm.type.equals("Universal")){
						connectionManager.justSend("setValue", cd.name, "cooling", 1);
					}
					else{
						connectionManager.justSend("setValue", cd.name, "OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Cool.toString());
					}
					break;
				case R.id.climModeDehuBtn:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "mode", "dry")){
							connectionManager.justSend("setValue", cd.name, "mode", "dry");
						}
					}
					else if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
						connectionManager.justSend("setValue", cd.name, "mode", BaseDevice.ClimmDevice.ClimmMode.odvlhceni.ordinal());
					}
					else{
						connectionManager.justSend("setValue", cd.name, "OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Dry.toString());
					}					
					break;
				case R.id.climModeVentBtn:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "mode", "fan")){
							connectionManager.justSend("setValue", cd.name, "mode", "fan");
						}
					}
					else if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
						connectionManager.justSend("setValue", cd.name, "mode", BaseDevice.ClimmDevice.ClimmMode.ventilace.ordinal());
					}
					else{
						connectionManager.justSend("setValue", cd.name, "OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Fan.toString());
					}
					break;
				case R.id.climModeHeatBtn:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "mode", "heat")){
							connectionManager.justSend("setValue", cd.name, "mode", "heat");
						}
					}
					else if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
						connectionManager.justSend("setValue", cd.name, "mode", BaseDevice.ClimmDevice.ClimmMode.topeni.ordinal());
					}
					else if(cd.climm.type.equals("Universal")){
						connectionManager.justSend("setValue", cd.name, "heating", 1);
					}
					else{
						connectionManager.justSend("setValue", cd.name, "OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Heat.toString());
					}
					break;
				case R.id.climModeAutoBtn:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "mode", "auto")){
							connectionManager.justSend("setValue", cd.name, "mode", "auto");
						}
					}
					else if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
						connectionManager.justSend("setValue", cd.name, "mode", BaseDevice.ClimmDevice.ClimmMode.auto.ordinal());
					}
					else{
						connectionManager.justSend("setValue", cd.name, "OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Auto.toString());
					}
					break;
				// Cycles low, normal, high and back to low; auto or any other value moves to low.
				case R.id.climSettFanBtn:
					if(cd.fanMode.equals(BaseDevice.ClimmDevice.FanMode.low)){
						connectionManager.justSend("setValue", cd.name, "speed", BaseDevice.ClimmDevice.FanMode.normal.ordinal());
					}
					else if(cd.fanMode.equals(BaseDevice.ClimmDevice.FanMode.normal)){
						connectionManager.justSend("setValue", cd.name, "speed", BaseDevice.ClimmDevice.FanMode.high.ordinal());
					}
					else{
						connectionManager.justSend("setValue", cd.name, "speed", BaseDevice.ClimmDevice.FanMode.low.ordinal());
					}
					break;
				// The sent value is the negation of the last reported flag, so a second press
				// before the unit reports back sends the same value again.
				case R.id.climSettSwingBtn:
					connectionManager.justSend("setValue", cd.name, "auto_swing", !cd.autoSwingOn);
					break;
				case R.id.climSettLockBtn:
					connectionManager.justSend("setValue", cd.name, "lock", !cd.lockOn);
					break;
				case R.id.climSettPlasmaBtn:
					connectionManager.justSend("setValue", cd.name, "plasma", !cd.plasmaOn);
					break;
				case R.id.climSettAutoFanBtn:
					connectionManager.justSend("setValue", cd.name, "speed", BaseDevice.ClimmDevice.FanMode.auto.ordinal());
					break;
				// The limits-reporting type sends "auto" or "1" to "4", the strings prepareClimm
				// parses back; other types send the CoolmasterModeFan name.
				case R.id.coolmasterAutoFan:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "fansp", "auto")){
							connectionManager.justSend("setValue", cd.name, "fansp", "auto");
						}
					}
					else{
						connectionManager.justSend("setValue", cd.name, "FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.Auto.toString());
					}
					break;
				case R.id.coolmasterLowFan:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "fansp", "1")){
							connectionManager.justSend("setValue", cd.name, "fansp", "1");
						}
					}
					else{
						connectionManager.justSend("setValue", cd.name, "FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.Low.toString());
					}
					break;
				case R.id.coolmasterMediumFan:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "fansp", "2")){
							connectionManager.justSend("setValue", cd.name, "fansp", "2");
						}
					}
					else{
						connectionManager.justSend("setValue", cd.name, "FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.Med.toString());
					}
					break;
				case R.id.coolmasterHighFan:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "fansp", "3")){
							connectionManager.justSend("setValue", cd.name, "fansp", "3");
						}
					}
					else{
						connectionManager.justSend("setValue", cd.name, "FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.High.toString());
					}
					break;
				case R.id.coolmasterTopFan:
					if(cd.climm.type.equals("Intesis")){
						if(hasLimit(cd.limits, "fansp", "4")){
							connectionManager.justSend("setValue", cd.name, "fansp", "4");
						}
					}
					else{
						connectionManager.justSend("setValue", cd.name, "FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.Top.toString());
					}
					break;
				// Power toggle: most types send the opposite of the reported isOn in their own
				// format, while Air sends a fixed "1".
				case R.id.item_light_value:
					if(cd.climm.type.equals("Intesis")){
						connectionManager.justSend("setValue", cd.name, "onoff", cd.isOn ? "off" : "on");
					}
					else if(cd.climm.type.equals("Air")){
						connectionManager.justSend("setValue", cd.name, "powerOnOff", "1");
					}
					else if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485")){
						connectionManager.justSend("setValue", cd.name, "power", !cd.isOn);
					}
					else if(cd.climm.type.equals("Universal")){
						connectionManager.justSend("setValue", cd.name, "on/off", cd.isOn ? 0 : 1);
					}
					else{
						connectionManager.justSend("setValue", cd.name, "OperationStatus", cd.isOn ? "OFF": "ON");
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception while building or sending the command is printed and reported with
				// a short toast that uses connectionManager as its context.
				e.printStackTrace();
				Toast.makeText(connectionManager, "Jednotka nen\ufffd dostupn\ufffd, zkontrolujte s\ufffd\ufffdov\ufffd p\ufffdipojen\ufffd.", Toast.LENGTH_SHORT).show();
			}
			// Cleared after the send so the next state event redraws with the unit's answer.
			notUpdate = false;
		}
	}

	/**
	 * Only user drags update currentSpeedLevel and the number label; setProgress calls from
	 * costumizeAtrea arrive with fromUser false and change neither.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser){
			if(currentSpeedLevel != progress){
				currentSpeedLevel = progress;
				((TextView)ll.findViewById(R.id.atreaFanSeekbarNumber)).setText(""+currentSpeedLevel);
			}
		}
	}

	/**
	 * Holds back state redraws for the whole drag.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		notUpdate = true;
	}

	/**
	 * On release the bar's level is sent as "power" to the selected unit, the same key
	 * prepareClimm reads the level from; wasSet then keeps the bar in place until the unit reports
	 * that level.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		currentSpeedLevel = seekBar.getProgress();
		BaseDevice.ClimmDevice cd = selectedDevice;
		if(cd != null){
			connectionManager.justSend("setValue", cd.name, "power", currentSpeedLevel);
		}
		notUpdate = false;
		wasSet = true;
	}
}
