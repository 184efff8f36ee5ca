package cz.dratemex.ihcta.common;

import cz.dratemex.ihcta.provider.BaseDevice;

/**
 * Naive data structure to store even non squad tiles to make displaying easier.
 */
public class Tile {
    public enum SimpleTileType {
        classic, // filled tile
        real, // transparent tile
        bool, // on_off tile
        shutters, // shutter tile
        meteo, // meteo tile
        heatControl, // two buttons plus and minus to control heat stuff
        thermoMeteo, // temp meteo?
        rgb,
        /**
         * Assigned to an empty half slot, where the device is null.
         */
        nothing,
		heatControl4, // heat control with 4 rows.
		white // white light control.
    }

	/**
	 * Class for storing data of full tile.
	 */
    public static class FullTile extends Tile {
        public BaseDevice device;
        public SimpleTileType typeFull;
        
        public FullTile(BaseDevice dev) {
            fullTile = true;
            device = dev;
        }
    }

	/**
	 * Class for storing data about half tile.
	 */
    public static class HalfTile extends Tile {
        public BaseDevice deviceLeft;
        public BaseDevice deviceRight;
        public SimpleTileType typeLeft;
        public SimpleTileType typeRight;

        /**
         * deviceRight starts as null; a half tile left that way gets the type nothing for its
         * right side.
         */
        public HalfTile(BaseDevice devLeft) {
            fullTile = false;
            deviceLeft = devLeft;
        }
    }

    public boolean fullTile;
}
