/*
 * Holds one selected zone device or one room and reads, compares and types it according to the
 * mode fixed at construction. Mode zone uses the ZoneDevice field; room, energy and roomZone all
 * fall to the default branch and use the Room field.
 */
package cz.dratemex.ihcta;

import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;

public class Item {
    public enum ItemMode {
        zone, room, energy, roomZone
    }

    private ItemMode mMode;

    public Item(ItemMode mode) {
        mMode = mode;
    }

    private ZoneDeviceMeta.ZoneDevice actualZone;
    private RoomMeta.Room actualRoom;

    /**
     * Casts to the mode's type, so an object of the other type throws ClassCastException.
     */
    public void setItem(Object item) {
        switch (mMode) {
            case zone:
                actualZone = (ZoneDeviceMeta.ZoneDevice) item;
                break;
            default:
                actualRoom = (RoomMeta.Room) item;
        }
    }

    public Object getItem() {
        Object output;
        switch (mMode) {
            case zone:
                output = actualZone;
                break;
            default:
                output = actualRoom;
                break;
        }

        return output;
    }

    /**
     * Compares ids with the stored object, so setItem must run first; with nothing stored,
     * actualZone or actualRoom is null and this throws.
     */
    public boolean isEqual(Object item) {
        boolean result;
        switch (mMode) {
            case zone:
                result = ((ZoneDeviceMeta.ZoneDevice) item).id == actualZone.id;
                break;
            default:
                result = ((RoomMeta.Room) item).id == actualRoom.id;
        }
        return result;
    }

    public Class<?> getItemClass() {
        Class<?> result;
        switch (mMode) {
            case zone:
                result = ZoneDeviceMeta.ZoneDevice.class;
                break;
            default:
                result = RoomMeta.Room.class;
        }
        return result;
    }

}
