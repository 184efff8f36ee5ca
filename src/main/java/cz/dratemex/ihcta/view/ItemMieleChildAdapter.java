/*
 * Supplies the nested action list for one appliance's child row in ItemMieleAdapter, showing as
 * buttons only the actions whose isMain flag is false. Count and positions are both computed over
 * that filtered view of the array, so they depend on the flags ItemMieleAdapter.getGroupView sets
 * before the list is drawn.
 */
package cz.dratemex.ihcta.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.MieleAction;

public class ItemMieleChildAdapter extends BaseAdapter{
	private MieleAction[] mActions;
	
    private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call; the lasting holder lives in each row's tag.
	 */
	private ViewHolder holder;
	
	public ItemMieleChildAdapter(MieleAction[] actions,LayoutInflater inf){
		mActions = actions;
		mInflater = inf;
	}
	@Override
	public int getCount() {
		// The count leaves out main actions, and so do getItem's positions.
		int count = 0;
		for (MieleAction action : mActions){
			if (!action.isMain){count++;}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (MieleAction action : mActions){
			// Positions count only non-main actions: for [start (main), lightOn, stop], position 0
			// skips start and returns lightOn, position 1 returns stop, and a position past the
			// end yields null.
			if (!action.isMain && position-- == 0){return action;}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_miele_child_button, parent, false);
            holder = new ViewHolder();
            
            holder.button = (ImageView) convertView.findViewById(R.id.mieleChildButton);
            
            convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MieleAction action = (MieleAction) getItem(position);
		// Icons show the opposite state, for example lightOn uses the "off" bulb and start uses
		// the stop button; other types, and actions without a type, keep the recycled image.
		if (action.type != null)
		switch (action.type) {
			case lightOn:
				holder.button.setImageResource(R.drawable.item_light_bool_off);
				break;
			case lightOff:
				holder.button.setImageResource(R.drawable.item_light_bool_on);
				break;
			case on:    
			case start:
				holder.button.setImageResource(R.drawable.item_miele_btn_stop);
				break;
			case off:
			case stop:
				holder.button.setImageResource(R.drawable.item_miele_btn_start);
				break;
		}
			
		return convertView;
	}
	class ViewHolder {
		public ImageView button;
	}
}
