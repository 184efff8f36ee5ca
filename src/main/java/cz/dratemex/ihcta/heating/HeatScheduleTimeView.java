/*
 * Draws a heating schedule as vertical day columns on a 0–24 hour axis, painting each mode of a
 * day as a coloured block, and lets the user select, resize, edit and copy those modes by touch.
 * onDraw runs drawTimeAxis, drawModes, drawModeSelection and drawCopy in that order. Each step
 * stores pixel geometry that the next step and the touch handlers read: the axis borders, per-day
 * touch rectangles, handle rectangles and copy toggles. Hit-testing therefore always uses the last
 * drawn layout. Touches go first to a GestureDetector whose callbacks pick the day, mode, handle
 * or copy toggle; dragging a handle changes the mode's times through processTouch, and lifting the
 * finger lets the day normalise its modes.
 */
package cz.dratemex.ihcta.heating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.heating.TempSchedule.TempDayMode;
import cz.dratemex.ihcta.heating.TempSchedule.TempScheduleDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnGestureListener itself, so the detector created in the constructor reports downs,
 * taps and long presses back into this view; scroll and fling return false.
 */
public class HeatScheduleTimeView extends View implements GestureDetector.OnGestureListener {

	/**
	 * String ids of short day names in day-position order, Monday at 0 to Sunday at 6; drawCopy
	 * indexes it with the same loop index it uses for its toggles.
	 */
	private static final int res[] = new int[] { 
		R.string.temp_schedule_monday_short, 
		R.string.temp_schedule_tuesday_short,
		R.string.temp_schedule_wednesday_short, 
		R.string.temp_schedule_thursday_short, 
		R.string.temp_schedule_friday_short,
		R.string.temp_schedule_saturday_short, 
		R.string.temp_schedule_sunday_short };

	/**
	 * Rectangles of the day currently being drawn; drawModes replaces the list for each day and
	 * stores it in mTouchRectsByDay, so after a draw it refers to the last drawn day's list.
	 */
	private ArrayList<RectF> mTouchRects = new ArrayList<RectF>();
	/**
	 * Drag handles for the selected mode, rebuilt by drawModeSelection; onDown stores the index of
	 * the hit handle in selected, and drawCopy places its column right of the first one.
	 */
	private ArrayList<Watches> mWatchesRects = new ArrayList<Watches>();
	/**
	 * Day index to that day's mode rectangles, in the same order as the day's modes list, so a
	 * list index is a mode position. Only days drawn in the last pass are present: with a day
	 * selected, that day and the ones after it.
	 */
	private Map<Integer, ArrayList<RectF>> mTouchRectsByDay = new HashMap<Integer, ArrayList<RectF>>();

	/**
	 * Pixel y of each mode's start and end per day, filled alongside mTouchRectsByDay during
	 * drawModes.
	 */
	private Map<Integer, float[]> mModeStartYByDay = new HashMap<Integer, float[]>();
	private Map<Integer, float[]> mModeEndYByDay = new HashMap<Integer, float[]>();

	/**
	 * Copy toggle rectangles added in day order 0..6, so a list index is the day position handed
	 * to touchCopy.
	 */
	private ArrayList<RectF> mCopyTouch = new ArrayList<RectF>();
	/**
	 * Per-day copy target flags read by copyDayToOthers; clearGridStates keeps keys 0..6 present,
	 * so its size is 7.
	 */
	private SparseBooleanArray mGridStates = new SparseBooleanArray();
	/**
	 * True when the schedule's type is DAY: only one column is drawn, and the day labels and copy
	 * column are left out.
	 */
	private boolean isDayType = false;

	/**
	 * These offsets are static but assigned from each instance's resources in the constructor, so
	 * all instances share the values of the last one built; drawModes also reassigns LEFT_OFFSET
	 * on every draw.
	 */
	private static float LEFT_OFFSET;
	private static float RIGHT_OFFSET;
	private static float LINE_OFFSET;
	private static float LINE_TOP_OFFSET;
	private static float TIME_AXIS_OFFSET;

	private static float LINE_PADDING;
	private static float GRAPH_OFFSET_START;
	private static float GRAPH_OFFSET_END;

	/**
	 * Pixel y of the 00:00 and 24:00 positions, set by drawTimeAxis and read by drawModes later in
	 * the same onDraw.
	 */
	private float startBorderY;
	private float endBorderY;
	/**
	 * Pixels per minute along the vertical axis, (endBorderY - startBorderY) / 1440; e.g. a 720 px
	 * axis gives 0.5, so minute 360 (06:00) lies 180 px below startBorderY.
	 */
	private float WIDTH_TO_TIME;

	/**
	 * True when the dragged handle moves the mode's start time, false when it moves the end time;
	 * taken from the hit handle in onTouchEvent.
	 */
	private boolean isLeftDirection;
	private GestureDetector mGestureDetector;
	private TempSchedule mTempSchedule;
	private Context mContext;

	private Paint timeAxisLinePaint, timeAxisPaint;
	private TextPaint daysText,timeAxisText,copyTextPaint;

	private Paint color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11, color12, color13, color14, color15, color16;
	private Paint bgPaint,modeTimePaint;
	private TextPaint modeTextPaint;

	private HeatScheduleTimeDialog mDialog;
	/**
	 * Working day reassigned by drawing, touch callbacks and edit methods; onSingleTapUp and
	 * onLongPress rely on onDown having set it to the pressed day.
	 */
	private TempScheduleDay mDay;

	/**
	 * mModeDay and mModePosition identify the selected mode, and selected is the index of the
	 * pressed handle in mWatchesRects; -1 in each means nothing chosen.
	 */
	private int mModePosition, mModeDay, selected;

	/**
	 * mBorder is the handle bitmap whose size fixes the handle rectangles; the other two are the
	 * backgrounds of toggled and untoggled copy buttons.
	 */
	private Bitmap mBorder, mCopyBorder,mCopyBorderNotSelected;
	/**
	 * Horizontal room reserved for the selected day's handles, set per day in drawModes from one
	 * of the bitmap widths.
	 */
	float offsetBorder;

	/**
	 * Builds dimensions, paints and bitmaps once. Paints are reused on every draw, so any alpha or
	 * stroke change made while drawing persists until it is set again.
	 */
	public HeatScheduleTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mGestureDetector = new GestureDetector(context, this);

		// Row metrics come from dimension resources already in pixels; the other offsets go
		// through getDip so they scale with screen density.
		LINE_OFFSET = getResources().getDimension(
				R.dimen.heat_time_schedule_row_height);
		LINE_PADDING = getDip(1.7f);
		LINE_TOP_OFFSET = getResources().getDimension(
				R.dimen.heat_time_schedule_row_top_offset);

		TIME_AXIS_OFFSET = getDip(0);
		LEFT_OFFSET = getDip(40);
		RIGHT_OFFSET = getDip(16);

		GRAPH_OFFSET_START = getDip(50);
		GRAPH_OFFSET_END = getDip(65);

		timeAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timeAxisLinePaint.setColor(Color.parseColor("#6D6E71"));
		timeAxisLinePaint.setStrokeWidth(getDip(1));

		timeAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timeAxisPaint.setColor(Color.parseColor("#f1f1f1"));
		timeAxisPaint.setStrokeWidth(getDip(3));

		copyTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		copyTextPaint.setTextSize(getSp(10));
		copyTextPaint.setColor(Color.WHITE);

		timeAxisText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		timeAxisText.setTextSize(getSp(10));
		timeAxisText.setColor(Color.WHITE);

		daysText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		daysText.setTextSize(getSp(10));
		daysText.setColor(Color.GRAY);

		color1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color1.setColor(Color.parseColor("#FF977B"));
		color2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color2.setColor(Color.parseColor("#FF5B57"));
		color3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color3.setColor(Color.parseColor("#FF1408"));
		color4 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color4.setColor(Color.parseColor("#C20000"));

		color5 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color5.setColor(Color.parseColor("#FCF681"));
		color6 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color6.setColor(Color.parseColor("#F9E81E"));
		color7 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color7.setColor(Color.parseColor("#FF8E01"));
		color8 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color8.setColor(Color.parseColor("#D3591C"));

		color9 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color9.setColor(Color.parseColor("#117750"));
		color10 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color10.setColor(Color.parseColor("#079D2F"));
		color11 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color11.setColor(Color.parseColor("#4ECC2B"));
		color12 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color12.setColor(Color.parseColor("#B2E561"));

		color13 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color13.setColor(Color.parseColor("#2449CE"));
		color14 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color14.setColor(Color.parseColor("#005CFF"));
		color15 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color15.setColor(Color.parseColor("#48E5FF"));
		color16 = new Paint(Paint.ANTI_ALIAS_FLAG);
		color16.setColor(Color.parseColor("#E0FBFF"));

		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(Color.WHITE);

		modeTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		modeTimePaint.setColor(Color.WHITE);
		modeTimePaint.setTextSize(getSp(10));

		modeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		modeTextPaint.setColor(Color.BLACK);
		modeTextPaint.setTextSize(getSp(10));

		// All selection indexes start at -1, so drawModeSelection and drawCopy return early until
		// something is picked.
		mModePosition = -1;
		mModeDay = -1;
		selected = -1;

		mBorder = BitmapFactory.decodeResource(getResources(), R.drawable.ramecek_plan);
		mCopyBorder = BitmapFactory.decodeResource(getResources(), R.drawable.topeni_tydenni_prehled_dny_on);
		mCopyBorderNotSelected = BitmapFactory.decodeResource(getResources(), R.drawable.topeni_tydenni_prehled_dny_off2);
		offsetBorder = 0;
		// Puts false for days 0..6 so the copy map holds all seven keys before the first draw.
		clearGridStates();
	}

	/**
	 * Order matters: the axis sets the borders used by drawModes, drawModes builds
	 * mTouchRectsByDay used by drawModeSelection, and that builds mWatchesRects used by drawCopy.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		drawTimeAxis(canvas);
		drawModes(canvas);
		drawModeSelection(canvas);
		if(!isDayType)
			drawCopy(canvas);
	}

	private void drawModes(Canvas canvas){
		LEFT_OFFSET = getDip(35);
		WIDTH_TO_TIME = (endBorderY - startBorderY) / 1440;
		// The columns share the width less 100 px, split into seven equal parts; e.g. an 800 px
		// view gives 100 px per day.
		float fullWidth = getWidth() - 100;
		float dayWidth = fullWidth / 7f;
		mTouchRects.clear();
		mTouchRectsByDay.clear();

		mModeStartYByDay.clear();
		mModeEndYByDay.clear();

		if(mTempSchedule != null) {
			// bMD keeps the real selection; in day type with nothing selected, day 0 is drawn as
			// if selected, and the saved value is put back before returning.
			int bMD = mModeDay;
			if(isDayType && mModeDay == -1)
				mModeDay = 0;

			for(int a=0;a<=6;a++) {
				// With a day selected, earlier days are skipped and startA moves the selected day
				// to column 0; e.g. with Thursday (3) selected, Thursday to Sunday fill columns
				// 0..3.
				if(mModeDay > a && mModeDay != -1) continue;

				mDay = mTempSchedule.getDayByPosition(a);
				// The room for handles depends on whether the selected day has more than one mode.
				if(mTempSchedule.getDayByPosition(mModeDay).modes.size() > 1) {
					offsetBorder = mCopyBorder.getWidth();
				} else {
					offsetBorder = mBorder.getWidth();
				}
				int counter = 0;
				int startA = a;
				if (mModeDay <= a) {
					startA = a - (mModeDay == -1 ? 0 : mModeDay);
				}

				// startRatio widens the selected day's column, endRatio shifts the following days right
				float startRatio=0;
				float endRatio = 0;
				// endRatio is the handle room plus one copy toggle width plus 6 dp, so later days
				// are moved far enough right to fit the handles and copy column beside the
				// selected day.
				if (mModeDay == a) {
					startRatio = getDip(18);
					endRatio = offsetBorder
							+ mCopyBorder.getWidth()
							+ getDip(6);
				}
				else {
					if (mModeDay < 0) {
						startRatio = getDip(0);
						endRatio = 0;
					} else if (mModeDay < a) {
						startRatio = getDip(18);
						endRatio = offsetBorder
								+ mCopyBorder.getWidth()
								+ getDip(6);
					} else {
						startRatio = getDip(0);
						endRatio = 0;
					}
				}
				float lineOffset = 0;
				if (mModeDay <= a) {
					if (mModeDay == a) {
						lineOffset = (startRatio / 2) - 6;
					} else {
						lineOffset = (startRatio / 2) + (endRatio / 2);
					}
				}

				// x of the day label, which follows the column's left edge.
				float dayOffset = 0;
				if (mModeDay == a) {
					dayOffset = GRAPH_OFFSET_START + startA * dayWidth;
				} else {
					dayOffset = GRAPH_OFFSET_START + endRatio + startA * dayWidth;
				}

				// Columns other than the selected one are drawn at alpha 130 of 255; the shared
				// paint is reset to 255 otherwise because alpha persists on it.
				if(mModeDay > -1 && mModeDay != a) {
					daysText.setAlpha(130);
				}else{
					daysText.setAlpha(255);
				}

				//###############DRAW DAYS
				if (!isDayType) {
					// Day labels are only shown for week schedules.
					switch (a) {
						case 0:
							canvas.drawText(IHCTAApplication.getStringValue(R.string.temp_schedule_monday_short).toUpperCase(), dayOffset, getDip(20), daysText);
							break;
						case 1:
							canvas.drawText(IHCTAApplication.getStringValue(R.string.temp_schedule_tuesday_short).toUpperCase(), dayOffset, getDip(20), daysText);
							break;
						case 2:
							canvas.drawText(IHCTAApplication.getStringValue(R.string.temp_schedule_wednesday_short).toUpperCase(), dayOffset, getDip(20), daysText);
							break;
						case 3:
							canvas.drawText(IHCTAApplication.getStringValue(R.string.temp_schedule_thursday_short).toUpperCase(), dayOffset, getDip(20), daysText);
							break;
						case 4:
							canvas.drawText(IHCTAApplication.getStringValue(R.string.temp_schedule_friday_short).toUpperCase(), dayOffset, getDip(20), daysText);
							break;
						case 5:
							canvas.drawText(IHCTAApplication.getStringValue(R.string.temp_schedule_saturday_short).toUpperCase(), dayOffset, getDip(20), daysText);
							break;
						case 6:
							canvas.drawText(IHCTAApplication.getStringValue(R.string.temp_schedule_sunday_short).toUpperCase(), dayOffset, getDip(20), daysText);
							break;
					}
				}
				// A fresh list per day, since the previous list is already stored under its own
				// day key.
				mTouchRects = new ArrayList<RectF>();
				float[] modesStartY = new float[mDay.modes.size()];
				float[] modesEndY = new float[mDay.modes.size()];
				// White column background from 00:00 to 24:00, using the selected day's wider
				// right edge when this is that day.
				canvas.drawRect((startA * dayWidth) + ((mModeDay == a ? 0 : endRatio) + GRAPH_OFFSET_START), startBorderY, (startA * dayWidth) + ((mModeDay == a ? startRatio : endRatio) + GRAPH_OFFSET_END), startBorderY + (WIDTH_TO_TIME*1440), bgPaint);
				for(TempDayMode mode : mDay.modes) {
					counter++;
					// Temperature with one decimal in the device locale, e.g. 21.5°.
					String temp = String.format(Locale.getDefault(), "%.1f°", mode.temp);
					Paint currentPaint = null;
					// Mode ids 0..14 map to fixed paints; any other id, negative ones included,
					// uses color16.
					switch(mode.mode) {
						case 0: currentPaint = color1; break;
						case 1: currentPaint = color2; break;
						case 2: currentPaint = color3; break;
						case 3: currentPaint = color4; break;
						case 4: currentPaint = color5; break;
						case 5: currentPaint = color6; break;
						case 6: currentPaint = color7; break;
						case 7: currentPaint = color8; break;
						case 8: currentPaint = color9; break;
						case 9: currentPaint = color10;  break;
						case 10: currentPaint = color11; break;
						case 11: currentPaint = color12; break;
						case 12: currentPaint = color13; break;
						case 13: currentPaint = color14; break;
						case 14: currentPaint = color15; break;
						default: currentPaint = color16; break;
					}

					if(mModeDay > -1 && mModeDay != a) {
						currentPaint.setAlpha(130);
					}else{
						currentPaint.setAlpha(255);
					}

					// Minutes become pixels below the axis top; e.g. at 0.5 px per minute a mode
					// from 360 to 480 spans 60 px starting 180 px below startBorderY.
					float startY = startBorderY + (mode.startTime * WIDTH_TO_TIME);
					float endY = startY + ((mode.endTime - mode.startTime)*WIDTH_TO_TIME);

					modesStartY[counter-1] = startY;
					modesEndY[counter-1] = endY;

					//draw mode
					if (mModeDay == a) {
						// The drawn block is inset by 1 px on each side so that neighbouring modes
						// show a gap; the touch rectangle is not inset. The temperature is
						// right-aligned 3 dp from the edge and only drawn when the block is taller
						// than the text size.
						canvas.drawRect(GRAPH_OFFSET_START
										+ (startA * dayWidth) + 1, startY + 1, GRAPH_OFFSET_END
										+ (startA * dayWidth) + startRatio - 1, endY - 1, currentPaint);
						mTouchRects.add(new RectF(GRAPH_OFFSET_START + startA * dayWidth, startY, GRAPH_OFFSET_END - 1 + startRatio + startA * dayWidth, endY));
						if (endY - startY > modeTextPaint.getTextSize()) {
							canvas.drawText(temp, GRAPH_OFFSET_END + startRatio + (startA * dayWidth) - modeTextPaint.measureText(temp) - getDip(3), endY - getDip(5), modeTextPaint);
						}
					} else {
						// Unselected days get a narrow block shifted by endRatio and no label.
						canvas.drawRect(GRAPH_OFFSET_START
										+ (endRatio + (startA * dayWidth)) + 1, startY + 1, GRAPH_OFFSET_END
										+ (endRatio + (startA * dayWidth)) - 1, endY - 1, currentPaint);
						mTouchRects.add(new RectF(GRAPH_OFFSET_START + endRatio + startA * dayWidth, startY, GRAPH_OFFSET_END - 1 + endRatio + startA * dayWidth, endY));
					}
				}
				// Keyed by the day index a, not the column, which is why the touch handlers add an
				// offset when walking the map.
				mTouchRectsByDay.put(a, mTouchRects);
				mModeStartYByDay.put(a, modesStartY);
				mModeEndYByDay.put(a, modesEndY);
				// A day schedule draws one column, so the loop ends here after restoring the saved
				// selection.
				if(isDayType) {
					mModeDay = bMD;
					return;
				}
				if (a != 6) {
					// The separator sits half a column width right of this column's centre, plus
					// endRatio.
					float x = GRAPH_OFFSET_END + endRatio - ((GRAPH_OFFSET_END - GRAPH_OFFSET_START) / 2) + ((startA + 0.5f) * dayWidth);
					canvas.drawLine(x, WIDTH_TO_TIME*45, x, LEFT_OFFSET + (1440* WIDTH_TO_TIME), timeAxisLinePaint);
				}
			}
		} else {
			//########## DRAW DEFAULT SCHEDULE #####
			for(int a=0;a<=6;a++) {
				// Without a schedule, a placeholder week is drawn: fixed English labels and five
				// blocks per column, split at minutes 500, 750, 1150 and 1300 (08:20, 12:30,
				// 19:10, 21:40). No touch rectangles are recorded for it.
				switch(a) {
					case 0: canvas.drawText("MON".toUpperCase(), getDip(45) + (a) * dayWidth, getDip(20), daysText); break;
					case 1: canvas.drawText("TUE".toUpperCase(), getDip(48) + (a) * dayWidth, getDip(20), daysText); break;
					case 2: canvas.drawText("WED".toUpperCase(), getDip(46) + (a) * dayWidth, getDip(20), daysText); break;
					case 3: canvas.drawText("THU".toUpperCase(), getDip(48) + (a) * dayWidth, getDip(20), daysText); break;
					case 4: canvas.drawText("FRI".toUpperCase(), getDip(50) + (a) * dayWidth, getDip(20), daysText); break;
					case 5: canvas.drawText("SAT".toUpperCase(), getDip(47) + (a) * dayWidth, getDip(20), daysText); break;
					case 6: canvas.drawText("SUN".toUpperCase(), getDip(47) + (a) * dayWidth , getDip(20), daysText); break;
				}

				canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth), startBorderY, GRAPH_OFFSET_END + (a * dayWidth), startBorderY + (WIDTH_TO_TIME*1440), bgPaint);

				if(a == 0) {
					// Each block's edges are pulled in by 0.5 px at the shared boundaries, leaving
					// a 1 px gap between neighbours.
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY + 1, GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY -0.5f+(500 * WIDTH_TO_TIME), color1);
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY +0.5f+(500 * WIDTH_TO_TIME), GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY -0.5f + (750 * WIDTH_TO_TIME), color3);
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY +0.5f+(750 * WIDTH_TO_TIME), GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY -0.5f + (1150 * WIDTH_TO_TIME), color2);
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY +0.5f+(1150 * WIDTH_TO_TIME), GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY -0.5f + (1300 * WIDTH_TO_TIME), color4);
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY +0.5f+(1300 * WIDTH_TO_TIME), GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY - 1 + (1440 * WIDTH_TO_TIME), color1);
				} else {
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY + 1, GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY -0.5f+(500 * WIDTH_TO_TIME), color1);
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY +0.5f+(500 * WIDTH_TO_TIME), GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY -0.5f + (750 * WIDTH_TO_TIME), color3);
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY +0.5f+(750 * WIDTH_TO_TIME), GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY -0.5f + (1150 * WIDTH_TO_TIME), color2);
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY +0.5f+(1150 * WIDTH_TO_TIME), GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY -0.5f + (1300 * WIDTH_TO_TIME), color4);
					canvas.drawRect(GRAPH_OFFSET_START + (a * dayWidth) + 1, startBorderY +0.5f+(1300 * WIDTH_TO_TIME), GRAPH_OFFSET_END - 1 + (a * dayWidth), startBorderY - 1 + (1440 * WIDTH_TO_TIME), color1);
				}

				if (a != 6) {
					// Separators here sit at a fixed 77 dp plus the column offset.
					canvas.drawLine( getDip(77) + a * dayWidth, WIDTH_TO_TIME*45, getDip(77) + a * dayWidth, LEFT_OFFSET + (1440* WIDTH_TO_TIME), timeAxisLinePaint);
				}
			}
		}
	}

	/**
	 * Splits the view height, less 38 stroke widths, into 96 quarter-hour segments starting 43 dp
	 * plus one stroke width from the top. It writes an hour number at x = 35 px every fourth
	 * segment and records startBorderY and endBorderY for drawModes.
	 */
	private void drawTimeAxis(Canvas canvas) {
		int numberOfMarks = 96; // number of 15-minute segments in a day
		float topOffset = getDip(43) + timeAxisLinePaint.getStrokeWidth();
		float decent = timeAxisText.getFontMetrics().descent;
		float ascent = timeAxisText.getFontMetrics().ascent;
		float textHeight = decent - ascent;
		// E.g. a 1000 px view with a 2 px stroke leaves 924 px, so a quarter hour is 9.625 px and
		// an hour 38.5 px.
		float actuallHeight = getHeight() - 38 * timeAxisLinePaint.getStrokeWidth();
		float segmentHeight = (actuallHeight)/ numberOfMarks;
		String text;

		// draw first value
		float x = 0 * segmentHeight + topOffset;
		// The 00:00 border lies one text height above the first mark.
		startBorderY = x - textHeight;
		text = "0";
		canvas.drawText(text, 35, x - textHeight / 2, timeAxisText);
		for(int a=1;a<=96;a++) {
			x = a * segmentHeight + topOffset;
			// Every 24th segment (6, 12, 18, 24 hours) takes its label from the switch; the last
			// one also fixes endBorderY half a text height above its mark.
			if(a%24==0) {
				switch (a / 24) {
					case 1: text = "6";
						break;
					case 2: text = "12";
						break;
					case 3: text = "18";
						break;
					case 4:
						text = "24";
						endBorderY = x - textHeight / 2;
						break;
				}
				timeAxisText.measureText(text);
				canvas.drawText(text, 35, x - textHeight/2, timeAxisText);
			} else {
				// Other whole hours are labelled a/4; e.g. segment 36 gives 9.
				if (a % 4 == 0){
					text = String.valueOf(a/4);
					timeAxisText.measureText(text);
					canvas.drawText(text, 35, x - textHeight/2, timeAxisText);
				}
			}
		}
		timeAxisText.measureText("24");
	}

	/**
	 * Places handles at the selected mode's right edge: one centred on its top edge unless it is
	 * the day's first mode, and one on its bottom edge unless it is the last. The outer edges of a
	 * day therefore have no handle, and a day with one mode gets none.
	 */
	private void drawModeSelection(Canvas canvas) {
		float x = LINE_TOP_OFFSET + 4 * (LINE_OFFSET - LINE_PADDING);
		float y = LINE_TOP_OFFSET - getDip(6);

		// Returns when nothing is selected or the indexes no longer fit the last drawn rectangles.
		if((mModePosition < 0 && mModeDay < 0) || mModeDay >= 7 || mModePosition >= mTouchRectsByDay.get(mModeDay).size()) return;
		mWatchesRects.clear();
		// The start handle gets isLeft true, so dragging it moves startTime, and isStart true, so
		// it shows the start time.
		if (mModePosition > 0)
			mWatchesRects.add(new Watches(mTouchRectsByDay.get(mModeDay).get(mModePosition).right, mTouchRectsByDay.get(mModeDay).get(mModePosition).top - (mBorder.getHeight() / 2f), mTouchRectsByDay.get(mModeDay).get(mModePosition).right + mBorder.getWidth(), mTouchRectsByDay.get(mModeDay).get(mModePosition).top + (mBorder.getHeight() / 2f), mModePosition == 0 ? false : true, true, mTempSchedule.getDayByPosition(mModeDay).modes.get(mModePosition).startTime, mTempSchedule.getDayByPosition(mModeDay).modes.get(mModePosition).endTime));
		// The end handle gets isLeft and isStart false, so it moves and shows endTime.
		if (mModePosition != mTouchRectsByDay.get(mModeDay).size() - 1)
			mWatchesRects.add(new Watches(mTouchRectsByDay.get(mModeDay).get(mModePosition).right, mTouchRectsByDay.get(mModeDay).get(mModePosition).bottom - (mBorder.getHeight() / 2f), mTouchRectsByDay.get(mModeDay).get(mModePosition).right + mBorder.getWidth(), mTouchRectsByDay.get(mModeDay).get(mModePosition).bottom + (mBorder.getHeight() / 2f), mModePosition == mTouchRectsByDay.get(mModeDay).size() - 1 ? true : false, false, mTempSchedule.getDayByPosition(mModeDay).modes.get(mModePosition).startTime, mTempSchedule.getDayByPosition(mModeDay).modes.get(mModePosition).endTime));
		
		// The time label is centred in the bitmap, nudged 3 dp right, with its baseline half a
		// text size below the bitmap's centre less 1.5 dp.
		for(Watches watch : mWatchesRects) {
			canvas.drawBitmap(mBorder, watch.left, watch.top, null);
			String time = null;
			if (watch.isStart)
				time = getTimeFromMinute(watch.startTime);
			else
				time = getTimeFromMinute(watch.endTime);
			canvas.drawText(time, (watch.left + (mBorder.getWidth()/2f)) - (modeTimePaint.measureText(time)/2f) + getDip(3), (watch.top + (mBorder.getHeight()/2f)) + modeTimePaint.getTextSize()/2f - getDip(1.5f), modeTimePaint);

		}
	}

	/**
	 * Draws seven day toggles in a column right of the selected mode, spread from the top of the
	 * day's first mode to the bottom of its last, and records their rectangles in mCopyTouch.
	 * onDraw only calls it for week schedules.
	 */
	private void drawCopy(Canvas canvas) {
		if(mModeDay < 0) return;
		mCopyTouch.clear();
		float startCopy, startPX,endPX;
		// With handles present the column starts 7 dp right of the first handle, otherwise 7 dp
		// right of the selected mode.
		if (mModePosition >= 0 && mWatchesRects.size() > 0) {
			startCopy = mWatchesRects.get(0).right + getDip(7);
			startPX = mTouchRectsByDay.get(mModeDay).get(0).top;
			endPX = mTouchRectsByDay.get(mModeDay).get(mTouchRectsByDay.get(mModeDay).size()-1).bottom;
		} else {
			startCopy = mTouchRectsByDay.get(mModeDay).get(mModePosition).right + getDip(7);
			startPX = mTouchRectsByDay.get(mModeDay).get(0).top;
			endPX = mTouchRectsByDay.get(mModeDay).get(mTouchRectsByDay.get(mModeDay).size()-1).bottom;
		}

		// Each toggle row steps down by a seventh of that span plus 7.9 dp.
		float heightOfDay = (endPX-startPX)/7f;
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.parseColor("#00C0F3"));
		textPaint.setTextSize(getSp(12));

		// The line paint is shared with the column separators, so its width goes back to 1 dp
		// after the thinner line.
		timeAxisLinePaint.setStrokeWidth(getDip(0.8f));
		canvas.drawLine(startCopy, startPX, startCopy, endPX, timeAxisLinePaint);
		timeAxisLinePaint.setStrokeWidth(getDip(1));
		for(int a=0;a<7;a++) {
			// Sunday is anchored to the bottom of the span rather than stepped, so the last toggle
			// ends level with the day's last mode.
			if(a == 6){
				if(mGridStates.get(a)) {
					canvas.drawBitmap(mCopyBorder, startCopy, endPX - mCopyBorderNotSelected.getHeight(), null);
					copyTextPaint.setColor(Color.BLACK);
					copyTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				} else {
					canvas.drawBitmap(mCopyBorderNotSelected, startCopy, endPX - mCopyBorderNotSelected.getHeight(), null);
					copyTextPaint.setColor(Color.WHITE);
					copyTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}

				mCopyTouch.add(new RectF(startCopy, startPX + ((getDip(7.9f) + heightOfDay) * a), startCopy + mCopyBorder.getWidth(), (endPX - mCopyBorderNotSelected.getHeight()) + mCopyBorder.getHeight()));
				canvas.drawText(getResources().getString(res[a]).toString().toUpperCase(), (startCopy + (mCopyBorder.getWidth()/2f)) - (modeTimePaint.measureText(getResources().getString(res[a])) / 2f), (endPX - mCopyBorderNotSelected.getHeight()) + (mCopyBorder.getHeight()/2f) +(modeTimePaint.getTextSize()/3f), copyTextPaint);
			} else {
				// Toggled days use the selected bitmap with black text, the others the unselected
				// bitmap with white text.
				if(mGridStates.get(a)) {
					canvas.drawBitmap(mCopyBorder, startCopy, startPX + ((getDip(7.9f) + heightOfDay) * a), null);
					copyTextPaint.setColor(Color.BLACK);
					copyTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				} else {
					canvas.drawBitmap(mCopyBorderNotSelected, startCopy, startPX + ((getDip(7.9f) + heightOfDay) * a), null);
					copyTextPaint.setColor(Color.WHITE);
					copyTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}

				// Added in loop order, so index a in mCopyTouch is day a.
				mCopyTouch.add(new RectF(startCopy, startPX+((getDip(7.9f)+heightOfDay)*a), startCopy+mCopyBorder.getWidth(), startPX + mCopyBorder.getHeight() + ((getDip(7.9f)+heightOfDay)*a)));
				canvas.drawText(getResources().getString(res[a]).toString().toUpperCase(), (startCopy + (mCopyBorder.getWidth()/2f)) - (modeTimePaint.measureText(getResources().getString(res[a])) / 2f), (startPX + (mCopyBorder.getHeight()/2f) +(modeTimePaint.getTextSize()/3f)) + ((getDip(7.9f)+heightOfDay)*a), copyTextPaint);
			}
		}
	}
	
	/**
	 * Resets all seven copy toggles; also called when the selected day changes and when the
	 * selection is cleared.
	 */
	public void clearGridStates() {
		for(int a=0;a<7;a++)
			mGridStates.put(a, false);
	}
	
	/**
	 * Expects a selected day. Replaces the mode list of every toggled day with new TempDayMode
	 * objects copied from the selected day, original times included, so later edits to one day do
	 * not change another. touchCopy refuses the selected day, so it cannot be its own target.
	 */
	public void copyDayToOthers() {
		int length = mGridStates.size();
		for(int a=0;a<length;a++) {
			if(mGridStates.get(a)) {
				TempScheduleDay copyDay = mTempSchedule.getDayByPosition(a);
				copyDay.modes = new ArrayList<TempDayMode>();
				for(TempDayMode mode : mTempSchedule.getDayByPosition(mModeDay).modes) {
					TempDayMode copyMode = new TempDayMode(mode.mode, mode.temp, mode.duration, mode.startTime, mode.endTime);
					copyMode.originalEndTime = mode.originalEndTime;
					copyMode.originalStartTime = mode.originalStartTime;
					copyDay.modes.add(copyMode);
				} 
			}
		}
		invalidate();
	}
	
	/**
	 * Hours are not wrapped: 605 gives 10:05 and 1440 gives 24:00.
	 */
	private String getTimeFromMinute(int minute) {
		int hour = minute/60;
		String hours = String.format("%02d", hour);
		String minutes = String.format("%02d", minute - (hour*60));
		return hours + ":" + minutes;
	}
	
	/**
	 * Width between LEFT_OFFSET and RIGHT_OFFSET; LEFT_OFFSET changes from 40 to 35 dp once
	 * drawModes has run.
	 */
	private float getCorrectedWidth() {
		return getWidth() - LEFT_OFFSET - RIGHT_OFFSET;
	}

	/**
	 * Hands the mode, its position and the schedule's default temperature to the selected day's
	 * editMode, then redraws; the overload below does the same for an explicit day.
	 */
	public void addMode(TempDayMode mode, int editPos) {
		mDay = mTempSchedule.getDayByPosition(mModeDay);
		mDay.editMode(mode, editPos, mTempSchedule.defaultTemperature);
		invalidate();
	}

	public void addMode(TempDayMode mode, int editPos, int editDay) {
		mDay = mTempSchedule.getDayByPosition(editDay);
		mDay.editMode(mode, editPos, mTempSchedule.defaultTemperature);
		invalidate();
	}
	
	/**
	 * After the day removes the mode, the selection and copy toggles are cleared and the view
	 * redraws.
	 */
	public void deleteMode(int mode, int modeDay) {
		mDay = mTempSchedule.getDayByPosition(modeDay);
		mModePosition = mDay.deleteMode(mode);
		deselectMode();
		invalidate();
	}
	
	/**
	 * Converts dp to pixels with the display density; e.g. 18 dp is 36 px at density 2.
	 */
	private float getDip(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Converts sp to pixels, which also follows the user's font scale.
	 */
	private float getSp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	/**
	 * The type is compared ignoring case, so "day" also selects day mode; the schedule must be
	 * non-null because its type is read here.
	 */
	public void setTempSchedule(TempSchedule schedule) {
		this.mTempSchedule = schedule;
		isDayType = mTempSchedule.type.equalsIgnoreCase("DAY");
		invalidate();
	}

	public TempSchedule getTempSchedule() {
		return mTempSchedule;
	}

	/**
	 * The dialog receives flipper changes on selection and hosts the edit dialog opened by
	 * onLongPress, so it must be set before a long press on a mode.
	 */
	public void setCurrentDialog(HeatScheduleTimeDialog dialog) {
		mDialog = dialog;
	}

	/**
	 * Clears the selected day, mode and copy toggles, so the next draw shows the full week without
	 * handles.
	 */
	public void deselectMode() {
		mModeDay = -1;
		mModePosition = -1;
		clearGridStates();
		invalidate();
	}
	
	/**
	 * Moves one edge of the selected mode by the distance between the finger and that edge of its
	 * last drawn rectangle. Pixels become minutes through WIDTH_TO_TIME; the result is divided by
	 * 3 and truncated to a multiple of 10. E.g. at 0.5 px per minute, a finger 40 px above the top
	 * gives 80 minutes, 26 after division, so startTime moves 20 minutes earlier.
	 */
	private void processTouch(MotionEvent event) {
		TempDayMode mode = mTempSchedule.getDayByPosition(mModeDay).modes.get(mModePosition);
		RectF modeRect = mTouchRectsByDay.get(mModeDay).get(mModePosition);

		float newStart = mode.startTime;
		float newEnd = mode.endTime;
		
		mDay = mTempSchedule.getDayByPosition(mModeDay);
		
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
			
				// delta is positive outside the mode (above the start, below the end) and negative
				// inside it, so the mode grows or shrinks; int division truncates towards zero
				// either way.
				int delta = (int)(isLeftDirection ? modeRect.top - event.getY() : event.getY() - modeRect.bottom);
				if (isLeftDirection)
					newStart = mode.startTime - ((int)((delta/WIDTH_TO_TIME)/3f)/10) * 10;
				else
					newEnd = mode.endTime + ((int)((delta/WIDTH_TO_TIME)/3f)/10) * 10;
					
				// A change that would leave the block under 30 px tall is dropped without
				// redrawing, so a mode cannot be dragged shut.
				if ((newEnd - newStart) * WIDTH_TO_TIME < 30) {
					return;
				}
				mode.startTime = (int)newStart;
				mode.endTime = (int)newEnd;
				// Start is clamped at minute 0; otherwise end is clamped at 1440.
				if (mode.startTime < 0) mode.startTime = 0;
				else if (mode.endTime > 1440) mode.endTime = 1440;
			
				// Tells the day which edge moved and for which mode through recountModes before
				// redrawing.
				mDay.recountModes(isLeftDirection, mModePosition);
				
				break;
		}
		invalidate();
	}

	private void touchCopy(int position) {
		if(position == mModeDay) return;
		boolean state = mGridStates.get(position);
		mGridStates.put(position, !state);
	}

	/**
	 * The GestureDetector sees every event first, and anything it consumes ends here. Otherwise a
	 * press or drag that began on a handle drives processTouch. An unconsumed up or cancel, as
	 * after a drag, lets the selected day normalise its modes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mGestureDetector.onTouchEvent(event)) {
			return true;
		} else {
			switch(event.getActionMasked()) {
			default:
				boolean isIn = false;
				if(selected >= 0) {
					Watches watch = mWatchesRects.get(selected);
					// The y test accepts any position except exactly watch.bottom, so the drag
					// continues after the finger leaves the handle.
					if(watch.top < watch.bottom && (event.getY() >= watch.top || event.getY() <= watch.top) && (event.getY() < watch.bottom || event.getY() > watch.bottom)) {
						isIn = true;
						isLeftDirection = watch.isLeft;
					}
				}
				if (isIn && mModePosition != -1) {
					processTouch(event);
				} else
					return false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDay = mTempSchedule.getDayByPosition(mModeDay);
				// redefineModes runs first, then joinAndDeleteModes returns the position that
				// becomes the selected mode.
				mDay.redefineModes();
				mModePosition = mDay.joinAndDeleteModes(mModePosition);
				Log.e(null, mModePosition + "");
				invalidate();
				break;
			}
			return true;
		}
	}
	
	/**
	 * Hit-tests in order: handles first, then mode rectangles, which set mDay to the pressed day,
	 * then copy toggles. A handle hit is recorded in selected but not claimed, so the down falls
	 * through to onTouchEvent's drag branch. Returning true tells the detector the gesture belongs
	 * here.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		selected = -1;
		int pos = 0;
		for(Watches watch : mWatchesRects) {
			if (e.getY() > watch.top && e.getY() < watch.bottom && e.getX() > watch.left && e.getX() < watch.right) {
				selected = pos;
				break;
			}
			pos++;
		}
		
		// Map keys start at the selected day, so 7 - size turns a loop index into a day key; e.g.
		// with Friday (4) selected the map holds days 4..6 and the offset is 4. In day type the
		// offset is 0.
		int copyer2 = isDayType ? 0 : 7 - mTouchRectsByDay.size();
		for (int i = 0; i < mTouchRectsByDay.size(); i++)
        	for (RectF rect : mTouchRectsByDay.get(i + copyer2))
        		if (rect.contains(e.getX(), e.getY()) && rect.left != rect.right) {
        			mDay = mTempSchedule.getDayByPosition(i + copyer2);
     				return true;
        		}
		pos = 0;
		for(RectF rect : mCopyTouch) {
			if(rect.contains(e.getX(), e.getY())) {
				touchCopy(pos);
				return true;
			} 
			pos++;
		}
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		return;
	}

	/**
	 * Selects the tapped mode using the same key offset as onDown. Moving to another day clears
	 * the copy toggles and calls changeFlipper on the dialog, passing true for week schedules and
	 * false for day schedules.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// mDay comes from onDown or the last edit; a day without modes ends the tap here.
		if(mDay.modes.size() == 0) return false;
		// find the day and mode that were tapped
		int copyer = isDayType ? 0 : 7 - mTouchRectsByDay.size();
        for(int j=0;j<mTouchRectsByDay.size();j++) {
	    	int a = 0;
			for(RectF rect : mTouchRectsByDay.get(j+copyer)) {
				if(rect.contains(e.getX(), e.getY())) {
					mModePosition = a;
					if(mModeDay != j+copyer) {
						clearGridStates();
						if(mDialog != null)
							mDialog.changeFlipper(isDayType ? false : true);
					}
					mModeDay = j+copyer;
					mDay = mTempSchedule.getDayByPosition(mModeDay);
					invalidate();
					return true;
				}
				a++;
			}
        }
		
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	/**
	 * Finds the pressed mode; if several rectangles match, the last one wins. A hit opens the edit
	 * dialog for that mode, tells it whether mDay has exactly one mode, and uses mDialog as both
	 * its end listener and its fragment host.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		int modePosition = -1;
		int modeDay = -1;
		
		int copyer = isDayType ? 0 : 7 - mTouchRectsByDay.size();
		for(int f=0;f<mTouchRectsByDay.size();f++) {
			int counter = 0;
			for(RectF rect : mTouchRectsByDay.get(f+copyer)) {
				if(rect.contains(e.getX(), e.getY())){
					modePosition = counter;
					modeDay = f+copyer;
				}
				counter++;
			}
		}
		
		if(modePosition != -1) {
			//edit intervals
			
			HeatScheduleEditDialogNew editDialog = HeatScheduleEditDialogNew.newInstance(mTempSchedule, mTempSchedule.getDayByPosition(modeDay).modes.get(modePosition), modeDay, modePosition,mDay.modes.size() == 1);
			editDialog.setOnIntervalDialogEndListener(mDialog);
			editDialog.show(mDialog.getFragmentManager(), "scheduleEditDialog");
			
		} else {
			for(int f=0;f<mTouchRectsByDay.size();f++) {
				int counter = 0;
				for(RectF rect : mTouchRectsByDay.get(f+copyer)) {
					if(rect.contains(e.getX(), e.getY())) {
						mModePosition = counter;
						if(mModeDay != f+copyer) {
							clearGridStates();
							if(mDialog != null)
								mDialog.changeFlipper(isDayType ? false : true);
						}
						mModeDay = f+copyer;
						mDay = mTempSchedule.getDayByPosition(mModeDay);
						invalidate();
						return;
					}
					counter++;
				}
			}
		}
		return;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * A handle rectangle plus what it controls: isLeft picks the edge a drag moves, isStart picks
	 * which time is shown, and startTime and endTime are the mode's times as read when the handle
	 * was built.
	 */
	private class Watches extends RectF {
		public boolean isLeft;
		public boolean isStart;
		public int startTime,endTime;
		
		public Watches(float left, float top, float right, float bottom, boolean isLeft, boolean isStart, int start, int end) {
			super(left, top, right, bottom);
			this.isLeft = isLeft;
			this.isStart = isStart;
			this.startTime = start;
			this.endTime = end;
		}
	}
}
