/*
 * Shows watched media zones in an expandable list where every zone is one group with exactly one
 * child, and that child is the same ZoneInfo object. The group row shows the zone name, an arrow
 * and background that follow the expanded state, and a running indicator. The child row shows the
 * media type icon, detail text, play times, a read-only progress bar and an on/off image. The zone
 * is the tag of the on/off image and of the child container, so the shared listeners can tell
 * which zone a tap belongs to.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.ZoneInfo;

import java.util.ArrayList;

public class ItemWatchedZonesAdapter extends BaseExpandableListAdapter {
	
    private ArrayList<ZoneInfo> zones;
    private LayoutInflater mInflater;

	private Context con;
	
	/**
	 * Holder for the row being bound, replaced on every getChildView and getGroupView call; group
	 * and child rows store their own holders in their tags, each with different fields filled.
	 */
	private ViewHolder mHolder;
	
	private View.OnClickListener mClickListener;
	private AdapterView.OnItemClickListener mChildItemListener;
	private View.OnTouchListener mTouchListener;
	int i = 0;
	
	View.OnLongClickListener mLongClickListener;
	
	public ItemWatchedZonesAdapter(Context c,ArrayList<ZoneInfo> mContent,View.OnClickListener clickListener,View.OnLongClickListener longClickListener,View.OnTouchListener touchListener){
    	super();
    	zones = mContent; 
    	mInflater = LayoutInflater.from(c);
    	con = c;
    	mClickListener = clickListener;
    	mLongClickListener = longClickListener;
    	mTouchListener = touchListener;
    }
    
    @Override
	public Object getChild(int groupPosition, int childPosition) {
        // The child is the zone itself, the same object getGroup returns.
        return zones.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
    	// Child ids are the child position, which is 0 here since each group has one child.
    	return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.zone_watched_detail, parent, false);
            mHolder = new ViewHolder();
            mHolder.media_text = (TextView) convertView.findViewById(R.id.zone_actual_text);
            mHolder.media_time_actual = (TextView) convertView.findViewById(R.id.media_actual_time);
            mHolder.media_time_lenght = (TextView) convertView.findViewById(R.id.media_lenght_time);
            mHolder.media_seekbar= (SeekBar) convertView.findViewById(R.id.soundBar);
            mHolder.state = (ImageView) convertView.findViewById(R.id.zone_on_off);
            // Listeners are attached only on the first inflate; recycled views keep them, and the
            // zone tag set further down on each bind tells them which zone the row now shows.
            mHolder.state.setOnClickListener(mClickListener);
            
            mHolder.watchedZoneContainer = (RelativeLayout) convertView.findViewById(R.id.watched_zone_container);
            mHolder.watchedZoneContainer.setOnTouchListener(mTouchListener);
            mHolder.watchedZoneContainer.setOnClickListener(mClickListener);
            mHolder.watchedZoneContainer.setOnLongClickListener(mLongClickListener);
            convertView.setTag(mHolder);
		} else {
            // Reuse the holder stored on the recycled view
            mHolder = (ViewHolder) convertView.getTag();
        }
        ZoneInfo zona = (ZoneInfo) getGroup(groupPosition);
        // Zone types without a case keep the left icon from a recycled view, and switching on a
        // null type throws NullPointerException.
        switch (zona.type) {
        	case audio:
        		mHolder.media_text.setCompoundDrawablesWithIntrinsicBounds (R.drawable.zone_music_small, 0, 0, 0);
        		break;
        	case photo:
        		mHolder.media_text.setCompoundDrawablesWithIntrinsicBounds (R.drawable.zone_foto_small, 0, 0, 0);
        		break;
        	case television:
        		mHolder.media_text.setCompoundDrawablesWithIntrinsicBounds (R.drawable.zone_tv_small, 0, 0, 0);
        		break;
        	case video:
        		mHolder.media_text.setCompoundDrawablesWithIntrinsicBounds (R.drawable.zone_video_small, 0, 0, 0);
        		break;
        	case squeezbox:
        		mHolder.media_text.setCompoundDrawablesWithIntrinsicBounds (R.drawable.zone_music_small, 0, 0, 0);
        		break;
        	case noMedia:
        		mHolder.media_text.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);
        		break;
        	case undefined:
        		mHolder.media_text.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);
        		break;
		}
        mHolder.media_text.setText(zona.detail);
        mHolder.media_time_actual.setText(zona.media_time_actual);
        mHolder.media_time_lenght.setText(zona.media_time_lenght);
        // The bar only displays zona.duration as progress and is disabled so the user cannot drag
        // it.
        mHolder.media_seekbar.setProgress(zona.duration);
        mHolder.media_seekbar.setEnabled(false);
        // Both branches set the same tag; only the image differs between on and off.
        if(zona.stateOn){
        	mHolder.state.setImageResource(R.drawable.zone_on);
        	mHolder.state.setTag(zona);
        }else{
        	mHolder.state.setImageResource(R.drawable.zone_off);
        	mHolder.state.setTag(zona);
        }
        mHolder.watchedZoneContainer.setTag(zona);
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	// Every zone has exactly one child, so every group can expand.
    	return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
    	return zones.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return zones.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal positions, and hasStableIds reports them as stable.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.zone_watched_parent, parent, false);
            mHolder = new ViewHolder();
            mHolder.text = (TextView) convertView.findViewById(R.id.shutterText);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
     	ZoneInfo zona = (ZoneInfo) getGroup(groupPosition);   
        mHolder.text.setText(zona.name);
        
        // Expanded groups use the on arrow and background, collapsed ones the off pair; both are
        // set on every bind, so a recycled row never keeps the other state.
        if (isExpanded){
            mHolder.text.setCompoundDrawablesWithIntrinsicBounds (0, 0, R.drawable.arrow_down_on, 0);
            convertView.setBackgroundResource(R.drawable.pozadi_zona_on);
        }else{
            mHolder.text.setCompoundDrawablesWithIntrinsicBounds (0, 0, R.drawable.arrow_down_off, 0);
            convertView.setBackgroundResource(R.drawable.pozadi_zona_off);
        }
        // The running indicator is looked up with findViewById on every bind because the holder
        // has no field for it.
        if (zona.isRunning){
        	((ImageView) convertView.findViewById(R.id.media_on_off)).setImageResource(R.drawable.media_on);
        }else{
        	((ImageView) convertView.findViewById(R.id.media_on_off)).setImageResource(R.drawable.media_off);
        }
        
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are selectable, so the expandable list reports clicks on them.
        return true;
    }

    @Override
    public boolean hasStableIds() {
       	return true;
    }
    
    class ViewHolder {
        public TextView text;
        public TextView media_text;
        public TextView media_time_actual;
        public TextView media_time_lenght;
        public SeekBar media_seekbar;
        public ImageView state;
        public ImageView arrow;
        public ListView actionContainer;
        public RelativeLayout watchedZoneContainer;
    }
}
