/*
 * Fills an expandable list of Miele appliances. Each group row shows an appliance's name, type
 * icon, state and at most one main action button. The single child row exists only when the
 * appliance has detail text, and it shows that text above a nested list of the remaining actions.
 * getGroupView marks the main action through MieleAction.isMain, and the ItemMieleChildAdapter
 * built in getChildView leaves marked actions out, so a group row must be drawn before its child
 * for the nested list to skip the button's action.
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
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.MieleAction;
import cz.dratemex.ihcta.common.MieleSpotrebic;

import java.util.ArrayList;

public class ItemMieleAdapter extends BaseExpandableListAdapter {
	
    private LayoutInflater mInflater;
    /**
     * Kept by reference, not copied; every group position indexes straight into this list.
     */
    private ArrayList<MieleSpotrebic> mDevs;
    
    private View.OnClickListener mClickListener;
    private AdapterView.OnItemClickListener mChildItemListener;
    private View.OnTouchListener mTouchListener; 

	/**
	 * Holder of the row currently being bound, reassigned at the start of every getChildView and
	 * getGroupView call, so it is valid only within one call; the lasting per-row holder is the
	 * one stored as the view's tag.
	 */
	private ViewHolder mHolder;
    
    public ItemMieleAdapter(Context c,ArrayList<MieleSpotrebic> devs,View.OnClickListener clickListener,AdapterView.OnItemClickListener childItemListener,View.OnTouchListener touchListener){
    	super();
    	mDevs = devs; 
    	mInflater = LayoutInflater.from(c);
    	mClickListener = clickListener;
    	mChildItemListener = childItemListener;
    	mTouchListener = touchListener;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	// The child object is the appliance's detail string, matching the single child that
    	// getChildrenCount allows.
    	return mDevs.get(groupPosition).detail;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
    	return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_miele_detail, parent, false);
            mHolder = new ViewHolder();
            mHolder.text = (TextView) convertView.findViewById(R.id.item_miele_detail_text);
            mHolder.actionContainer = (ListView) convertView.findViewById(R.id.mieleControlContainer);
            convertView.setTag(mHolder);
    		
            // Listeners go on the nested list only when the view is first inflated; recycled views
            // already carry them.
            mHolder.actionContainer.setOnTouchListener(mTouchListener);
            mHolder.actionContainer.setOnItemClickListener(mChildItemListener);
        } else {
            // Reuse the holder stored on the recycled view
            mHolder = (ViewHolder) convertView.getTag();
        }
        
        MieleSpotrebic spotrebic = (MieleSpotrebic) getGroup(groupPosition);
        
        mHolder.text.setText(spotrebic.detail);
        // A new child adapter is built on every bind, so the nested list reflects the current
        // action array and the isMain flags set by the latest getGroupView for this appliance.
        mHolder.actionContainer.setAdapter(new ItemMieleChildAdapter(spotrebic.action,mInflater));
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	// One child row when detail has text, none when it is null or empty; for example detail ""
    	// gives 0, which also hides the arrow in the group row.
    	return (mDevs.get(groupPosition).detail==null || mDevs.get(groupPosition).detail.equals("") ? 0 : 1);
    }

    @Override
    public Object getGroup(int groupPosition) {
    	return mDevs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mDevs.size();
    }
    
    @Override
    public int getGroupTypeCount() {
    	// Two group types, as returned by getGroupType, let the list keep recycled rows of
    	// appliances with and without actions apart.
    	return 2;
    }
    
    @Override
    public int getGroupType(int position) {
    	// Type 0 for a null or empty action array, type 1 otherwise; the same test picks the plain
    	// or light background in getGroupView.
    	MieleSpotrebic spotrebic = (MieleSpotrebic) getGroup(position);
    	if (spotrebic.action == null || spotrebic.action.length == 0){
    		return 0;
    	}else{
    		return 1;
    	}
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_miele, parent, false);
            mHolder = new ViewHolder();
    		mHolder.icon = (ImageView) convertView.findViewById(R.id.shuterIcon);
    		mHolder.state = (ImageView) convertView.findViewById(R.id.mieleIconState);
    		mHolder.text = (TextView) convertView.findViewById(R.id.shutterText);
    		mHolder.button = (ImageView) convertView.findViewById(R.id.item_light_value);
    		mHolder.arrow = (ImageView) convertView.findViewById(R.id.mieleArrow);
    		convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
    	MieleSpotrebic spotrebic = (MieleSpotrebic) getGroup(groupPosition);
        
        mHolder.text.setText(spotrebic.name);
        // The arrow is hidden with INVISIBLE rather than GONE, so the row keeps its layout space
        // whether or not it can expand.
        if (getChildrenCount(groupPosition) != 0){
        	mHolder.arrow.setImageResource(isExpanded ? R.drawable.arrow_up_button : R.drawable.arrow_down_button);
            mHolder.arrow.setVisibility(View.VISIBLE);
        } else {
            mHolder.arrow.setVisibility(View.INVISIBLE);
        }
        
        //odlišujeme podle toho zda váš spotřebič podporuje nastavení(zapínání, vypínání atd.)
        if (spotrebic.action == null || spotrebic.action.length == 0){
        	mHolder.button.setVisibility(View.INVISIBLE);
        	convertView.setBackgroundResource(R.drawable.item_shutter_bcg);
        }else{
        	// Becomes true at the first action of type on, switchOn, start, off or stop, and the
        	// loop stops there, so at most one action per appliance is marked main and actions
        	// after it keep whatever isMain they already had.
        	boolean hasTopAction = false;
        	
        	convertView.setBackgroundResource(R.drawable.item_light_bcg);
        	
        	for (MieleAction action : spotrebic.action){
        		// The null check is on each action's own type, so an action without a type is
        		// skipped by the switch.
        		if (action.type != null){
	    			switch (action.type) {
	    		    	case on:    
	    		    	case switchOn:
	    		    		mHolder.button.setImageResource(R.drawable.item_climm_btn_on);
	    		    	case start:
	    		    		mHolder.button.setImageResource(R.drawable.item_miele_btn_start);
			    			hasTopAction = true;
			    			action.isMain = true;
			    			// The appliance goes on the button as its tag, so a click listener can
			    			// read from the view which appliance was tapped.
			    			mHolder.button.setTag(spotrebic);
	    		    		break;
	    		    	case off:
	    		    		mHolder.button.setImageResource(R.drawable.item_climm_btn_off);
	    		    	case stop:
		    		    	mHolder.button.setImageResource(R.drawable.item_miele_btn_stop);
		    		    	hasTopAction = true;
			    			action.isMain = true;
			    			mHolder.button.setTag(spotrebic);
	    		    		break;
	    		    	default:
	    		    		// Any other action type is not main, so ItemMieleChildAdapter lists it
	    		    		// in the child row.
	    		    		action.isMain = false;
	    		    		break;
	    		    }
        		}
        		// The state icon is set on each pass but depends only on the appliance, so
        		// repeating it changes nothing; for appliances without actions it is not set at
        		// all and a recycled row keeps its previous image.
        		if (spotrebic.state == MieleSpotrebic.MieleState.running) {
	    			mHolder.state.setImageResource(R.drawable.item_miele_state_on);
	    		}else{
	    			mHolder.state.setImageResource(R.drawable.item_miele_state_off);
	    		}
        		if (hasTopAction)
	    			break;
	    	}
      		// Visibility and both listeners are set again on every bind with a main action, which
      		// also covers rows recycled from an appliance without one.
      		if (hasTopAction){
		    	mHolder.button.setVisibility(View.VISIBLE);
	    		mHolder.button.setOnTouchListener(mTouchListener);
	    		mHolder.button.setOnClickListener(mClickListener);
      		}else
      			mHolder.button.setVisibility(View.INVISIBLE);
        }
        
        //odlišujeme podle stavu spotřebiče, zda je zapnutý nebo vypnutý
        if (spotrebic.state == MieleSpotrebic.MieleState.running || spotrebic.state == MieleSpotrebic.MieleState.on){
        	// Index 1 of the pair is the on icon, used for the running and on states; every other
        	// state, including null, uses index 0.
        	mHolder.icon.setImageResource(getMieleSpotrebicIcon(spotrebic.type)[1]);
        }else {
        	mHolder.icon.setImageResource(getMieleSpotrebicIcon(spotrebic.type)[0]);
        }
        
        return convertView;
    }
    
    /**
     * Returns the {off, on} drawable pair for an appliance type, and types without a case get the
     * default pair. Switching on a null type throws NullPointerException, so type must be set.
     */
    private int[] getMieleSpotrebicIcon(MieleSpotrebic.MieleType type){
        int[] i;
        switch (type) {
			case trouba:
				i = new int[]{R.drawable.item_miele_icon_trouba_off,R.drawable.item_miele_icon_trouba_on};
				break;
			case parniTrouba:
				i = new int[]{R.drawable.item_miele_icon_trouba_off,R.drawable.item_miele_icon_trouba_on};
				break;
			case pracka:
				i = new int[]{R.drawable.item_miele_icon_pracka_off,R.drawable.item_miele_icon_pracka_on};
				break;
			case mycka:
				i = new int[]{R.drawable.item_miele_icon_mycka_off,R.drawable.item_miele_icon_mycka_on};	
				break;
			case vinoteka:
				i = new int[]{R.drawable.item_miele_icon_vinoteka_off,R.drawable.item_miele_icon_vinoteka_on};
				break;
			case deska:
				i = new int[]{R.drawable.item_miele_icon_plotna_off,R.drawable.item_miele_icon_plotna_on};
				break;
			case mrazak:
				i = new int[]{R.drawable.item_miele_icon_lednicka_off,R.drawable.item_miele_icon_lednicka_on};
				break;
			case lednicka:
				i = new int[]{R.drawable.item_miele_icon_lednicka_off,R.drawable.item_miele_icon_lednicka_on};
				break;
			case mikrovlnka:
				i = new int[]{R.drawable.item_miele_icon_micro_off,R.drawable.item_miele_icon_micro_on};
				break;
			case odsavac:
				i = new int[]{R.drawable.item_miele_icon_digestor_off,R.drawable.item_miele_icon_digestor_on};
				break;
			case konvice:
				i = new int[]{R.drawable.item_miele_icon_konvice_off,R.drawable.item_miele_icon_konvice_on};
				break;
			case susicka:
				i = new int[]{R.drawable.item_miele_icon_susicka_off,R.drawable.item_miele_icon_susicka_on};
				break;
			case steamCombi:
				i = new int[]{R.drawable.item_miele_icon_steam_off,R.drawable.item_miele_icon_steam_on};
				break;
			default:
				i = new int[]{R.drawable.item_miele_icon_kavovar_off,R.drawable.item_miele_icon_kavovar_on};
				break;
        }
        return i;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
    	// Child rows cannot be selected; taps inside them go to the nested list's own listeners.
    	return false;
    }

    @Override
    public boolean hasStableIds() {
    	return false;
    }
    
    class ViewHolder {
        public ImageView icon;
        public ImageView state;
        public TextView text;
        public ImageView arrow;
        public ImageView button;
        public ListView actionContainer;
    }
}
