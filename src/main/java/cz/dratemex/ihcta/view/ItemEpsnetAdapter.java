/*
 * Turns a list of BaseDevice entries into list rows, choosing a layout and binding code from each
 * entry's deviceType. getView hands each position to one inflate method. That method either reuses
 * a recycled row through the ViewHolder stored as its tag, or inflates a fresh layout and caches
 * its child views. getItemViewType must put each device in the same layout group that its inflate
 * method picks, because the list only passes back a recycled view of the same type. isEnabled
 * decides which rows accept clicks. Heat control rows start a schedule download through the
 * fragment manager given to the three-argument constructor.
 */
package cz.dratemex.ihcta.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.async.DownloadHeatControl;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.common.TextFormatter;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.BaseDevice.EpsnetDevice;
import cz.dratemex.ihcta.provider.BaseDevice.HeatDevice;
import cz.dratemex.ihcta.provider.BaseDevice.RFDevice;
import cz.dratemex.ihcta.provider.BaseDevice.SceneDevice;
import cz.dratemex.ihcta.provider.BaseDevice.ShutterDevice;
import cz.dratemex.ihcta.provider.BaseDevice.ShutterState;
import cz.dratemex.ihcta.provider.BaseDevice.ShutterV2Device;
import cz.dratemex.ihcta.provider.BaseDevice.ThermoDevice;

import java.util.ArrayList;

public class ItemEpsnetAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<BaseDevice> mDevs;
	/**
	 * Shared scratch slot that every inflate method reassigns before binding. It only refers to
	 * the row being bound at that moment and means nothing between calls.
	 */
	private ViewHolder mHolder;
	/**
	 * Stays null when the two-argument constructor is used, and the heat control schedule button
	 * then ignores clicks.
	 */
	private FragmentManager mFragmentManager;

	/**
	 * Without a fragment manager every row still renders, but heat control schedule clicks do
	 * nothing.
	 */
	public ItemEpsnetAdapter(Context context, ArrayList<BaseDevice> devices)
	{
		mDevs = devices;
		mInflater = LayoutInflater.from(context);
	}

	public ItemEpsnetAdapter(Context context, ArrayList<BaseDevice> devices, FragmentManager fragmentManager)
	{
		mDevs = devices;
		mInflater = LayoutInflater.from(context);
		this.mFragmentManager = fragmentManager;
	}

	/**
	 * Počet prvků ve výpisu
	 */
	@Override
	public int getCount()
	{
		return mDevs.size();
	}

	@Override
	public BaseDevice getItem(int position)
	{
		// Returns the list entry itself; a position outside the list makes ArrayList throw
		// IndexOutOfBoundsException.
		return mDevs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so the id cannot tell rows apart.
		return 0;
	}

	/**
	 * počet viewrů
	 */
	@Override
	public int getViewTypeCount()
	{
		// Must cover every value getItemViewType returns (0 through 5); a new row type needs this
		// count raised.
		return 6;
	}

	/**
	 * Vratí informaci zda je možné kliknout na prvek
	 */
	@Override
	public boolean isEnabled(int position)
	{
		// thermalsMeteo and meter rows are never clickable, and rfDevice, heatControl4 and scenes
		// rows always are. Shutters follow their readOnly flag. Any other deviceType is cast to
		// EpsnetDevice to read readOnly, so such an entry must be stored as an EpsnetDevice or the
		// cast throws.
		boolean b = true;
		switch (getItem(position).deviceType)
		{
		case thermalsMeteo:
		case meter:
			b = false;
			break;
		case rfDevice:
			break;
		case heatControl4:
			break;
		case scenes:
			break;
		case shutters:
			b = !((ShutterDevice) getItem(position)).readOnly;
			break;
		case shutters_v2:
			b = !((ShutterV2Device) getItem(position)).readOnly;
			break;
		default:
			b = !((EpsnetDevice) getItem(position)).readOnly;
			break;
		}
		return b;
	}

	/**
	 * Vrací indikátor view, pro informace o verzi vitewru. Framework umí zprovoznit pro každý typ viewru jeho vlastní view pro vykreslení.
	 */
	@Override
	public int getItemViewType(int position)
	{
		BaseDevice deviceStruct = (BaseDevice) getItem(position);
		// Each branch below assigns its own value, so in practice only heatControl4 ends up as
		// type 5.
		int itemType = 5;
		switch (deviceStruct.deviceType)
		{
		case shutters://starý shutter
		case shutters_v2://shutter který na stavu ON/OFF znamená zda se hýbe nebo ne. Ne jestli je ve stavu ON/OFF
			itemType = 0;
			break;
		case thermals://starý teplotník
		case thermalsMeteo://nový teplotník meteo
			itemType = 1;
			break;
		case scenes:
			itemType = 2;
			break;
		case rgb:
			itemType = 3;
			break;
		case heatControl4:
			itemType = 5;
			break;
		case rfDevice:
			// A brightness device that is not an "rgb light" uses the REAL layout (type 3), as in
			// inflateRFItem; a "scene" or "blinds" device uses the shutter layout (type 0); every
			// other RF device is type 4.
			itemType = ((RFDevice)deviceStruct).firstAction.equals("brightness") && !((RFDevice)deviceStruct).type.equals("rgb light") ? 3
					: ((RFDevice)deviceStruct).type.equals("scene") || ((RFDevice)deviceStruct).type.equals("blinds") ? 0 : 4;
			break;
		default:
			// Plain devices with type "REAL" share type 3 with rgb, matching the item_light_real
			// layout that inflateEpsnetItem picks. A null or any other type becomes 4, the bool
			// layout.
			itemType = ((EpsnetDevice)deviceStruct).type == null ? 4
					: ((EpsnetDevice)deviceStruct).type.equals("REAL") ? 3 : 4;
		}
		return itemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = null;

		// The grouping here must agree with getItemViewType, or a recycled row from another layout
		// reaches the wrong inflate method and its holder fields do not fit.
		switch (getItem(position).deviceType)
		{
		case shutters://zaluzie
			result = inflateShutterItem(position, convertView, parent);
			break;
		case shutters_v2://zaluzie varianta 2
			result = inflateShutterV2Item(position, convertView, parent);
			break;
		case thermals://starý teplotník
		case thermalsMeteo://nový teplotník
			result = inflateThermoItem(position, convertView, parent);
			break;
		case scenes://sceny
			result = inflateSceneItem(position, convertView, parent);
			break;
		case heatControl4://topení moderní heatcontrol 4
			result = inflateHeatControlItem(position, convertView, parent);
			break;
		case rfDevice://nový rf dev.
			result = inflateRFItem(position, convertView, parent);
			break;
		default:
			result = inflateEpsnetItem(position, convertView, parent);
			break;
		}
		return result;
	}

	/**
	 * Vygeneruje item zaluzie, topeni , osvetleni .... prostě DI
	 */
	private View inflateRFItem(final int position, View convertView, final ViewGroup parent)
	{
		// The layout choice repeats the rfDevice rule in getItemViewType, and the two must change
		// together. For example, firstAction "brightness" with type "dimmed light" gives
		// item_light_real and type 3. Type "rgb light" with the same action falls through to
		// item_light_bool and type 4. firstAction and type must be non-null because equals is
		// called on them.
		RFDevice deviceStruct = (RFDevice) mDevs.get(position);
		if (convertView == null)
		{
			mHolder = new ViewHolder();
			//viewr jenž má RGB nebo real type
			if (deviceStruct.firstAction.equals("brightness") && !deviceStruct.type.equals("rgb light"))
				convertView = mInflater.inflate(R.layout.item_light_real, parent, false);
			else
			{
				if (deviceStruct.type.equals("scene") || deviceStruct.type.equals("blinds"))
					convertView = mInflater.inflate(R.layout.item_shutter, parent, false);
				else
					convertView = mInflater.inflate(R.layout.item_light_bool, parent, false);
			}

			// findViewById returns null for ids the chosen layout lacks, so value, state and light
			// may stay null; the null checks below rely on that.
			mHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
			mHolder.text = (TextView) convertView.findViewById(R.id.shutterText);
			//Value pole  u RGB a REAL
			mHolder.value = (TextView) convertView.findViewById(R.id.item_light_value);
			//Stav u BOOL viewru.
			mHolder.state = (ImageView) convertView.findViewById(R.id.boolState);
			mHolder.light = (LightView) convertView.findViewById(R.id.lightView);

			convertView.setTag(mHolder);
		}
		else
		{
			// A recycled view has the same view type, so its tag is a holder built for the same
			// layout.
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.text.setText(deviceStruct.name);
		if (mHolder.value != null)
			mHolder.value.setText(TextFormatter.formatSimpleValue(deviceStruct.state));
		if (mHolder.state != null)
			mHolder.state.setImageResource(getItemBoolBcg(deviceStruct.on));
		if (mHolder.light != null)
			mHolder.light.prepareView(deviceStruct.state / 100d);
		
		// The icon comes from the RF type string, not from deviceType.
		mHolder.icon.setImageResource(getItemRFBcg(deviceStruct.deviceType, deviceStruct));
		// Text is white for devices that are on and light gray for those that are off; the other
		// methods follow the same rule.
		if (deviceStruct.on)
			mHolder.text.setTextColor(Color.WHITE);
		else
			mHolder.text.setTextColor(Color.LTGRAY);

		return convertView;
	}

	private View inflateThermoItem(final int position, View convertView, final ViewGroup parent)
	{
		ThermoDevice deviceStruct = (ThermoDevice) mDevs.get(position);
		if (convertView == null)
		{
			mHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_thermo, parent, false);
			mHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
			mHolder.text = (TextView) convertView.findViewById(R.id.shutterText);
			mHolder.value = (TextView) convertView.findViewById(R.id.thermoState);

			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.text.setText(deviceStruct.name);
		if (mHolder.value != null)
			mHolder.value.setText(TextFormatter.formatValueExtended(true, deviceStruct.state));

		// isOut values up to 2 pick the "in" drawables; 3 or more pick the "out" ones. For
		// example, isOut 3 with on true gives teplota_out_on.
		if (deviceStruct.isOut <= 2)
			mHolder.icon.setImageResource(deviceStruct.on ? R.drawable.teplota_in_on : R.drawable.teplota_in_off);
		else
			mHolder.icon.setImageResource(deviceStruct.on ? R.drawable.teplota_out_on : R.drawable.teplota_out_off);
		if (deviceStruct.on)
			mHolder.text.setTextColor(Color.WHITE);
		else
			mHolder.text.setTextColor(Color.LTGRAY);

		return convertView;
	}

	/**
	 * Zgeneruje item dle parametrů dodaných z argumentů
	 */
	private View inflateEpsnetItem(final int position, View convertView, final ViewGroup parent)
	{
		EpsnetDevice deviceStruct = (EpsnetDevice) mDevs.get(position);
		if (convertView == null)
		{
			mHolder = new ViewHolder();

			// The literal comes first in equals, so a null type is allowed and simply selects the
			// bool layout.
			if(deviceStruct.deviceType.equals(DeviceType.rgb) || "REAL".equals(deviceStruct.type))
				convertView = mInflater.inflate(R.layout.item_light_real, parent, false);
			else
				convertView = mInflater.inflate(R.layout.item_light_bool, parent, false);

			mHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
			mHolder.text = (TextView) convertView.findViewById(R.id.shutterText);
			//Value pole  u RGB a REAL
			mHolder.value = (TextView) convertView.findViewById(R.id.item_light_value);
			//Stav u BOOL viewru.
			mHolder.state = (ImageView) convertView.findViewById(R.id.boolState);
			mHolder.light = (LightView) convertView.findViewById(R.id.lightView);

			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.text.setText(deviceStruct.name);
		if (mHolder.value != null)
			mHolder.value.setText(TextFormatter.formatSimpleValue(deviceStruct.state));
		if (mHolder.state != null)
			mHolder.state.setImageResource(getItemBoolBcg(deviceStruct.on));
		if (mHolder.light != null)
			mHolder.light.prepareView(deviceStruct.state / 100d);
		/*skrytí ikony u prázdného prvku*/
		if(deviceStruct.deviceType.equals(DeviceType.blank))
			mHolder.icon.setVisibility(View.INVISIBLE);
		else
		{
			// Visibility is restored explicitly because a recycled row may last have shown a blank
			// device with a hidden icon.
			mHolder.icon.setVisibility(View.VISIBLE);
			mHolder.icon.setImageResource(getItemTypeBcg(deviceStruct.deviceType, deviceStruct.on));
		}


		if (deviceStruct.on)
			mHolder.text.setTextColor(Color.WHITE);
		else
			mHolder.text.setTextColor(Color.LTGRAY);

		return convertView;
	}

	private View inflateShutterItem(final int position, View convertView, final ViewGroup parent)
	{
		if (convertView == null)
		{
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_shutter, parent, false);
			mHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
			mHolder.text = (TextView) convertView.findViewById(R.id.shutterText);

			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		ShutterDevice deviceStruct = (ShutterDevice) mDevs.get(position);
		mHolder.text.setText(deviceStruct.name);
		// Only goingUp and goingDown count as active, giving the move icon and white text; every
		// other state shows the stand icon in gray.
		if (deviceStruct.state == ShutterState.goingUp || deviceStruct.state == ShutterState.goingDown)
		{
			mHolder.icon.setImageResource(R.drawable.item_shutters_move);
			mHolder.text.setTextColor(Color.WHITE);
		}
		else
		{
			mHolder.icon.setImageResource(R.drawable.item_shutters_stand);
			mHolder.text.setTextColor(Color.LTGRAY);
		}

		return convertView;
	}

	private View inflateShutterV2Item(final int position, View convertView, final ViewGroup parent)
	{
		if (convertView == null)
		{
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_shutter, parent, false);
			mHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
			mHolder.text = (TextView) convertView.findViewById(R.id.shutterText);

			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		ShutterV2Device deviceStruct = (ShutterV2Device) mDevs.get(position);
		mHolder.text.setText(deviceStruct.name);
		// Same rule as the first shutter variant, but using the v2 drawables.
		if (deviceStruct.state == ShutterState.goingUp || deviceStruct.state == ShutterState.goingDown)
		{
			mHolder.icon.setImageResource(R.drawable.podokno_zaluzie_v2_on);
			mHolder.text.setTextColor(Color.WHITE);
		}
		else
		{
			mHolder.icon.setImageResource(R.drawable.podokno_zaluzie_v2_off);
			mHolder.text.setTextColor(Color.LTGRAY);
		}

		return convertView;
	}

	private View inflateSceneItem(final int position, View convertView, final ViewGroup parent)
	{
		if (convertView == null)
		{
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_shutter, parent, false);
			mHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
			mHolder.text = (TextView) convertView.findViewById(R.id.shutterText);

			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		SceneDevice Device = (SceneDevice) mDevs.get(position);
		mHolder.text.setText(Device.name);
		// Scene rows always show the off icon and gray text, whatever the scene's own state.
		mHolder.icon.setImageResource(R.drawable.sceny_item_off);
		mHolder.text.setTextColor(Color.LTGRAY);

		return convertView;
	}

	/**
	 * Do konvertViewu vytvoří nový item
	 * @param position pozice v seznamu
	 * @param convertView jestliže je null znamená to že mu treba vykreslit cely.
	 * @param parent předek
	 * @return kompletní view
	 */
	private View inflateHeatControlItem(final int position, View convertView, final ViewGroup parent)
	{
		// Declared final so the click listener below can capture the device of this binding.
		final HeatDevice deviceStruct = (HeatDevice) mDevs.get(position);
		if (convertView == null)
		{
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_heatcontrol4, parent, false);
			mHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
			mHolder.text = (TextView) convertView.findViewById(R.id.shutterText);
			mHolder.btn = (Button) convertView.findViewById(R.id.scheduleBtn);
			mHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		//Tlačítko a layout se načítají znovu i u recyklovaného view.
		mHolder.btn = (Button) convertView.findViewById(R.id.scheduleBtn);
		mHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

		mHolder.text.setText(deviceStruct.name);

		// A new listener is attached on each bind and replaces the one left by the row's previous
		// device, so a click always acts on the device currently shown.
		mHolder.btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Nothing happens without a fragment manager or when the controller id is null or
				// empty; TextUtils.isEmpty covers both cases.
				if(ItemEpsnetAdapter.this.mFragmentManager != null && !TextUtils.isEmpty(deviceStruct._Controller))
				{
					// The dialog is built from the inflater's context and is non-cancelable and
					// indeterminate. This method never shows or dismisses it; it only passes it to
					// the download task.
					final ProgressDialog progressDialog = new ProgressDialog(mInflater.getContext());
					progressDialog.setCancelable(false);
					progressDialog.setIndeterminate(true);
					// The controller id is the only argument given to execute, and
					// GET_CONTROLLER_PLAN selects the request the task makes.
					new DownloadHeatControl(null, progressDialog, null, null, ItemEpsnetAdapter.this.mFragmentManager, DownloadHeatControl.GET_CONTROLLER_PLAN).execute(deviceStruct._Controller);
				}
			}
		});

		return convertView;
	}

	private int getItemRFBcg(DeviceType deviceType, RFDevice deviceStruct)
	{
		// The checks below are tested in order and the first match wins; the final else catches
		// everything left, so this initial value is always overwritten. For example, type
		// "thermometer" with on false gives topeni_item_off. Any unknown type gets the lamp icons.
		// type must be non-null because equals is called on it.
		int bcgId = R.drawable.ventilace_item_off;

		/*podle pole type určíme, do které skupiny prvek patří*/
		if (deviceStruct.type.equals("light") || deviceStruct.type.equals("lamp") || deviceStruct.type.equals("dimmed light"))
		{
			bcgId = deviceStruct.on ? R.drawable.light_item_on : R.drawable.light_item_off;
		}
		else if (deviceStruct.type.equals("heating") || deviceStruct.type.equals("thermometer"))
		{
			bcgId = deviceStruct.on ? R.drawable.topeni_item_on : R.drawable.topeni_item_off;
		}
		else if (deviceStruct.type.equals("gate"))
		{
			bcgId = deviceStruct.on ? R.drawable.gate_item_on : R.drawable.gate_item_off;
		}
		else if (deviceStruct.type.equals("ventilation"))
		{
			bcgId = deviceStruct.on ? R.drawable.ventilace_item_on : R.drawable.ventilace_item_off;
		}
		else if (deviceStruct.type.equals("climatization"))//klimatizace
		{
			bcgId = deviceStruct.on ? R.drawable.ventilace_item_on : R.drawable.ventilace_item_off;
		}
		else if (deviceStruct.type.equals("dehumidifier"))//odvlhčovač
		{
			bcgId = deviceStruct.on ? R.drawable.dehumidity_item_on : R.drawable.dehumidity_item_off;
		}
		else if (deviceStruct.type.equals("blinds"))//markyza
		{
			bcgId = deviceStruct.on ? R.drawable.item_shutters_move : R.drawable.item_shutters_stand;
		}
		else if (deviceStruct.type.equals("irrigation"))//zavodavani
		{
			bcgId = deviceStruct.on ? R.drawable.zavlazovani_item_on : R.drawable.zavlazovani_item_off;
		}
		else if (deviceStruct.type.equals("appliance")
				|| deviceStruct.type.equals("detector")
				|| deviceStruct.type.equals("rgb light"))//RGB light
		{
			bcgId = deviceStruct.on ? R.drawable.on_off_item_on : R.drawable.on_off_item_off;
		}
		else if (deviceStruct.type.equals("scene"))//scéna
		{
			bcgId = deviceStruct.on ? R.drawable.sceny_item_on : R.drawable.sceny_item_off;
		}
		else //defaultní bcg pro lampičku;
		{
			bcgId = deviceStruct.on ? R.drawable.lamp_item_on : R.drawable.lamp_item_off;
		}

		return bcgId;
	}

	/**
	 * Vrací id Drawablebrandi file podle zadaného typu. Vstup je DeviceType
	 */
	private int getItemTypeBcg(DeviceType type, boolean state)
	{
		// The on flag picks between the on and off drawable of each pair. iSceneRele, on_off and
		// rgb share the on_off icons, and thermals, heating and heatControl4 share the heating
		// icons. Any type not listed, including blank, falls to the lamp icons.
		int bcgId = R.drawable.on_off_item_off;

		switch (type)
		{
		case garage:
			bcgId = state ? R.drawable.garage_item_on : R.drawable.garage_item_off;
			break;
		case thermals:
			bcgId = state ? R.drawable.topeni_item_on : R.drawable.topeni_item_off;
			break;
		case heating:
			bcgId = state ? R.drawable.topeni_item_on : R.drawable.topeni_item_off;
			break;
		case heatControl4:
			bcgId = state ? R.drawable.topeni_item_on : R.drawable.topeni_item_off;
			break;
		case lights:
			bcgId = state ? R.drawable.light_item_on : R.drawable.light_item_off;
			break;
		case watering:
			bcgId = state ? R.drawable.zavlazovani_item_on : R.drawable.zavlazovani_item_off;
			break;
		case dehumidify:
			bcgId = state ? R.drawable.dehumidity_item_on : R.drawable.dehumidity_item_off;
			break;
		case gate:
			bcgId = state ? R.drawable.gate_item_on : R.drawable.gate_item_off;
			break;
		case airing:
			bcgId = state ? R.drawable.ventilace_item_on : R.drawable.ventilace_item_off;
			break;
		case scenes:
			bcgId = state ? R.drawable.sceny_item_on : R.drawable.sceny_item_off;
			break;
		case iSceneRele:
		case on_off:
			bcgId = state ? R.drawable.on_off_item_on : R.drawable.on_off_item_off;
			break;
		case rgb:
			bcgId = state ? R.drawable.on_off_item_on : R.drawable.on_off_item_off;
			break;
		default:
			bcgId = state ? R.drawable.lamp_item_on : R.drawable.lamp_item_off;
		}

		return bcgId;
	}

	/**
	 * Vrací pozadí stavu ON/OFF pro RGB a BOOL.
	 */
	private int getItemBoolBcg(boolean state)
	{
		// Used only by layouts that contain the boolState image, which means rows whose holder
		// state is non-null.
		return state ? R.drawable.item_light_bool_on : R.drawable.item_light_bool_off;
	}

	/**
	 * Držák view jednoho řádku.
	 */
	class ViewHolder
	{
		/**
		 * icon and text are read on every binding path. The other fields stay null unless the
		 * inflated layout has the matching id or, for btn and relativeLayout, the row is a heat
		 * control row.
		 */
		public ImageView icon;
		public TextView text;
		public TextView value;
		public LightView light;
		public RelativeLayout relativeLayout;
		public Button btn;
		/**
		 * Stav ON/OFF
		 */
		public ImageView state;
	}
}
