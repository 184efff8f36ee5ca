/*
 * Binds ActivityEnergy.EnergyAdapterData items to list rows. Items whose visible flag is false get
 * an empty dummy layout. Visible items show a title, a consumption line and a price line. The
 * value part of each line is marked with ## tokens, then setSpanBetweenTokens enlarges it 1.25x
 * and strips the tokens. Two view types keep recycled dummy rows and data rows from being mixed.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.activity.ActivityEnergy;
import cz.dratemex.ihcta.common.ReducedDeviceType;

import java.text.DecimalFormat;
import java.util.List;

public class EnergyAdapter extends BaseAdapter {

	/**
	 * Formats with one decimal and at least one integer digit, so 3 becomes "3.0" and 12.345
	 * becomes "12.3".
	 */
	public DecimalFormat df = new DecimalFormat("#0.0");
	private List<ActivityEnergy.EnergyAdapterData> mList;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row currently being bound, reassigned on each visible getView call.
	 */
	private ViewHolder mHolder;
	
	private String consumption;
	private String prizeTxt;
	
	
	public EnergyAdapter(Context c, List<ActivityEnergy.EnergyAdapterData> list)
	{
		mList = list;
		mInflater = LayoutInflater.from(c);
		consumption = IHCTAApplication.getStringValue(R.string.energyItemConsumption);
		prizeTxt = IHCTAApplication.getStringValue(R.string.energyItemPrize);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ActivityEnergy.EnergyAdapterData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is a visible row and type 1 a dummy row. This must stay within the count of 2
		// returned above.
		return getItem(position).visible ?0:1;
	}
	
	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).visible? inflateVisible(position,convertView,parent):inflateInvisible(position,convertView,parent);
	}
	private View inflateInvisible(int position, View convertView,ViewGroup parent){
		// The convertView is not reused, so a new dummy view is inflated on each call.
		return mInflater.inflate(R.layout.dummy, parent, false);
		}
	private View inflateVisible(int position, View convertView,ViewGroup parent)
	{
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.energy_list_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.title = (TextView) convertView.findViewById(R.id.energyItemText);
			mHolder.data = (TextView) convertView.findViewById(R.id.energyItemValue1);
			mHolder.price = (TextView) convertView.findViewById(R.id.energyItemValue2);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final ActivityEnergy.EnergyAdapterData ead = getItem(position);
		
		mHolder.title.setText(parseZoneToTitle(ead.zoneName));
		
		// user-defined titles override the default ones for water, gas and electricity
		if (ead.zoneName.equalsIgnoreCase("W") && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString(ead.zoneName))) {
			mHolder.title.setText(SharedSettingsHelper.INSTANCE.getValueString(ead.zoneName));
		}
		if (ead.zoneName.equalsIgnoreCase("G") && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString(ead.zoneName))) {
			mHolder.title.setText(SharedSettingsHelper.INSTANCE.getValueString(ead.zoneName));
		}
		if (ead.zoneName.equalsIgnoreCase("E") && !TextUtils.isEmpty(SharedSettingsHelper.INSTANCE.getValueString(ead.zoneName))) {
			mHolder.title.setText(SharedSettingsHelper.INSTANCE.getValueString(ead.zoneName));
		}
			
		// A value of -1 selects the valueL field instead, and the same rule applies to prize and
		// prizeL below.
		if (ead.value == -1)
			mHolder.data.setText(formatDataText(ead.unit, ""+df.format(ead.valueL), ead.type));
		else
			mHolder.data.setText(formatDataText(ead.unit, ""+df.format(ead.value), ead.type));
		
		if (ead.prize == -1)
			mHolder.price.setText(formatPrizetext(ead.currency, ""+df.format(ead.prizeL), ead.type));
		else
			mHolder.price.setText(formatPrizetext(ead.currency, ""+df.format(ead.prize), ead.type));
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView title;
		public TextView data;
		public TextView price;
	}
	
	/**
	 * Any code not listed, "W" included, falls through to the water title.
	 */
	private int parseZoneToTitle(String zone){
		return 
				zone.equals("Z1") ? R.string.energyTitleZone1 : 
					zone.equals("Z2") ? R.string.energyTitleZone2 : 
						zone.equals("Z3") ? R.string.energyTitleZone3 :
							zone.equals("Z4") ? R.string.energyTitleZone4 :
								zone.equals("Z5") ? R.string.energyTitleZone5 : 
									zone.equals("G") ? R.string.energyTitleGas : 
										zone.equals("H") ? R.string.energyTitleHotWater : 
											zone.equals("C") ? R.string.energyTitleColdWater : 
												zone.equals("E") ? R.string.energyTitleElectricity : R.string.energyTitleWater;
	}
	
	private CharSequence formatPrizetext(String currency, String prize, ReducedDeviceType type){
		
		// For example, prize "12.5" and currency "EUR" give prizeTxt + "\n##12.5 EUR##", which is
		// displayed as prizeTxt on one line and an enlarged "12.5 EUR" below it.
		CharSequence result = prizeTxt +"\n"+"##"+prize+" "+currency+"##";
		
		return setSpanBetweenTokens(result,"##",new RelativeSizeSpan(1.25f));
	}
	
	private CharSequence formatDataText(String unit,String value, ReducedDeviceType type){
		
		CharSequence result = consumption+"\n"+"##"+value+" "+unit+"##";
		return setSpanBetweenTokens(result,"##",new RelativeSizeSpan(1.25f));
		
	}
	
	/**
	 * Only the first pair of tokens is handled. For "A\n##5 kWh##", the first token is at 2, so
	 * start=4, and end=indexOf("##",4)=9, so the span covers "5 kWh". Spans are set before
	 * deleting. The closing token is removed first so that start still points at the right place,
	 * and then the opening token at 2..4 is removed. SpannableStringBuilder shifts the span to
	 * 2..7 in "A\n5 kWh".
	 */
	private CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle ...cs){
		
		int tokenLen = token.length();
		int start=text.toString().indexOf(token)+tokenLen;
		int end=text.toString().indexOf(token,start);
		
		if(start>-1&&end>-1){
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			for(CharacterStyle c : cs){
				ssb.setSpan(c, start, end, 0);
			}
			//DELETE
			ssb.delete(end,end+tokenLen);
			ssb.delete(start-tokenLen,start);
			
			text = ssb;
		}
		
		return text;
	}
	
}
