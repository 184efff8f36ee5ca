/*
 * Supplies programme rows to a list: each row shows an item's hour and name, plus a recording mark
 * shown or hidden by the item's flag. Rows are recycled through a holder kept in the row view's
 * tag.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.EpgItem;

import java.util.ArrayList;

/**
 * Programme rows of one TV day: start hour, title and a mark for programmes with a recording
 * timer. It reads the caller's list directly, so the caller changes the list and calls
 * notifyDataSetChanged.
 */
public class EpgAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<EpgItem> mList;

	public EpgAdapter(Context context, ArrayList<EpgItem> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when rows are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three views looked up once; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_epg, parent, false);
			holder = new ViewHolder();
			holder.hour = (TextView) convertView.findViewById(R.id.epgHour);
			holder.name = (TextView) convertView.findViewById(R.id.epgName);
			holder.recording = convertView.findViewById(R.id.epgRecording);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EpgItem epg = mList.get(position);
		holder.hour.setText(epg.mHour);
		holder.name.setText(epg.mName);
		// INVISIBLE rather than GONE keeps the mark's space in the row, so the layout does not
		// shift between rows with and without a timer.
		holder.recording.setVisibility(epg.mIsRecording ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static final class ViewHolder {
		public TextView hour;
		public TextView name;
		public View recording;
	}
}
