/*
 * Lets the user page through rooms or, when hosted in the zoneSwitch container, through rooms and
 * then the zone devices of the chosen room. onCreate picks the mode from the container id and
 * creates actualItem before onCreateView wires one or two ViewPagers and their arrow buttons.
 * onStart restores the selection from the launching Intent or from SharedSettingsHelper, onResume
 * loads the lists from the content resolver and moves the pagers to that selection, and onPause
 * saves it again as JSON under mTag. Each selection change is pushed to the host activity through
 * OnItemChangedListener, which onAttach takes from the activity. A long press on a zone page sends
 * "sleep" or "wakeUp" to that zone's ip through JustSend.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihcta.Item;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.async.JustSend;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.OnItemChangedListener;
import cz.dratemex.ihcta.listeners.ZoneListener;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.view.ItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragItemSwitch extends Fragment implements View.OnClickListener, ZoneListener, ViewPager.OnPageChangeListener {
    /**
     * Key of the Intent extra and of the saved setting that hold the selected room in room mode.
     */
    public static final String ACTUAL_ROOM_TAG = "actualRoom";
    /**
     * pager shows rooms in room mode and the zone devices of actualRoom in zone mode; pagerRoom is
     * only created in zone mode.
     */
    private ViewPager pager, pagerRoom;
    private ItemAdapter mAdapter, mRoomAdapter;
    private RoomMeta.Room actualRoom;
    /**
     * Key for both the start Intent extra and the saved selection: ACTUAL_ROOM_TAG in room mode,
     * the current room id as a string in zone mode, so each room keeps its own saved zone.
     */
    private String mTag;
    private Item actualItem;
    /**
     * Holds RoomMeta.Room objects in room mode and ZoneDeviceMeta.ZoneDevice objects in zone mode;
     * the code casts its elements according to mMode.
     */
    private ArrayList<?> items;
    private Item.ItemMode mMode;
    private ArrayList<RoomMeta.Room> itemsRooms;
    /**
     * Only ever assigned true, by any arrow tap in onClick, so after the first arrow tap every
     * later room change in zone mode selects the first zone of the new room.
     */
    private boolean arrowCLick = false;
    /**
     * Listener on pager: the selected page becomes the current item, the host is told, and the
     * arrow pair that belongs to pager in this mode is updated.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            actualItem.setItem(items.get(position));
            itemListener.onItemChanged(actualItem.getItem());
            if (mMode.equals(Item.ItemMode.zone)) {
                handleArrows(View.INVISIBLE, position, items.size(), getView().findViewById(R.id.zoneLeftButton), getView().findViewById(R.id.zoneRightButton));
            } else {
                handleArrows(View.INVISIBLE, position, items.size(), getView().findViewById(R.id.roomLeftButton), getView().findViewById(R.id.roomRightButton));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private OnItemChangedListener itemListener;
    public ViewPager.OnPageChangeListener pageRoomListener = new ViewPager.OnPageChangeListener() {

        // Runs when the room pager in zone mode changes page: it reloads that room's zone devices
        // into items and rebuilds pager on them.
        @Override
        public void onPageSelected(int position) {
            actualRoom = itemsRooms.get(position);
            if (mMode == Item.ItemMode.zone) {
                mTag = "" + actualRoom.id;
            }
            // Writing roomId into the activity's Intent is what onStart and onResume later read to
            // bring back the same room.
            getActivity().getIntent().putExtra("roomId", actualRoom.id);
            items = new ArrayList<>(Arrays.asList(ZoneDeviceMeta.getZoneAllDevicesByRoom(getActivity().getContentResolver(), actualRoom.id)));
            // The third argument is true only when the host is ActivityMain; the fourth is true
            // because this listener only runs in zone mode.
            mAdapter = new ItemAdapter(items, getActivity(), getActivity() instanceof ActivityMain, mMode == Item.ItemMode.zone, pagerListener, onRoomCLickListener);
            mAdapter.notifyDataSetChanged();
            pager.setAdapter(mAdapter);
            // After a room arrow tap, or when the selected zone is not in the new room, the
            // selected zone resets to the first zone of the new room. items.get(0) throws here
            // when the new room has no zone devices.
            if (arrowCLick || !itemsContainActual()) {
                actualItem.setItem(items.get(0));
            }
            itemListener.onItemChanged(actualItem.getItem());
            // The new zone adapter starts at its first page, so the zone arrows are set for
            // position 0.
            handleArrows(View.INVISIBLE, position, itemsRooms.size(), getView().findViewById(R.id.roomLeftButton), getView().findViewById(R.id.roomRightButton));
            handleArrows(View.INVISIBLE, 0, items.size(), getView().findViewById(R.id.zoneLeftButton), getView().findViewById(R.id.zoneRightButton));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Long press on a zone page: a zone that is on gets "sleep", one that is off gets "wakeUp".
     * Returning false leaves the event unconsumed.
     */
    private View.OnLongClickListener pagerListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ZoneDeviceMeta.ZoneDevice zd = (ZoneDeviceMeta.ZoneDevice) items.get(pager.getCurrentItem());
            if (zd.on) {
                new JustSend().execute("sleep", zd.zone.ip);
            } else {
                new JustSend().execute("wakeUp", zd.zone.ip);
            }
            return false;
        }
    };
    /**
     * Tap on a pager item opens a list dialog. Room items list room names; zone items list all
     * rooms when the tapped view is tagged with a Room inside ActivityMultimedia, otherwise zone
     * names. The chosen index then moves the matching pager.
     */
    private View.OnClickListener onRoomCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // With no items there is nothing to list, and items.get(0) below would throw.
            if (items.size() == 0) {
                return;
            }
            List<String> listItems = new ArrayList<>();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (items.get(0) instanceof RoomMeta.Room) {
                for (Object o : items) {
                    RoomMeta.Room item = (RoomMeta.Room) o;
                    listItems.add(item.name);
                }
                builder.setTitle(R.string.choose_room);
            } else {
                if (v.getTag() instanceof RoomMeta.Room && getActivity() instanceof ActivityMultimedia) {
                    for (RoomMeta.Room room : itemsRooms) {
                        listItems.add(room.name);
                    }
                    builder.setTitle(R.string.choose_room);
                } else {
                    for (Object o : items) {
                        ZoneDeviceMeta.ZoneDevice item = (ZoneDeviceMeta.ZoneDevice) o;
                        listItems.add(item.zone.name);
                    }
                    builder.setTitle(R.string.choose_zone);
                }
            }
            CharSequence[] itemss = listItems.toArray(new CharSequence[listItems.size()]);
            builder.setItems(itemss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A Room-tagged view in ActivityMultimedia got the itemsRooms list, so its
                    // index addresses pagerRoom; in every other case the list was built from
                    // items, which pager shows.
                    if (v.getTag() instanceof RoomMeta.Room) {
                        if (getActivity() instanceof ActivityMultimedia) {
                            pagerRoom.setCurrentItem(which);
                        } else {
                            pager.setCurrentItem(which);
                        }
                        dialog.dismiss();
                    } else {
                        pager.setCurrentItem(which);
                    }

                }
            });
            builder.show();
        }
    };

    public interface DataUpdateListener {
        void dataUpdate(boolean updated);
    }

    /**
     * The container id decides the mode: zoneSwitch gives zone mode, any other id gives room mode
     * with the fixed room key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (this.getId()) {
            case R.id.zoneSwitch:
                mMode = Item.ItemMode.zone;
                break;
            default:
                mMode = Item.ItemMode.room;
                mTag = ACTUAL_ROOM_TAG;
                break;
        }
        actualItem = new Item(mMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        // Zone layout holds two pagers with separate arrow pairs; room layout puts pager on
        // roomGallery with the room arrows.
        if (mMode.equals(Item.ItemMode.zone)) {
            v = inflater.inflate(R.layout.room_zone_switch, container, false);
            pagerRoom = (ViewPager) v.findViewById(R.id.roomGallery);
            pagerRoom.setOnPageChangeListener(pageRoomListener);
            v.findViewById(R.id.roomLeftButton).setOnClickListener(this);
            v.findViewById(R.id.roomRightButton).setOnClickListener(this);

            pager = (ViewPager) v.findViewById(R.id.zoneGallery);
            pager.setOnPageChangeListener(pageListener);
            v.findViewById(R.id.zoneLeftButton).setOnClickListener(this);
            v.findViewById(R.id.zoneRightButton).setOnClickListener(this);
        } else {
            v = inflater.inflate(R.layout.room_switch, container, false);
            pager = (ViewPager) v.findViewById(R.id.roomGallery);
            pager.setOnPageChangeListener(pageListener);
            v.findViewById(R.id.roomLeftButton).setOnClickListener(this);
            v.findViewById(R.id.roomRightButton).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        itemListener = (OnItemChangedListener) activity;
    }

    /**
     * Each arrow moves its pager by one page. ViewPager clamps the index to the adapter range, so
     * tapping past either end leaves the page unchanged.
     */
    @Override
    public void onClick(View v) {
        arrowCLick = true;
        if (mMode.equals(Item.ItemMode.room)) {
            switch (v.getId()) {
                case R.id.roomLeftButton:
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                    break;
                case R.id.roomRightButton:
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    break;
                default:
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.roomLeftButton:
                    pagerRoom.setCurrentItem(pagerRoom.getCurrentItem() - 1);
                    break;
                case R.id.roomRightButton:
                    pagerRoom.setCurrentItem(pagerRoom.getCurrentItem() + 1);
                    break;
                case R.id.zoneLeftButton:
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                    break;
                case R.id.zoneRightButton:
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent start = getActivity().getIntent();
        // Zone mode always takes the first branch; room mode takes it only when the Intent carries
        // the mTag extra.
        if ((start != null && start.getStringExtra(mTag) != null) || mMode != Item.ItemMode.room) {
            if (start != null && mMode == Item.ItemMode.zone) {
                // getIntExtra falls back to -1 when no room id was passed.
                actualRoom = RoomMeta.getRoom(getActivity().getContentResolver(), start.getIntExtra("roomId", -1));
                items = new ArrayList<>(Arrays.asList(ZoneDeviceMeta.getZoneAllDevicesByRoom(getActivity().getContentResolver(), actualRoom.id)));
                mTag = "" + actualRoom.id;
                // The saved device for this room wins; without one, the first device in items
                // whose roomId equals the room's id is chosen.
                ZoneDeviceMeta.ZoneDevice dev = JsonClient.deserializeGson(SharedSettingsHelper.INSTANCE.getValueString(mTag), ZoneDeviceMeta.ZoneDevice.class);
                if (dev == null) {
                    for (Object i : items) {
                        ZoneDeviceMeta.ZoneDevice zd = (ZoneDeviceMeta.ZoneDevice) i;
                        if (zd.roomId == actualRoom.id) {
                            actualItem.setItem(zd);
                            break;
                        }
                    }
                } else {
                    actualItem.setItem(dev);
                }
            } else {
                actualItem.setItem(JsonClient.deserializeGson(start.getStringExtra(mTag), actualItem.getItemClass()));
                // Clearing the activity's Intent means the next onStart in room mode falls through
                // to the saved setting instead of reusing this extra.
                getActivity().setIntent(null);
            }
        } else {
            if (actualItem != null) {
                actualItem.setItem(JsonClient.deserializeGson(SharedSettingsHelper.INSTANCE.getValueString(mTag), actualItem.getItemClass()));
            } else {
                actualItem.setItem(BaseDevice.getEpsnetDevicesByRoom(getActivity().getContentResolver(), JsonClient.deserializeGson(SharedSettingsHelper.INSTANCE.getValueString(mTag), RoomMeta.Room.class).id)[0].deviceType);
            }
        }
        // The host is told about the restored item, which may be null when nothing was saved.
        itemListener.onItemChanged(actualItem.getItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (mMode) {
            case zone: {
                // Zone mode: itemsRooms keeps only rooms with at least one zone device, while
                // items stays as loaded by onStart or the last room change. Room mode reloads all
                // rooms into items.
                ArrayList<RoomMeta.Room> allRooms = new ArrayList<>(Arrays.asList(RoomMeta.getAllRooms(getActivity().getContentResolver())));
                itemsRooms = new ArrayList<>();
                int length;
                for (RoomMeta.Room room : allRooms) {
                    length = ZoneDeviceMeta.getZoneDeviceByRoom(getActivity().getContentResolver(), room.id).length;
                    if (length > 0) {
                        itemsRooms.add(room);
                        continue;
                    }
                }
            }
            break;
            default:
                items = new ArrayList<>(Arrays.asList(RoomMeta.getAllRooms(getActivity().getContentResolver())));
                break;
        }

        // With no selection the first item is taken; with an empty list the pager is emptied, the
        // room arrows are hidden and the rest is skipped.
        if (actualItem.getItem() == null) {
            if (items.size() == 0) {
                pager.setAdapter(null);
                hideArrows();
                return;
            }
            actualItem.setItem(items.get(0));
            itemListener.onItemChanged(actualItem.getItem());
        }
        // In room mode a stored room, matched by name ignoring case, takes the current room of
        // that name (its id changes when the configuration is downloaded again). A room that no
        // longer exists is replaced by the room at the pager's current page. If that page is out
        // of range, the first room is used instead.
        if (mMode != Item.ItemMode.zone && items != null && items.size() > 0) {
            boolean containsItem = false;
            for (Object i : items) {
                RoomMeta.Room r = (RoomMeta.Room) i;
                if (r.name.equalsIgnoreCase(((RoomMeta.Room) actualItem.getItem()).name)) {
                    containsItem = true;
                    if (r.id != ((RoomMeta.Room) actualItem.getItem()).id) {
                        actualItem.setItem(r);
                        itemListener.onItemChanged(r);
                    }
                    break;
                }
            }
            // Example: saved room at pager page 2 of 5 rooms is gone, so items.get(2) is chosen;
            // if the pager sits at page 7, the first room stays.
            if (!containsItem) {
                actualItem.setItem(items.get(0));
                if (pager != null) {
                    if (pager.getCurrentItem() < items.size()) {
                        actualItem.setItem(items.get(pager.getCurrentItem()));
                    }
                }
                itemListener.onItemChanged(actualItem.getItem());
            }
        }
        mAdapter = new ItemAdapter(items, getActivity(), true, mMode == Item.ItemMode.zone, pagerListener, onRoomCLickListener);
        pager.setAdapter(mAdapter);
        if (mMode.equals(Item.ItemMode.zone)) {
            // The room pager is filled from itemsRooms, the filtered room list.
            mRoomAdapter = new ItemAdapter(itemsRooms, getActivity(), true, false, pagerListener, onRoomCLickListener);
            pagerRoom.setAdapter(mRoomAdapter);
            int count = 0;
            // Moves pagerRoom to the room whose id matches the roomId extra; if none matches, the
            // room pager and its arrows keep their state.
            for (RoomMeta.Room item : itemsRooms) {
                if (item.id == getActivity().getIntent().getIntExtra("roomId", -1)) {
                    pagerRoom.setCurrentItem(count);
                    handleArrows(View.INVISIBLE, count, itemsRooms.size(), getView().findViewById(R.id.roomLeftButton), getView().findViewById(R.id.roomRightButton));
                    break;
                }
                count++;
            }
            count = 0;
            // Finds the selected zone's page. At page 0 pageListener is called directly, so the
            // host is told and the zone arrows are set even when the pager already sits at page 0.
            for (Object item : items) {
                if (actualItem.isEqual(item)) {
                    pager.setCurrentItem(count);
                    if (count == 0 && mMode == Item.ItemMode.zone) {
                        pageListener.onPageSelected(0);
                    }
                    handleArrows(View.INVISIBLE, count, items.size(), getView().findViewById(R.id.zoneLeftButton), getView().findViewById(R.id.zoneRightButton));
                    break;
                }
                count++;
            }
        } else {
            int count = 0;
            for (Object item : items) {
                if (actualItem.isEqual(item)) {
                    pager.setCurrentItem(count);
                    if (count == 0 && mMode == Item.ItemMode.zone) {
                        pageListener.onPageSelected(0);
                    }
                    handleArrows(View.INVISIBLE, count, items.size(), getView().findViewById(R.id.roomLeftButton), getView().findViewById(R.id.roomRightButton));
                    break;
                }
                count++;
            }
        }
    }

    /**
     * Linear scan with Item.isEqual; an empty items list gives false.
     */
    private boolean itemsContainActual() {
        for (Object item : items) {
            if (actualItem.isEqual(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides only the room arrow pair, the pair present in both layouts.
     */
    private void hideArrows() {
        getView().findViewById(R.id.roomLeftButton).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.roomRightButton).setVisibility(View.INVISIBLE);
    }

    /**
     * Persists the current selection as JSON under mTag, which onStart reads back; in zone mode
     * the key is the current room's id.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedSettingsHelper.INSTANCE.saveValueString(mTag, JsonClient.serializeGson(actualItem.getItem()));
    }

    /**
     * viewState is applied to the arrow at an end of the list. Examples: position 0 of 1 hides
     * both arrows, position 0 of 3 hides left and shows right, position 2 of 3 shows left and
     * hides right, and position -1 applies viewState to both.
     */
    private void handleArrows(int viewState, int position, int roomsCount, View leftButton, View rightButton) {
        if (position == 0) {
            leftButton.setVisibility(viewState);
            if (roomsCount == 1) {
                rightButton.setVisibility(View.INVISIBLE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        } else if (position == -1) {
            leftButton.setVisibility(viewState);
            rightButton.setVisibility(viewState);
        } else if (position == roomsCount - 1) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(viewState);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Device state change for the zone on the current page: on the UI thread its on flag is set
     * and its label, found by the tag zd.id, is redrawn in the on or off colour.
     */
    @Override
    public void zoneStateChanged(final boolean on) {
        final ZoneDeviceMeta.ZoneDevice zd = (ZoneDeviceMeta.ZoneDevice) items.get(pager.getCurrentItem());
        if (getActivity() != null && zd != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ZoneDeviceMeta.ZoneDevice) items.get(pager.getCurrentItem())).on = on;
                    TextView tv = (TextView) pager.findViewWithTag(zd.id);
                    if (tv != null) {
                        if (zd.on) {
                            tv.setTextColor(getResources().getColorStateList(R.color.room_text));
                            tv.setText(zd.zone.name);
                        } else {
                            tv.setTextColor(getResources().getColorStateList(R.color.room_text_red));
                            tv.setText(zd.zone.name);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void zoneError() {

    }

    @Override
    public void onZoneTypeChanged(ReducedDeviceType type) {

    }

    /**
     * Needs at least two strings. Example: ("Kitchen", "On") becomes "##Kitchen##\nOn", and after
     * span handling "Kitchen\nOn" with "Kitchen" coloured and at 75% size.
     */
    public static CharSequence prepareTextZoneOn(String... text) {
        CharSequence result = "##" + text[0] + "##" + "\n" + text[1];
        return setSpanBetweenTokens(result, "##", new ForegroundColorSpan(0xFF96BE0F),
                new RelativeSizeSpan(0.75f));
    }

    /**
     * Applies every style to the text between the first pair of tokens and removes both tokens.
     * Example: "##Kitchen##\nOn" gives start 2 and end 9; the closing token (9 to 11) is deleted
     * before the opening one (0 to 2) so start and end stay valid, and the span ends up on 0 to 7.
     * Without a closing token, end is -1 and the text is returned unchanged.
     */
    private static CharSequence setSpanBetweenTokens(CharSequence text, String token,
                                                     CharacterStyle... cs) {
        int tokenLen = token.length();
        int start = text.toString().indexOf(token) + tokenLen;
        int end = text.toString().indexOf(token, start);
        if (start > -1 && end > -1) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            for (CharacterStyle c : cs)
                ssb.setSpan(c, start, end, 0);
            ssb.delete(end, end + tokenLen);
            ssb.delete(start - tokenLen, start);
            text = ssb;
        }
        return text;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Selection events received by the fragment itself run the same room change logic as the room
     * pager.
     */
    @Override
    public void onPageSelected(int position) {
        pageRoomListener.onPageSelected(position);
    }

    /**
     * In ActivityMultimedia the room pager moves, otherwise pager; out-of-range positions are
     * clamped by ViewPager.
     */
    public void refresh(int position) {
        if (getActivity() instanceof ActivityMultimedia) {
            if (position <= pagerRoom.getAdapter().getCount()) {
                pagerRoom.setCurrentItem(position);
            }
        } else {
            pager.setCurrentItem(position);
        }
    }

    /**
     * Shows the given zone device: first the room pager moves to its room, which runs
     * pageRoomListener and reloads items for that room, then pager moves to the device with the
     * same zone name.
     */
    public void zoneRefresh(ZoneDeviceMeta.ZoneDevice zone) {
        for (RoomMeta.Room r : itemsRooms) {
            if (r.id == zone.roomId) {
                pagerRoom.setCurrentItem(itemsRooms.indexOf(r));
                break;
            }
        }
        // items is declared with a wildcard type, so it is cast through the raw ArrayList to
        // iterate it as zone devices.
        for (ZoneDeviceMeta.ZoneDevice zoneDev : (ArrayList<ZoneDeviceMeta.ZoneDevice>) (ArrayList) items) {
            if (zoneDev.zone.name.equals(zone.zone.name)) {
                // When pager already sits on that page, setCurrentItem does not report a
                // selection, so the host is told directly; any exception there is swallowed.
                if (pager.getCurrentItem() != items.indexOf(zoneDev)) {
                    pager.setCurrentItem(items.indexOf(zoneDev));
                    break;
                } else {
                    try {
                        pager.setCurrentItem(items.indexOf(zoneDev));
                        itemListener.onItemChanged(items.get(items.indexOf(zoneDev)));
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
