/*
 * Varargs dialog-end callback keyed by IntervalDialogType, whose three constants reuse names found
 * in DialogType.
 */
package cz.dratemex.ihcta.listeners;

public interface OnIntervalDialogEndListener {

	public void onDialogEnd(IntervalDialogType type, Object... objects);

	public static enum IntervalDialogType {
		addCurrentDaySchedule,
		addNextDaySchedule,
		deleteTimeSchedule
	}

}
