/*
 * List adapter for climate devices, each row showing the name, a mode icon, a state image and a
 * toggle button. The row whose device id matches the stored "selectedClimmID" setting is
 * highlighted and its button gets a different background. The icon depends on whether the device
 * is on and on its climmMode, and two specific climm types always get the ventilation icon. The
 * button is tagged with its device on each bind, so the shared click and touch listeners know
 * which device was pressed.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.provider.BaseDevice;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemClimmAdapter extends BaseAdapter {

	/**
	 * A shared pattern that pads to at least two digits: 5 formats as "05" and 123 as "123".
	 */
	public static DecimalFormat numberFormat = new DecimalFormat("#00");
	private LayoutInflater mInflater;
	private ArrayList<BaseDevice.ClimmDevice> mContent;
	private ParentHolder parentHolder;
	private View.OnClickListener mClickListener;
	private View.OnTouchListener mTouchListener;

	public ItemClimmAdapter(Context c, ArrayList<BaseDevice.ClimmDevice> content, View.OnClickListener clickListener, View.OnTouchListener touchListener) {
		this.mInflater = LayoutInflater.from(c);
		this.mContent = content;
		this.mClickListener = clickListener;
		this.mTouchListener = touchListener;
	}

	@Override
	public int getCount() {
		return this.mContent.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// All rows share one layout, so the view type is always 0, matching the single type that
		// getViewTypeCount reports.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.item_miele, parent, false);
			this.parentHolder = new ParentHolder();
			this.parentHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
			this.parentHolder.state = (ImageView) convertView.findViewById(R.id.mieleIconState);
			this.parentHolder.text = (TextView) convertView.findViewById(R.id.shutterText);
			this.parentHolder.button = (ImageView) convertView.findViewById(R.id.item_light_value);
			this.parentHolder.arrow = (ImageView) convertView.findViewById(R.id.mieleArrow);
			
			// Listeners are attached once when the row is inflated; recycled rows keep them, and
			// only the button's tag changes per bind.
			this.parentHolder.button.setOnTouchListener(this.mTouchListener);
			this.parentHolder.button.setOnClickListener(this.mClickListener);
			
			convertView.setTag(this.parentHolder);
			convertView.setBackgroundResource(R.drawable.item_light_bcg);
		} else {
			this.parentHolder = (ParentHolder) convertView.getTag();
		}

		BaseDevice.ClimmDevice cd = (BaseDevice.ClimmDevice) this.getItem(position);
		
		// The stored selection is read again for every row, so changing it takes effect on the
		// next redraw of the list.
		if(cd.id == SharedSettingsHelper.INSTANCE.getIntValue("selectedClimmID").intValue()){
			convertView.setBackgroundResource(R.drawable.item_light_bcg_on);
			this.parentHolder.button.setBackgroundResource(R.drawable.climm_btn);
		}else{
			convertView.setBackgroundResource(R.drawable.item_light_bcg);
			this.parentHolder.button.setBackgroundResource(R.drawable.miele_btn);
		}
		
		// Set on every bind, so a recycled button never reports the device it showed before.
		this.parentHolder.button.setTag(cd);
		
		this.parentHolder.text.setText(cd.name);
		// The arrow is hidden on every row.
		this.parentHolder.arrow.setVisibility(View.INVISIBLE);
		
		// A running device gets its mode's "on" icon together with the btn_off button image and
		// the "on" state image; a stopped device gets the reverse.
		if(cd.isOn){
			if(cd.climmMode != null){
				switch(cd.climmMode){
					case topeni:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_topeni_on);
						break;
					case auto:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_auto_on);
						break;
					case ventilace:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_ventilace_on);
						break;
					case odvlhceni:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_odvlhceni_on);
						break;
					default:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_on);
						break;
				}
			}else{
				// A device with no mode falls back to the generic icon.
				this.parentHolder.icon.setImageResource(R.drawable.item_climm_on);
			}
			this.parentHolder.button.setImageResource(R.drawable.item_climm_btn_off);
			this.parentHolder.state.setImageResource(R.drawable.item_miele_state_on);
		}else{
			if(cd.climmMode != null){
				switch(cd.climmMode){
					case topeni:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_topeni_off);
						break;
					case auto:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_auto_off);
						break;
					case ventilace:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_ventilace_off);
						break;
					case odvlhceni:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_odvlhceni_off);
						break;
					default:
						this.parentHolder.icon.setImageResource(R.drawable.item_climm_off);
						break;
				}
			}else{
				// A device with no mode falls back to the generic icon.
				this.parentHolder.icon.setImageResource(R.drawable.item_climm_off);
			}
			this.parentHolder.button.setImageResource(R.drawable.item_climm_btn_on);
			this.parentHolder.state.setImageResource(R.drawable.item_miele_state_off);
		}
		
		// ventilation units always show the ventilation icon
		if( cd.climm != null && cd.climm.type != null && (cd.climm.type.equals("Air") || cd.climm.type.equals("atrea_Duplex_180_EC4D")) ){
			if(cd.isOn){
				this.parentHolder.icon.setImageResource(R.drawable.item_climm_ventilace_on);
			}else{
				this.parentHolder.icon.setImageResource(R.drawable.item_climm_ventilace_off);
			}
		}
		
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// All rows share one layout, so a single view type is reported.
		return 1;
	}

	/**
	 * Reports non-empty even when the list has no devices, so an AdapterView never shows its empty
	 * view for this adapter.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Every position still reports itself enabled through isEnabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// All ids are 0, so they cannot be stable.
		return false;
	}

	class ParentHolder {
		public ImageView icon;
		public ImageView arrow;
		public ImageView button;
		public TextView text;
		public RelativeLayout item;
		public ImageView state;
	}

	public enum Setting{
		fan, swing, lock, plasma
	}

}
