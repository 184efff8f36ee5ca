/*
 * Shows a room's NilanDevice on a page list that switches a ViewFlipper between three titled
 * pages, and sends the user's commands to the unit through the ConnectionService. When the service
 * connects, onServiceConnected looks up the room's device, registers for its climm events and
 * fills the page list. Each onClimmStateReceived call fetches the device again, copies the pushed
 * maps into it with prepareClimm, then redraws the views and the SummaryAdapter on the UI thread.
 * Clicks reach onClick, which sends a "setValue" message and shows a progress dialog for a few
 * seconds. The inherited notUpdate flag (set by onTouch and the seek bar, cleared on release) and
 * isSummaryScrolling hold back redraws while the user is interacting, and onPause saves the
 * selected unit id and unregisters the events.
 */
package cz.dratemex.ihcta.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.ClimmListener;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.ClimmMeta;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.view.ItemNilanAdapter;
import cz.dratemex.ihcta.view.NumberPicker;
import cz.dratemex.ihcta.view.NumberPickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is its own click, touch and seek bar listener, so every control feeds the single
 * onClick, onTouch and seek bar methods below, which tell controls apart by view id or by a device
 * stored as the view's tag.
 */
public class FragItemNilan extends FragItem implements ClimmListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Argument key for the unit id that newFragItemNilan stores and onCreate reads back.
     */
    public static final String SELECTED_CLIMM = "climm";
    /**
     * Shared by every instance and by SummaryAdapter: one decimal place and at least one integer
     * digit, so 21.46 prints as "21.5" and 0.04 as "0.0", with the default locale's decimal
     * separator.
     */
    public static DecimalFormat numberFormat = new DecimalFormat("#0.0");
    /**
     * Built on the first showProgressDialog call and reused; only mProgressRunnable dismisses it.
     */
    private ProgressDialog mProgressDialog;
    private Handler mProgressHandler;
    private Runnable mProgressRunnable;
    /**
     * Id of the unit whose state is drawn; onClimmStateReceived skips devices with any other id. A
     * value of -1 from the arguments means no unit was chosen, and onServiceConnected then
     * restores the saved one.
     */
    private int selectedClimm;

    private boolean wasSet;

    /**
     * Rows for the three alarm slots on the diagnostic page; customizeAlarmSetting shows or hides
     * them by alarm id and onClick checks which are on screen before resetting.
     */
    private LinearLayout ll1, ll2, ll3;
    /**
     * Rows for the filterNext and filterLast values; they are filled but kept GONE.
     */
    private LinearLayout llfnext, llflast;

    /**
     * Page titles for elv. Their order must match the ViewFlipper children, because a click on row
     * n shows child n.
     */
    private ArrayList<String> mContent = new ArrayList<>();
    private ListView elv;
    /**
     * Sensor list backed by SummaryAdapter; its scroll state pauses redraws.
     */
    private ListView summaryList;
    private ViewFlipper nilanFlipper;
    private ItemNilanAdapter mAdapter;
    /**
     * Root of the inflated layout; every lookup by id in the update code goes through it.
     */
    private RelativeLayout ll;
    /**
     * Icon of the current operating mode; customizeModSetting picks its drawable from the
     * ClimmMode.
     */
    private ImageView actualMode;

    /**
     * Last level the user dragged the seek bar to; onStopTrackingTouch sends it as "power". It
     * starts at 0.
     */
    private int currentSpeedLevel;
    private TextView climmName;

    /**
     * Supplies the arguments onCreate needs; onCreate reads getArguments() without a null check,
     * so a fragment built with the bare constructor fails there. The room goes under the "room"
     * key and the unit id under SELECTED_CLIMM.
     */
    public static FragItemNilan newFragItemNilan(RoomMeta.Room actualRoom, int climmId) {
        FragItemNilan newFrag = new FragItemNilan();

        Bundle bundle = new Bundle();
        bundle.putSerializable("room", actualRoom);
        bundle.putInt(SELECTED_CLIMM, climmId);
        newFrag.setArguments(bundle);

        return newFrag;
    }
    /**
     * Alarm reset control; see the nilanDeleteLast case in onClick.
     */
    private LinearLayout deleteAlarm;
    /**
     * Device to which clicks and the seek bar send. It is first taken from the lookup in
     * onServiceConnected and then replaced by each prepareClimm call that receives a non-null map.
     */
    private BaseDevice.NilanDevice selectedDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // menuType must be set here, before onServiceConnected and onClimmStateReceived turn it
        // into the full type for the device query.
        menuType = ReducedDeviceType.nilan;
        // Only the arguments supply the id; -1 sends onServiceConnected down its restore path.
        selectedClimm = getArguments().getInt(SELECTED_CLIMM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment machinery adds the returned view to
        // container.
        ll = (RelativeLayout) inflater.inflate(R.layout.item_frag_nilan_layout, container, false);
        nilanFlipper = (ViewFlipper) ll.findViewById(R.id.nilan_flipper);
        elv = (ListView) ll.findViewById(R.id.climmList);
        summaryList = (ListView) ll.findViewById(R.id.summaryList);
        // Keeps isSummaryScrolling true from the moment the user drags the summary list until the
        // list comes to rest. A fling does not clear it, because only SCROLL_STATE_IDLE resets the
        // flag. While it is true, onClimmStateReceived skips its redraw, so rows don't change
        // under the finger.
        summaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==SCROLL_STATE_TOUCH_SCROLL){
                    isSummaryScrolling = true;
                }
                if(scrollState==SCROLL_STATE_IDLE){
                    isSummaryScrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Saves the tapped page index, redraws the page list and flips to the matching child, so
        // rows 0, 1 and 2 show flipper children 0, 1 and 2.
        elv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedSettingsHelper.INSTANCE.saveIntValue("selectedNilanPage", position);
                mAdapter.notifyDataSetChanged();
                nilanFlipper.setDisplayedChild(position);
            }
        });
        deleteAlarm = (LinearLayout)ll.findViewById(R.id.nilanDeleteLast);
        ll1 = (LinearLayout) ll.findViewById(R.id.item_nilan_diagnostic_item_list1);
        ll2 = (LinearLayout) ll.findViewById(R.id.item_nilan_diagnostic_item_list2);
        ll3 = (LinearLayout) ll.findViewById(R.id.item_nilan_diagnostic_item_list3);
        llfnext = (LinearLayout) ll.findViewById(R.id.item_nilan_diagnostic_item_filter_next);
        llflast = (LinearLayout) ll.findViewById(R.id.item_nilan_diagnostic_item_filter_last);
        // The filter rows start hidden; customizeAlarmSetting fills them but also leaves them
        // GONE.
        llfnext.setVisibility(View.GONE);
        llflast.setVisibility(View.GONE);
        nilanUnit =(ImageView)ll.findViewById(R.id.nilanUnit);
        nilanUnit.setOnClickListener(this);
        actualMode = (ImageView)ll.findViewById(R.id.nilanRoomSupplyIcon);
        down = (ImageView)ll.findViewById(R.id.heatDown);
        up = (ImageView)ll.findViewById(R.id.heatUp);
        modeOff = (ViewGroup)ll.findViewById(R.id.nilanOff);
        modeHeat = (ViewGroup)ll.findViewById(R.id.nilanHeat);
        modeAuto = (ViewGroup)ll.findViewById(R.id.nilanAuto);
        modeClimm = (ViewGroup)ll.findViewById(R.id.nilanCool);
        programOff = (ViewGroup)ll.findViewById(R.id.nilanOffProgram);
        program1 = (ViewGroup)ll.findViewById(R.id.nilanProg1);
        program2 = (ViewGroup)ll.findViewById(R.id.nilanProg2);
        program3 = (ViewGroup)ll.findViewById(R.id.nilanProg3);
        program4 = (ViewGroup)ll.findViewById(R.id.nilanProg4);
        modeFanLow =(ViewGroup)ll.findViewById(R.id.nilanVent1);
        modeFanMed =(ViewGroup)ll.findViewById(R.id.nilanVent2);
        modeFanHigh =(ViewGroup)ll.findViewById(R.id.nilanVent3);
        modeFanTop=(ViewGroup)ll.findViewById(R.id.nilanVent4);
        modeFanOff=(ViewGroup)ll.findViewById(R.id.nilanOffVent);


        //--------------------BOOST AND DIAGNOSTIC------------
        ll.findViewById(R.id.nilanBoost).setOnClickListener(this);
        // Each command control gets both listeners. The touch listener sets notUpdate while the
        // control is pressed, and the click then sends the command and clears the flag.
        ll.findViewById(R.id.nilanBoost).setOnTouchListener(this);
        deleteAlarm.setOnTouchListener(this);
        deleteAlarm.setOnClickListener(this);
        //--------------------UP AND DOWN------------
        down.setOnTouchListener(this);
        down.setOnClickListener(this);
        up.setOnClickListener(this);
        up.setOnTouchListener(this);
        //--------------------SETTINGS BUTONS------------
        modeOff.setOnTouchListener(this);
        modeOff.setOnClickListener(this);
        modeHeat.setOnTouchListener(this);
        modeHeat.setOnClickListener(this);
        modeAuto.setOnTouchListener(this);
        modeAuto.setOnClickListener(this);
        modeClimm.setOnTouchListener(this);
        modeClimm.setOnClickListener(this);
        //--------------------PROGRAM BUTONS------------
        programOff.setOnTouchListener(this);
        programOff.setOnClickListener(this);
        program1.setOnTouchListener(this);
        program1.setOnClickListener(this);
        program2.setOnTouchListener(this);
        program2.setOnClickListener(this);
        program3.setOnTouchListener(this);
        program3.setOnClickListener(this);
        program4.setOnTouchListener(this);
        program4.setOnClickListener(this);
        //--------------------FAN BUTONS--------------------
        modeFanLow.setOnClickListener(this);
        modeFanMed.setOnClickListener(this);
        modeFanHigh.setOnClickListener(this);
        modeFanTop.setOnClickListener(this);
        modeFanOff.setOnClickListener(this);


        return ll;
    }

    @Override
    void onServiceConnected(ConnectionService connectionManager) {
        // The parent's handling runs before anything here uses the service or the room.
        super.onServiceConnected(connectionManager);

        // Without a room nothing is registered, no adapter is set and the page list stays empty.
        if (actualRoom != null) {
            // Titles for the three pages, in the order the flipper children must follow.
            String[] devs = {getString(R.string.overview), getString(R.string.settings), getString(R.string.diagnostic)};
            // Takes the first device that the query returns for this room and type; an empty
            // result throws ArrayIndexOutOfBoundsException here.
            selectedDevice = (BaseDevice.NilanDevice) BaseDevice.getEpsnetDevicesByRoomAndTypeNegative(getActivity().getContentResolver(), menuType.reduecedTypeToFull(), actualRoom.id)[0];
            // The same query runs again to get that device's climm, which is the only climm this
            // fragment registers for.
            ClimmMeta.Climm[] climms = {((BaseDevice.NilanDevice) BaseDevice.getEpsnetDevicesByRoomAndTypeNegative(getActivity().getContentResolver(), menuType.reduecedTypeToFull(), actualRoom.id)[0]).climm};
            // Cleared first, so a second connection does not append the titles twice.
            mContent.clear();
            for (String d : devs) {
                mContent.add(d);
            }
            connectionManager.registerClimmEvents(this, climms);
            // The fragment is passed in both listener positions of the page adapter.
            mAdapter = new ItemNilanAdapter(getActivity(), mContent,this, this);
            elv.setAdapter(mAdapter);
            // Every new connection starts again from page 0 in the saved settings.
            SharedSettingsHelper.INSTANCE.saveIntValue("selectedNilanPage", 0);
            // An id from the arguments takes priority and is saved as the selected unit.
            if (selectedClimm != -1) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    SharedSettingsHelper.INSTANCE.saveIntValue("selectedClimmID", selectedClimm);
                }
            } else {
                // Otherwise the id last saved by onPause or onClick is restored.
                selectedClimm = SharedSettingsHelper.INSTANCE.getIntValue("selectedClimmID");
                // Nothing saved reads as 0, and FragItemClimm saves its units' ids under the same
                // key, so any id other than this room's unit falls back to the room's device.
                if (selectedClimm != selectedDevice.id) {
                    selectedClimm = selectedDevice != null ? selectedDevice.id : ((BaseDevice.NilanDevice) mAdapter.getItem(0)).id;
                }
            }
            if (selectedDevice == null) {
            }
        }
    }

    @Override
    public void onPause() {
        // Saved before unregistering, so the next onServiceConnected without an argument id can
        // restore it.
        SharedSettingsHelper.INSTANCE.saveIntValue("selectedClimmID", selectedClimm);
        // connectionManager can still be null here if the service never connected.
        if (connectionManager != null) {
            connectionManager.unregisterClimmEvents();
        }
        super.onPause();
    }

    @Override
    public void onConnectionError(String what) {
    }
    /**
     * Set by the summary list's scroll listener; while true, onClimmStateReceived skips the redraw
     * of the unit.
     */
    private boolean isSummaryScrolling = false;
    /**
     * Receives pushed state keyed by climm name. It does nothing when the map is null, while
     * notUpdate is set by a touch or drag, or once the fragment has no activity. The device is
     * fetched again for each update and filled by prepareClimm, and only the unit whose id equals
     * selectedClimm is drawn. The menu bar refresh at the end runs even when the redraw was
     * skipped because the summary was scrolling.
     */
    @Override
    public void onClimmStateReceived(final HashMap<String, HashMap<String, Object>> state) {
        if (state != null && !notUpdate && getActivity() != null) {

            // Cleared so that only the current update can hold the menu bar on; prepareClimm locks
            // it again for an lg_pi485 unit that is on.
            menuBarState.lock = false;
            final HashMap<String, HashMap<String, Object>> states = state;
            //--------------------HAVING DEVICE DATA--------------------
            if(!isSummaryScrolling) {
                // All view changes are posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            try {
                                // Looked up again for each update instead of reusing
                                // selectedDevice; prepareClimm then makes this object the new
                                // selectedDevice.
                                BaseDevice.NilanDevice cd = (BaseDevice.NilanDevice) BaseDevice.getEpsnetDevicesByRoomAndTypeNegative(getActivity().getContentResolver(), menuType.reduecedTypeToFull(), actualRoom.id)[0];
                                // An update that carries no entry for this device's climm name
                                // leaves the screen unchanged.
                                if (states.containsKey(cd.climm.name)) {
                                    // Fills cd from the climm's value map; a null map puts cd into
                                    // the N/A state drawn below.
                                    prepareClimm(cd, states.get(cd.climm.name));

                                    // Only the selected unit is drawn. If cd.climm ended up null,
                                    // every reading shows N/A and the boost and alarm areas are
                                    // greyed or hidden. Otherwise each reading is formatted with
                                    // numberFormat and the helper methods set the buttons.
                                    if (cd.id == selectedClimm) {
                                        // The summary adapter is created once; each update
                                        // hands it the fresh device and redraws it.
                                        if (mSummaryAdapter == null) {
                                            mSummaryAdapter = new SummaryAdapter(getActivity(), cd);
                                            summaryList.setAdapter(mSummaryAdapter);
                                        } else {
                                            mSummaryAdapter.device = cd;
                                            mSummaryAdapter.notifyDataSetChanged();
                                        }

                                        //--------------------SET UNIT OVERALL STATUS--------------------
                                        if (cd.climm == null) {
                                            ((TextView) ll.findViewById(R.id.actualTemp)).setText("N/A℃");
                                            ((TextView) ll.findViewById(R.id.setTemp)).setText("N/A℃");
                                            ((TextView) ll.findViewById(R.id.nilanRoomSupply)).setText("N/A℃");
                                            ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("N/A%");
                                            ((TextView) ll.findViewById(R.id.nilanWaterSupply)).setText("N/A%");
                                            ((TextView) ll.findViewById(R.id.nilanTempSunction)).setText("N/A℃");
                                            ((TextView) ll.findViewById(R.id.nilanRelativeHumidity)).setText("N/A%");
                                            ((TextView) ll.findViewById(R.id.nilanTempSurface)).setText("N/A℃");
                                            ((TextView) ll.findViewById(R.id.nilanTempSupply)).setText("N/A℃");
                                            ((TextView) ll.findViewById(R.id.nilanSpeedSupply)).setText("N/A%");
                                            ((TextView) ll.findViewById(R.id.nilanExhaust)).setText("N/A℃");
                                            ((TextView) ll.findViewById(R.id.nilanTowingSpeed)).setText("N/A%");

                                            ((ImageView) ll.findViewById(R.id.nilanUnit)).setImageResource(R.drawable.nastaveni_vypnuto_off);
                                            // The boost button gets its off background and the
                                            // countdown is hidden, the same look
                                            // customizeBoostSetting gives a boost of 0.
                                            ll.findViewById(R.id.nilanBoost).setBackgroundResource(R.drawable.nastaveni_tydenni_program_tlacitko_off);
                                            ((TextView) ll.findViewById(R.id.nilanBoostTxt)).setTextColor(getResources().getColor(R.color.gray));
                                            ((TextView) ll.findViewById(R.id.nilanBoostTminus)).setTextColor(getResources().getColor(R.color.gray));
                                            ll.findViewById(R.id.nilanBoostTminus).setVisibility(View.INVISIBLE);
                                            // INVISIBLE instead of GONE keeps the space of the
                                            // diagnostic rows while no alarms are known.
                                            ll1.setVisibility(View.INVISIBLE);
                                            ll2.setVisibility(View.INVISIBLE);
                                            ll3.setVisibility(View.INVISIBLE);
                                            llfnext.setVisibility(View.INVISIBLE);
                                            llflast.setVisibility(View.INVISIBLE);
                                        } else {
                                            ((TextView) ll.findViewById(R.id.actualTemp)).setText(numberFormat.format(cd.tempActual) + "℃");
                                            ((TextView) ll.findViewById(R.id.setTemp)).setText(numberFormat.format(cd.tempSet) + "℃");
                                            ((TextView) ll.findViewById(R.id.nilanRoomSupply)).setText(numberFormat.format(cd.T2) + "℃");
                                            ((TextView) ll.findViewById(R.id.nilanWaterSupply)).setText(numberFormat.format(cd.T11) + "℃");
                                            ((TextView) ll.findViewById(R.id.nilanTempSunction)).setText(numberFormat.format(cd.T1) + "℃");
                                            ((TextView) ll.findViewById(R.id.nilanRelativeHumidity)).setText(numberFormat.format(cd.rh) + "%");
                                            ((TextView) ll.findViewById(R.id.nilanTempSurface)).setText(numberFormat.format(cd.T11) + "℃");
                                            ((TextView) ll.findViewById(R.id.nilanTempSupply)).setText(numberFormat.format(cd.T2) + "℃");
                                            ((TextView) ll.findViewById(R.id.nilanSpeedSupply)).setText(numberFormat.format(cd.inletSpeed) + "%");
                                            ((TextView) ll.findViewById(R.id.nilanExhaust)).setText(numberFormat.format(cd.T4) + "℃");
                                            ((TextView) ll.findViewById(R.id.nilanTowingSpeed)).setText(numberFormat.format(cd.exhaustSpeed) + "%");
                                            ((TextView) ll.findViewById(R.id.nilanTempSurfaceBottom)).setText(numberFormat.format(cd.T12) + "℃");
                                            ((TextView) ll.findViewById(R.id.nilanTempCondenser)).setText(numberFormat.format(cd.T5) + "℃");
                                            ((TextView) ll.findViewById(R.id.nilanTempEvaporator)).setText(numberFormat.format(cd.T6) + "℃");

                                            //-------------------- SET ON/OFF BUTTON ------------
                                            ((ImageView) ll.findViewById(R.id.nilanUnit)).setImageResource(cd.isOn ? R.drawable.nastaveni_vypnuto_on : R.drawable.nastaveni_vypnuto_off);
                                            // modeOff is highlighted when the unit is off, the
                                            // opposite of the nilanUnit icon set just above.
                                            modeOff.setBackgroundResource(!cd.isOn ? R.drawable.nastaveni_nastaveni_tlacitko_on : R.drawable.nastaveni_nastaveni_tlacitko_off);
                                            ((ImageView) modeOff.findViewById(R.id.nilanOffImg)).setImageResource(cd.isOn ? R.drawable.nastaveni_vypnuto_off : R.drawable.nastaveni_vypnuto_on);

                                            ((TextView) ll.findViewById(R.id.fwVersion)).setText(cd.firmware);

                                            //----------------------ERROR STATE---------------------
                                            customizeErrorState(cd);

                                            //-------------------- BOOST SETTINGS ------------
                                            customizeBoostSetting(cd);

                                            //-------------------- MODE SETTINGS ------------
                                            customizeModSetting(cd.climmMode);

                                            //-------------------- FAN MODE SETTINGS ------------
                                            customizeFanModSetting(cd.fanMode);

                                            //-------------------- PROGRAM SETTINGS ------------
                                            customizeProgramSetting(cd.programMode);

                                            //-------------------- ALARM SETTINGS ------------
                                            customizeAlarmSetting(cd);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or drawing, such as a missing key or
                                // a value of another type in prepareClimm, ends this update here.
                                // Views set before the failure keep their new values.
                                Log.e("nilan", "chyba");
                            }
                        }
                        // Runs even when the update failed, so the page list is redrawn after
                        // every pushed state.
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }
            // If no step locked the menu bar during this update, a state left true by an earlier
            // one is reset.
            if(!menuBarState.lock && menuBarState.state){
                menuBarState.state=false;
            }
            //-------------------- CHANGE MENUBAR ------------
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The menu bar is drawn with the a_c reduced type whatever menuType is.
                    changeMenuBar(menuBarState.state, ReducedDeviceType.a_c);
                }
            });
        }
    }

    /**
     * Error codes 1 to 3 each show their own text in a visible error layout. Any other code,
     * including the 0 that prepareClimm sets when "error" is absent, clears the text and hides the
     * layout with GONE.
     */
    private void customizeErrorState(BaseDevice.NilanDevice cd){
        ll.findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
        switch (cd.error){
            case 1:
                ((TextView) ll.findViewById(R.id.errorInfo)).setText(getString(R.string.nilanError1));
            break;
            case 2:
                ((TextView) ll.findViewById(R.id.errorInfo)).setText(getString(R.string.nilanError2));
            break;
            case 3:
                ((TextView) ll.findViewById(R.id.errorInfo)).setText(getString(R.string.nilanError3));
            break;
            default:
                ((TextView) ll.findViewById(R.id.errorInfo)).setText("");
                ll.findViewById(R.id.errorLayout).setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Any boost above 0 counts as active: the button then takes the highlighted background and
     * white text. The countdown splits boostRemain by 60 and joins the parts with a colon after
     * formatting each with NumberPicker.nft. For example, 125 gives the parts 2 and 5.
     */
    private void customizeBoostSetting(BaseDevice.NilanDevice cd){
        ll.findViewById(R.id.nilanBoost).setBackgroundResource(cd.boost > 0 ? R.drawable.nastaveni_nastaveni_tlacitko_on : R.drawable.nastaveni_tydenni_program_tlacitko_off);
        ((TextView) ll.findViewById(R.id.nilanBoostTxt)).setTextColor(cd.boost > 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray));
        ((TextView) ll.findViewById(R.id.nilanBoostTminus)).setTextColor(cd.boost > 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray));
        ll.findViewById(R.id.nilanBoostTminus).setVisibility(View.VISIBLE);
        ((TextView) ll.findViewById(R.id.nilanBoostTminus)).setText(String.format(Locale.getDefault(), "%s:%s", NumberPicker.nft.format(cd.boostRemain / 60), NumberPicker.nft.format(cd.boostRemain % 60)));
    }

    /**
     * A slot with id 0 is hidden with INVISIBLE, but its texts and icon are still filled, so id 0
     * carries the text and icon defined for 0. Each row shows the id, its text, and the date and
     * time strings joined by a space.
     */
    private void customizeAlarmSetting(BaseDevice.NilanDevice cd){
        if (cd.a1ID == 0)
            ll1.setVisibility(View.INVISIBLE);
        else
            ll1.setVisibility(View.VISIBLE);
        if (cd.a2ID == 0)
            ll2.setVisibility(View.INVISIBLE);
        else
            ll2.setVisibility(View.VISIBLE);
        if (cd.a3ID == 0)
            ll3.setVisibility(View.INVISIBLE);
        else
            ll3.setVisibility(View.VISIBLE);
        ((TextView) ll1.findViewById(R.id.nilanDiagSensor)).setText(String.valueOf(cd.a1ID) + " - " + getAlarmInfoByAlarmID(cd.a1ID));
        ((TextView) ll1.findViewById(R.id.nilanDiagTimeError)).setText(cd.a1Date + " " + cd.a1Time);
        ((ImageView)ll1.findViewById(R.id.nilanErrorIcon)).setImageResource(getAlarmIcon(cd.a1ID));

        ((TextView) ll2.findViewById(R.id.nilanDiagSensor)).setText(String.valueOf(cd.a2ID) + " - " + getAlarmInfoByAlarmID(cd.a2ID));
        ((TextView) ll2.findViewById(R.id.nilanDiagTimeError)).setText(cd.a2Date + " " + cd.a2Time);
        ((ImageView)ll2.findViewById(R.id.nilanErrorIcon)).setImageResource(getAlarmIcon(cd.a2ID));

        ((TextView) ll3.findViewById(R.id.nilanDiagSensor)).setText(String.valueOf(cd.a3ID) + " - " + getAlarmInfoByAlarmID(cd.a3ID));
        ((TextView) ll3.findViewById(R.id.nilanDiagTimeError)).setText(cd.a3Date + " " + cd.a3Time);
        ((ImageView)ll3.findViewById(R.id.nilanErrorIcon)).setImageResource(getAlarmIcon(cd.a3ID));

        ((TextView) llflast.findViewById(R.id.nilanDiagSensor)).setText(getString(R.string.nilanFilterLast));
        ((TextView) llflast.findViewById(R.id.nilanDiagTimeError)).setText(String.valueOf(cd.filterLast));
        ((ImageView)llflast.findViewById(R.id.nilanErrorIcon)).setImageResource(R.drawable.ikona_nevazna_chyba);

        ((TextView) llfnext.findViewById(R.id.nilanDiagSensor)).setText(getString(R.string.nilanFilterNext));
        ((TextView) llfnext.findViewById(R.id.nilanDiagTimeError)).setText(String.valueOf(cd.filterNext));
        ((ImageView)llfnext.findViewById(R.id.nilanErrorIcon)).setImageResource(R.drawable.ikona_nevazna_chyba);
        //--------------------HIDE FILTER DATA ------------
        llfnext.setVisibility(View.GONE);
        // The filter rows are filled but always left GONE, as in onCreateView.
        llflast.setVisibility(View.GONE);
    }

    /**
     * Gives the button of coolFanMode the on background and the [1] drawable from
     * getCoolmasterModeFan, and every other FanMode the off background and the [0] drawable. The
     * loop also writes a percentage on each pass, so the switch after it is what leaves the label
     * matching coolFanMode; for example, Med ends as "50%".
     */
    private void customizeFanModSetting(BaseDevice.NilanDevice.FanMode coolFanMode){
        ViewGroup actual = null;
        ImageView image = null;
        for (BaseDevice.NilanDevice.FanMode mode : BaseDevice.NilanDevice.FanMode.values()) {
            int[] res = getCoolmasterModeFan(mode);
            switch (mode) {
                case Low:
                    actual = modeFanLow;
                    image = (ImageView) actual.findViewById(R.id.nilanVent1Img);
                    ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("25%");
                    break;
                case Med:
                    actual = modeFanMed;
                    image = (ImageView) actual.findViewById(R.id.nilanVent2Img);
                    ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("50%");
                    break;
                case High:
                    actual = modeFanHigh;
                    image = (ImageView) actual.findViewById(R.id.nilanVent3Img);
                    ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("75%");
                    break;
                case Top:
                    actual = modeFanTop;
                    image = (ImageView) actual.findViewById(R.id.nilanVent4Img);
                    ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("100%");
                    break;
                case Off:
                    actual = modeFanOff;
                    image = (ImageView) actual.findViewById(R.id.nilanOffImg);
                    ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("0%");
                    break;
                default:
                    break;
            }
            if (image != null) {
                if (mode == coolFanMode) {
                    actual.setBackgroundResource(R.drawable.nastaveni_ventilace_tlacitko_on);
                    image.setImageResource(res[1]);
                } else {
                    actual.setBackgroundResource(R.drawable.nastaveni_ventilace_tlacitko_off);
                    image.setImageResource(res[0]);
                }
            }
        }
        // Sets the ventilation label once more for the selected level, overriding whatever the
        // last loop pass wrote.
        switch (coolFanMode){
            case High:
                ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("75%");

                break;
            case Low:
                ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("25%");
                break;
            case Med:
                ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("50%");
                break;
            case Off:
                ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("0%");
                break;
            case Top:
                ((TextView) ll.findViewById(R.id.nilanPerfVentilation)).setText("100%");
                break;
        }
    }

    /**
     * Applies the same pattern to the operating mode. Each ClimmMode button found gets the on
     * background and the [1] drawable from getModeRes when it matches climmMode, and the off
     * background and [0] drawable otherwise. vypnuto has no button of its own and only sets
     * actualMode. Because the loop sets actualMode on every pass, the switch after it is what
     * leaves the icon for climmMode.
     */
    private void customizeModSetting(BaseDevice.NilanDevice.ClimmMode climmMode){
        ViewGroup actual = null;
        ImageView image = null;
        //----------------- MODE BUTONS--------------------
        for (BaseDevice.NilanDevice.ClimmMode mode : BaseDevice.NilanDevice.ClimmMode.values()) {
            //--------------------BASE ACTUAL MODE --------------------
            int res[] = getModeRes(mode);
            switch (mode) {
                case klimatizace:
                    actual = modeClimm;
                    image = (ImageView) modeClimm.findViewById(R.id.nilanCoolImg);
                    actualMode.setImageResource(R.drawable.aktualne_chladi);
                    break;
                case topeni:
                    actual = modeHeat;
                    image = (ImageView) modeHeat.findViewById(R.id.nilanHeatImg);
                    actualMode.setImageResource(R.drawable.aktualne_topi);
                    break;
                case auto:
                    actual = modeAuto;
                    image = (ImageView) modeAuto.findViewById(R.id.nilanAutoImg);
                    actualMode.setImageResource(R.drawable.aktualne_auto);
                break;
                case vypnuto:
                    actualMode.setImageResource(R.drawable.aktualne_off);
                break;
            }

            if (actual != null && image != null) {
                if (mode == climmMode) {
                    actual.setBackgroundResource(R.drawable.nastaveni_nastaveni_tlacitko_on);
                    image.setImageResource(res[1]);
                } else {
                    actual.setBackgroundResource(R.drawable.nastaveni_nastaveni_tlacitko_off);
                    image.setImageResource(res[0]);
                }
            }
        }
        // Final icon for the selected mode, independent of the order of the enum constants.
        switch (climmMode){
            case vypnuto:
                actualMode.setImageResource(R.drawable.aktualne_off);
            break;
            case topeni:
                actualMode.setImageResource(R.drawable.aktualne_topi);
            break;
            case auto:
                actualMode.setImageResource(R.drawable.aktualne_auto);
            break;
            case klimatizace:
                actualMode.setImageResource(R.drawable.aktualne_chladi);
            break;
        }
    }

    /**
     * Program_1 to Program_4 each have their own button, and every other ProgramMode falls to the
     * default and uses programOff. The button for program gets the on background and the [1]
     * drawable from getProgramRes, and the others get the off background and [0].
     */
    private void customizeProgramSetting(BaseDevice.NilanDevice.ProgramMode program){
        ViewGroup actual;
        ImageView image;
        for (BaseDevice.NilanDevice.ProgramMode mode : BaseDevice.NilanDevice.ProgramMode.values()) {
            int res[] = getProgramRes(mode);
            switch (mode) {
                case Program_1:
                    actual = program1;
                    image = (ImageView) actual.findViewById(R.id.nilanProg1Img);
                    break;
                case Program_2:
                    actual = program2;
                    image = (ImageView) actual.findViewById(R.id.nilanProg2Img);
                    break;
                case Program_3:
                    actual = program3;
                    image = (ImageView) actual.findViewById(R.id.nilanProg3Img);
                    break;
                case Program_4:
                    actual = program4;
                    image = (ImageView) actual.findViewById(R.id.nilanProg4Img);
                    break;
                default:
                    actual = programOff;
                    image = (ImageView) actual.findViewById(R.id.nilanOffProgramImg);
                    break;
            }
            if (program == mode) {
                actual.setBackgroundResource(R.drawable.nastaveni_tydenni_program_tlacitko_on);
                image.setImageResource(res[1]);
            } else {
                actual.setBackgroundResource(R.drawable.nastaveni_tydenni_program_tlacitko_off);
                image.setImageResource(res[0]);
            }
        }
    }

    /**
     * Pairs are ordered unselected, then selected. Any mode other than Program_1 to Program_4 gets
     * the off-program pair.
     */
    private int[] getProgramRes(BaseDevice.NilanDevice.ProgramMode program){
        switch (program) {
            case Program_1:
                return new int[]{R.drawable.tydenni_program_1_off, R.drawable.tydenni_program_1_on};
            case Program_2:
                return new int[]{R.drawable.tydenni_program_2_off, R.drawable.tydenni_program_2_on};
            case Program_3:
                return new int[]{R.drawable.tydenni_program_3_off, R.drawable.tydenni_program_3_on};
            case Program_4:
                return new int[]{R.drawable.tydenni_program_4_off, R.drawable.tydenni_program_4_on};
            default:
                return new int[]{R.drawable.tydenni_program_vypnuto_off, R.drawable.tydenni_program_vypnuto_on};
        }
    }

    /**
     * Pairs for the three mode buttons are ordered unselected, then selected. The default pair
     * lists nastaveni_vypnuto_on first.
     */
    private int[] getModeRes(BaseDevice.NilanDevice.ClimmMode mode){
        switch (mode) {
            case klimatizace:
                return new int[]{R.drawable.nastaveni_chladit_off, R.drawable.nastaveni_chladit_on};
            case topeni:
                return new int[]{R.drawable.nastaveni_topit_off, R.drawable.nastaveni_topit_on};
            case auto:
                return new int[]{R.drawable.nastaveni_auto_off, R.drawable.nastaveni_auto_on};
            default:
                return new int[]{R.drawable.nastaveni_vypnuto_on, R.drawable.nastaveni_vypnuto_off};
        }
    }

    /**
     * Unselected and selected drawables for each fan level; any other FanMode gets the off-fan
     * pair.
     */
    private int[] getCoolmasterModeFan(BaseDevice.NilanDevice.FanMode coolFanMode){
        switch (coolFanMode) {
            case Low:
                return new int[] {R.drawable.ventilace_1_off, R.drawable.ventilace_1_on};
            case Med:
                return new int[] {R.drawable.ventilace_2_off, R.drawable.ventilace_2_on};
            case High:
                return new int[] {R.drawable.ventilace_3_off, R.drawable.ventilace_3_on};
            case Top:
                return new int[] {R.drawable.ventilace_4_off, R.drawable.ventilace_4_on};
            default:
                return new int[] {R.drawable.ventilace_vypnuto_off, R.drawable.ventilace_vypnuto_on};
        }
    }

    // minor alarms get the light icon, all others the serious one
    private int getAlarmIcon(int alarmID){
        // Id 0, the value of an empty alarm slot, is in the light-icon list.
        switch (alarmID) {
            case 0:
            case 6:
            case 9:
            case 10:
            case 11:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 70:
            case 71:
            case 91:
            case 92:
            case 95:
            return R.drawable.ikona_nevazna_chyba;
        }
        return R.drawable.ikona_vazna_chyba;
    }

    /**
     * Maps an alarm id to its text. Ids without a case, such as 59 to 69, 73 to 89, 93, 94,
     * anything above 96 or any negative id, get the same text as id 0.
     */
    private String getAlarmInfoByAlarmID(int alarmID){
        switch (alarmID) {
            case 0:
                return getString(R.string.nilanAlarm0);
            case 1:
                return getString(R.string.nilanAlarm1);
            case  2:
                return getString(R.string.nilanAlarm2);
            case  3:
                return getString(R.string.nilanAlarm3);
            case  4:
                return getString(R.string.nilanAlarm4);
            case  5:
                return getString(R.string.nilanAlarm5);
            case  6:
                return getString(R.string.nilanAlarm6);
            case  7:
                return getString(R.string.nilanAlarm7);
            case  8:
                return getString(R.string.nilanAlarm8);
            case  9:
                return getString(R.string.nilanAlarm9);
            case  10:
                return getString(R.string.nilanAlarm10);
            case  11:
                return getString(R.string.nilanAlarm11);
            case  12:
                return getString(R.string.nilanAlarm12);
            case  13:
                return getString(R.string.nilanAlarm13);
            case  14:
                return getString(R.string.nilanAlarm14);
            case  15:
                return getString(R.string.nilanAlarm15);
            case  16:
                return getString(R.string.nilanAlarm16);
            case  17:
                return getString(R.string.nilanAlarm17);
            case  18:
                return getString(R.string.nilanAlarm18);
            case  19:
                return getString(R.string.nilanAlarm19);
            case  20:
                return getString(R.string.nilanAlarm20);
            case  21:
                return getString(R.string.nilanAlarm21);
            case  22:
                return getString(R.string.nilanAlarm22);
            case  23:
                return getString(R.string.nilanAlarm23);
            case  24:
                return getString(R.string.nilanAlarm24);
            case  25:
                return getString(R.string.nilanAlarm25);
            case  26:
                return getString(R.string.nilanAlarm26);
            case  27:
                return getString(R.string.nilanAlarm27);
            case  28:
                return getString(R.string.nilanAlarm28);
            case  29:
                return getString(R.string.nilanAlarm29);
            case  30:
                return getString(R.string.nilanAlarm30);
            case  31:
                return getString(R.string.nilanAlarm31);
            case  32:
                return getString(R.string.nilanAlarm32);
            case  33:
                return getString(R.string.nilanAlarm33);
            case  34:
                return getString(R.string.nilanAlarm34);
            case  35:
                return getString(R.string.nilanAlarm35);
            case  36:
                return getString(R.string.nilanAlarm36);
            case  37:
                return getString(R.string.nilanAlarm37);
            case  38:
                return getString(R.string.nilanAlarm38);
            case  39:
                return getString(R.string.nilanAlarm39);
            case  40:
                return getString(R.string.nilanAlarm40);
            case  41:
                return getString(R.string.nilanAlarm41);
            case  42:
                return getString(R.string.nilanAlarm42);
            case  43:
                return getString(R.string.nilanAlarm43);
            case  44:
                return getString(R.string.nilanAlarm44);
            case  45:
                return getString(R.string.nilanAlarm45);
            case  46:
                return getString(R.string.nilanAlarm46);
            case  47:
                return getString(R.string.nilanAlarm47);
            case  48:
                return getString(R.string.nilanAlarm48);
            case  49:
                return getString(R.string.nilanAlarm49);
            case  50:
                return getString(R.string.nilanAlarm50);
            case  51:
                return getString(R.string.nilanAlarm51);
            case  52:
                return getString(R.string.nilanAlarm52);
            case  53:
                return getString(R.string.nilanAlarm53);
            case  54:
                return getString(R.string.nilanAlarm54);
            case  55:
                return getString(R.string.nilanAlarm55);
            case  56:
                return getString(R.string.nilanAlarm56);
            case  57:
                return getString(R.string.nilanAlarm57);
            case  58:
                return getString(R.string.nilanAlarm58);
            case  70:
                return getString(R.string.nilanAlarm70);
            case  71:
                return getString(R.string.nilanAlarm71);
            case  72:
                return getString(R.string.nilanAlarm72);
            case  90:
                return getString(R.string.nilanAlarm90);
            case  91:
                return getString(R.string.nilanAlarm91);
            case  92:
                return getString(R.string.nilanAlarm92);
            case  95:
                return getString(R.string.nilanAlarm95);
            case  96:
                return getString(R.string.nilanAlarm96);

        }
        // Reached only for ids that have no case of their own.
        return getString(R.string.nilanAlarm0);
    }

    /**
     * Copies one climm's pushed map into cd. A null map resets flags and sets cd.climm to null,
     * which the caller draws as N/A. Otherwise the nested "state", "diagnostic" and "overview"
     * maps are read with plain casts, so every value read must already be the boxed Integer,
     * Double, Boolean or String being cast. A wrong type or a missing required key throws to
     * onClimmStateReceived and leaves cd partly filled. After that, every top-level entry is
     * matched against keys specific to the unit type.
     */
    private void prepareClimm(BaseDevice.NilanDevice cd, HashMap<String, Object> value) {
        // selectedDevice is not replaced on this path.
        if (value == null) {
            cd.airBypassMan = false;
            cd.airBypassOnOff = false;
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
            cd.boost = 0;

        } else {
            //--------------------State--------------------
            HashMap<String, Object> state = (HashMap<String, Object>) value.get("state");
            // A state map with exactly one entry updates only the error code; all other state
            // fields need at least two entries.
            if(state.size() > 0) {
                if (state.get("error") != null) {
                    // Casting to int unboxes an Integer; a Long or Double here throws
                    // ClassCastException.
                    cd.error = (int)state.get("error");
                }else{
                    cd.error = 0;
                }
                if(state.size() > 1) {
                    cd.tempActual = (double) state.get("actual_tmp");
                    cd.tempSet = (double) state.get("set temperature");
                    cd.isOn = (boolean) state.get("on");

                    // The number picks an enum constant by declaration order; for example, 2
                    // selects the third ClimmMode. A number outside the range throws.
                    cd.climmMode = BaseDevice.NilanDevice.ClimmMode.values()[(int) state.get("mode")];

                    // Uses the same ordinal lookup for the program and, below, for the fan speed.
                    cd.programMode = BaseDevice.NilanDevice.ProgramMode.values()[(int) state.get("set program")];

                    cd.fanMode = BaseDevice.NilanDevice.FanMode.values()[(int) state.get("speed fan")];

                    cd.rh = (double) state.get("RH");
                    // CO2, program4, both filter counters and both boost values are optional; when
                    // one is absent, cd keeps the value it already holds.
                    if (state.get("CO2") != null) {
                        cd.co2 = (int) state.get("CO2");
                    }
                    if (state.get("program4") != null) {
                        cd.isProgram4Active = (boolean) state.get("program4");
                    }

                    cd.alarmStatus = (int) state.get("alarm status");

                    cd.exhaustSpeed = (double) state.get("exhaust speed");

                    cd.inletSpeed = (double) state.get("inlet speed");
                    cd.firmware = (String)state.get("sw version");
                    if (state.get("filter next") != null) {
                        cd.filterNext =(int)state.get("filter next");
                    }
                    if (state.get("filter last") != null) {
                        cd.filterLast =(int)state.get("filter last");
                    }
                    if (state.get("boost") != null) {
                        cd.boost=(int)state.get("boost");
                    }
                    if (state.get("boost remain") != null) {
                        // Trimmed below to a multiple of 5; for example, 23 is kept as 20 and 4 as
                        // 0. Values of 0 or less stay as they are.
                        cd.boostRemain=(int)state.get("boost remain");
                        // round down to a multiple of 5
                        if(cd.boostRemain > 0){
                            cd.boostRemain = cd.boostRemain - cd.boostRemain % 5;
                        }
                    }
                }
            }

            HashMap<String, Object> diagnostic = (HashMap<String, Object>) value.get("diagnostic");
            // Alarm slots are read only when the diagnostic map has more than one entry; each slot
            // then needs its id, time and date keys.
            if(diagnostic.size() > 1) {
                cd.a1ID = (int) diagnostic.get("alarm1 id");
                cd.a1Time = (String) diagnostic.get("alarm1 time");
                cd.a1Date = (String) diagnostic.get("alarm1 date");

                cd.a2ID = (int) diagnostic.get("alarm2 id");
                cd.a2Time = (String) diagnostic.get("alarm2 time");
                cd.a2Date = (String) diagnostic.get("alarm2 date");

                cd.a3ID = (int) diagnostic.get("alarm3 id");
                cd.a3Time = (String) diagnostic.get("alarm3 time");
                cd.a3Date = (String) diagnostic.get("alarm3 date");
            }

            HashMap<String, Object> overview = (HashMap<String, Object>) value.get("overview");
            // Once the overview map has more than one entry, T1 to T15 are required; T0 and T16
            // are optional.
            if(overview.size() > 1) {
                if (overview.get("T0") != null) {
                    cd.T0 = (double) overview.get("T0");
                }
                cd.T1 = (double) overview.get("T1");
                cd.T2 = (double) overview.get("T2");
                cd.T3 = (double) overview.get("T3");
                cd.T4 = (double) overview.get("T4");
                cd.T5 = (double) overview.get("T5");
                cd.T6 = (double) overview.get("T6");
                cd.T7 = (double) overview.get("T7");
                cd.T8 = (double) overview.get("T8");
                cd.T9 = (double) overview.get("T9");
                cd.T10 = (double) overview.get("T10");
                cd.T11 = (double) overview.get("T11");
                cd.T12 = (double) overview.get("T12");
                cd.T13 = (double) overview.get("T13");
                cd.T14 = (double) overview.get("T14");
                cd.T15 = (double) overview.get("T15");
                if (overview.get("T16") != null) {
                    cd.T16 = (double) overview.get("T16");
                }
            }
            // Later clicks and the seek bar act on this object.
            selectedDevice = cd;


            // Each entry is matched by key against cd.climm.type. Keys that type doesn't know,
            // such as "state", "diagnostic" and "overview", leave cd's fields unchanged.
            for (Map.Entry<String, Object> e : value.entrySet()) {

                final String key = e.getKey();
                // For types starting with atrea_Duplex_180, the seek bar maximum is 10 for the
                // 0-10 power variant and 100 for the others. It is set again for every entry.
                if (cd.climm.type.startsWith("atrea_Duplex_180")) {
                    if (cd.climm.type.equals("atrea_Duplex_180_EC4D_power_0-10")) {
                        atreaSeekBar.setMax(10);
                    } else {
                        atreaSeekBar.setMax(100);
                    }

                    if (key.equals("supply air temperature")) {
                        // Going through "" + value accepts a number or its text form alike.
                        cd.tempActual = Double.valueOf("" + e.getValue());
                    } else if (key.equals("requested_temperature")) {
                        // A requested temperature given as text is stored as 0.0.
                        if (e.getValue() instanceof String) {
                            cd.tempSet = 0.0;
                        } else
                            cd.tempSet = Double.valueOf("" + e.getValue());
                    } else if (key.equals("power")) {
                        // A power of 0 means off and any other value means on; the value also
                        // becomes fanSpeed and must be an Integer.
                        cd.fanSpeed = (int) e.getValue();
                        if (e.getValue().equals(0)) {
                            cd.isOn = false;
                        } else {
                            cd.isOn = true;
                        }
                    } else if (key.equals("temperature_setting")) {
                        cd.atreaTempHandling = (String) e.getValue();
                    } else if (key.equals("air_handling")) {
                        cd.atreaVentHandling = (String) e.getValue();
                    } else if (key.equals("mode")) {
                        // Only the exact text "ventilation" sets atreaVentMode.
                        if (e.getValue().equals("ventilation")) {
                            cd.atreaVentMode = true;
                        } else {
                            cd.atreaVentMode = false;
                        }
                    } else if (key.equals("requested power")) {
                        cd.requestFanSpeed = (int) e.getValue();
                    }
                } else if (cd.climm.type.equals("Air")) {

                    // Air flags compare against the text "1". Any other value, including the
                    // Integer 1, counts as false.
                    if (key.equals("recuperation on/off")) {
                        if (e.getValue().equals("1")) {
                            cd.isOn = true;
                        } else {
                            cd.isOn = false;
                        }
                    } else if (key.equals("bypass man/auto")) {
                        if (e.getValue().equals("1")) {
                            cd.airBypassMan = true;
                        } else {
                            cd.airBypassMan = false;
                        }
                    } else if (key.equals("bypass on/off")) {
                        if (e.getValue().equals("1")) {
                            cd.airBypassOnOff = true;
                        } else {
                            cd.airBypassOnOff = false;
                        }
                    } else if (key.equals("weekend")) {
                        if (e.getValue().equals("1")) {
                            cd.airWeeekend = true;
                        } else {
                            cd.airWeeekend = false;
                        }
                    } else if (key.equals("performance")) {
                        // performance must be a String holding an integer.
                        cd.fanSpeed = Integer.valueOf((String) e.getValue());
                    }

                } else if (cd.climm.type.equals("Universal")) {
                    if (key.equals("actTemp")) {
                        cd.tempActual = Double.valueOf("" + e.getValue());
                    } else if (key.equals("setTemp")) {
                        cd.tempSet = Double.valueOf("" + e.getValue());
                    } else if (key.equals("on/off")) {
                        // on/off must be a String, and only "1" means on.
                        cd.isOn = ((String) e.getValue()).equals("1");
                    }

                } else if (cd.climm.type.equals("lg_pi485")) {
                    // Values for this type must be Boolean or parseable numbers. A wrong type
                    // jumps to the catch, which zeroes the readings and flags and continues with
                    // the next entry.
                    try {
                        if (key.equals("current")) {
                            cd.tempActual = Double.valueOf("" + e.getValue());
                        } else if (key.equals("desired")) {
                            cd.tempSet = Double.valueOf("" + e.getValue());
                        } else if (key.equals("power")) {
                            cd.isOn = (Boolean) e.getValue();
                        } else if (key.equals("auto_swing")) {
                            cd.autoSwingOn = (Boolean) e.getValue();
                        } else if (key.equals("plasma")) {
                            cd.plasmaOn = (Boolean) e.getValue();
                        } else if (key.equals("lock")) {
                            cd.lockOn = (Boolean) e.getValue();
                        } else if (key.equals("speed")) {

                        }
                        // Runs after every lg_pi485 entry; the first entry seen with the unit on
                        // locks the menu bar in its on state for this update.
                        if (cd.isOn && !menuBarState.lock) {
                            menuBarState.lock = true;
                            menuBarState.state = true;
                        }
                    } catch (Exception ex) {
                        cd.tempActual = 0.0;
                        cd.tempSet = 0.0;
                        cd.isOn = false;
                        cd.autoSwingOn = false;
                        cd.plasmaOn = false;
                        cd.lockOn = false;
                        continue;
                    }

                } else {
                    // values end with a unit character and may use a decimal comma
                    if (key.equals("RoomTemp")) {
                        // For example, "21,5C" loses its last character to become "21,5", then
                        // "21.5", and parses to 21.5.
                        cd.tempActual = Double.valueOf((e.getValue() + "").substring(0, (e.getValue() + "").length() - 1).replace(",", "."));
                    } else if (key.equals("SetTemp")) {
                        cd.tempSet = Double.valueOf((e.getValue() + "").substring(0, (e.getValue() + "").length() - 1).replace(",", "."));
                    } else if (key.equals("OperationStatus")) {
                        // OperationStatus must be a String, and only "ON" means on. FanSpeed and
                        // OperationMode match but change nothing.
                        cd.isOn = ((String) e.getValue()).equals("ON");
                    } else if (key.equals("FanSpeed")) {

                    } else if (key.equals("OperationMode")) {

                    }
                }
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Marks the screen as busy at the start of a touch, so incoming state does not redraw the
        // pressed control. Returning false lets the click still fire. The flag is cleared when the
        // finger lifts or the touch is cancelled.
        int action = event.getActionMasked();
        notUpdate = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return false;
    }



    /**
     * A device stored as the view's tag takes priority and becomes the selected unit; other views
     * act on selectedDevice. The selected id is saved, then the view id picks the "setValue"
     * message. Controls that send to cd.name address the device itself, while the nilan layout
     * controls address cd.climm.name. Every path, early return included, clears notUpdate.
     */
    @Override
    public void onClick(View v) {
        BaseDevice.NilanDevice cd;
        if (v.getTag() != null) {
            cd = (BaseDevice.NilanDevice)v.getTag();
            selectedClimm = cd.id;
        } else {
            cd = selectedDevice;
        }
        // With no device parsed yet there is nothing to send to, so the click is ignored.
        if (selectedDevice == null) {
            notUpdate = false;
            return;
        }
        SharedSettingsHelper.INSTANCE.saveIntValue("selectedClimmID", selectedClimm);
        try {
            switch (v.getId()) {
                // Air unit buttons send an "impuls" value for bypass, weekend and exhaust.
                case R.id.airBypassBtn:
                    connectionManager.justSend("setValue",cd.name,"bypass","impuls");
                    showProgressDialog();
                    break;
                case R.id.airWeekendBtn:
                    connectionManager.justSend("setValue",cd.name,"weekend","impuls");
                    showProgressDialog();
                    break;
                case R.id.airExhaustBtn:
                    connectionManager.justSend("setValue",cd.name,"exhaust","impuls");
                    showProgressDialog();
                    break;
                case R.id.atreaModeVentilaceBtn:
                    // Toggles the value: "auto" is sent as "manual", and any other stored value,
                    // including the "N/A" set for a null map, is sent as "auto".
                    if(cd.atreaVentHandling.equals("auto")){
                        connectionManager.justSend("setValue",cd.name,"air_handling","manual");
                    }else{
                        connectionManager.justSend("setValue",cd.name,"air_handling","auto");
                    }
                    showProgressDialog();
                    break;
                case R.id.atreaModeTeplotaBtn:
                    if(cd.atreaTempHandling.equals("auto")){
                        connectionManager.justSend("setValue",cd.name,"temperature_setting","manual");
                    }else{
                        connectionManager.justSend("setValue",cd.name,"temperature_setting","auto");
                    }
                    showProgressDialog();
                    break;
                case R.id.atreaVentilaceBtn:
                    // Both buttons set "mode" to a fixed text.
                    connectionManager.justSend("setValue",cd.name,"mode","ventilation");
                    showProgressDialog();
                    break;
                case R.id.atreaVentilacePeriodicBtn:
                    connectionManager.justSend("setValue",cd.name,"mode","periodic ventilation");
                    showProgressDialog();
                    break;
                case R.id.climModeClimmBtn:
                    // atrea_Duplex_180, lg_pi485 and Air units get the ClimmMode ordinal under
                    // "mode", Universal units get 1 under "cooling", and any other type gets the
                    // CoolmasterMode name under "OperationMode".
                    if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
                        connectionManager.justSend("setValue",cd.name,"mode", BaseDevice.NilanDevice.ClimmMode.klimatizace.ordinal());
                    }else if(cd.climm.type.equals("Universal")){
                        connectionManager.justSend("setValue",cd.name,"cooling", 1);
                    }else{
                        connectionManager.justSend("setValue",cd.name,"OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Cool.toString());
                    }
                    showProgressDialog();
                    break;

                case R.id.climModeDehuBtn:
                    // For this button and the next, only atrea_Duplex_180, lg_pi485 and Air units
                    // send anything; other types get no message and no dialog.
                    if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
                        connectionManager.justSend("setValue",cd.name,"OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Dry.toString());
                        showProgressDialog();
                    }
                    break;
                case R.id.climModeVentBtn:
                    if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
                        connectionManager.justSend("setValue",cd.name,"OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Fan.toString());
                        showProgressDialog();
                    }
                    break;
                case R.id.climModeHeatBtn:
                    if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
                        connectionManager.justSend("setValue",cd.name,"mode", BaseDevice.NilanDevice.ClimmMode.topeni.ordinal());
                    }else if(cd.climm.type.equals("Universal")){
                        connectionManager.justSend("setValue",cd.name,"heating", 1);
                    }else{
                        connectionManager.justSend("setValue",cd.name,"OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Heat.toString());
                    }
                    showProgressDialog();
                    break;
                case R.id.climModeAutoBtn:
                    // There is no Universal branch for auto, so Universal units get the
                    // OperationMode message.
                    if(cd.climm.type.startsWith("atrea_Duplex_180") || cd.climm.type.equals("lg_pi485") || cd.climm.type.equals("Air")){
                        connectionManager.justSend("setValue",cd.name,"mode", BaseDevice.NilanDevice.ClimmMode.auto.ordinal());
                    }else{
                        connectionManager.justSend("setValue",cd.name,"OperationMode", BaseDevice.ClimmDevice.CoolmasterMode.Auto.toString());
                    }
                    showProgressDialog();
                    break;
                case R.id.climSettSwingBtn:
                    // Sends the opposite of the last parsed flag; the button changes only when the
                    // next state arrives. Lock and plasma follow the same rule.
                    connectionManager.justSend("setValue",cd.name,"auto_swing", cd.autoSwingOn ? false : true);
                    showProgressDialog();
                    break;
                case R.id.climSettLockBtn:
                    connectionManager.justSend("setValue",cd.name,"lock", cd.lockOn ? false : true);
                    showProgressDialog();
                    break;
                case R.id.climSettPlasmaBtn:
                    connectionManager.justSend("setValue",cd.name,"plasma", cd.plasmaOn ? false : true);
                    showProgressDialog();
                    break;
                case R.id.coolmasterAutoFan:
                    // Fan buttons send the CoolmasterModeFan name as text under "FanSpeed".
                    connectionManager.justSend("setValue",cd.name,"FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.Auto.toString());
                    showProgressDialog();
                    break;
                case R.id.coolmasterLowFan:
                    connectionManager.justSend("setValue",cd.name,"FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.Low.toString());
                    showProgressDialog();
                    break;
                case R.id.coolmasterMediumFan:
                    connectionManager.justSend("setValue",cd.name,"FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.Med.toString());
                    showProgressDialog();
                    break;
                case R.id.coolmasterHighFan:
                    connectionManager.justSend("setValue",cd.name,"FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.High.toString());
                    showProgressDialog();
                    break;
                case R.id.coolmasterTopFan:
                    connectionManager.justSend("setValue",cd.name,"FanSpeed", BaseDevice.ClimmDevice.CoolmasterModeFan.Top.toString());
                    showProgressDialog();
                    break;
                case R.id.nilanDeleteLast:
                    // The same reset is sent when any of the three alarm rows is on screen.
                    // isShown also needs every ancestor to be visible, so with no row shown
                    // nothing is sent and no dialog appears.
                    if(ll3.isShown()){
                        connectionManager.justSend("setValue",cd.climm.name,"reset alarm",255);
                        showProgressDialog();
                    }else if(ll2.isShown()){
                        connectionManager.justSend("setValue",cd.climm.name,"reset alarm",255);
                        showProgressDialog();
                    }else if(ll1.isShown()){
                        connectionManager.justSend("setValue",cd.climm.name,"reset alarm",255);
                        showProgressDialog();
                    }
                    break;
                case R.id.heatUp:
                    // Steps from the current set point and truncates: 21.5 becomes 22.5 and is
                    // sent as 22.
                    connectionManager.justSend("setValue",cd.climm.name,"set temperature", (int)(cd.tempSet+1));
                    showProgressDialog();
                    break;
                case R.id.heatDown:
                    // Truncation also applies going down: 21.5 becomes 20.5 and is sent as 20.
                    connectionManager.justSend("setValue",cd.climm.name,"set temperature", (int)(cd.tempSet-1));
                    showProgressDialog();
                    break;
                case R.id.nilanOffProgram:
                    // Program buttons send 0 to 4 under "set program"; 0 belongs to
                    // nilanOffProgram.
                    connectionManager.justSend("setValue",cd.climm.name,"set program", 0);
                    showProgressDialog();
                    break;
                case R.id.nilanProg1:
                    connectionManager.justSend("setValue",cd.climm.name,"set program", 1);
                    showProgressDialog();
                    break;
                case R.id.nilanProg2:
                    connectionManager.justSend("setValue",cd.climm.name,"set program", 2);
                    showProgressDialog();
                    break;
                case R.id.nilanProg3:
                    connectionManager.justSend("setValue",cd.climm.name,"set program", 3);
                    showProgressDialog();
                    break;
                case R.id.nilanProg4:
                    // Program 4 is sent only when the last state reported it available; otherwise
                    // a short toast appears and nothing is sent.
                    if(cd.isProgram4Active) {
                        connectionManager.justSend("setValue", cd.climm.name, "set program", 4);
                        showProgressDialog();
                    }else{
                        Toast.makeText(IHCTAApplication.getApplication(), getString(R.string.nilan_program4_notSet), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.nilanOff:
                    // nilanOff and nilanUnit both toggle "on" from the last parsed isOn.
                    connectionManager.justSend("setValue",cd.climm.name,"on", cd.isOn ? false : true);
                    showProgressDialog();
                    break;
                case R.id.nilanHeat:
                    // nilanHeat, nilanCool and nilanAuto send the fixed numbers 1, 2 and 3 under
                    // "mode".
                    connectionManager.justSend("setValue",cd.climm.name,"mode", 1);
                    showProgressDialog();
                    break;
                case R.id.nilanCool:
                    connectionManager.justSend("setValue",cd.climm.name,"mode", 2);
                    showProgressDialog();
                    break;
                case R.id.nilanAuto:
                    connectionManager.justSend("setValue",cd.climm.name,"mode", 3);
                    showProgressDialog();
                    break;
                case R.id.nilanBoost:
                    // Copied into finals so the dialog callback can use them after onClick
                    // returns. With boost at 0, a number picker asks for a value and sends only a
                    // non-null result. With boost running, 0 is sent to stop it.
                    final int boostVal = cd.boost;
                    final String climmName = cd.climm.name;
                    if(boostVal == 0){
                        NumberPickerDialog monthPickerDialog = NumberPickerDialog.newInstance(OnDialogEndListener.DialogType.numberPicker, 1, 15, 0, getString(android.R.string.ok));
                        monthPickerDialog.setOnDialogEndListener(new OnDialogEndListener() {
                            @Override
                            public void onDialogEnd(DialogType type, Object result) {
                                if (result != null) {
                                    connectionManager.justSend("setValue", climmName, "boost", (int) result);
                                    showProgressDialog();
                                }
                            }

                            // Only the single-result callback sends anything.
                            @Override
                            public void onDialogEnd(DialogType type, Object... result) {

                            }
                        });
                        monthPickerDialog.show(getFragmentManager(), "numberPicker");
                    }else{
                        connectionManager.justSend("setValue",climmName,"boost", 0);
                        showProgressDialog();
                    }
                    break;
                case R.id.nilanOffVent:
                    // Fan levels 0 to 4 go out under "speed fan"; 0 belongs to nilanOffVent.
                    connectionManager.justSend("setValue",cd.climm.name,"speed fan", 0);
                    showProgressDialog();
                    break;
                case R.id.nilanVent1:
                    connectionManager.justSend("setValue",cd.climm.name,"speed fan", 1);
                    showProgressDialog();
                    break;
                case R.id.nilanVent2:
                    connectionManager.justSend("setValue",cd.climm.name,"speed fan", 2);
                    showProgressDialog();
                    break;
                case R.id.nilanVent3:
                    connectionManager.justSend("setValue",cd.climm.name,"speed fan", 3);
                    showProgressDialog();
                    break;
                case R.id.nilanVent4:
                    connectionManager.justSend("setValue",cd.climm.name,"speed fan", 4);
                    showProgressDialog();
                    break;
                case R.id.nilanUnit:
                    connectionManager.justSend("setValue",cd.climm.name,"on", cd.isOn ? false : true);
                    showProgressDialog();
                    break;
            }

        } catch (Exception e) {
            // Any exception while sending lands here; connectionManager also serves as the toast's
            // Context.
            e.printStackTrace();
            Toast.makeText(connectionManager, "Jednotka není dostupná, zkontrolujte síťové připojení.", Toast.LENGTH_SHORT).show();
        }
        // Cleared after every click, handled or not, so the next pushed state redraws the screen.
        notUpdate = false;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){

        // Only user drags that change the level update the label; changes made by code are
        // skipped.
        if (fromUser && currentSpeedLevel != progress) {
            currentSpeedLevel = progress;
            ((TextView) ll.findViewById(R.id.atreaFanSeekbarNumber)).setText("" + currentSpeedLevel);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar){
        // Keeps onClimmStateReceived from redrawing for the whole drag.
        notUpdate = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar){
        // Sends the last level recorded by onProgressChanged. If the drag never changed it, the
        // earlier level is sent again.
        BaseDevice.NilanDevice cd = selectedDevice;
        if (cd != null) {
            connectionManager.justSend("setValue",cd.name,"power", currentSpeedLevel);
        }
        notUpdate = false;
        // Recorded after every drag.
        wasSet = true;
    }

    public enum Setting {
        fan, swing, lock, plasma
    }

    /**
     * Shows a modal dialog that hides itself 4000 ms later. The dialog, handler and runnable are
     * built once and reused, and each call posts one more delayed dismiss of the same runnable.
     * After several quick calls, the dialog therefore closes 4 s after the first one. The Handler
     * binds to the looper of the thread that calls this first.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            // Neither back nor a tap outside closes it; only the posted runnable does.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getString(R.string.makingAction));
        }
        if (mProgressHandler == null) {
            mProgressHandler = new Handler();
        }
        if (mProgressRunnable == null) {
            mProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            };
        }
        mProgressHandler.postDelayed(mProgressRunnable, 4000);
        mProgressDialog.show();
    }
    /**
     * Created on the first drawn update and reused for later ones.
     */
    private SummaryAdapter mSummaryAdapter;
    private ViewGroup modeAirBypass;
    private ViewGroup modeAirWeekend;
    private ViewGroup modeAirExhaust;
    private ViewGroup modeSpeed;
    private ViewGroup modeAtreaVentilation;
    private ViewGroup modeAtreaVentilationPeriodic;
    private ViewGroup modeAtreaTemp;
    private ViewGroup modeAtreaVent;
    private ViewGroup modeFanLow, modeFanMed, modeFanHigh, modeFanTop, modeFanOff;
    private ViewGroup modeClimm, modeHeat, modeDehu, modeAuto, modeAirSpeed;
    private ViewGroup modeOff;
    private ViewGroup programOff, program1, program2, program3, program4;
    /**
     * Its maximum is set for each atrea_Duplex_180 type in prepareClimm; drags arrive at the seek
     * bar callbacks above.
     */
    private SeekBar atreaSeekBar;
    private ImageView down, up, downAir;
    /**
     * On/off icon; its click toggles "on" in onClick.
     */
    private ImageView nilanUnit;
    /**
     * Read-only list of the unit's sensor values. It reads from the device last handed to it,
     * each time a row is drawn.
     */
    public class SummaryAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        /**
         * Replaced by onClimmStateReceived before notifyDataSetChanged, so redrawn rows show the
         * newest values.
         */
        private BaseDevice.NilanDevice device;

        public SummaryAdapter(Context c, BaseDevice.NilanDevice cd) {
            mInflater = LayoutInflater.from(c);
            device = cd;
        }

        @Override
        public int getCount() {
            // Fixed row count: positions 0 to 16 show T0 to T16, 17 shows rh, 18 co2, 19
            // exhaustSpeed and 20 inletSpeed.
            return 21;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item objects; getView reads the device directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one. Every position from 0 to 20 rewrites
            // both texts, so no value from an earlier position stays.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_nilan_summary_item, parent, false);
            }

            TextView title = (TextView)convertView.findViewById(R.id.item_text);
            TextView value = (TextView)convertView.findViewById(R.id.item_value);

            switch (position){
                case 0:
                    title.setText(R.string.nilanT0);
                    // A null climm, set by prepareClimm for a null map, shows "N/A" instead of the
                    // number. The unit follows after a space, as in "21.5 ℃".
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T0), "℃"));
                break;
                case 1:
                    title.setText(R.string.nilanT1);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T1), "℃"));
                break;
                case 2:
                    title.setText(R.string.nilanT2);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T2), "℃"));
                break;
                case 3:
                    title.setText(R.string.nilanT3);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T3), "℃"));
                break;
                case 4:
                    title.setText(R.string.nilanT4);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T4), "℃"));
                break;
                case 5:
                    title.setText(R.string.nilanT5);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T5), "℃"));
                break;
                case 6:
                    title.setText(R.string.nilanT6);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T6), "℃"));
                break;
                case 7:
                    title.setText(R.string.nilanT7);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T7), "℃"));
                break;
                case 8:
                    title.setText(R.string.nilanT8);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T8), "℃"));
                break;
                case 9:
                    title.setText(R.string.nilanT9);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T9), "℃"));
                break;
                case 10:
                    title.setText(R.string.nilanT10);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T10), "℃"));
                break;
                case 11:
                    title.setText(R.string.nilanT11);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T11), "℃"));
                break;
                case 12:
                    title.setText(R.string.nilanT12);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T12), "℃"));
                break;
                case 13:
                    title.setText(R.string.nilanT13);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T13), "℃"));
                break;
                case 14:
                    title.setText(R.string.nilanT14);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T14), "℃"));
                break;
                case 15:
                    title.setText(R.string.nilanT15);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T15), "℃"));
                break;
                case 16:
                    title.setText(R.string.nilanT16);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.T16), "℃"));
                break;
                case 17:
                    title.setText(R.string.nilanRH);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.rh), "%"));
                break;
                case 18:
                    title.setText(R.string.nilanCO2);
                    // CO2 is printed as a whole number without numberFormat, as in "650 ppm".
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : device.co2, "ppm"));
                break;
                case 19:
                    title.setText(R.string.nilanExhaust);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.exhaustSpeed), "%"));
                    break;
                case 20:
                    title.setText(R.string.nilanInlet);
                    value.setText(String.format(Locale.getDefault(), "%s %s", device.climm == null ? "N/A" : numberFormat.format(device.inletSpeed), "%"));
                    break;
            }



            return convertView;
        }
    }
}
