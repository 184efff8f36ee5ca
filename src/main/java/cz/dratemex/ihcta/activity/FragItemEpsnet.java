/*
 * Shows the devices of one room and one reduced menu type in a grid and keeps their states current
 * from network events. When the connection service is attached, it registers an Epsnet listener,
 * and an RF listener if the RFkey setting is on, then builds the device list and adapter in
 * prepareDevices. Each event refreshes every device in that list and recomputes the shared
 * menuBarState: whether any device is on or any shutter is moving. It then posts an adapter
 * refresh and a menu bar update to the UI thread. While notUpdate is set (during the rebuild, a
 * touch or a scroll) both listeners skip events, so the grid is not redrawn under the user.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.EpsnetListener;
import cz.dratemex.ihcta.listeners.RFListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.view.ItemEpsnetAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Mange all EPsnet devices (scenes, lights and others)
 * RF devices are filtered by {@link #prepareDevices()} to get correct lists
 *
 */
public class FragItemEpsnet extends FragItem {

    /**
     * All devices of this type
     */
    private ArrayList<BaseDevice> devices;

    /**
     *  Grid View for this type
     */
    private GridView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a GridView for this cast; that same grid is returned as
        // the fragment's whole view.
        lv = (GridView) inflater.inflate(R.layout.item_frag_epsnet_layout, container, false);

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The device dialog opens only in the lights and others menus, or for a
                // ShutterV2Device in any menu. Returning true in every case consumes the long
                // press, so the item click listener does not fire after it.
                if (menuType == ReducedDeviceType.lights || menuType == ReducedDeviceType.others || parent.getAdapter().getItem(position) instanceof BaseDevice.ShutterV2Device) {
                    ActivityMain.showDeviceDialog((BaseDevice) parent.getAdapter().getItem(position), getFragmentManager());
                }
                return true;
            }
        });

        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the grid pauses listener refreshes so a pending redraw cannot jump
                // the grid under the finger, until the finger lifts. Returning false lets the grid
                // handle the touch normally.
                int action = event.getActionMasked();
                notUpdate = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
                return false;
            }
        });
        lv.setOnItemClickListener(lvListener);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Dragging or flinging pauses event redraws; any other state (idle) lets them run
                // again.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        notUpdate = true;
                        break;
                    default:
                        notUpdate = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return lv;
    }

    /**
     * Room and menu type travel as serializable arguments under the keys "room" and "menuType", so
     * both survive fragment re-creation.
     */
    public static FragItemEpsnet newFragItemEspnet(RoomMeta.Room actualRoom, ReducedDeviceType menuType) {
        FragItemEpsnet newFrag = new FragItemEpsnet();
        Bundle b = new Bundle();
        b.putSerializable("room", actualRoom);
        b.putSerializable("menuType", menuType);
        newFrag.setArguments(b);

        return newFrag;
    }

    @Override
    public void onPause() {
        // connectionManager is null until the service has connected. Both unregister calls run
        // even when RF events were never registered because RFkey was off.
        if (connectionManager != null) {
            connectionManager.unregistreEspnetEvents();
            connectionManager.unregistreRFEvents();
        }
        super.onPause();
    }

    @Override
    void onServiceConnected(ConnectionService connectionManager) {
        super.onServiceConnected(connectionManager);
        // Without a room nothing is registered and no device list is built.
        if (actualRoom != null) {
            if (SharedSettingsHelper.INSTANCE.getValueBoolean("RFkey")) {
                // The RF and Epsnet registrations each get their own device set, queried from the
                // content resolver for this room. The Epsnet call also passes the communication
                // preference string.
                connectionManager.registerRFEvents(rfListener, BaseDevice.prepareRFDevices(getActivity().getContentResolver(), actualRoom.id));
            }
            connectionManager.registerEpsnetEvents(epsnetListener, BaseDevice.prepareEpsnetDevices(getActivity().getContentResolver(), actualRoom.id), SharedSettingsHelper.INSTANCE.getValueString(getActivity().getApplicationContext().getString(R.string.communicationPref)));

            // Runs after both registrations, so the grid is filled from the database and the
            // listeners then keep it current.
            prepareDevices();
        }
    }

    private ItemEpsnetAdapter deviceAdapter;

    //click listeners
    private AdapterView.OnItemClickListener lvListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseDevice d = (BaseDevice) parent.getAdapter().getItem(position);
            // Only these six menu types react to a plain click; any other menu type, such as
            // heatControl4, does nothing. Clearing notUpdate lets the next event redraw the
            // toggled state.
            switch (menuType) {
                case lights:
                case others:
                case scenes:
                case shutters:
                case heat:
                case info:
                    ActivityMain.responseDeviceClick(d, connectionManager);
                    notUpdate = false;
                    break;
            }
        }
    };

    private RFListener rfListener = new RFListener() {

        @Override
        public void onRFReceived(HashMap<String, Object> result) {
            // Events are dropped while updates are paused, when the fragment is detached
            // (getActivity() is null), or when the result map is empty.
            if (!notUpdate && getActivity() != null && !result.isEmpty()) {
                // lock marks that some device has already been found active in this pass. The
                // first active device sets lock and state to true, and later devices leave them as
                // they are. If none is found, state is set to false after the loop. For example,
                // with three RF lights where only the second is on, the pass ends with state true.
                menuBarState.lock = false;

                //change states to devices (except shutters) and check state of blocked devices (shutters)
                for (BaseDevice d : devices) {
                    ActivityMain.refreshRFDevice(d, result);

                    switch (d.deviceType) {
                        case shutters:
                            // Every device in the shutters branch is cast to ShutterDevice; a
                            // moving shutter (goingDown or goingUp) counts as active.
                            BaseDevice.ShutterDevice sd = (BaseDevice.ShutterDevice) d;
                            if ((sd.state == BaseDevice.ShutterState.goingDown || sd.state == BaseDevice.ShutterState.goingUp) && !menuBarState.lock) {
                                menuBarState.lock = true;
                                menuBarState.state = true;
                            }
                            break;
                        case scenes:
                            break;
                        case meter:
                            break;
                        default:
                            // Only RFDevice instances have an on flag to read; other devices in
                            // the default branch never switch the menu bar on.
                            if (d instanceof BaseDevice.RFDevice && ((BaseDevice.RFDevice) d).on && !menuBarState.lock) {
                                menuBarState.lock = true;
                                menuBarState.state = true;
                            }
                            break;
                    }

                }
                if (!menuBarState.lock) {
                    menuBarState.state = false;
                }

                //change ListView content and Menu Bar
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public synchronized void run() {
                        deviceAdapter.notifyDataSetChanged();
                        changeMenuBar(menuBarState.state, menuType);
                    }
                });
            }
        }

        @Override
        public void onConnectionError(String what) {
        }
    };

    private EpsnetListener epsnetListener = new EpsnetListener() {

        @Override
        public void onEspnetReceived(HashMap<String, String> result) {
            // The heatControl4 menu ignores Epsnet events entirely, so its devices and menu bar
            // are not changed from here.
            if (!notUpdate && getActivity() != null && menuType != ReducedDeviceType.heatControl4) {
                menuBarState.lock = false;

                //change states to devices and check state of blocked devices (shutters)
                for (BaseDevice d : devices) {
                    ActivityMain.refreshDevice(d, result);

                    switch (d.deviceType) {
                        case shutters:
                            BaseDevice.ShutterDevice sd = (BaseDevice.ShutterDevice) d;
                            if ((sd.state == BaseDevice.ShutterState.goingDown || sd.state == BaseDevice.ShutterState.goingUp) && !menuBarState.lock) {
                                menuBarState.lock = true;
                                menuBarState.state = true;
                            }
                            break;
                        case shutters_v2:
                            BaseDevice.ShutterV2Device sdv2 = (BaseDevice.ShutterV2Device) d;
                            if ((sdv2.state == BaseDevice.ShutterState.goingDown || sdv2.state == BaseDevice.ShutterState.goingUp) && !menuBarState.lock) {
                                menuBarState.lock = true;
                                menuBarState.state = true;
                            }
                            // Besides counting toward the menu bar, each ShutterV2Device is also
                            // handed to FragShutters so its state is refreshed there.
                            FragShutters.refreshDevice((BaseDevice.ShutterV2Device) d);
                            break;
                        case scenes:
                            break;
                        case meter:
                            break;
                        case heatControl4:
                            break;
                        default:
                            // RF devices (and heat devices) are no EpsnetDevice: their state
                            // comes from elsewhere, and the cast would stop this poll.
                            if (d instanceof BaseDevice.EpsnetDevice && ((BaseDevice.EpsnetDevice) d).on && !menuBarState.lock) {
                                menuBarState.lock = true;
                                menuBarState.state = true;
                            }
                            break;
                    }

                }
                if (!menuBarState.lock) {
                    menuBarState.state = false;
                }

                //change temperature and ListView content and Menu Bar

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public synchronized void run() {
                        try {
                            if (ActivityMain.tempInBool) {
                                // Values of zero or above get an explicit "+", and negative values
                                // keep the sign from formatting; the text ends with ℃. When
                                // tempInBool or tempOutBool is false, that field shows "--"
                                // instead.
                                String textIN = (ActivityMain.formatValueTemperature(ActivityMain.tempIn) >= 0 ? "+" : "").concat(ActivityMain.format2.format(ActivityMain.formatValueTemperature(ActivityMain.tempIn))).concat("℃");
                                ((TextView) getActivity().findViewById(R.id.temp_in)).setText(textIN);
                            } else {
                                ((TextView) getActivity().findViewById(R.id.temp_in)).setText("--");
                            }

                            if (ActivityMain.tempOutBool) {
                                String textOUT = (ActivityMain.formatValueTemperature(ActivityMain.tempOut) >= 0 ? "+" : "").concat(ActivityMain.format2.format(ActivityMain.formatValueTemperature(ActivityMain.tempOut))).concat("℃");
                                ((TextView) getActivity().findViewById(R.id.temp_out)).setText(textOUT);
                            } else {
                                ((TextView) getActivity().findViewById(R.id.temp_out)).setText("--");
                            }
                        } catch (Exception e) {
                            // Any failure while setting the temperature texts, for example a view
                            // that is not found, is printed and swallowed, so the adapter refresh
                            // and menu bar update below still run.
                            e.printStackTrace();
                        }
                        deviceAdapter.notifyDataSetChanged();
                        changeMenuBar(menuBarState.state, menuType);
                    }
                });
            }
        }

        @Override
        public void onConnectionError(String what) {

        }
    };

    /**
     * Get devices of this type
     */
    private void prepareDevices() {
        // Listener passes are blocked while devices and the adapter are being replaced, and they
        // are re-enabled at the end of this method.
        notUpdate = true;

        BaseDevice.Device[] devs = BaseDevice.getEpsnetDevicesByRoomAndTypeNegative(getActivity().getContentResolver(), menuType.reduecedTypeToFull(), actualRoom.id);


        //prepare RF devices by there types
        BaseDevice.Device[] rf_devs = BaseDevice.getEpsnetDevicesByRoomAndTypeNegative(getActivity().getContentResolver(), new DeviceType[]{DeviceType.rfDevice}, actualRoom.id);
        List<BaseDevice.Device> rf_device_list = new ArrayList<>();

        // Each RF device is kept only if its type string belongs to the current menu. For example,
        // the lights menu keeps "lamp", "light", "dimmed light" and "rgb light". In any menu
        // without a branch here, such as info, no RF device is kept.
        for (BaseDevice.Device d : rf_devs) {
            if (d instanceof BaseDevice.RFDevice) {
                if (menuType.equals(ReducedDeviceType.lights)) {
                    if (((BaseDevice.RFDevice) d).type.equals("lamp") || ((BaseDevice.RFDevice) d).type.equals("light") || ((BaseDevice.RFDevice) d).type.equals("dimmed light") || ((BaseDevice.RFDevice) d).type.equals("rgb light")) {
                        rf_device_list.add(d);
                    }
                } else if (menuType.equals(ReducedDeviceType.shutters)) {
                    if (((BaseDevice.RFDevice) d).type.equals("blinds") || ((BaseDevice.RFDevice) d).type.equals("gate")) {
                        rf_device_list.add(d);
                    }
                } else if (menuType.equals(ReducedDeviceType.heat)) {
                    if (((BaseDevice.RFDevice) d).type.equals("heating") || ((BaseDevice.RFDevice) d).type.equals("ventilation") || ((BaseDevice.RFDevice) d).type.equals("climatization")) {
                        rf_device_list.add(d);
                    }
                } else if (menuType.equals(ReducedDeviceType.others)) {
                    if (((BaseDevice.RFDevice) d).type.equals("irrigation") || ((BaseDevice.RFDevice) d).type.equals("dehumidifier") || ((BaseDevice.RFDevice) d).type.equals("appliance") || ((BaseDevice.RFDevice) d).type.equals("thermometer") || ((BaseDevice.RFDevice) d).type.equals("detector")) {
                        rf_device_list.add(d);
                    }
                } else if (menuType.equals(ReducedDeviceType.scenes)) {
                    if (((BaseDevice.RFDevice) d).type.equals("scene")) {
                        rf_device_list.add(d);
                    }
                }

            }

        }

        //when there are matching RF devices, they replace the list
        if (!rf_device_list.isEmpty()) {
            // For example, a lights menu with two Epsnet lights and one RF "lamp" shows only the
            // lamp.
            devs = new BaseDevice.Device[rf_device_list.size()];
            rf_device_list.toArray(devs);

        }

        //prepare list for adapter
        devices = new ArrayList<>(Arrays.asList(devs));

        //for info page add special Device
        if (menuType == ReducedDeviceType.info) {
            // The info page shows the main list first and then these read-only devices of the
            // listed types.
            BaseDevice.Device[] readOnly = BaseDevice.getEpsnetDevicesToRead(getActivity().getContentResolver(), new DeviceType[]{DeviceType.scenes, DeviceType.miele, DeviceType.camera, DeviceType.cameras, DeviceType.conditioning, DeviceType.heatControl, DeviceType.meter, DeviceType.thermals, DeviceType.thermalsMeteo}, actualRoom.id);
            devices.addAll(Arrays.asList(readOnly));
        }

        // A new adapter is built over the same list object that the listeners iterate, so
        // notifyDataSetChanged shows the refreshed states.
        deviceAdapter = new ItemEpsnetAdapter(getActivity(), devices, getFragmentManager());

        lv.setAdapter(deviceAdapter);
        notUpdate = false;

    }
}
