/*
 * Pages a list of device types into ViewPager screens of eight cells each, and builds each page
 * only when the pager asks for it. A cell is either a left/right arrow pair or an icon tagged with
 * its device type. All clicks go to the menu fragment passed in, which is also told which icon
 * matches the current start type. Icon images and labels come from FragMenu.getCustomizeValue, and
 * text stored in shared settings can replace the water, gas and electricity labels.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.Item;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.activity.FragMenu;
import cz.dratemex.ihcta.common.ReducedDeviceType;

import java.util.ArrayList;

public class MenuAdapter extends PagerAdapter {

	/**
	 * Receives the icon view of the currently selected type each time a page containing that icon
	 * is built.
	 */
	public interface OnInstantiateIconListener {
		public void OnInstantiateIcon(View v);
	}

	private View.OnClickListener listener;
	private OnInstantiateIconListener instListener;
	private ArrayList<ReducedDeviceType> objects;
	private LayoutInflater mInflater;
	private Item.ItemMode mMode;
	/**
	 * This type is drawn highlighted; null leaves every icon in its off state.
	 */
	private ReducedDeviceType mStart;
	
	private Context context;
	
	public MenuAdapter(Context context, ArrayList<ReducedDeviceType> objects, FragMenu menu, Item.ItemMode mode, ReducedDeviceType start) {
		this.objects = objects;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		listener = menu;
		instListener = menu;
		mMode = mode;
		mStart = start;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);
	}

	@Override
	public void finishUpdate(View container) {		
	}

	@Override
	public int getCount() {
		// Ceiling of size/8: 17 types give 2 + 1 = 3 pages, 16 give exactly 2, and an empty list
		// gives 0.
		return (objects.size()/8)+(objects.size()%8==0?0:1);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LinearLayout view = new LinearLayout(context);
		View tmp;
		
		//position este od 0:N
		int last = (position*8) + 4 + 4;
		// Covers indices position*8 to position*8+7, so page 2 holds items 16 to 23; the break
		// below ends a short last page at the end of the list.
		for (int i = position*8; i < last; i++) {
			if(i == objects.size()) break;
			
			if(objects.get(i) == ReducedDeviceType.arrow) {
				tmp = mInflater.inflate(R.layout.menu_arrow, view, false);
				tmp.findViewById(R.id.menuArrowLeft).setOnClickListener(listener);
				tmp.findViewById(R.id.menuArrowRight).setOnClickListener(listener);				
			} else {
				tmp = mInflater.inflate(R.layout.menu_icon, view, false);
				tmp.setOnClickListener(listener);
				// The tag lets the single shared click listener tell which device type was tapped.
				tmp.setTag(objects.get(i));

				//nepouziva sa bootom pod item
				if(mMode == Item.ItemMode.zone || mMode == Item.ItemMode.energy) tmp.findViewById(R.id.menuBar).setVisibility(View.INVISIBLE);
				
				// Index 0 is the normal icon, 1 the highlighted icon and 2 the label string
				// resource, as customizeView reads them.
				int values[] = FragMenu.getCustomizeValue(objects.get(i));
				if(mStart != null && mStart == objects.get(i)) {
					customizeView(tmp, values, true);
					instListener.OnInstantiateIcon(tmp);
				} else {
					customizeView(tmp, values, false);
				}
				
				// A non-empty name stored under W, G or E overrides the resource label set by
				// customizeView, so these lines must run after it.
				if(objects.get(i) == ReducedDeviceType.water && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("W"))) changeMenuText(tmp, SharedSettingsHelper.INSTANCE.getValueString("W"));
				if(objects.get(i) == ReducedDeviceType.gas && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("G"))) changeMenuText(tmp, SharedSettingsHelper.INSTANCE.getValueString("G"));
				if(objects.get(i) == ReducedDeviceType.electricity && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString("E"))) changeMenuText(tmp, SharedSettingsHelper.INSTANCE.getValueString("E"));
			}
			
			view.addView(tmp);
		}
		((ViewPager) container).addView(view);
		return view;
	}

	/**
	 * Changes the highlight only on pages built after this call; pages that already exist keep
	 * their look.
	 */
	public void setActualView(ReducedDeviceType type) {
		mStart = type;
	}
	
	private void changeMenuText(View v, String text) {
		TextView tv = (TextView) v.findViewById(R.id.menuText);
		tv.setText(text);
	}
	
	private void customizeView(View v, int[] values, boolean startItem) {
		ImageView iv = (ImageView) v.findViewById(R.id.menuIcon);
		TextView tv = (TextView) v.findViewById(R.id.menuText);
		
		if(!startItem) {
			iv.setImageResource(values[0]);
			v.setBackgroundResource(R.drawable.menu_icon_bcg_off);
		} else {
			iv.setImageResource(values[1]);
			v.setBackgroundResource(R.drawable.menu_icon_bcg_on);
		}
		tv.setText(values[2]);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((LinearLayout) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
}
