package cz.dratemex.ihcta.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chart series: the values of one zone code ("Z1".."Z5", "E", "G", "H", "C", "W") per period
 * step, in one unit or currency. Two series are equal when their keys are, so a list holds one
 * series per zone.
 */
public class GraphData implements Parcelable {

	public String key;
	public double[] values;
	public String unit;

	public GraphData() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: key, values, unit.
	 */
	protected GraphData(Parcel in) {
		key = in.readString();
		values = in.createDoubleArray();
		unit = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeDoubleArray(values);
		dest.writeString(unit);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GraphData> CREATOR = new Parcelable.Creator<GraphData>() {

		@Override
		public GraphData createFromParcel(Parcel source) {
			return new GraphData(source);
		}

		@Override
		public GraphData[] newArray(int size) {
			return new GraphData[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GraphData)) {
			return false;
		}
		String other = ((GraphData) o).key;
		// Only the key counts. Series of one zone with different values or units are equal, and a
		// null key equals only another null key.
		return key == null ? other == null : key.equals(other);
	}

	@Override
	public int hashCode() {
		// This matches equals: the hash uses the key alone, and a null key hashes to 0.
		return key == null ? 0 : key.hashCode();
	}
}
