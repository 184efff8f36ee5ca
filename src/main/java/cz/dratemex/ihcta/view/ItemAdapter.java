/*
 * Pager adapter that turns each list element into a TextView page inflated from room_item. When
 * mIsZone is true the list holds zone devices; each page shows the zone's name in a grey colour,
 * is tagged with the device id and gets both the click and the long-click listener. Otherwise the
 * list holds rooms and each page shows the room's name. A room page gets its tag and the click
 * listener only when canOverview is set. Each page is added to the ViewPager, returned as its own
 * key, and removed again in destroyItem.
 */
package cz.dratemex.ihcta.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class ItemAdapter extends PagerAdapter {

	/**
	 * The element type follows mIsZone, ZoneDevice when true and Room otherwise; a list of the
	 * other type fails the casts below.
	 */
	private ArrayList<?> mList;
	private Context mContext;
	private LayoutInflater inflater;
	private boolean canOverview;
	private boolean mIsZone;
	private View.OnLongClickListener mListener;
	private View.OnClickListener mClickListener;

	// Create the Adapter with the ArrayList as a parameter
	public ItemAdapter(ArrayList<?> list, Context c, boolean canOverview, boolean isZone, View.OnLongClickListener listener, View.OnClickListener clickListener) {
		this.inflater = LayoutInflater.from(c);
		this.mList = list;
		this.mContext = c;
		this.canOverview = canOverview;
		this.mIsZone = isZone;
		this.mListener = listener;
		this.mClickListener = clickListener;
	}

	// returns the number of items in the slider
	@Override
	public int getCount() {
		return mList.size();
	}

	// Instantiate a single item in the slider
	@Override
	public Object instantiateItem(View collection, int position) {
		TextView tv = (TextView) this.inflater.inflate(R.layout.room_item, (ViewGroup) collection, false);
		
		// Room pages carry the whole Room as their tag, while zone pages carry only the device id,
		// so the shared click listener sees different tag types for the two modes.
		if(this.canOverview && !this.mIsZone){
			RoomMeta.Room room = (RoomMeta.Room)this.mList.get(position);
			tv.setTag(room);
			tv.setOnClickListener(this.mClickListener);
		}
		
		if(this.mIsZone){
			ZoneDeviceMeta.ZoneDevice zd = (ZoneDeviceMeta.ZoneDevice)this.mList.get(position);
			tv.setText(zd.zone.name);	
			tv.setTag(zd.id);
			tv.setTextColor(Color.parseColor("#c3c3c3"));
			
			tv.setOnClickListener(this.mClickListener);
			tv.setOnLongClickListener(this.mListener);
		}else{
			tv.setText(((RoomMeta.Room)this.mList.get(position)).name);
		}
		
		((ViewPager) collection).addView(tv, 0);
		// The page view itself is the key object, which isViewFromObject relies on.
		return tv;
	}

	// Remove a single item from position in the slider
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((TextView) view);
	}

	// Boolean method to check if the view is from object
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view it added.
		return view == ((TextView) object);
	}

	@Override
	public void finishUpdate(View container) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	/**
	 * No pager state is saved, and restoreState ignores whatever it is given.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View collection) {}

}
