/*
 * Draws a list of page titles for a side menu, one row each, and highlights the row whose position
 * matches the integer stored in SharedSettingsHelper under selectedNilanPage. Each row gets an on
 * or off background and icon by that test, and rows 0, 1 and 2 also get their own state icon pair.
 * The adapter only reads that value, so selecting another row needs the stored value changed and
 * the list redrawn.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemNilanAdapter extends BaseAdapter{
	public enum Setting {
		fan,
		swing,
		lock,
		plasma
	}
	
	private ArrayList<String> mContent;
	
    private LayoutInflater mInflater;
    /**
     * Pads to at least two integer digits: 5 formats as "05" and 123 as "123".
     */
    public static DecimalFormat numberFormat = new DecimalFormat("#00");
	
    private View.OnClickListener mClickListener;
    private View.OnTouchListener mTouchListener;
    
	public ItemNilanAdapter(Context c,ArrayList<String> devs,View.OnClickListener clickListener,View.OnTouchListener touchListener){
    	mInflater = LayoutInflater.from(c);
    	mContent = devs;
    	mClickListener = clickListener;
    	mTouchListener = touchListener;
	}
	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public Object getItem(int position) {
		return mContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
    public int getItemViewType(int position) {
		// Every row is type 0, so the type count below only has to be at least 1; it is
		// exactly 1.
		return 0;
    }
	@Override
    public int getViewTypeCount() {
    	// A single view type, which also holds when the list is empty.
    	return 1;
    }
	
	/**
	 * Holder of the row being bound in the current getView call; each row's own holder is kept in
	 * its tag.
	 */
	private ParentHolder parentHolder;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_nilan, parent, false);
            parentHolder = new ParentHolder();
            
            parentHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
            parentHolder.state = (ImageView) convertView.findViewById(R.id.mieleIconState);
            parentHolder.text = (TextView) convertView.findViewById(R.id.shutterText);
            
	        convertView.setTag(parentHolder);
			convertView.setBackgroundResource(R.drawable.bocni_nastaveni_radek_off);
        } else {
            parentHolder = (ParentHolder) convertView.getTag();
        }
		
        // The stored value is compared with equals against the boxed position, so a stored 1
        // highlights only row 1; the same lookup is repeated below for the state icon.
        if (SharedSettingsHelper.INSTANCE.getIntValue("selectedNilanPage").equals(position)){
        	convertView.setBackgroundResource(R.drawable.bocni_nastaveni_radek_on);
        	parentHolder.icon.setImageResource(R.drawable.bocni_nastaveni_on);
        }else{
        	convertView.setBackgroundResource(R.drawable.bocni_nastaveni_radek_off);
        	parentHolder.icon.setImageResource(R.drawable.bocni_nastaveni_off);
        }
        
    	parentHolder.text.setText((String) getItem(position));
    	
		// Rows past 2 match no case, so their state image is whatever the inflated or recycled
		// view last held.
		switch (position) {
			case 0:{
				if (SharedSettingsHelper.INSTANCE.getIntValue("selectedNilanPage").equals(position))
					parentHolder.state.setImageResource(R.drawable.ikona_prehled_on);
				else
					parentHolder.state.setImageResource(R.drawable.ikona_prehled_off);
			}break;
			case 1:{
				if (SharedSettingsHelper.INSTANCE.getIntValue("selectedNilanPage").equals(position))
					parentHolder.state.setImageResource(R.drawable.ikona_nastaveni_on);
				else
					parentHolder.state.setImageResource(R.drawable.ikona_nastaveni_off);
			}break;
			case 2:{
				if (SharedSettingsHelper.INSTANCE.getIntValue("selectedNilanPage").equals(position))
					parentHolder.state.setImageResource(R.drawable.ikona_diagnostika_on);
				else
					parentHolder.state.setImageResource(R.drawable.ikona_diagnostika_off);
			}break;
		}
		
		return convertView;
	}
	class ParentHolder {
		public ImageView icon;
		public ImageView state;
		public TextView text;
		public ImageView arrow;
		public ImageView button;
		public RelativeLayout item;
	}
	
	@Override
	public boolean isEmpty() {return false;}
	
	@Override
	public boolean areAllItemsEnabled() {return false;}
	
	@Override
	public boolean isEnabled(int position) {return true;}
	
	@Override
    public boolean hasStableIds() {
    	return false;
    }
}
