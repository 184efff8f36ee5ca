/*
 * List adapter with one row per string. The first row is drawn highlighted, with the on background
 * and icon, and the others use the off versions. Only the first two rows get a state image.
 * getItem returns null and every id is 0, so callers must use the position with their own copy of
 * the list.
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

import java.util.ArrayList;

public class ItemBiosuntecAdapter extends BaseAdapter {

	private ArrayList<String> mContent;
	private LayoutInflater mInflater;
	private ParentHolder parentHolder;

	public ItemBiosuntecAdapter(Context c, ArrayList<String> content) {
		this.mInflater = LayoutInflater.from(c);
		this.mContent = content;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return this.mContent != null ? mContent.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null; clicks must be resolved by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.item_biosuntec, parent, false);
			this.parentHolder = new ParentHolder();
			this.parentHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
			this.parentHolder.state = (ImageView) convertView.findViewById(R.id.mieleIconState);
			this.parentHolder.text = (TextView) convertView.findViewById(R.id.shutterText);
			convertView.setTag(this.parentHolder);
			// This default background is overwritten by the position check below on every bind.
			convertView.setBackgroundResource(R.drawable.bocni_nastaveni_radek_off);
		} else {
			this.parentHolder = (ParentHolder) convertView.getTag();
		}

		// The background and icon are set on every bind because a recycled view may come from
		// another position.
		if(position == 0){
			convertView.setBackgroundResource(R.drawable.bocni_nastaveni_radek_on);
			this.parentHolder.icon.setImageResource(R.drawable.bocni_nastaveni_on);
		}else{
			convertView.setBackgroundResource(R.drawable.bocni_nastaveni_radek_off);
			this.parentHolder.icon.setImageResource(R.drawable.bocni_nastaveni_off);
		}
		
		this.parentHolder.text.setText(this.mContent.get(position));
		
		// Rows at positions 2 and above keep whatever state image the layout or an earlier binding
		// left in the view.
		switch (position) {
			case 0:
				this.parentHolder.state.setImageResource(R.drawable.ikona_nastaveni_on);
				break;
			case 1:
				this.parentHolder.state.setImageResource(R.drawable.elektrina_leve_menu_off_01);
				break;

			default:
				break;
		}

		return convertView;
	}

	class ParentHolder {
		public ImageView icon;
		public ImageView arrow;
		public ImageView button;
		public TextView text;
		public RelativeLayout item;
		public ImageView state;
	}

}
