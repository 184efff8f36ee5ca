/*
 * Mutable holder pairing a path with an integer width and height.
 */
package cz.dratemex.ihcta.common;

public class Foto{
	public String mPath;
	public int mWidth;
	public int mHeight;
	
	
	public Foto(String path, int width, int height) {
		super();
		this.mPath = path;
		this.mWidth = width;
		this.mHeight = height;
	}
	
	

}
