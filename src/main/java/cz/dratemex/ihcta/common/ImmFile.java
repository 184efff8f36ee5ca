/*
 * One entry of a remote file listing that can be passed between Android components as a
 * Parcelable. The constructor derives serverName from the current directory and the entry kind.
 * writeToParcel and the Parcel constructor must handle the same four fields in the same order.
 * Equality rests only on serverName.
 */
package cz.dratemex.ihcta.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ImmFile implements Parcelable {
	public String name, path,serverName;
	public FileType type;
	public boolean isSet = false;

	public enum FileType {
		/**
		 * IMM file
		 */
		file,
		/**
		 * IMM folder
		 */
		folder,
		/**
		 * UP folder
		 */
		up,
		/**
		 * path for reguest all files
		 */
		all;
	}
	
	public ImmFile(String name, FileType type,String actualPath,String suffix) {
		
			switch (type) {
			
			case file:
				serverName = actualPath + name;
				this.name = name.replace(suffix, "");
				break;
			case folder:
				serverName = actualPath + name + "/";
				this.name = name;
				break;
			case all:
				serverName = actualPath +"*";
				this.name =name;
				break;
			case up:
				serverName = actualPath;
				this.name = name;
				break;
			}			
			this.type = type;
			this.path =  actualPath;	
		}
	
	public String getUpPath(){
			// Drops the trailing slash, then keeps everything up to and including the previous
			// one: "/a/b/" becomes "/a/b", then "/a/".
			String tep = path.substring(0, path.lastIndexOf("/"));
			return tep.substring(0, tep.lastIndexOf("/")+1);
	}

	public static final Parcelable.Creator<ImmFile> CREATOR = new Parcelable.Creator<ImmFile>() {

		@Override
		public ImmFile createFromParcel(Parcel source) {
			return new ImmFile(source);
		}

		@Override
		public ImmFile[] newArray(int size) {
			return new ImmFile[size];
		}
	};

	public ImmFile(Parcel source) {
		name = source.readString();
		// The type travels as its ordinal, so the FileType order must match on both sides; isSet
		// is not carried and comes back false.
		type = FileType.values()[source.readInt()];
		path = source.readString();
		serverName= source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(type.ordinal());
		dest.writeString(path);
		dest.writeString(serverName);
	}

	
	@Override
	public boolean equals(Object o) {
		if(o instanceof ImmFile){
			return ((ImmFile)o).serverName.equals(serverName);
		}
		return super.equals(o);
	}

}
