/*
 * Stores camera records in the provider table at CONTENT_URI and rebuilds Camera objects from
 * them; a Camera can also be passed between Android components as a Parcelable. Both query methods
 * request the columns in one fixed order and read them back by index, and the Parcel constructor
 * reads fields in the same order writeToParcel writes them, so each pair must change together. The
 * view references, videoMode, isRecording and recordingTime are neither stored nor parcelled, so
 * loaded or unparcelled cameras start with their default values.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.widget.VideoView;

import cz.dratemex.ihcta.view.CameraRTSPView;
import cz.dratemex.ihcta.view.MjpegView;

import java.lang.ref.WeakReference;

public class CameraMeta implements BaseColumns{

	public final static Uri CONTENT_URI = Uri.parse("content://cz.dratemex.ihcta.provider.databaseProvider/cameras");

	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.cameraMeta";

	private final static String MJPEG_URL = "mjpeg_url";

	private final static String NAME = "name";

	private final static String STREAM = "stream";

	private final static String RIGHT = "right";

	private final static String LEFT = "left";

	private final static String ZOOM_IN = "zoom_in";

	private final static String ZOOM_OUT = "zoom_out";

	private final static String UP = "up";

	private final static String DOWN = "down";
	
	private final static String USER_NAME = "user_name";
	
	private final static String PASSWORD = "password";

	/**
	 * The id is not put into the values, and the URI returned by insert is discarded.
	 */
	public static void insertCamera(ContentResolver cr, Camera c)
	{
		ContentValues camera = new ContentValues();
		camera.put(MJPEG_URL, c.video);
		camera.put(NAME, c.name);
		camera.put(USER_NAME, c.username);
		camera.put(PASSWORD, c.password);
		camera.put(STREAM, c.recordUrl);
		camera.put(LEFT, c.left);
		camera.put(RIGHT, c.right);
		camera.put(DOWN, c.down);
		camera.put(UP, c.up);
		camera.put(ZOOM_IN, c.zoomIn);
		camera.put(ZOOM_OUT, c.zoomOut);
		cr.insert(CONTENT_URI, camera);
	}

	public static Camera[] getAllCameras(ContentResolver cr)
	{
		// The order of this projection fixes the indexes used below: name is column 0 and _ID is
		// column 11.
		Cursor c = cr.query(CONTENT_URI, 
				new String[]{NAME,USER_NAME,PASSWORD,
				STREAM,LEFT,RIGHT,UP,DOWN,ZOOM_IN,
				ZOOM_OUT,MJPEG_URL,_ID}, 
				null, null, null);
		// One slot per row, filled in cursor order.
		Camera[] result = new Camera[c.getCount()];
		int count = 0;
		try {
			if (c.moveToFirst()) 
			{
				do {
					Camera cam = new Camera();
					cam.name = c.getString(0);
					cam.username = c.getString(1);
					cam.password = c.getString(2);
					cam.recordUrl = c.getString(3);
					cam.left = c.getString(4);
					cam.right = c.getString(5);
					cam.up = c.getString(6);
					cam.down = c.getString(7);
					cam.zoomIn = c.getString(8);
					cam.zoomOut = c.getString(9);
					cam.video = c.getString(10);
					cam.id = c.getInt(11);
					result[count] = cam;
					count++;
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		return result;
	}
	
	/**
	 * When no row has this id, the returned Camera is not null but an empty object with null
	 * strings and id 0.
	 */
	public static Camera getCamera(ContentResolver cr, long cameraId)
	{
		Cursor c = cr.query(CONTENT_URI,
				new String[]{NAME,USER_NAME,PASSWORD,
				STREAM,LEFT,RIGHT,UP,DOWN,ZOOM_IN,ZOOM_OUT,MJPEG_URL,_ID}, 
				_ID + "=" + cameraId, null, null);
		Camera cam = new Camera();
		try {
			if (c.moveToFirst()) 
			{
				cam.name = c.getString(0);
				cam.username = c.getString(1);
				cam.password = c.getString(2);
				cam.recordUrl = c.getString(3);
				cam.left = c.getString(4);
				cam.right = c.getString(5);
				cam.up = c.getString(6);
				cam.down = c.getString(7);
				cam.zoomIn = c.getString(8);
				cam.zoomOut = c.getString(9);
				cam.video = c.getString(10);
				cam.id = c.getInt(11);
			}
		} finally {
			c.close();
		}
		return cam;
	}

	public static void deleteAll(ContentResolver cr)
	{
		cr.delete(CONTENT_URI, null, null);
	}

	/**
	 * Defines camera.
	 */
	public static class Camera implements Parcelable
	{

		/**
		 * URL to the MJPEG stream without username and password.
		 */
		public String video;
		/**
		 * URL to the MJPEG stream that allow to record streamed video.
		 */
		public String recordUrl;
		/**
		 * Camera name that is used to easy identify camera.
		 */
		public String name;
		/**
		 * User name to the camera.
		 */
		public String username;
		/**
		 * Password to the camera.
		 */
		public String password;

		/**
		 * The direction and zoom values are kept as plain strings, stored in columns of the same
		 * name and parcelled like the other strings.
		 */
		public String left;

		public String right;

		public String zoomIn;

		public String zoomOut;

		public String up;

		public String down;

		/**
		 * In-memory database id of the camera.
		 */
		public int id;

		/**
		 * Defines the mode of the camera.
		 */
		public int videoMode;

		/**
		 * View of the camera.
		 */
		public WeakReference<MjpegView> view2;

		/**
		 * View of the camera.
		 */
		public VideoView view;
		
		/**
		 * Used to view RTSP.
		 */
		public CameraRTSPView viewCameraRTSP;

		/**
		 * Indicates whether the camera is recording actually.
		 */
		public boolean isRecording;

		/**
		 * Record time since recording started.
		 */
		public int recordingTime;

		/**
		 * Android finds the creator of a Parcelable through this static field named CREATOR.
		 */
		public static final Parcelable.Creator<Camera> CREATOR = new CameraMeta().new CameraCreator();

		public Camera()
		{

		}

		/**
		 * Reads in the exact order writeToParcel writes: recordUrl, the four directions as down
		 * before up, the two zooms, credentials, video, name, then id.
		 */
		public Camera(Parcel p)
		{
			recordUrl = p.readString();
			left = p.readString();
			right = p.readString();
			down = p.readString();
			up = p.readString();
			zoomIn = p.readString();
			zoomOut = p.readString();
			username = p.readString();
			password = p.readString();
			video = p.readString();
			name = p.readString();
			id = p.readInt();
		}

		@Override
		public int describeContents() {
			// The parcel carries no file descriptors, so no content flags are reported.
			return 0;
		}

		/**
		 * The write order here must stay in step with the Parcel constructor, or fields would be
		 * read into the wrong members.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(recordUrl);
			dest.writeString(left);
			dest.writeString(right);
			dest.writeString(down);
			dest.writeString(up);
			dest.writeString(zoomIn);
			dest.writeString(zoomOut);
			dest.writeString(username);
			dest.writeString(password);
			dest.writeString(video);
			dest.writeString(name);
			dest.writeInt(id);
		}

		@Override
		public String toString()
		{
			return name;
		}
		
		
	}

	/**
	 * Inner non-static class, so creating one needs an enclosing CameraMeta instance; it is
	 * exposed as the CREATOR field on Camera through such an instance.
	 */
	public class CameraCreator implements Parcelable.Creator<Camera>{

		@Override
		public Camera createFromParcel(Parcel source) {
			return new Camera(source);
		}

		@Override
		public Camera[] newArray(int size) {
			return new Camera[size];
		}

	}
}
