/*
 * Shows a horizontally paged row of category icons for a room, a media zone or the energy view,
 * and reports the chosen category to the host activity. The container id picks the mode in
 * onCreate, and onAttach takes the host as OnMenuChangedListener along with a ContentResolver.
 * Each onItemChanged call rebuilds the menu for the new item. It collects the categories that have
 * devices or licences, inserts arrow cells between pages of eight, maps each type to its position,
 * picks the active type, then installs a new MenuAdapter and jumps to that type's page. Clicks
 * move the highlight, and onPause/onDestroy write the last choice to shared settings.
 */
package cz.dratemex.ihcta.activity;

import static android.view.View.FOCUS_LEFT;
import static android.view.View.FOCUS_RIGHT;
import static cz.dratemex.ihcta.provider.BaseDevice.getEpsnetDevicesByRoomAndTypeNegative;
import static cz.dratemex.ihcta.provider.BaseDevice.getEpsnetDevicesToRead;
import static cz.dratemex.ihcta.provider.BaseDevice.getEpsnetDevicesToWrite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.dratemex.ihcta.Item;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.common.LicenceManager;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.common.OverviewGrup.GrupWrapper;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.OnItemChangedListener;
import cz.dratemex.ihcta.listeners.ZoneListener;
import cz.dratemex.ihcta.provider.BaseDevice.Device;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.RoomMeta.Room;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta.ZoneDevice;
import cz.dratemex.ihcta.view.MenuAdapter;
import cz.dratemex.ihcta.view.MenuAdapter.OnInstantiateIconListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragMenu extends Fragment implements OnItemChangedListener, OnClickListener, ZoneListener,
        OnInstantiateIconListener {

    /**
     * Created empty in onCreateView; it only gets an adapter once onItemChanged has built a menu,
     * so onItemChanged must not run before the view exists.
     */
    private ViewPager menuPager;
    private MenuAdapter menuAdapter;
    private ContentResolver cr;
    private Item mItem;
    /**
     * Fixed once in onCreate from the container id and never changed afterwards; it decides which
     * builder onItemChanged calls and which settings keys are used.
     */
    private Item.ItemMode mMode;
    private OnMenuChangedListener menuChange;
    /**
     * Weakly held so a page view the pager drops can be collected; when the reference is cleared,
     * deselectIcon finds the view again from deviceList and lastPage.
     */
    private WeakReference<View> lastSelectedView;
    /**
     * Maps each menu type to its position in the final list, arrow cells included, so position / 8
     * gives the pager page and position % 8 the cell on that page.
     */
    private HashMap<ReducedDeviceType, Integer> deviceList;
    private int lastPage;
    /**
     * actualType is the highlighted category; defaultType is a preset from onDefaultPreset or
     * onZoneTypeChanged that takes priority over the saved index when a room or zone menu is
     * built.
     */
    private ReducedDeviceType actualType, defaultType;
    /**
     * Settings keys for the current mode, chosen in onCreate so the three menus keep separate
     * saved positions.
     */
    private String mIndexTag, mPageTag;
    private static final String LAST_INDEX_ENERGY_TAG = "lastIndexEnergy";
    private static final String LAST_PAGE_ENERGY_TAG = "lastPageEnergy";
    private static final String LAST_INDEX_ZONE_TAG = "lastIndexZone";
    private static final String LAST_PAGE_ZONE_TAG = "lastPageZone";
    private static final String LAST_INDEX_ROOM_TAG = "lastIndexRoom";
    private static final String LAST_PAGE_ROOM_TAG = "lastPageRoom";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id of the layout slot holding this fragment selects the mode; any id other than
        // energyMenu or zoneMenu gives room mode.
        switch (getId()) {
        case R.id.energyMenu:
            mMode = Item.ItemMode.energy;
            mIndexTag = LAST_INDEX_ENERGY_TAG;
            mPageTag = LAST_PAGE_ENERGY_TAG;
            break;
        case R.id.zoneMenu:
            mMode = Item.ItemMode.zone;
            mIndexTag = LAST_INDEX_ZONE_TAG;
            mPageTag = LAST_PAGE_ZONE_TAG;
            break;
        default:
            mMode = Item.ItemMode.room;
            mIndexTag = LAST_INDEX_ROOM_TAG;
            mPageTag = LAST_PAGE_ROOM_TAG;
            break;
        }

        mItem = new Item(mMode);
    }

    /**
     * Create View as viewpager, which contain just the menu icons
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        menuPager = new ViewPager(getActivity());
        return menuPager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnMenuChangedListener, otherwise this cast throws as
        // soon as the fragment is attached.
        menuChange = (OnMenuChangedListener) activity;
        cr = activity.getContentResolver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the highlighted icon before its type is saved, so a resumed fragment does not
        // show two icons as on.
        deselectIcon();

        if (actualType != null) {
            switch (mMode) {

            case room:
                if (actualType != null) {
                    SharedSettingsHelper.INSTANCE.saveIntValue(mIndexTag, actualType.ordinal());

                }
                break;
            case zone:
                // Zone mode saves under a per-zone key made of room name, "-" and zone name (e.g.
                // "Living-Zone1"), so each zone remembers its own category; prepareMenuZone reads
                // the same key.
                SharedSettingsHelper.INSTANCE.saveIntValue(((ZoneDevice) mItem.getItem()).roomName + "-"
                        + ((ZoneDevice) mItem.getItem()).zone.name, actualType.ordinal());
                break;
            case energy:
                SharedSettingsHelper.INSTANCE.saveIntValue(mIndexTag, actualType.ordinal());
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the saved index to -1 and page to 0 once the fragment is destroyed, overwriting
        // what onPause saved for room and energy mode; the per-zone key from onPause is not
        // touched and survives.
        SharedSettingsHelper.INSTANCE.saveIntValue(mIndexTag, -1);
        SharedSettingsHelper.INSTANCE.saveIntValue(mPageTag, 0);
    }

    private void prepareCameraDevices(ArrayList<ReducedDeviceType> deviceList) {
        // Counts cameras over the whole content provider, not per room, so every room shows the
        // cameras icon once any camera exists.
        if (CameraMeta.getAllCameras(getActivity().getContentResolver()).length != 0) {
            deviceList.add(ReducedDeviceType.cameras);
        }
    }

    private void prepareMieleDevices(ArrayList<ReducedDeviceType> deviceList) {
        if (SharedSettingsHelper.INSTANCE.getValueBoolean("miele")) {
            deviceList.add(ReducedDeviceType.miele);
        }
    }

    private void prepareClimmDevices(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        List<DeviceType> devices = new ArrayList<DeviceType>();

        devices.add(DeviceType.climms);

        // Adds the a_c category only when the query for climms devices in this room returns at
        // least one device.
        if (getEpsnetDevicesByRoomAndTypeNegative(cr, devices.toArray(new DeviceType[devices.size()]), roomId).length != 0) {
            deviceList.add(ReducedDeviceType.a_c);
        }
    }

    private void prepareNilanDevices(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        List<DeviceType> devices = new ArrayList<DeviceType>();

        devices.add(DeviceType.nilan);

        if (getEpsnetDevicesByRoomAndTypeNegative(cr, devices.toArray(new DeviceType[devices.size()]), roomId).length != 0) {
            deviceList.add(ReducedDeviceType.nilan);
        }
    }

    private void prepareBiosuntecDevices(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        List<DeviceType> devices = new ArrayList<DeviceType>();

        devices.add(DeviceType.biosuntec);

        deviceList.add(ReducedDeviceType.biosuntec);
    }

    private void prepareEpsnetDevices(ArrayList<ReducedDeviceType> deviceList, int roomId, GrupWrapper data) {

        // Each enabled group type maps to one add method; any group type not listed here adds
        // nothing.
        switch (data.getGrupType()) {
        case svetla:
            addLights(deviceList, roomId);
            break;

        case zaluzie:
            addShutters(deviceList, roomId);
            break;

        case topeni:
            addHeat(deviceList, roomId);
            break;
        case heatControl4:
            addHeatControl4(deviceList, roomId);
            break;
        case ostatni:

            addOthers(deviceList, roomId);

            break;

        case sceny:
            addScenes(deviceList, roomId);
            break;

        case info:
            addInfo(deviceList, roomId);
            break;
        }
    }

    private void addInfo(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        Device[] temp = getEpsnetDevicesToWrite(cr, new DeviceType[] { DeviceType.thermals, DeviceType.thermalsMeteo },
                roomId);
        Device[] readOnly = getEpsnetDevicesToRead(
                cr,
                new DeviceType[] { DeviceType.scenes, DeviceType.miele, DeviceType.camera, DeviceType.cameras,
                        DeviceType.conditioning, DeviceType.heatControl, DeviceType.meter }, roomId);
        // The info icon appears if the room has writable thermal devices or any readable device of
        // the listed types.
        if (temp.length != 0 || readOnly.length != 0) {
            deviceList.add(ReducedDeviceType.info);
        }
    }

    private void addScenes(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        Device[] temp = getEpsnetDevicesToWrite(cr, new DeviceType[] { DeviceType.scenes, DeviceType.rfDevice }, roomId);
        if (temp.length != 0) {
            deviceList.add(ReducedDeviceType.scenes);
        }
    }

    private void addLights(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        Device[] temp = getEpsnetDevicesToWrite(
                cr,
                new DeviceType[] { DeviceType.lights, DeviceType.lamps, DeviceType.rfDevice, DeviceType.rgb },
                roomId);
        if (temp.length != 0) {
            deviceList.add(ReducedDeviceType.lights);
        }
    }

    private void addShutters(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        Device[] temp = getEpsnetDevicesToWrite(cr, new DeviceType[] { DeviceType.shutters, DeviceType.garage,
                DeviceType.gate, DeviceType.rfDevice }, roomId);
        if (temp.length != 0) {
            deviceList.add(ReducedDeviceType.shutters);
        }
    }

    private void addHeat(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        Device[] temp = getEpsnetDevicesToWrite(cr, new DeviceType[] { DeviceType.heating, DeviceType.rfDevice }, roomId);
        if (temp.length != 0) {
            deviceList.add(ReducedDeviceType.heat);
        }
        temp = getEpsnetDevicesToWrite(cr, new DeviceType[] { DeviceType.heatControl4 }, roomId);
        // addHeat and addHeatControl4 can both add heatControl4; the contains check keeps it to
        // one entry, since a duplicate would give two cells but only one position in deviceList.
        if (temp.length != 0 && !deviceList.contains(ReducedDeviceType.heatControl4)) {
            deviceList.add(ReducedDeviceType.heatControl4);
        }
    }

    private void addHeatControl4(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        Device[] temp = getEpsnetDevicesToWrite(cr, new DeviceType[] { DeviceType.heatControl4 }, roomId);
        if (temp.length != 0 && !deviceList.contains(ReducedDeviceType.heatControl4)) {
            deviceList.add(ReducedDeviceType.heatControl4);
        }
    }

    private void addOthers(ArrayList<ReducedDeviceType> deviceList, int roomId) {
        Device[] temp = getEpsnetDevicesToWrite(
                cr,
                new DeviceType[] { DeviceType.airing, DeviceType.conditioning, DeviceType.dehumidify,
                        DeviceType.on_off, DeviceType.watering, DeviceType.iSceneRele, DeviceType.rfDevice,
                        DeviceType.blank }, roomId);
        if (temp.length != 0) {
            deviceList.add(ReducedDeviceType.others);
        }
    }

    private void prepareMenuRoom(Room room) {
        // vytvoreni seznamu dle skupin
        ArrayList<ReducedDeviceType> devices = new ArrayList<ReducedDeviceType>();
        ArrayList<GrupWrapper> items = OverviewGrup.getGrups();

        // Menu order follows the order of OverviewGrup.getGrups(); disabled groups are skipped,
        // and each group type also needs its licence flag.
        for (GrupWrapper data : items) {
            if (data.enabled) {
                try {
                    switch (data.getGrupType()) {
                    case a_c:
                        if (LicenceManager.INSTANCE.hasClimm) {
                            prepareClimmDevices(devices, room.id);
                        }
                        break;
                    case nilan:
                        if (LicenceManager.INSTANCE.hasNilan) {
                            prepareNilanDevices(devices, room.id);
                        }
                        break;
                    case miele:
                        if (LicenceManager.INSTANCE.hasMiele) {
                            prepareMieleDevices(devices);
                        }
                        break;
                    case kamery:
                        if (LicenceManager.INSTANCE.hasCameras) {
                            prepareCameraDevices(devices);
                        }
                        break;
                    default:

                        if (LicenceManager.INSTANCE.hasInels) {
                            prepareEpsnetDevices(devices, room.id, data);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while querying a group leaves this screen for ActivityMain and
                    // finishes the current activity, though the loop still goes on to the
                    // remaining groups.
                    Intent main = new Intent(getActivity().getBaseContext(), ActivityMain.class);
                    startActivity(main);
                    getActivity().finish();
                }
            }
        }

        // With no categories the old adapter, actualType and deviceList stay as they were.
        if (devices != null && devices.size() > 0) {
            // pridani sipek
            prepareArrows(devices);
            // zaloha pozice
            deviceList = new HashMap<ReducedDeviceType, Integer>();
            int counter = 0;

            for (ReducedDeviceType type : devices) {
                deviceList.put(type, counter);
                counter++;
            }

            // prednastavime prvni
            if (defaultType != null) {
                actualType = defaultType;
            } else {
                // The saved value is an enum ordinal, and -1 (written by onDestroy) means nothing
                // was saved, so the first category is used instead.
                if (SharedSettingsHelper.INSTANCE.getIntValue(mIndexTag) != -1) {
                    actualType = ReducedDeviceType.values()[SharedSettingsHelper.INSTANCE.getIntValue(mIndexTag)];
                } else {
                    actualType = devices.get(0);
                }
            }

            try {
                if (deviceList.size() == 0) {
                    return;
                }
                // If actualType is not in this room's list, get returns null and unboxing throws;
                // the catch then falls back to the first category. Example: position 10 gives page
                // 10 / 8 = 1.
                lastPage = deviceList.get(actualType) / 8;
            } catch (Exception e) {
                actualType = devices.get(0);
                lastPage = deviceList.get(actualType) / 8;
            }

            // aktualizujeme
            menuAdapter = new MenuAdapter(getActivity(), devices, this, mMode, actualType);
            menuChange.onMenuChanged(actualType);
            menuPager.setAdapter(menuAdapter);
            menuPager.setCurrentItem(lastPage);
        }
    }

    private void prepareEnergyMenu() {
        // vytvoreni seznamu
        ArrayList<ReducedDeviceType> devices = new ArrayList<ReducedDeviceType>();

        devices.add(ReducedDeviceType.gas);
        devices.add(ReducedDeviceType.electricity);
        devices.add(ReducedDeviceType.water);
        devices.add(ReducedDeviceType.summary);

        int lastIndex = SharedSettingsHelper.INSTANCE.getIntValue(mIndexTag);

        // A saved index of 0 or -1 both give gas; any other value is taken as an enum ordinal.
        actualType = lastIndex <= 0 ? ReducedDeviceType.gas : ReducedDeviceType.values()[lastIndex];

        prepareArrows(devices);

        deviceList = new HashMap<ReducedDeviceType, Integer>();
        int counter = 0;
        for (ReducedDeviceType type : devices) {
            deviceList.put(type, counter);
            counter++;
        }

        // aktualizujeme
        menuAdapter = new MenuAdapter(getActivity(), devices, this, mMode, actualType);
        // Energy mode pages by four, so with its four fixed items every position gives page 0.
        lastPage = deviceList.get(actualType) / 4;
        menuChange.onMenuChanged(actualType);
        menuPager.setAdapter(menuAdapter);
        menuPager.setCurrentItem(lastPage);
    }

    private void prepareMenuZone(ZoneDevice zone) {
        // vytvoreni seznamu
        ArrayList<ReducedDeviceType> devices = new ArrayList<ReducedDeviceType>();

        // Audio zones offer only music and video zones tv, film and foto; any other zone type gets
        // all four.
        switch (zone.type) {
        case audio:
            devices.add(ReducedDeviceType.music);
            break;
        case video:
            devices.add(ReducedDeviceType.tv);
            devices.add(ReducedDeviceType.film);
            devices.add(ReducedDeviceType.foto);
            break;
        default:
            // audiovideo - nutno pridat vsechny mozne do seznamu
            devices.add(ReducedDeviceType.tv);
            devices.add(ReducedDeviceType.film);
            devices.add(ReducedDeviceType.music);
            devices.add(ReducedDeviceType.foto);
            break;
        }

        // pamatovani posledniho typu - pouze prepnuti na nastavene zony
        if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("zoneStart", false)) {
            // Only read when the activity was started with zoneStart true; 0 and values past the
            // enum's end are ignored.
            int value = SharedSettingsHelper.INSTANCE.getIntValue(zone.roomName + "-" + zone.zone.name);
            if (value != 0 && value < ReducedDeviceType.values().length) {
                defaultType = ReducedDeviceType.values()[value];
                // Clearing the extra means the saved zone category is applied once per start, not
                // on every later zone change.
                getActivity().getIntent().putExtra("zoneStart", false);
            }
        }

        // pridani sipek
        prepareArrows(devices);

        // zaloha pozice
        deviceList = new HashMap<ReducedDeviceType, Integer>();
        int counter = 0;

        for (ReducedDeviceType type : devices) {
            deviceList.put(type, counter);
            counter++;
        }

        // prednastavime prvni
        if (defaultType != null) {
            actualType = defaultType;
        } else {
            actualType = devices.get(0);
        }

        // aktualizujeme
        menuAdapter = new MenuAdapter(getActivity(), devices, this, mMode, actualType);
        try {
            // A defaultType missing from this zone's list (e.g. film for an audio zone) makes get
            // return null and throw, and the catch falls back to the first entry; the adapter
            // above was already built with the earlier actualType.
            lastPage = deviceList.get(actualType) / 8;
        } catch (Exception e) {
            actualType = devices.get(0);
            lastPage = deviceList.get(actualType) / 8;
        }
        menuChange.onMenuChanged(actualType);
        menuPager.setAdapter(menuAdapter);
        menuPager.setCurrentItem(lastPage);
    }

    private void prepareArrows(ArrayList<ReducedDeviceType> array) {
        // vkladani sipek na predem definovane pozice
        if (array.size() > 8) {
            int pageCounter = 1;

            for (int i = 0; i < array.size(); i++) {
                if (i == (pageCounter * 8) - 1) {
                    array.add(i, ReducedDeviceType.arrow);
                } else if (i == array.size() - 1 && array.get(i) != ReducedDeviceType.arrow) {
                    array.add(array.size(), ReducedDeviceType.arrow);
                    return;
                }

                // Moves the target to the next page's last cell once the current one is passed,
                // e.g. from 7 to 15 after i = 7.
                if (i >= (pageCounter * 8) - 1) {
                    pageCounter++;
                }
            }
        }
    }

    protected void deselectIcon() {
        // pokus o odkaz k poslednimu oznacenemu
        if (lastSelectedView == null || lastSelectedView.get() == null) {
            // neni mozno, pokus o znovu nalezeni designu
            if (deviceList == null || deviceList.size() <= 0 || deviceList.get(actualType) == null)
                return;

            LinearLayout ll;
            try {

                // Page index is position / 8; if that lookup throws, the first page's layout is
                // used.
                ll = (LinearLayout) menuPager.getChildAt(deviceList.get(actualType) / 8);
            } catch (Exception e) {
                ll = (LinearLayout) menuPager.getChildAt(0);
            }

            if (ll == null) {
                return;
            }

            // The cell within the page is position minus lastPage × 8, which assumes lastPage
            // still matches actualType's page.
            lastSelectedView = new WeakReference<View>(ll.getChildAt(deviceList.get(actualType) - (lastPage * 8)));
        }

        // Index 0 of getCustomizeValue is the off drawable; the signal bar is also switched off
        // and its tag cleared so onMenuBarChanged treats its state as false.
        lastSelectedView.get().setBackgroundResource(R.drawable.menu_icon_bcg_off);
        ((ImageView) lastSelectedView.get().findViewById(R.id.menuIcon)).setImageResource(getCustomizeValue(actualType)[0]);

        ImageView iv = (ImageView) lastSelectedView.get().findViewById(R.id.menuBar);
        iv.setImageResource(R.drawable.menu_icon_signalizace_off);
        iv.setTag(null);

    }

    protected void selectIcon(View v) {
        // Each icon view carries its ReducedDeviceType as its tag; lastPage is recomputed so a
        // later deselectIcon can find this view again if the weak reference is cleared.
        actualType = (ReducedDeviceType) v.getTag();
        lastPage = deviceList.get(actualType) / 8;

        lastSelectedView = new WeakReference<View>(v);

        v.setBackgroundResource(R.drawable.menu_icon_bcg_on);
        ((ImageView) v.findViewById(R.id.menuIcon)).setImageResource(getCustomizeValue(actualType)[1]);
        menuAdapter.setActualView(actualType);

        menuChange.onMenuChanged(actualType);
    }

    /**
     * Returns {off drawable, on drawable, label string} for a type. Callers index [0] and [1], so
     * the types they pass must be among the cases listed here.
     */
    public static int[] getCustomizeValue(ReducedDeviceType type) {

        int[] icons;

        switch (type) {
        case info:
            icons = new int[] { R.drawable.info_off, R.drawable.info_on, R.string.info };
            break;
        case a_c:
            icons = new int[] { R.drawable.overview_klima_off, R.drawable.overview_klima_on, R.string.conditiooning };
            break;

        case nilan:
            icons = new int[] { R.drawable.overview_nilan_off, R.drawable.overview_nilan_on, R.string.nilan };
            break;
        case cameras:
            icons = new int[] { R.drawable.overview_kamera_off, R.drawable.overview_kamera_on, R.string.cameras };
            break;
        case miele:
            icons = new int[] { R.drawable.overview_miele_off, R.drawable.overview_miele_on, R.string.miele };
            break;
        case others:
            icons = new int[] { R.drawable.ostatni_off, R.drawable.ostatni_on, R.string.others };
            break;
        case scenes:
            icons = new int[] { R.drawable.menu_sceny_off, R.drawable.menu_sceny_on, R.string.scenes };
            break;
        case lights:
            icons = new int[] { R.drawable.overview_svetlo_off, R.drawable.overview_svetlo_on, R.string.lights };
            break;
        case heat:
            icons = new int[] { R.drawable.menu_topeni_off, R.drawable.menu_topeni_on, R.string.heat };
            break;
        case heatControl4:
            icons = new int[] { R.drawable.menu_topeni_off, R.drawable.menu_topeni_on, R.string.heating };
            break;
        case shutters:
            icons = new int[] { R.drawable.overview_zaluzie_off, R.drawable.overview_zaluzie_on, R.string.shutters };
            break;
        case film:
            icons = new int[] { R.drawable.zone_video_off, R.drawable.zone_video_on, R.string.film };
            break;
        case music:
            icons = new int[] { R.drawable.zone_hudba_off, R.drawable.zone_hudba_on, R.string.music };
            break;
        case foto:
            icons = new int[] { R.drawable.zone_foto_off, R.drawable.zone_foto_on, R.string.foto };
            break;
        case tv:
            icons = new int[] { R.drawable.zone_tv_off, R.drawable.zone_tv_on, R.string.tv };
            break;
        case gas:
            icons = new int[] { R.drawable.energy_menu_gas_off, R.drawable.energy_menu_gas_on, R.string.energyMenuGas };
            break;
        case electricity:
            icons = new int[] { R.drawable.energy_menu_electricity_off, R.drawable.energy_menu_electricity_on,
                    R.string.energyMenuElectricity };
            break;
        case water:
            icons = new int[] { R.drawable.energy_menu_water_off, R.drawable.energy_menu_water_on,
                    R.string.energyMenuWater };
            break;
        case summary:
            icons = new int[] { R.drawable.energy_menu_summary_off, R.drawable.energy_menu_summary_on,
                    R.string.energyMenuSummary };
            break;
        case biosuntec:
            icons = new int[] { R.drawable.biosuntec_logo_hlavni_menu_off_01,
                    R.drawable.biosuntec_logo_hlavni_menu_on_01, R.string.biosuntec };
            break;
        default:
            // Arrow, undefined and any other unlisted types get an empty array.
            icons = new int[] {};
            break;
        }
        return icons;
    }

    /**
     * Listener to change in the room item. Object given in this listener depends on mode in which fragment was created.
     * 
     * @param item
     *            Object that changed in the adapter
     */
    @Override
    public void onItemChanged(Object item) {
        // The item's runtime type must match the mode: Room for room, ZoneDevice for zone and
        // roomZone; energy ignores it.
        mItem.setItem(item);

        switch (mMode) {

        case room:
            prepareMenuRoom((Room) mItem.getItem());
            break;
        case zone:
        case roomZone:
            prepareMenuZone((ZoneDevice) mItem.getItem());
            break;
        case energy:
            prepareEnergyMenu();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Arrow cells scroll the pager by one page; any other view id is treated as a category
        // icon whose tag holds its type.
        switch (v.getId()) {

        case R.id.menuArrowLeft:
            menuPager.arrowScroll(FOCUS_LEFT);
            break;
        case R.id.menuArrowRight:
            menuPager.arrowScroll(FOCUS_RIGHT);
            break;
        default:
            deselectIcon();
            selectIcon(v);
            break;
        }
    }

    public interface OnMenuChangedListener {
        public void onMenuChanged(ReducedDeviceType type);

        public void onMenuChanged(int index);
    }

    public static class MenuIconWrapper {
        public ReducedDeviceType type;
        public int page;

        public MenuIconWrapper(ReducedDeviceType mType, int mIndex) {
            type = mType;
            // Integer division halves the index, e.g. index 5 gives page 2.
            page = mIndex / 2;
        }
    }

    @Override
    public void onDefaultPreset(ReducedDeviceType type) {
        // Only takes effect on the next room or zone menu build, where it replaces the saved or
        // first choice.
        defaultType = type;
    }

    public void onMenuBarChanged(boolean state, ReducedDeviceType type) {
        // Only the visible, highlighted icon gets a signal update; changes for other types or with
        // no live view are dropped.
        if (type != actualType || lastSelectedView == null || lastSelectedView.get() == null)
            return;

        ImageView iv = (ImageView) ((ViewGroup) lastSelectedView.get()).findViewById(R.id.menuBar);

        // The bar's tag holds the last shown state as a Boolean; no tag counts as off, and the
        // image is changed only when the state really differs.
        boolean oldState = (Boolean) (iv.getTag() == null ? false : iv.getTag());

        if (iv != null && oldState != state) {
            if (state) {
                iv.setImageResource(R.drawable.menu_icon_signalizace_on);
            } else {
                iv.setImageResource(R.drawable.menu_icon_signalizace_off);

            }

            iv.setTag(state);
        }
    }

    @Override
    public void zoneStateChanged(boolean on) {
    }

    @Override
    public void zoneError() {
    }

    @Override
    public void onZoneTypeChanged(ReducedDeviceType type) {
        // tv and undefined clear the preset so the first entry of the zone list is chosen; other
        // types not listed leave the preset as it was.
        if (type != null) {
            switch (type) {
            case tv:
            case undefined:
                defaultType = null;
                break;
            case music:
                defaultType = ReducedDeviceType.music;
                break;
            case film:
                defaultType = ReducedDeviceType.film;
                break;
            case foto:
                defaultType = ReducedDeviceType.foto;
                break;
            }
        }
    }

    @Override
    public void OnInstantiateIcon(View v) {
        // Lets the adapter report the view it creates for the active type, so deselectIcon can
        // turn off that view without searching the pager.
        lastSelectedView = new WeakReference<View>(v);
    }
}
