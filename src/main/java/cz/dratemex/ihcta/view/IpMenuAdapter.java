/*
 * Cursor adapter that shows each stored IP entry as a row with its name. The selected entry's name
 * is drawn in a fixed green colour and the others in white. Each row is tagged with the IPAdress
 * parsed from the cursor, so click handlers can read the entry from the view.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.IPAddressMeta;

public class IpMenuAdapter extends CursorAdapter {
	
	private LayoutInflater mInflater;
	
	public IpMenuAdapter(Context c){
		// Starts with no cursor and without automatic requery, so rows appear only after a cursor
		// is supplied to it.
		super(c, null, false);
		this.mInflater = LayoutInflater.from(c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return this.mInflater.inflate(R.layout.item_ip, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		IPAddressMeta.IPAdress ipAdress = IPAddressMeta.make(cursor);
		
		TextView ipName = (TextView) view.findViewById(R.id.ipName);
		ipName.setText(ipAdress.name);
		if(ipAdress.isSelected){
			ipName.setTextColor(Color.parseColor("#97BF0D"));
		}else{
			ipName.setTextColor(Color.WHITE);
		}
		// The tag is replaced on each bind, so a recycled row always carries the entry it
		// currently shows.
		view.setTag(ipAdress);
	}

}
