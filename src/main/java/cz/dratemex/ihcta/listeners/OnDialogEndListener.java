/*
 * Callback for a finished dialog, with one overload for a single value and one for varargs. The
 * DialogType enum names which dialog ended, so one implementer can handle many dialogs and branch
 * on the type.
 */
package cz.dratemex.ihcta.listeners;

public interface OnDialogEndListener {
	
	public void onDialogEnd(DialogType type, Object value);

	public void onDialogEnd(DialogType type, Object...values);

	public static enum DialogType {		
		addCurrentDaySchedule,
		addNextDaySchedule,
		deleteTimeSchedule,
		days,
		fromTime,
		toTime,
		temperature,
		hc4planTypes,
		hc4Favourite,
		numberPicker,
		monthPicker,
		dayPicker,
		hourPicker,
		minutePicker;
	}
	
}
