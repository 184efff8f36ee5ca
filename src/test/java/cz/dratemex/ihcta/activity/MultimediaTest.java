/*
 * Tests the multimedia screens against the test environment's controller: the zone switcher of
 * ActivityMultimedia, its music, video, TV and photo panes, the photo viewer ActivityImage, and
 * the home screen's list of watched zones. zoneScreen opens the multimedia screen as a user does,
 * from the home screen's button. pane() then switches the detail fragment by its menu tag and
 * waits until its file list is filled. List contents are compared as one string built by rows(),
 * which the tap and press helpers also use to find a row by its shown text. remote() changes the
 * controller's state from outside the app, and calls() reads back what the app sent.
 */
package cz.dratemex.ihcta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.TestEnv;
import cz.dratemex.ihcta.common.EpgItem;
import cz.dratemex.ihcta.common.ImmFile;
import cz.dratemex.ihcta.common.PlaylistItem;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.common.ZoneInfo;
import cz.dratemex.ihcta.provider.PlayerMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.provider.ZoneMeta;
import cz.dratemex.ihcta.view.ZoomView;

/**
 * The multimedia jobs against the stand-in controller's zones (data/players.json, room Lounge of
 * data/media-rooms.json): Cinema (audio and video, 127.0.0.11), Bar (squeezebox, audio) and
 * Studio (giom, video).
 */
@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

	/**
	 * The Cinema zone as the controller names it; it is the first argument of zone calls such as
	 * sleep, wakeUp and setVolume.
	 */
	private static final String CINEMA = "127.0.0.11";
	private TestEnv env;

	@Before
	public void setUp() throws Exception {
		env = new TestEnv();
	}

	@After
	public void tearDown() {
		env.stop();
	}

	/** What another client of the controller does, e.g. a wall panel starting the music. */
	private void remote(String method, Object... params) throws Exception {
		env.controller.call(method, params);
	}

	/** The top-bar multimedia button of the home screen, and the screen it opens. */
	private ActivityMultimedia zoneScreen() {
		ActivityController<ActivityMain> main = env.home();
		// The button only queues an intent under Robolectric, so the intent is replayed into a new
		// ActivityMultimedia built here.
		main.get().findViewById(R.id.top_multimedia).performClick();
		Intent zones = shadowOf(main.get()).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityMultimedia.class, zones).setup().get();
	}

	/** Taps the menu icon of a media type and waits for its pane to list its root folder. */
	private FragItemMultimedia pane(ActivityMultimedia mm, ReducedDeviceType type, Class<?> pane) {
		// Remembered so the wait below can tell the new pane from the one shown before.
		Fragment shown = mm.getSupportFragmentManager().findFragmentById(R.id.zoneDetail);
		// Each menu icon carries its ReducedDeviceType as its tag.
		mm.findViewById(R.id.zoneMenu).findViewWithTag(type).performClick();
		waitFor(() -> {
			Fragment f = mm.getSupportFragmentManager().findFragmentById(R.id.zoneDetail);
			// The pane counts as ready only when it is a new fragment of the expected class, has
			// its view, and its file list is not empty.
			return f != shown && pane.isInstance(f) && f.getView() != null && list(f, R.id.fileManagerList).getCount() > 0;
		});
		return (FragItemMultimedia) mm.getSupportFragmentManager().findFragmentById(R.id.zoneDetail);
	}

	private static AdapterView<?> list(Fragment f, int id) {
		return (AdapterView<?>) f.getView().findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void waitFor(Callable<Boolean> condition) {
		TestEnv.waitFor(condition);
	}

	/** The rows as the user reads them: "*" marks the entry playing, "(rec)" a recording timer. */
	private static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		// The adapter is checked on every round because a list may have none yet; in that case the
		// result is the empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Rows are joined by a bar, for example one*|two|two for three entries with the first
			// one playing.
			sb.append(sb.length() == 0 ? "" : "|");
			if (o instanceof ImmFile)
				sb.append(((ImmFile) o).name);
			else if (o instanceof PlaylistItem)
				sb.append(((PlaylistItem) o).name).append(((PlaylistItem) o).isPlaying ? "*" : "");
			else
				sb.append(((EpgItem) o).mHour + " " + ((EpgItem) o).mName + (((EpgItem) o).mIsRecording ? " (rec)" : ""));
		}
		return sb.toString();
	}

	private static int index(AdapterView<?> list, String row) {
		// Matches against the rows() string, so row must be written as rows() shows it, markers
		// included, such as two* for the entry playing. With duplicates the first match wins, as
		// with two in one|two|two.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (rows(list).split("\\|")[i].equals(row))
				return i;
		// The failure names the row and the rows seen.
		throw new AssertionError(row + " not in " + rows(list));
	}

	private static void tap(AdapterView<?> list, String row) {
		int i = index(list, row);
		// The row's view is built from the adapter and passed with its position, as a real tap
		// would pass them.
		list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup) list), i, 0);
	}

	private static void press(AdapterView<?> list, String row) {
		int i = index(list, row);
		// A long press calls the list's long-click listener directly, with the row's view and
		// position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, (ViewGroup) list), i, 0);
	}

	private static void waitText(final View view, final String regex) {
		try {
			// On timeout the AssertionError is replaced by one that gives the text seen and the
			// pattern expected.
			waitFor(() -> text(view).matches(regex));
		} catch (AssertionError e) {
			throw new AssertionError("text " + text(view) + ", expected " + regex);
		}
	}

	private static void waitRows(final AdapterView<?> list, final String rows) {
		try {
			// As in waitText, a timeout reports the rows seen against those expected.
			waitFor(() -> rows(list).equals(rows));
		} catch (AssertionError e) {
			throw new AssertionError("rows " + rows(list) + ", expected " + rows);
		}
	}

	private List<Object[]> calls(String method) {
		return env.controller.callsOf(method);
	}

	private String call(String method, int i) {
		// deepToString renders a call as [method, arg, ...], so a whole call can be compared as
		// one string.
		return Arrays.deepToString(calls(method).get(i));
	}

	@Test
	public void zoneScreenShowsTheZonesOfTheRoomTheirStateAndSleepsOnLongPress() throws Exception {
		// Before the screen opens, Cinema is given a playing track, so its status line has
		// something to show.
		remote("addToPlaylist", CINEMA, 0, "/home/imm/Music/intro.mp3");
		remote("playIfPaused", CINEMA, 0);
		final ActivityMultimedia mm = zoneScreen();
		ViewPager zones = (ViewPager) mm.findViewById(R.id.zoneGallery);
		// One page per zone of the room: Cinema, Bar and Studio.
		assertEquals(3, zones.getAdapter().getCount());
		assertEquals("Lounge", text(mm.findViewById(R.id.room_text_top)));
		final TextView cinema = tab(mm, "Cinema");
		// The first page is Cinema.
		assertEquals(0, zones.getCurrentItem());
		// The status of the zone, and its menu for audio and video; the first one, TV, is shown.
		waitText(mm.findViewById(R.id.zoneLista), "intro 0:0\\d/1:35");
		for (ReducedDeviceType t : new ReducedDeviceType[] { ReducedDeviceType.tv, ReducedDeviceType.film, ReducedDeviceType.music, ReducedDeviceType.foto })
			assertTrue(mm.findViewById(R.id.zoneMenu).findViewWithTag(t) != null);
		assertTrue(mm.getSupportFragmentManager().findFragmentById(R.id.zoneDetail) instanceof FragItemTv);
		// Bar plays audio only; back on Cinema the menu opens what it plays.
		mm.findViewById(R.id.zoneRightButton).performClick();
		waitFor(() -> mm.getSupportFragmentManager().findFragmentById(R.id.zoneDetail) instanceof FragItemMusic
				&& text(mm.findViewById(R.id.zoneLista)).equals("READY "));
		// An audio-only zone has no TV icon.
		assertTrue(mm.findViewById(R.id.zoneMenu).findViewWithTag(ReducedDeviceType.tv) == null);
		mm.findViewById(R.id.zoneLeftButton).performClick();
		waitFor(() -> mm.getSupportFragmentManager().findFragmentById(R.id.zoneDetail) instanceof FragItemMusic
				&& text(mm.findViewById(R.id.zoneLista)).startsWith("intro"));

		// The colour the tab takes while its zone sleeps.
		final int red = mm.getResources().getColorStateList(R.color.room_text_red).getDefaultColor();
		// A long press on the tab sends sleep and turns its text red; a second long press sends
		// wakeUp.
		cinema.performLongClick();
		waitFor(() -> cinema.getCurrentTextColor() == red);
		assertEquals(CINEMA, calls("sleep").get(0)[1]);
		cinema.performLongClick();
		waitFor(() -> cinema.getCurrentTextColor() != red);
		assertEquals(CINEMA, calls("wakeUp").get(0)[1]);
	}

	@Test
	public void musicPaneBrowsesAddsAndControlsThePlaylist() throws Exception {
		ActivityMultimedia mm = zoneScreen();
		FragItemMultimedia pane = pane(mm, ReducedDeviceType.music, FragItemMusic.class);
		View v = pane.getView();
		AdapterView<?> files = list(pane, R.id.fileManagerList), playlist = list(pane, R.id.multimediaList);
		// Hidden folders and files of other types are left out; below the root come the way up and
		// the "all" entry after the folders.
		waitRows(files, "Rock|Jazz|intro");
		tap(files, "Rock");
		waitRows(files, "...|Live|Rock|one|two");
		// Tapping the folder's own entry adds all its files, sent as the folder path ending in a
		// star; two is then added once more on its own.
		tap(files, "Rock");
		tap(files, "two");
		waitRows(playlist, "one|two|two");
		assertEquals("/home/imm/Music/Rock/*", calls("addToPlaylist").get(0)[3]);

		v.findViewById(R.id.multimediaPlayBtn).performClick();
		// Play marks the first entry.
		waitRows(playlist, "one*|two|two");
		// The total time is the playing track's length, 3:35 for one.
		waitFor(() -> text(v.findViewById(R.id.videoDetailMaxTime)).equals("3:35"));
		tap(playlist, "two");
		waitRows(playlist, "one|two*|two");
		// Removing the playing entry by long press moves play to the other two, whose length of
		// 3:07 is then shown.
		press(playlist, "two*");
		waitRows(playlist, "one|two*");
		waitFor(() -> text(v.findViewById(R.id.videoDetailMaxTime)).equals("3:07"));
		v.findViewById(R.id.multimediaPauseBtn).performClick();
		waitText(mm.findViewById(R.id.zoneLista), "two paused");
		// Backward returns play to the previous entry, one.
		v.findViewById(R.id.multimediaBackwardBtn).performClick();
		waitRows(playlist, "one*|two");

		// Volume, mute, shuffle and repeat as the controller reports them.
		final SeekBar volume = (SeekBar) v.findViewById(R.id.soundBar);
		final ToggleButton mute = (ToggleButton) v.findViewById(R.id.soundMute);
		final ToggleButton shuffle = (ToggleButton) v.findViewById(R.id.shuffle);
		final ToggleButton repeat = (ToggleButton) v.findViewById(R.id.repeat);
		// The volume as first read is 40; the max button raises it to 50.
		waitFor(() -> volume.getProgress() == 40);
		v.findViewById(R.id.soundMax).performClick();
		waitFor(() -> volume.getProgress() == 50);
		// Mute sets the bar to 0 and unmute restores 50; each step is a setVolume call, in the
		// order listed below.
		mute.performClick();
		waitFor(() -> volume.getProgress() == 0 && mute.isChecked());
		mute.performClick();
		waitFor(() -> volume.getProgress() == 50 && !mute.isChecked());
		assertEquals("[setVolume, 127.0.0.11, 1, 50][setVolume, 127.0.0.11, 1, 0][setVolume, 127.0.0.11, 1, 50]",
				call("setVolume", 0) + call("setVolume", 1) + call("setVolume", 2));
		shuffle.performClick();
		// A repeat set from outside shows on the toggle after a read.
		remote("repeat", CINEMA, 0, "1");
		waitFor(() -> repeat.isChecked());
		assertTrue(shuffle.isChecked());
		// Shuffle is sent with 1 as its fourth element.
		assertEquals("1", calls("shuffle").get(0)[3]);

		// Clearing the playlist also stops the zone, which shows READY again.
		v.findViewById(R.id.deleteAll).performClick();
		waitRows(playlist, "");
		waitText(mm.findViewById(R.id.zoneLista), "READY ");
		// The stop call carries 0 as its third element, the same number remote passes after the
		// zone.
		assertEquals(0, calls("stop").get(0)[2]);
	}

	@Test
	public void videoPanePlaysALongPressedFileAndShowsThumbnails() throws Exception {
		ActivityMultimedia mm = zoneScreen();
		FragItemMultimedia pane = pane(mm, ReducedDeviceType.film, FragItemVideo.class);
		AdapterView<?> files = list(pane, R.id.fileManagerList), playlist = list(pane, R.id.multimediaList);
		waitRows(files, "Holiday|trailer");
		tap(files, "Holiday");
		waitRows(files, "...|Holiday|beach|hike");
		// A long press on a video file plays it at once: it becomes the only entry, and it is
		// playing.
		press(files, "hike");
		waitRows(playlist, "hike*");
		waitText(mm.findViewById(R.id.zoneLista), "hike 0:0\\d/30:00");
		assertEquals("[playVideo, 127.0.0.11, /home/imm/Video/Holiday/hike.avi]", call("playVideo", 0));
		// Playing this way removes nothing from the playlist.
		assertTrue(calls("deleteFromPlaylist").isEmpty());
		// A row view built now; the screenshot arrives later and is set into this view.
		final View row = playlist.getAdapter().getView(0, null, (ViewGroup) playlist);
		waitFor(() -> calls("getVideoScreenshot").size() > 0);
		// The thumbnail must be a bitmap 160 pixels wide.
		waitFor(() -> ((ImageView) row.findViewById(R.id.videoImage)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) row.findViewById(R.id.videoImage)).getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) ((ImageView) row.findViewById(R.id.videoImage)).getDrawable()).getBitmap().getWidth() == 160);
	}

	@Test
	public void tvGuideShowsTheSelectedChannelPerDayAndSetsTimers() throws Exception {
		ActivityMultimedia mm = zoneScreen();
		final FragItemMultimedia pane = pane(mm, ReducedDeviceType.tv, FragItemTv.class);
		View v = pane.getView();
		AdapterView<?> channels = list(pane, R.id.fileManagerList), guide = list(pane, R.id.multimediaList);
		waitRows(channels, "CT1|CT2|Nova");
		// A long press on a channel tunes the zone to it live and loads that channel's guide.
		press(channels, "CT1");
		waitText(mm.findViewById(R.id.zoneLista), "CT1 live");
		waitRows(guide, "06:00 Morning news|12:00 Weather|20:00 Evening news");
		// The first day has no earlier day, so Previous is hidden.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.tvPrev).getVisibility());
		// Next shows the following day's programmes.
		v.findViewById(R.id.tvNext).performClick();
		waitRows(guide, "06:00 Morning news|21:30 Film club");
		// Tapping a programme adds a recording timer and marks the row (rec); tapping it again
		// deletes the timer.
		tap(guide, "21:30 Film club");
		waitRows(guide, "06:00 Morning news|21:30 Film club (rec)");
		Object[] timer = calls("EPGtimer").get(0);
		assertEquals("add", timer[1]);
		assertEquals("/home/imm/Television/CT1.m3u", timer[2]);
		tap(guide, "21:30 Film club (rec)");
		waitRows(guide, "06:00 Morning news|21:30 Film club");
		assertEquals("delete", calls("EPGtimer").get(1)[1]);
		// The delete names the same item as the add, in its fourth element.
		assertEquals(timer[3], calls("EPGtimer").get(1)[3]);
		v.findViewById(R.id.tvPrev).performClick();
		waitRows(guide, "06:00 Morning news|12:00 Weather|20:00 Evening news");
	}

	@Test
	public void photoViewerShowsAPictureItsInfoZoomsAndSteps() throws Exception {
		ActivityMultimedia mm = zoneScreen();
		FragItemMultimedia pane = pane(mm, ReducedDeviceType.foto, FragItemFoto.class);
		AdapterView<?> files = list(pane, R.id.fileManagerList);
		// The first tap opens the folder; the second tap, below, adds its pictures.
		tap(files, "2012");
		waitRows(files, "...|2012|lake|hill|city");
		// The photo playlist is a grid of thumbnails.
		tap(files, "2012");
		AdapterView<?> grid = list(pane, R.id.multimediaListGrid);
		waitRows(grid, "lake|hill|city");
		pane.getView().findViewById(R.id.multimediaPlayBtn).performClick();
		waitRows(grid, "lake*|hill|city");
		// Each of the three thumbnails asks for its picture at thumbnail size; the first request
		// is checked for 104 by 61.
		waitFor(() -> calls("getPhoto").size() >= 3);
		assertEquals("[getPhoto, /home/imm/Pictures/2012/lake.jpg, 104, 61]", call("getPhoto", 0));
		// A long press on a file opens the viewer.
		press(files, "lake");
		Intent viewer = shadowOf(mm).getNextStartedActivity();
		assertEquals(ActivityImage.class.getName(), viewer.getComponent().getClassName());
		final ActivityImage image = Robolectric.buildActivity(ActivityImage.class, viewer).setup().get();
		final ViewAnimator flipper = (ViewAnimator) image.findViewById(R.id.imageSwitcher);
		final ZoomView zoom = (ZoomView) image.findViewById(R.id.zoomView);
		final TextView info = (TextView) image.findViewById(R.id.imageContent);
		// Child 1 of the switcher shows the picture, and the info text arrives with it.
		waitFor(() -> flipper.getDisplayedChild() == 1 && info.getText().toString().contains("Lumix"));
		Object[] photo = screenPhotos().get(0);
		assertEquals("/home/imm/Pictures/2012/lake.jpg", photo[1]);
		// The picture comes scaled to fit the screen, its side ratio kept.
		int width = Integer.valueOf((String) photo[2]), height = Integer.valueOf((String) photo[3]);
		int bitmapWidth = ((BitmapDrawable) zoom.getDrawable()).getBitmap().getWidth();
		int bitmapHeight = ((BitmapDrawable) zoom.getDrawable()).getBitmap().getHeight();
		// One side equals exactly the size asked of the controller.
		assertTrue(bitmapWidth == width || bitmapHeight == height);
		// Height over width must be 600 / 800 = 0.75, within 0.01.
		assertEquals(600.0 / 800, (double) bitmapHeight / bitmapWidth, 0.01);
		assertTrue(info.getText().toString().contains("800x600"));

		image.findViewById(R.id.imageZoomInBtn).performClick();
		// Zoom in raises the scale above 1, and zoom out brings it back to 1.
		assertTrue(zoom.getScale() > 1);
		image.findViewById(R.id.imageZoomOutBtn).performClick();
		assertEquals(1f, zoom.getScale(), 0.001f);

		image.findViewById(R.id.imageNextBtn).performClick();
		waitFor(() -> info.getText().toString().contains("Canon") && flipper.getDisplayedChild() == 1);
		image.findViewById(R.id.imagePreviousBtn).performClick();
		waitFor(() -> info.getText().toString().contains("Lumix"));
		// Before the first comes the last, which has no details.
		image.findViewById(R.id.imagePreviousBtn).performClick();
		waitFor(() -> info.getText().toString().equals("No data") && flipper.getDisplayedChild() == 1);
		// The viewer's last request is for the last picture, city.
		assertEquals("/home/imm/Pictures/2012/city.jpg", screenPhotos().get(screenPhotos().size() - 1)[1]);
	}

	/** The getPhoto calls of the viewer, not of the thumbnails. */
	private List<Object[]> screenPhotos() {
		List<Object[]> photos = calls("getPhoto");
		// Requests with width 104, the thumbnail size, are dropped.
		photos.removeIf(p -> p[2].equals("104"));
		return photos;
	}

	@Test
	public void watchedZonesShowWhatPlaysAndSwitchPowerAndPause() throws Exception {
		remote("addToPlaylist", CINEMA, 0, "/home/imm/Music/Jazz/blue.mp3");
		remote("playIfPaused", CINEMA, 0);
		// The configuration download must end with no error before the players are added.
		assertTrue(env.download() == cz.dratemex.ihcta.async.DataErrors.noerror);
		// The zones ticked in settings, as ZonesListPreference stores them.
		PlayerMeta.insertPlayer(IHCTAApplication.getResolver(), new PlayerMeta.Player("Cinema"));
		PlayerMeta.insertPlayer(IHCTAApplication.getResolver(), new PlayerMeta.Player("Bar"));
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		final ExpandableListView watched = (ExpandableListView) main.get().findViewById(R.id.zoneContainer);
		// Two watched zones are listed, with Bar first.
		waitFor(() -> watched.getExpandableListAdapter() != null && watched.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("Bar", ((ZoneInfo) watched.getExpandableListAdapter().getGroup(0)).name);
		watched.expandGroup(1);
		// Cinema's detail row exists only after its group is expanded; it then shows the track
		// name.
		waitFor(() -> detail(watched, "Cinema") != null && text(detail(watched, "Cinema").findViewById(R.id.zone_actual_text)).equals("blue"));
		View cinema = detail(watched, "Cinema");
		// 4:00 is the length of the track.
		assertEquals("4:00", text(cinema.findViewById(R.id.media_lenght_time)));
		assertTrue(text(cinema.findViewById(R.id.media_actual_time)).matches("0:0\\d"));
		assertTrue(((SeekBar) cinema.findViewById(R.id.soundBar)).getProgress() < 5);

		// The quick panel of a long press pauses the zone, with the code of audio players.
		final View container = cinema.findViewById(R.id.watched_zone_container);
		// The long press adds a panel as the container's last child; its second child pauses the
		// zone.
		container.performLongClick();
		((ViewGroup) ((ViewGroup) container).getChildAt(((ViewGroup) container).getChildCount() - 1)).getChildAt(1).performClick();
		// After the pause the time reads 00:00.
		waitFor(() -> text(detail(watched, "Cinema").findViewById(R.id.media_actual_time)).equals("00:00"));
		assertEquals(0, calls("pause").get(0)[2]);

		// The power switch sends sleep, and the switch's ZoneInfo tag then has stateOn false.
		detail(watched, "Cinema").findViewById(R.id.zone_on_off).performClick();
		waitFor(() -> !((ZoneInfo) detail(watched, "Cinema").findViewById(R.id.zone_on_off).getTag()).stateOn);
		assertEquals(CINEMA, calls("sleep").get(0)[1]);

		// A tap on the row opens the zone's screen.
		// The panel goes after 2 s, and with it the row takes taps again.
		waitFor(() -> container.hasOnClickListeners());
		container.performClick();
		Intent zone = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ActivityMultimedia.class.getName(), zone.getComponent().getClassName());
		// The intent asks the screen to start on that zone.
		assertTrue(zone.getBooleanExtra("zoneStart", false));
		final ActivityMultimedia mm = Robolectric.buildActivity(ActivityMultimedia.class, zone).setup().get();
		// Cinema, asleep, is the zone shown.
		waitText(mm.findViewById(R.id.zoneLista), "DOWN ");
	}

	/** The shown detail row of a watched zone, or null. */
	private static View detail(ExpandableListView watched, String zone) {
		// Only the rows the list has laid out are scanned, so a collapsed zone gives null.
		for (int i = 0; i < watched.getChildCount(); i++) {
			View row = watched.getChildAt(i).findViewById(R.id.watched_zone_container);
			// The container's tag is the row's ZoneInfo.
			if (row != null && ((ZoneInfo) row.getTag()).name.equals(zone))
				return watched.getChildAt(i);
		}
		return null;
	}

	@Test
	public void photoViewerShowsTheErrorForAPhotoTheControllerHasNot() {
		// A photo the controller does not have; the viewer gets it both as the image shown and as
		// its whole list.
		ImmFile gone = new ImmFile("gone.jpg", ImmFile.FileType.file, "/home/imm/Pictures/2012/", ".jpg");
		Intent viewer = new Intent(IHCTAApplication.getApplication(), ActivityImage.class).putExtra(ActivityImage.IMAGE, gone)
				.putParcelableArrayListExtra(ActivityImage.IMAGES, new java.util.ArrayList<ImmFile>(Arrays.asList(gone)));
		final ActivityImage image = Robolectric.buildActivity(ActivityImage.class, viewer).setup().get();
		// Child 2 of the switcher shows the error, with No data as the info text.
		waitFor(() -> ((ViewAnimator) image.findViewById(R.id.imageSwitcher)).getDisplayedChild() == 2
				&& text(image.findViewById(R.id.imageContent)).equals("No data"));
	}

	/** The tab of a zone in the zone switcher. */
	private static TextView tab(ActivityMultimedia mm, String zone) {
		// Finds the zone's id by name, then the id of its zone device, which is the tab's tag in
		// the gallery.
		int id = ZoneDeviceMeta.getZoneDeviceByZoneID(mm.getContentResolver(), ZoneMeta.getZone(mm.getContentResolver(), zone).id).id;
		return (TextView) mm.findViewById(R.id.zoneGallery).findViewWithTag(id);
	}
}
