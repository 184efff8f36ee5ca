package cz.dratemex.ihcta.common;

import cz.dratemex.ihcta.provider.BaseDevice;

import java.util.ArrayList;

/**
 * A list to store various tiles and get all devices out.
 */
public class TileArrayList extends ArrayList<Tile>
{
    private static final long serialVersionUID = 645966894825218741L;
    
    /*
     * Position passed with the last tile which was added to the list.
     */
    public int lastPosition = -1;
    
    /**
     * Method to handle adding tiles.
     * @param t The tile which should be added.
     * @param lastPosition Position stored along with the added tile.
     */
    public boolean addTile (Tile t, int lastPosition)
    {
    	// Stores the position before adding, so it is updated even when callers ignore the return
    	// value.
    	this.lastPosition = lastPosition;
        
        return super.add (t);
    }
    
    /**
     * Half tiles add both sides, so a null right device also appears in the array. The element
     * type is BaseDevice.Device, so any entry that is not a Device makes toArray throw
     * ArrayStoreException.
     */
    public BaseDevice.Device[] getDevices() {
        ArrayList<BaseDevice> devs = new ArrayList<BaseDevice>(this.size());
        for (Tile t : this) {
            if(t instanceof Tile.FullTile)
                devs.add(((Tile.FullTile)t).device);
            else {
                devs.add(((Tile.HalfTile)t).deviceLeft);
                devs.add(((Tile.HalfTile)t).deviceRight);
            }
        }
        
        return devs.toArray(new BaseDevice.Device[devs.size()]);
    }

    /**
     * This will store for every tile in the lists its assigned type. Which is used
     * by adapter to generate correct view for every tile.
     */
    public void assignTileType()
    {
    	for(Tile t : this)
    	{
    		if(t instanceof Tile.FullTile)
    		{
    			((Tile.FullTile) t).typeFull = getType(((Tile.FullTile) t).device);
    		}
    		else
    		{
    			((Tile.HalfTile) t).typeLeft = getType(((Tile.HalfTile) t).deviceLeft);
    			((Tile.HalfTile) t).typeRight = getType(((Tile.HalfTile) t).deviceRight);
        	}    		
    	}
    }

    /**
     * Method which will return the way for me to assign tiles.
     * @param d The device to assign the tile.
     * @return The SimpleTileType which will be assigned to the provided device.
     */
    private Tile.SimpleTileType getType(BaseDevice d)
	{
		// An empty half-tile side shows no view at all.
		if (d == null)
			return Tile.SimpleTileType.nothing;
		
		switch (d.deviceType)
		{
			case miele:
			case camera:
			case cameras:
				return Tile.SimpleTileType.classic;
			case shutters:
			case shutters_v2:
				return Tile.SimpleTileType.shutters;
			case meter:
				return Tile.SimpleTileType.meteo;
			case heatControl:
			case heatControl2:
			case heatControl3:
				return Tile.SimpleTileType.heatControl;
			case thermalsMeteo:
				return Tile.SimpleTileType.thermoMeteo;
			case rgb:
				return Tile.SimpleTileType.rgb;
			case tunableWhite:
				return Tile.SimpleTileType.white;
			// An rfDevice that is not an RFDevice instance drops through to the Epsnet checks
			// below. Blinds act as shutters, and a brightness action gets the transparent tile
			// unless the type is rgb light. A null type or firstAction throws here.
			case rfDevice:			
				if(d instanceof BaseDevice.RFDevice)
				{
					if( ((BaseDevice.RFDevice) d).type.equals("blinds"))
					{
						return Tile.SimpleTileType.shutters;
					}					
					
					return ( ((BaseDevice.RFDevice) d).firstAction.equals("brightness") && !((BaseDevice.RFDevice) d).type.equals("rgb light")) ? Tile.SimpleTileType.real : Tile.SimpleTileType.classic;
				}
				break;
			case heatControl4:
				return Tile.SimpleTileType.heatControl4;
			default:
				break;
		}
		
		// The deviceType cases above take priority; only types left unmatched are split here by
		// their Epsnet kind.
		if (d instanceof BaseDevice.EpsnetDevice)
		{
			if (((BaseDevice.EpsnetDevice) d).type == null)
				return Tile.SimpleTileType.nothing;
				
			// Only REAL lights, lamps and blank devices get the transparent tile; any non-REAL
			// Epsnet type becomes an on/off tile.
			if (((BaseDevice.EpsnetDevice) d).type.equals("REAL"))
			{
				switch (d.deviceType) {
					case lights:
					case lamps:
					case blank:
						return Tile.SimpleTileType.real;
					default:
						return Tile.SimpleTileType.classic;
				}
			}
			else
			{
				return Tile.SimpleTileType.bool;
			}
		}
		else
		{
			return Tile.SimpleTileType.classic;
		}		
	}
}
