/*
 * Turns each Tile of a TileArrayList into a list row, either one full-width tile or a left and
 * right half pair, and fills it from its BaseDevice. getView picks the row kind by the item's
 * fullTile flag. It inflates the row shell and one inner layout per half, chosen by
 * getDeviceLayout, only when no view is handed back for reuse, and keeps the inner layouts in a
 * holder stored as the row's tag. Every call then runs refreshDevice, which redraws text, icon,
 * background and type-specific parts from the device's current state. Reused rows are only correct
 * because getItemViewType gives each pairing of tile types its own id, and that id has to follow
 * the same layout choices that getDeviceLayout makes.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.ResourceManager;
import cz.dratemex.ihcta.common.TextFormatter;
import cz.dratemex.ihcta.common.Tile;
import cz.dratemex.ihcta.common.Tile.SimpleTileType;
import cz.dratemex.ihcta.common.TileArrayList;
import cz.dratemex.ihcta.provider.BaseDevice;

import java.text.DecimalFormat;

public class DeviceAdapter extends ArrayAdapter<Tile> {
	
	/**
	 * Shared by both temperature formatters: one decimal with at least one integer digit, so 21.37
	 * prints as 21.4 and 0.04 as 0.0; the separator follows the default locale.
	 */
	private final DecimalFormat df = new DecimalFormat( "#0.0" );  

	private LayoutInflater mInflater;
	/**
	 * Holds the holder of the most recently bound full row only; each getView call reads the real
	 * holder from the row's tag before using it.
	 */
	private FullTileHolder fullHolder;
	private HalfTileHolder halfHolder;
	/**
	 * Touch listener attached to every tile, to the heat-control sub-views and to an empty right
	 * half, so taps on any part of a row reach the same handler.
	 */
	private OnTouchListener listener;
	/**
	 * Cached in the constructor because the refresh methods call getDrawable on every bind.
	 */
	private Resources res;
	
	/**
	 * The ordinals of these constants are the view type ids from getItemViewType, and
	 * full tiles take the same ids moved up by values().length, so getViewTypeCount is twice their
	 * count. Adding or reordering constants changes the ids.
	 */
	public enum TileType {
		doubleReal,
		doubleBool,
		doubleClassic,
		doubleShutters,
		doubleHeatControl,
		doubleMeteo,
		doublethermoMeteo,
		realBool,
		realClassic,
		realShutters,
		realHeatControl,
		realMeteo,
		realThermoMeteo,
		boolReal,
		boolClassic,
		boolShutters,
		boolHeatControl,
		boolMeteo,
		boolThermoMeteo,
		classicReal,
		classicBool,
		classicShutters,
		classicHeatControl,
		classicMeteo,
		classicThermoMeteo,
		shuttersReal,
		shuttersClassic,
		shuttersBool,
		shuttersHeatControl,
		shuttersMeteo,
		shuttersThermoMeteo,
		heatControlReal,
		heatControlClassic,
		heatControlBool,
		heatControlShutters,
		heatControlMeteo,
		heatControlThermoMeteo,
		meteoReal,
		meteoClassic,
		meteoBool,
		meteoShutters,
		meteoHeatControl,
		meteoThermoMeteo,
		thermoMeteoReal,
		thermoMeteoClassic,
		thermoMeteoBool,
		thermoMeteoShutters,
		thermoMeteoHeatControl,
		thermoMeteoMeteo,
		
		/**
		 * Ids used when the right half's type is nothing, one per left type; their order here sets
		 * their ids, 49 to 55.
		 */
		realNothing,
		meteoNothing,
		classicNothing,
		boolNothing,
		shuttersNothing,
		heatControlNothing,
		thermoMeteoNothing	
	}
	
	/**
	 * The list and its text view resource go straight to ArrayAdapter, so getItem reads from the
	 * same TileArrayList the caller keeps.
	 */
	public DeviceAdapter(Context context, int resource,
			int textViewResourceId, TileArrayList objects, OnTouchListener listener) {
		super(context, resource, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		this.listener = listener;
		res = context.getResources();
	}

	/**
	 * Both branches return the row view they were given when it is not null, rebinding it in
	 * place; which branch runs depends only on the item, so the view handed back must have been
	 * built for the same kind of row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (((Tile) getItem(position)).fullTile) {	
			return inflateFullTile(position, convertView, parent);
		} else {	
			return inflateHalfTile(position, convertView, parent);
		}		
	}
	
	/**
	 * Builds or reuses a full-width row: the shell full_tile_item holds a FrameLayout, and the
	 * device layout is inflated into it separately so the shell can be shared by every tile type.
	 */
	private View inflateFullTile(int position, View convertView, ViewGroup parent) {
		
		Tile.FullTile ft = (Tile.FullTile) getItem(position);			
	
		if (convertView == null) { 
			fullHolder = new FullTileHolder();
			// Inflated with attachToRoot false and added by hand below, so the inner layout gets
			// the frame's layout params without being attached twice.
			convertView = mInflater.inflate(R.layout.full_tile_item, parent, false);			
			FrameLayout root = (FrameLayout) convertView.findViewById(R.id.fullTile);
			fullHolder.fullTile = (RelativeLayout) mInflater.inflate(getDeviceLayout(ft.typeFull), root, false);				
			
			// Heat tiles carry their own touch targets, the mode flipper and the left half of the
			// tile, which would otherwise not pass touches to the listener.
			if (ft.typeFull.equals(SimpleTileType.heatControl) ||
				ft.typeFull.equals(SimpleTileType.heatControl4)) {
				
				fullHolder.fullTile.findViewById(R.id.heatFlipper).setOnTouchListener(listener);
				fullHolder.fullTile.findViewById(R.id.leftHalfOfTile).setOnTouchListener(listener);
			}
			
			root.addView(fullHolder.fullTile);				  
			// The inner layout takes the id fullTile once it has been added, giving it the same id
			// as the frame it sits in.
			fullHolder.fullTile.setId(R.id.fullTile);		
			fullHolder.fullTile.setOnTouchListener(listener);
		    convertView.setTag(fullHolder);	    
		} else {
			fullHolder = (FullTileHolder) convertView.getTag();
		}
	
		refreshDevice(fullHolder.fullTile, ft.device, ft.typeFull);	
		return convertView;
	}
	
	/**
	 * Builds or reuses a half row: both halves get their layout from getDeviceLayout, and the
	 * right half is only inflated when the item has a right device.
	 */
	private View inflateHalfTile(int position, View convertView, ViewGroup parent) {
		
		Tile.HalfTile ht = (Tile.HalfTile) getItem(position);
		
		if (convertView == null) {				
			halfHolder = new HalfTileHolder();
			convertView = mInflater.inflate(R.layout.half_tile_item, parent, false);			
			
			FrameLayout rootLeft = (FrameLayout) convertView.findViewById(R.id.leftHalfTile);
			halfHolder.leftTile = (RelativeLayout) mInflater.inflate(getDeviceLayout(ht.typeLeft), rootLeft, false);
			
			if (ht.typeLeft.equals(SimpleTileType.heatControl) ||
				ht.typeLeft.equals(SimpleTileType.heatControl4)) {
				
				halfHolder.leftTile.findViewById(R.id.heatFlipper).setOnTouchListener(listener);
				halfHolder.leftTile.findViewById(R.id.leftHalfOfTile).setOnTouchListener(listener);
			}
			
			rootLeft.addView(halfHolder.leftTile);
			
			FrameLayout rootRight = (FrameLayout) convertView.findViewById(R.id.rightHalfTile);			
			// When there is no right device, rightTile stays null in the holder and the bare right
			// frame takes the listener, so a tap on the empty half is still reported;
			// refreshDevice skips the null tile later.
			if (ht.deviceRight != null) {
				halfHolder.rightTile = (RelativeLayout) mInflater.inflate(getDeviceLayout(ht.typeRight), rootLeft, false);
				if (ht.typeRight.equals(SimpleTileType.heatControl) ||
					ht.typeRight.equals(SimpleTileType.heatControl4)) {
					
					halfHolder.rightTile.findViewById(R.id.heatFlipper).setOnTouchListener(listener);
					halfHolder.rightTile.findViewById(R.id.leftHalfOfTile).setOnTouchListener(listener);
				}
				rootRight.addView(halfHolder.rightTile);
				halfHolder.rightTile.setOnTouchListener(listener);
				halfHolder.rightTile.setId(R.id.rightTile);
			} else {
				rootRight.setOnTouchListener(listener);
			}
			
			// The halves get distinct ids, leftTile and rightTile, each set after its layout has
			// been inflated.
			halfHolder.leftTile.setId(R.id.leftTile);
			halfHolder.leftTile.setOnTouchListener(listener);
		    convertView.setTag(halfHolder);	    
		} else {
			halfHolder = (HalfTileHolder) convertView.getTag();
		}	
		
		// Both halves are refreshed on every bind; refreshDevice returns at once for a null layout
		// or a null device, which covers a missing right half.
		refreshDevice(halfHolder.leftTile, ht.deviceLeft, ht.typeLeft);		
		refreshDevice(halfHolder.rightTile, ht.deviceRight, ht.typeRight);

		return convertView;
	}
	
	/**
	 * Maps a simple tile type to the inner layout resource: real and white share real_tile, and
	 * bool, classic and any type not listed here fall back to full_tile.
	 */
	private int getDeviceLayout(SimpleTileType type) {		
		int i;
		switch(type) {
			case thermoMeteo : 
				i = R.layout.temp_tile;
				break;
			case meteo :
				i = R.layout.meteo_tile;
				break;
			case shutters :
				i = R.layout.shutters_tile;
				break;
			case heatControl :
				i = R.layout.heat_tile;
				break;
			case heatControl4 :
				i = R.layout.heat4_tile;
				break;
			case rgb:
				i = R.layout.rgb_tile;
				break;
			case real:
			case white:				
				i = R.layout.real_tile;
				break;
			default:
				i = R.layout.full_tile;
				break;
		}	
		return i;
	}

	@Override
	public int getItemViewType(int position) {
		
		if (((Tile) getItem(position)).fullTile) {	
			// For a full tile the same type goes in as both the left and right key. For example,
			// real gives doubleReal through getRealType's default branch, moved past the half
			// rows' ids so that the two never share a recycled row.
			int type = getFullTileViewType(position);
			// A negative id is returned unshifted, so full rows of types without a pairing id keep
			// -1 like half rows do; for example a full rgb tile reaches the default branch of
			// getFullTileViewType and gets -1.
			return type < 0 ? type : TileType.values().length + type;
		} else {
			return getHalfTileViewType(position);
		}	
	}
	
	/**
	 * Passes the full tile's own type to the helper for that type, which has no case for its own
	 * type and so lands on its doubleX constant; full meteo gives doubleMeteo, id 5, before the
	 * shift in getItemViewType.
	 */
	private int getFullTileViewType(int position) {
		
		Tile.FullTile t = (Tile.FullTile) getItem(position);
		
		int typeRight;
		switch (t.typeFull) {
		
			case real:
				typeRight = getRealType(t.typeFull);
				break;	
				
			case thermoMeteo:
				typeRight = getThermoMeteoType(t.typeFull);
				break;
				
			case meteo:
				typeRight = getMeteoType(t.typeFull);
				break;	
				
			case shutters:
				typeRight = getShuttersType(t.typeFull);
				break;	
				
			// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE; rows with it are not kept for recycling, so
			// each one reaching getView has no view to reuse.
			case heatControl4:
				// heatControl4 rows get -1, so they are never reused as heat_tile rows.
				typeRight = -1;
				break;
				
			case heatControl:
				typeRight = getHeatControlType(t.typeFull);
				break;	
				
			case white:
				typeRight = getRealType(t.typeFull);
				break;		
				
			case bool:
				typeRight = getBoolType(t.typeFull);
				break;	
				
			case classic:
				typeRight = getClassicType(t.typeFull);
				break;	

			// rgb, white, nothing and any other type get -1 here, so full white tiles are not
			// recycled even though their layout matches full real tiles.
			default:
				typeRight = -1;
				break;				
		}
		return typeRight;
	}
	
	/**
	 * The left type selects the helper and the right type selects the constant inside it; for
	 * example real on the left and bool on the right gives realBool, id 7, and a left type of
	 * white, rgb or nothing falls to -1.
	 */
	private int getHalfTileViewType(int position) {
		
		Tile.HalfTile t = (Tile.HalfTile) getItem(position);
		// heatControl4 rows get -1, so they are never reused as heat_tile rows.
		if (t.typeLeft == SimpleTileType.heatControl4 || t.typeRight == SimpleTileType.heatControl4)
			return -1;
		
		int typeRight;
		switch (t.typeLeft) {
		
			case real:				
				typeRight = getRealType(t.typeRight);
				break;					
				
			case thermoMeteo:
				typeRight = getThermoMeteoType(t.typeRight);
				break;
				
			case meteo:
				typeRight = getMeteoType(t.typeRight);
				break;	
				
			case shutters:
				typeRight = getShuttersType(t.typeRight);
				break;	
				
			case heatControl:
			case heatControl4:
				typeRight = getHeatControlType(t.typeRight);
				break;	
							
			case bool:
				typeRight = getBoolType(t.typeRight);
				break;	
				
			case classic:
				typeRight = getClassicType(t.typeRight);
				break;		
				
			default:
				typeRight = -1;
				break;				
		}
		return typeRight;
	}

	/**
	 * Twice the number of TileType constants, 2 x 56 = 112: ids 0 to 55 are half rows and 56 to
	 * 111 are full rows, so every id the shift in getItemViewType can produce fits under this
	 * count.
	 */
	@Override
	public int getViewTypeCount() {
		return 2 * TileType.values().length;		
	}
		
	/**
	 * Every row counts as enabled, whatever its tiles hold.
	 */
	@Override
	public boolean isEnabled(int pos) {		
		return true;
	}

	/**
	 * Stored as the tag of a full row; only fullTile is filled in by inflateFullTile.
	 */
	public static class FullTileHolder {
		RelativeLayout fullTile;
		TextView tileName;
		ImageView tileIcon;   
	}

	/**
	 * Stored as the tag of a half row; rightTile is null when the row was built without a right
	 * device.
	 */
	static class HalfTileHolder {
		RelativeLayout leftTile;
		RelativeLayout rightTile;
	}
	
	/**
	 * Decides the visibility of the tile's state bar, which refreshTileState later checks: Epsnet
	 * devices whose type is BOOL show it, Epsnet devices with another type hide it, RF devices
	 * always show it and other devices hide it.
	 */
	private void showBar(BaseDevice d, View v) {
		if (v != null && d != null) {
			if (d instanceof BaseDevice.EpsnetDevice) {
				// An Epsnet device with a null type leaves the visibility as it already is, which
				// on a reused row is whatever the previous device set.
				if (((BaseDevice.EpsnetDevice) d).type != null) {
					if (!((BaseDevice.EpsnetDevice) d).type.equals("BOOL")){
						v.setVisibility(View.GONE);
					} else {
						v.setVisibility(View.VISIBLE);
					}
				}				
			} else if (d instanceof BaseDevice.RFDevice) {				
				v.setVisibility(View.VISIBLE);
			} else {				
				v.setVisibility(View.GONE);
			}		
		}
	}
	
	/**
	 * Common bind step for one tile: name, icon and background first, then the colour circle for
	 * RGB-capable devices, then the part specific to the tile type; the casts in the switch
	 * require the device class to match the tile type, for example a thermoMeteo tile needs a
	 * ThermoDevice.
	 */
	private void refreshDevice(RelativeLayout rl, BaseDevice d, SimpleTileType type) {		
		
		if (rl != null && d != null) {
			refreshDeviceText(rl, d);
			refreshDeviceIcon(rl.findViewById(R.id.tileImage), d);		
			refreshBcg(rl, d);
			if (d instanceof BaseDevice.RFDevice ) {
				// The RF type string rgb light means the colour comes from RGBColors, which must
				// hold at least three comma-separated integers: 255,0,128 becomes Color.rgb(255,
				// 0, 128), fewer parts throw an index exception and non-numbers throw
				// NumberFormatException.
				if (((BaseDevice.RFDevice) d).type.equals("rgb light")) {
					if (((BaseDevice.RFDevice) d).RGBColors != null) {
						
						String[] parseRGB = ((BaseDevice.RFDevice) d).RGBColors.split(",");
						
						rl.findViewById(R.id.rgbColorCircle).setVisibility(View.VISIBLE);
						
						ShapeDrawable biggerCircle = new ShapeDrawable (new OvalShape());
						biggerCircle.setIntrinsicHeight(60);
						biggerCircle.setIntrinsicWidth(60);
						biggerCircle.setBounds(new Rect(0, 0, 60, 60));
						biggerCircle.getPaint().setColor(Color.rgb(
								Integer.valueOf(parseRGB[0]),						
								Integer.valueOf(parseRGB[1]),				
								Integer.valueOf(parseRGB[2])));						
						
						ShapeDrawable smallerCircle = new ShapeDrawable (new OvalShape());
						smallerCircle.setIntrinsicHeight(10);
						smallerCircle.setIntrinsicWidth(10);
						smallerCircle.setBounds(new Rect(0, 0, 10, 10));
						smallerCircle.getPaint().setColor(Color.rgb(123, 130, 136));
						smallerCircle.setPadding(10, 10, 10, 10);
						
						// LayerDrawable draws its layers in array order, so the small grey circle
						// is drawn first and the 60 by 60 colour circle over it.
						Drawable[] draw = {smallerCircle, biggerCircle};
						LayerDrawable composite1 = new LayerDrawable(draw);
						
						rl.findViewById(R.id.rgbColorCircle).setBackgroundDrawable(composite1);
					}
				} else {
					// Blinds and brightness RF devices leave the circle's visibility as it is;
					// other RF types hide it so a recycled tile does not keep an earlier colour.
					if (((BaseDevice.RFDevice) d).type.equals("blinds") ||
						((BaseDevice.RFDevice) d).firstAction.equals("brightness")) {
						
					} else {
						rl.findViewById(R.id.rgbColorCircle).setVisibility(View.GONE);
					}
				}
			}
			// RgbDevice channel values are cast to int and fed to Color.rgb, which expects each in
			// 0 to 255.
			if (d instanceof BaseDevice.RgbDevice ) {
				
				rl.findViewById(R.id.rgbColorCircle).setVisibility(View.VISIBLE);					
				ShapeDrawable biggerCircle = new ShapeDrawable (new OvalShape());
				biggerCircle.setIntrinsicHeight(60);
				biggerCircle.setIntrinsicWidth(60);
				biggerCircle.setBounds(new Rect(0, 0, 60, 60));
				biggerCircle.getPaint().setColor(Color.rgb(
						(int) ((BaseDevice.RgbDevice) d).valueRed,						
						(int) ((BaseDevice.RgbDevice) d).valueGreen,				
						(int) ((BaseDevice.RgbDevice) d).valueBlue));						
				
				ShapeDrawable smallerCircle = new ShapeDrawable (new OvalShape());
				smallerCircle.setIntrinsicHeight(10);
				smallerCircle.setIntrinsicWidth(10);
				smallerCircle.setBounds(new Rect(0, 0, 10, 10));
				smallerCircle.getPaint().setColor(Color.rgb(123, 130, 136));
				smallerCircle.setPadding(10, 10, 10, 10);
						
				Drawable[] draw = {smallerCircle, biggerCircle};
				LayerDrawable composite1 = new LayerDrawable(draw);						
				rl.findViewById(R.id.rgbColorCircle).setBackgroundDrawable(composite1);										
			}
			
			// Only shutters and the remaining simple tiles get the state bar refreshed below
			switch (type) {
				// Dimmable tiles show their level on the seek bar and return early, so the state
				// bar code after the switch never runs for them.
				case real:
				case rgb:
				case white:
					refreshProgressBar(rl.findViewById(R.id.tileSeekBar), d);
					return;
					
				// The true flag makes the temperature show with a sign and the degree mark, for
				// example 21.37 becomes +21,4℃.
				case thermoMeteo:					
					refreshTemperatureValue(true, (TextView) rl.findViewById(R.id.tempTileValue), ((BaseDevice.ThermoDevice) d).state);
					return;
					
				case meteo:
					refreshMeteo(rl, d);
					return;
										
				// Heat tiles show actual and set temperature, an A or V letter for auto or manual,
				// and a heat, cool or off word; a null isHeating hides that word.
				case heatControl:
					refreshTemperatureValue(false, (TextView) rl.findViewById(R.id.heatTileActualTemp), ((BaseDevice.HeatDevice) d).actualTemp);
					refreshTemperatureValue(false, (TextView) rl.findViewById(R.id.heatTileSetTemp), ((BaseDevice.HeatDevice) d).setTemp);
					if (((BaseDevice.HeatDevice) d).auto) {
						((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.heat_A);
					} else {
						((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.heat_V);
					}
					if (((BaseDevice.HeatDevice) d).isHeating != null) {
						((TextView) rl.findViewById(R.id.heatCoolText)).setVisibility(View.VISIBLE);
						switch (((BaseDevice.HeatDevice) d).isHeating) {
							case gooling:
								((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_cool);
								break;
							case heating:
								((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_heat);
								break;
							case off:
								((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_off);
								break;
							default:
								((TextView) rl.findViewById(R.id.heatCoolText)).setText("");
								break;
						}
					} else {
						((TextView) rl.findViewById(R.id.heatCoolText)).setVisibility(View.GONE);
					}
					refreshHeatState((FixFlipper) rl.findViewById(R.id.heatFlipper), (BaseDevice.HeatDevice) d);
					return;
					
				// Starts from the one-temperature layout and then changes it by control type; the
				// layouts are set again on every bind because a reused row may still show the
				// previous device's layout.
				case heatControl4:
						
					refreshTemperatureValue(false, (TextView) rl.findViewById(R.id.heatTileActualTemp), ((BaseDevice.HeatDevice) d).actualTemp);
					refreshTemperatureValue(false, (TextView) rl.findViewById(R.id.heatTileSetTemp), ((BaseDevice.HeatDevice) d).setTemp);
					rl.findViewById(R.id.heatTileSetTempLayout).setVisibility(View.VISIBLE);
					
					rl.findViewById(R.id.heatTileSetTwoTempLayout).setVisibility(View.GONE);
					
					// The switch on controlManual below sets autoManText again in each of its
					// branches, so its result is what ends up shown.
					if (((BaseDevice.HeatDevice) d).auto) {
						((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.heat_A);
					} else {
						((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.heat_V);
					}
					
					if (((BaseDevice.HeatDevice) d).isHeating != null) {
						((TextView) rl.findViewById(R.id.heatCoolText)).setVisibility(View.VISIBLE);
						switch (((BaseDevice.HeatDevice) d).isHeating) {
							case gooling:
								((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_cool);
								break;
							case heating:
								((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_heat);
								break;
							case off:
								((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_off);
								break;
							default:
								((TextView) rl.findViewById(R.id.heatCoolText)).setText("");
								break;
						}
					} else {
						((TextView) rl.findViewById(R.id.heatCoolText)).setVisibility(View.GONE);
						// With no heating state known, the word falls back to on or off from
						// heatOn and is shown again after being hidden just above.
						if (((BaseDevice.HeatDevice) d).heatOn) {
							((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_on);
						} else {
							((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_off);
						}
						((TextView) rl.findViewById(R.id.heatCoolText)).setVisibility(View.VISIBLE);
					}
					
					// Two-temperature control swaps in the paired set-point view and uses
					// isRunning for the on and off word, replacing any word chosen above.
					if (((BaseDevice.HeatDevice) d).controlType == BaseDevice.HeatDevice.HeatControlType.autonomousTwoTemp) {
						
						rl.findViewById(R.id.heatTileSetTempLayout).setVisibility(View.GONE);
						rl.findViewById(R.id.heatTileSetTwoTempLayout).setVisibility(View.VISIBLE);
						
						rl.findViewById(R.id.heatCoolText).setVisibility(View.VISIBLE);
						
						if (((BaseDevice.HeatDevice) d).isRunning) {								
							((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_on);								
						} else {
							((TextView) rl.findViewById(R.id.heatCoolText)).setText(R.string.heatcontrol_off);								
						}
						
						// Shows the heating and cooling set points as one text, for example 22.0 /
						// --, where the cooling point holds Integer.MAX_VALUE.
						refreshTemperatureTwoValue(false, (TextView) rl.findViewById(R.id.heatTileSetTwoTemp), ((BaseDevice.HeatDevice) d).setTemp, ((BaseDevice.HeatDevice) d).setTempCool);
					}
				
					if (((BaseDevice.HeatDevice) d).controlType == BaseDevice.HeatDevice.HeatControlType.autonomousOneTemp) {
						rl.findViewById(R.id.heatCoolText).setVisibility(View.VISIBLE);
					}
							
					switch (((BaseDevice.HeatDevice) d).controlManual) {
						case manFav1:
							((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.favourite_1);
							break;
						case manFav2:
							((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.favourite_2);
							break;
						case manFav3:
							((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.favourite_3);
							break;
						case manFav4:
							((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.favourite_4);
							break;
						case manAnti:
							((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.manual_antifreeze);
							break;
						case manMax:
							((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.manual_maximal);
							break;
						case manual:
							((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.heat_V);
							break;
						default:
							((TextView) rl.findViewById(R.id.autoManText)).setText(R.string.heat_A);
							break;
					}
					
					refreshHeat4State((FixFlipper) rl.findViewById(R.id.heatFlipper), (BaseDevice.HeatDevice) d);
					return;
					
				// Shutters skip showBar, so whether their state bar is drawn depends on its
				// visibility in the layout or on a reused row.
				case shutters:
					break;
					
				default:	
					showBar(d, rl.findViewById(R.id.tileBar));
					break;
			}
			// Reached only by shutters and the default types; the other cases return earlier.
			refreshTileState(rl, d);
		}
	}
	
	/**
	 * Fills a meteo tile with value, unit and display range, and gives MeteoView the position of
	 * state within minDisp to maxDisp, computed as (state - minDisp) / (maxDisp - minDisp).
	 */
	private void refreshMeteo(RelativeLayout rl, BaseDevice d) {
		
		BaseDevice.MeteoDevice md = (BaseDevice.MeteoDevice) d;
		
		// On devices whose Build.MODEL is Maestro the value text is made smaller; all others keep
		// the size from the layout.
		if (android.os.Build.MODEL.equals("Maestro")) {
			((TextView) rl.findViewById(R.id.meteoValue)).setTextSize(16);
		}
		
		((TextView) rl.findViewById(R.id.meteoValue)).setText(
				TextFormatter.formatValueVariable(md.state, md.decimalDigits).replace('.', ','));
		((TextView) rl.findViewById(R.id.meteoUnit)).setText(md.unit);
		((TextView) rl.findViewById(R.id.meteoMin)).setText(
				TextFormatter.formatSimpleValue(md.minDisp));
		((TextView) rl.findViewById(R.id.meteoMax)).setText(
				TextFormatter.formatSimpleValue(md.maxDisp));
		
		double intensity = (md.state - md.minDisp) / (md.maxDisp - md.minDisp);
		
		((MeteoView) rl.findViewById(R.id.meteoView)).prepareView(intensity);
	}
	
	/**
	 * Heat tile flipper: the background shows the on drawable only when heatOn is set and
	 * isHeating is not off, since off overrides heatOn below.
	 */
	private void refreshHeatState(FixFlipper vf, BaseDevice.HeatDevice hd) {
		
		if (vf != null) {

			if (hd.heatOn) {
				vf.setBackgroundResource(R.drawable.heat_state_bcg_on);
			} else {
				vf.setBackgroundResource(android.R.color.transparent);
			}
			
			if (hd.isHeating == BaseDevice.HeatDevice.StateOfHeatControl.off) {
				vf.setBackgroundResource(android.R.color.transparent);				
			}
			
			// The tag must already be set, by the layout or an earlier bind, or getTag().equals
			// throws; it is compared with the mode's ordinal, while the branches below store the
			// child index they showed.
			if (!vf.getTag().equals(hd.actualMode.ordinal())) {
			
				// minimalni shows child 0, usporny child 1, normal child 2 and any other mode
				// child 3.
				switch (hd.actualMode) {
					case usporny:
						vf.setDisplayedChild(1);						
						vf.setTag(1);
						break;
						
					case normal:
						vf.setDisplayedChild(2);						
						vf.setTag(2);
						break;
						
					case minimalni:
						vf.setDisplayedChild(0);						
						vf.setTag(0);
						break;				
					default:					
						vf.setDisplayedChild(3);
						vf.setTag(3);
						break;
				}	
			}
		}
	}
	
	/**
	 * Same idea for the four-mode heat tile, but its background uses an off drawable rather than
	 * transparent, and holiday, feast and every other mode show children 1, 2 and 0.
	 */
	private void refreshHeat4State(FixFlipper vf, BaseDevice.HeatDevice hd) {
		
		if (vf != null) {

			if (hd.heatOn) {
				vf.setBackgroundResource(R.drawable.heat_state_bcg_on);
			} else {
				vf.setBackgroundResource(R.drawable.heat_state_bcg_off);
			}
			
			if (hd.isHeating == BaseDevice.HeatDevice.StateOfHeatControl.off) {
				vf.setBackgroundResource(R.drawable.heat_state_bcg_off);				
			}			
	
			((ImageView) vf.findViewById(R.id.scheduleHeatCoolIconHoliday)).setImageResource(R.drawable.temp_min);
			
			switch (hd.actualMode) {
				case holiday:					
					// The displayed child is only set when it differs from the current one.
					if (vf.getDisplayedChild() != 1) vf.setDisplayedChild(1);						
					if (hd.isHeating != null) {
						if (hd.isHeating == BaseDevice.HeatDevice.StateOfHeatControl.gooling) ((ImageView) vf.findViewById(R.id.scheduleHeatCoolIconHoliday)).setImageResource(R.drawable.temp_comfort);
						if (hd.isHeating == BaseDevice.HeatDevice.StateOfHeatControl.heating) ((ImageView) vf.findViewById(R.id.scheduleHeatCoolIconHoliday)).setImageResource(R.drawable.temp_min);							
					}
					break;
					
				case feast:					
					if (vf.getDisplayedChild() != 2) vf.setDisplayedChild(2);						
					if (hd.isHeating != null) {
						if (hd.isHeating == BaseDevice.HeatDevice.StateOfHeatControl.gooling) ((ImageView) vf.findViewById(R.id.scheduleHeatCoolIconFeast)).setImageResource(R.drawable.temp_comfort);
						if (hd.isHeating == BaseDevice.HeatDevice.StateOfHeatControl.heating) ((ImageView) vf.findViewById(R.id.scheduleHeatCoolIconFeast)).setImageResource(R.drawable.temp_min);
					}
					break;
					
				default:	
					if (vf.getDisplayedChild() != 0) vf.setDisplayedChild(0);						
					if (hd.isHeating != null) {
						if (hd.isHeating == BaseDevice.HeatDevice.StateOfHeatControl.gooling) ((ImageView) vf.findViewById(R.id.scheduleHeatCoolIconNormal)).setImageResource(R.drawable.temp_comfort);
						if (hd.isHeating == BaseDevice.HeatDevice.StateOfHeatControl.heating) ((ImageView) vf.findViewById(R.id.scheduleHeatCoolIconNormal)).setImageResource(R.drawable.temp_min);
					}
					break;
			}		
		}
	}
	
	/**
	 * Formats one temperature through df and turns the decimal point into a comma; not extended,
	 * -3.0 shows as -3,0, and extended, 0.0 shows as +0,0℃ because zero counts as non-negative.
	 */
	private void refreshTemperatureValue(boolean extended, TextView v, double value) {
		
		if (v != null) {	
			String text = "";
			
			if (extended) {
				if (value >= 0) {
					text = "+";
				} else {
					text = "";
				}
			}

			text = text.concat(df.format(value));
			
			if (extended) {
				text = text.concat("℃");
			}
			
			if (android.os.Build.MODEL.equals("Maestro")) {
				v.setTextSize(14);
			}
			v.setText(text.replace('.', ','));
		}
	}
	
	/**
	 * Like refreshTemperatureValue but for two values joined by a slash; the decimal point is not
	 * turned into a comma here, and the Maestro text size is not applied.
	 */
	private void refreshTemperatureTwoValue(boolean extended, TextView v, double value1, double value2) {
		
		if (v != null) {	
			String text1 = "";
			String text2 = "";
			
			if (extended) {
				if (value1 >= 0) {
					text1 = "+";
				}
				if (value2 >= 0) {
					text2 = "+";
				}
			}

			text1 = text1.concat(df.format(value1));
			text2 = text2.concat(df.format(value2));
			
			if (extended) {
				text1 = text1.concat("℃");
				text2 = text2.concat("℃");
			}
			
			// Integer.MAX_VALUE is shown as an unset temperature
			if (value1 == 2147483647) text1 = "--";			
			if (value2 == 2147483647) text2 = "--";
			
			v.setText(text1 + " / " + text2);
		}
	}
	
	/**
	 * Chooses the tile background from deviceType: active devices get dlazdice_on, idle ones
	 * dlazdice_off, except that idle heat control devices get heat_icon_bcg.
	 */
	private void refreshBcg(RelativeLayout rl, BaseDevice d) {
		
		switch (d.deviceType) {
			case rfDevice:
				if (d instanceof BaseDevice.RFDevice) {
					if (((BaseDevice.RFDevice) d).on) {
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_on));
					} else {
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));
					}
				} else {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));
				}
				break;

			// A shutter counts as active only while it is going up or down; stopped or any other
			// state gives the off background.
			case shutters:
				switch (((BaseDevice.ShutterDevice) d).state) {
					case goingDown:
					case goingUp:
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_on));
						break;
					default:
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));	
						break;
				}	
				break;
				
			case shutters_v2:
				switch (((BaseDevice.ShutterV2Device) d).state) {
					case goingDown:
					case goingUp:
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_on));
						break;
					default:
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));	
						break;
				}		
				break;
				
			case rgb:
				if (d instanceof BaseDevice.RgbDevice) {
					// An RGB device counts as on while its brightness is above zero.
					if (((BaseDevice.RgbDevice) d).valueBrightness > 0) {
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_on));
					} else {
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));
					}
				} else {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));
				}
				break;
			case heatControl:
				if (d instanceof BaseDevice.EpsnetDevice) {
					if (((BaseDevice.EpsnetDevice) d).on) {
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_on));
					} else {
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.heat_icon_bcg));						
					}
				} else {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.heat_icon_bcg));	
				}
				break;
			// The miele, climms and nilan cases cast without an instanceof check, so the device
			// object must match its deviceType.
			case miele:
				if (((BaseDevice.MieleDevice) d).isOn) {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_on));
				} else {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));
				}
				break;
			case climms:
				if (((BaseDevice.ClimmDevice) d).isOn) {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_on));
				} else {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));
				}
				break;
			case nilan:
				if (((BaseDevice.NilanDevice) d).isOn) {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_on));
				} else {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));
				}
				break;
			default:		
				if (d instanceof BaseDevice.EpsnetDevice) {
					if (((BaseDevice.EpsnetDevice) d).on) {
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_on));
					} else {
						rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));
					}
				} else {
					rl.setBackgroundDrawable(res.getDrawable(R.drawable.dlazdice_off));
				}
				break;
		}
	}
	
	/**
	 * Sets the tile title from the device name in every case; the cast needs the device to be a
	 * BaseDevice.Device.
	 */
	private void refreshDeviceText(RelativeLayout rl, BaseDevice d) {
		
		switch (d.deviceType) {
			case thermalsMeteo:				
				if (((BaseDevice.ThermoDevice) d).isOut > 2) {
					((TextView) rl.findViewById(R.id.tileName)).setText(((BaseDevice.Device) d).name);					
				} else {
					((TextView) rl.findViewById(R.id.tileName)).setText(((BaseDevice.Device) d).name);
				}
				break;
				
			default:
				((TextView) rl.findViewById(R.id.tileName)).setText(((BaseDevice.Device) d).name);
				break;
		}	
	}
	
	/**
	 * Icons come from ResourceManager as a pair where index 1 is used for the on or moving state
	 * and index 0 otherwise; the view is first made visible so a recycled hidden icon comes back.
	 */
	private void refreshDeviceIcon(View v, BaseDevice d) {		
		
		if (v != null) {
			((ImageView) v).setVisibility(View.VISIBLE);
			
			switch (d.deviceType) {
				case rfDevice:
					if (d instanceof BaseDevice.RFDevice) {
						if (((BaseDevice.RFDevice) d).on) {
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getRFDeviceIcon((BaseDevice.RFDevice) d)[1]));
						} else {
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getRFDeviceIcon((BaseDevice.RFDevice) d)[0]));
						}
					} else {
						((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getRFDeviceIcon((BaseDevice.RFDevice) d)[0]));
					}	
					break;
					
				case shutters:
					switch (((BaseDevice.ShutterDevice) d).state) {
						case goingDown:
						case goingUp:
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[1]));
							break;
						default:
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[0]));
							break;
					}
					break;
					
				case shutters_v2:
					switch (((BaseDevice.ShutterV2Device) d).state) {
						case goingDown:
						case goingUp:
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[1]));
							break;
						default:
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[0]));
							break;
					}		
					break;
					
				// RGB tiles hide the icon and still set its image; the circle drawn in
				// refreshDevice stands in its place.
				case rgb:
					((ImageView) v).setVisibility(View.INVISIBLE);
					if (d instanceof BaseDevice.RgbDevice) {
						if (((BaseDevice.RgbDevice) d).valueBrightness > 0) {
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[1]));
						} else {
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[0]));
						}
					} else {
						((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[0]));
					}
					break;
					
				case miele:
					if (((BaseDevice.MieleDevice) d).isOn) {
						((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[1]));
					} else {
						((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[0]));
					}
					break;
				case climms:
					if (((BaseDevice.ClimmDevice) d).isOn) {
						((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[1]));
					} else {
						((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[0]));
					}
					break;
				case nilan:
					if (((BaseDevice.NilanDevice) d).isOn) {
						((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[1]));
					} else {
						((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[0]));
					}
					break;
				// Blank devices get no image set, only a hidden icon.
				case blank:
					((ImageView) v).setVisibility(View.INVISIBLE);
					break;
				default:		
					if (d instanceof BaseDevice.EpsnetDevice) {
						if (((BaseDevice.EpsnetDevice) d).on) {
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[1]));
						} else {
							((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[0]));
						}
					} else {
						((ImageView) v).setImageDrawable(res.getDrawable(ResourceManager.getDeviceIcon(d)[0]));
					}
					break;
			}
		}
	}
	
	/**
	 * Stores the device in the bar's tag and sets the bar's progress from RF state, RGB
	 * brightness, or else Epsnet state; any other device class fails the final cast.
	 */
	private void refreshProgressBar(View v, BaseDevice d) {

		if (v != null) {
			((ProgressBar) v).setTag(d);
			if (d instanceof BaseDevice.RFDevice) {
				((ProgressBar) v).setProgress((int) ((BaseDevice.RFDevice) d).state);
			} else if (d instanceof BaseDevice.RgbDevice) {
				((ProgressBar) v).setProgress((int) ((BaseDevice.RgbDevice) d).valueBrightness);
			} else {
				((ProgressBar) v).setProgress((int) ((BaseDevice.EpsnetDevice) d).state);
			}
		}
	}
	
	/**
	 * Draws the state bar and the shutter arrow, but only while the bar is visible; the layout
	 * must contain tileBar, because getVisibility is called on it without a null check.
	 */
	private void refreshTileState(RelativeLayout rl, BaseDevice d) {	
		
		if (rl != null) {	
			
			ImageView iv = (ImageView) rl.findViewById(R.id.tileBar);
			if (iv.getVisibility() == View.VISIBLE) {
				switch (d.deviceType) {
					case rfDevice:
						iv.setImageDrawable(res.getDrawable(((BaseDevice.RFDevice) d).on ? R.drawable.signalizace_on : R.drawable.signalizace_off));
						// RF blinds use the shutter arrow too: on shows the up arrow and off shows
						// the down arrow.
						if (((BaseDevice.RFDevice) d).type.equals("blinds")) {
							ImageView ivShutters = (ImageView) rl.findViewById(R.id.shuttersTileArrow);
							ivShutters.setImageDrawable(res.getDrawable(ResourceManager.getShuttersArrow(((BaseDevice.RFDevice) d).on ? BaseDevice.ShutterState.goingUp : BaseDevice.ShutterState.goingDown)));	
						}
						break;
					case rgb:
						iv.setImageDrawable(res.getDrawable(((BaseDevice.RgbDevice) d).valueBrightness > 0 ? R.drawable.signalizace_on : R.drawable.signalizace_off));
						break;
					case shutters:
						BaseDevice.ShutterDevice sd = ((BaseDevice.ShutterDevice) d);					
						ImageView ivShutters = (ImageView) rl.findViewById(R.id.shuttersTileArrow);
						// The arrow image is set for every state and then shown only while the
						// shutter moves; in other states it is made invisible, so it still takes
						// up its space.
						ivShutters.setImageDrawable(res.getDrawable(ResourceManager.getShuttersArrow(sd.state)));
						switch (sd.state) {
							case goingDown:
								iv.setImageDrawable(res.getDrawable(R.drawable.signalizace_on));
								ivShutters.setVisibility(View.VISIBLE);
								break;
							case goingUp:
								iv.setImageDrawable(res.getDrawable(R.drawable.signalizace_on));
								ivShutters.setVisibility(View.VISIBLE);
								break;
							default:
								iv.setImageDrawable(res.getDrawable(R.drawable.signalizace_off));
								ivShutters.setVisibility(View.INVISIBLE);	
								break;
						}
						
						break;
					case shutters_v2:
						BaseDevice.ShutterV2Device sdv2 = ((BaseDevice.ShutterV2Device) d);
						ImageView ivShuttersV2 = (ImageView) rl.findViewById(R.id.shuttersTileArrow);
						ivShuttersV2.setImageDrawable(res.getDrawable(ResourceManager.getShuttersArrow(sdv2.state)));
						switch (sdv2.state) {
							case goingDown:
								iv.setImageDrawable(res.getDrawable(R.drawable.signalizace_on));
								ivShuttersV2.setVisibility(View.VISIBLE);
								break;
							case goingUp:
								iv.setImageDrawable(res.getDrawable(R.drawable.signalizace_on));
								ivShuttersV2.setVisibility(View.VISIBLE);
								break;
							default:
								iv.setImageDrawable(res.getDrawable(R.drawable.signalizace_off));	
								ivShuttersV2.setVisibility(View.INVISIBLE);
								break;
						}
						break;
					// Any other device type is treated as Epsnet, so it must be one or the cast
					// throws.
					default:
						iv.setImageDrawable(res.getDrawable(((BaseDevice.EpsnetDevice) d).on ? R.drawable.signalizace_on : R.drawable.signalizace_off));
						break;
				}
			}
		}
	}
	
	/**
	 * Each helper below maps the right half's type to the TileType id for one left type;
	 * heatControl and heatControl4 share an id, and any type without a case, including the left
	 * type itself, white and rgb, gives that left type's double constant.
	 */
	private int getRealType(SimpleTileType typeRight) {
		
		int i;
			switch (typeRight) {
			
				case thermoMeteo:
					i = TileType.realThermoMeteo.ordinal();
					break;
					
				case meteo:
					i = TileType.realMeteo.ordinal();
					break;
					
				case shutters:
					i = TileType.realShutters.ordinal();
					break;	
					
				case heatControl:
				case heatControl4:
					// For example a real tile beside either heat type gives realHeatControl, id
					// 10.
					i = TileType.realHeatControl.ordinal();
					break;	
					
				case bool:
					i = TileType.realBool.ordinal();
					break;
					
				case classic:
					i = TileType.realClassic.ordinal();
					break;	
					
				case nothing:
					i = TileType.realNothing.ordinal();
					break;	
					
				default:
					// Also the full-row id for real and white tiles, 0, shifted to 56 by
					// getItemViewType.
					i = TileType.doubleReal.ordinal();
					break;			
			}
		return i;
	}
	
	/**
	 * For example real on the right gives boolReal, id 13, and nothing gives boolNothing, id 52.
	 */
	private int getBoolType(SimpleTileType typeRight) {
		
		int i;
			switch (typeRight) {
			
				case real:
					i = TileType.boolReal.ordinal();
					break;
					
				case thermoMeteo:					
					i = TileType.boolThermoMeteo.ordinal();
					break;
					
				case meteo:
					i = TileType.boolMeteo.ordinal();
					break;
					
				case shutters:
					i = TileType.boolShutters.ordinal();
					break;	
					
				case heatControl:
				case heatControl4:
					i = TileType.boolHeatControl.ordinal();
					break;	
					
				case classic:
					i = TileType.boolClassic.ordinal();
					break;	
					
				case nothing:
					i = TileType.boolNothing.ordinal();
					break;	
					
				default:
					i = TileType.doubleBool.ordinal();
					break;		
			}
		return i;
	}
	
	/**
	 * For example heatControl4 on the right gives classicHeatControl, id 22; a full classic tile
	 * ends in doubleClassic, id 2, shifted to 58.
	 */
	private int getClassicType(SimpleTileType typeRight) {
		
		int i;
			switch (typeRight) {
			
				case real:
					i = TileType.classicReal.ordinal();
					break;
					
				case thermoMeteo:					
					i = TileType.classicThermoMeteo.ordinal();
					break;
					
				case meteo:
					i = TileType.classicMeteo.ordinal();
					break;
					
				case shutters:
					i = TileType.classicShutters.ordinal();
					break;	
					
				case heatControl:
				case heatControl4:
					i = TileType.classicHeatControl.ordinal();
					break;	
					
				case bool:
					i = TileType.classicBool.ordinal();
					break;	
					
				case nothing:
					i = TileType.classicNothing.ordinal();
					break;	
					
				default:
					i = TileType.doubleClassic.ordinal();
					break;		
					
			}
		return i;
	}
	
	/**
	 * Cases for the right half beside a heat tile; for example real gives heatControlReal, id 31,
	 * and another heat tile gives doubleHeatControl, id 4.
	 */
	private int getHeatControlType(SimpleTileType typeRight) {
		
		int i;
			switch (typeRight) {

				case real:
					i = TileType.heatControlReal.ordinal();
					break;
					
				case thermoMeteo:
					// thermoMeteo on the right has its own id, apart from meteo.
					i = TileType.heatControlThermoMeteo.ordinal();
					break;
					
				case meteo:
					i = TileType.heatControlMeteo.ordinal();
					break;
					
				case shutters:
					i = TileType.heatControlShutters.ordinal();
					break;	
					
				case bool:
					i = TileType.heatControlBool.ordinal();
					break;	
					
				case classic:
					i = TileType.heatControlClassic.ordinal();
					break;	
					
				case nothing:
					i = TileType.heatControlNothing.ordinal();
					break;	
					
				default:
					i = TileType.doubleHeatControl.ordinal();
					break;		
					
			}
		return i;
	}
	
	/**
	 * For example shutters on the right gives meteoShutters, id 40, and meteo itself gives
	 * doubleMeteo, id 5.
	 */
	private int getMeteoType(SimpleTileType typeRight) {
		
		int i;
			switch (typeRight) {

				case real:
					i = TileType.meteoReal.ordinal();
					break;
					
				case thermoMeteo:
					i = TileType.meteoThermoMeteo.ordinal();
					break;
					
				case shutters:
					i = TileType.meteoShutters.ordinal();
					break;	
					
				case heatControl:
				case heatControl4:
					i = TileType.meteoHeatControl.ordinal();
					break;	
					
				case bool:
					i = TileType.meteoBool.ordinal();
					break;	
					
				case classic:
					i = TileType.meteoClassic.ordinal();
					break;		
					
				case nothing:
					i = TileType.meteoNothing.ordinal();
					break;	
					
				default:
					i = TileType.doubleMeteo.ordinal();
					break;		
					
			}
		return i;
	}
	
	/**
	 * For example bool on the right gives shuttersBool, id 27, and nothing gives shuttersNothing,
	 * id 53.
	 */
	private int getShuttersType(SimpleTileType typeRight) {
		
		int i;
			switch (typeRight) {

				case real:
					i = TileType.shuttersReal.ordinal();
					break;
					
				case thermoMeteo:
					i = TileType.shuttersThermoMeteo.ordinal();
					break;
					
				case meteo:
					i = TileType.shuttersMeteo.ordinal();
					break;
					
				case heatControl:
				case heatControl4:
					i = TileType.shuttersHeatControl.ordinal();
					break;	
					
				case bool:
					i = TileType.shuttersBool.ordinal();
					break;	
					
				case classic:
					i = TileType.shuttersClassic.ordinal();
					break;	
					
				case nothing:
					i = TileType.shuttersNothing.ordinal();
					break;	
					
				default:
					i = TileType.doubleShutters.ordinal();
					break;		
					
			}
		return i;
	}
	
	/**
	 * For example meteo on the right gives thermoMeteoMeteo, id 48, and thermoMeteo itself gives
	 * doublethermoMeteo, id 6, which is 62 for a full row.
	 */
	private int getThermoMeteoType(SimpleTileType typeRight) {
		
		int i;
			switch (typeRight) {
					
				case real:
					i = TileType.thermoMeteoReal.ordinal();
					break;
					
				case meteo:
					i = TileType.thermoMeteoMeteo.ordinal();
					break;
					
				case shutters:
					i = TileType.thermoMeteoShutters.ordinal();
					break;	
					
				case heatControl:
				case heatControl4:
					i = TileType.thermoMeteoHeatControl.ordinal();
					break;	
					
				case bool:
					i = TileType.thermoMeteoBool.ordinal();
					break;	
					
				case classic:
					i = TileType.thermoMeteoClassic.ordinal();
					break;	

				case nothing:
					i = TileType.thermoMeteoNothing.ordinal();
					break;	
					
				default:
					i = TileType.doublethermoMeteo.ordinal();
					break;			
					
			}
		return i;
	}	
}
