/*
 * Holds a seven-day heating program and converts it to and from the nested map and array form of
 * the device data. The data constructor reads the type, favourite and program entries. It unpacks
 * each program entry's packed day/time integer into per-day lists of TempDayMode spans, measured
 * in minutes from midnight. createProgramData reverses this, writing the rebuilt program back into
 * the same map and wrapping it with the password. TempScheduleDay holds one day's spans and the
 * add, edit and delete operations on them; each edit ends in joinAndDeleteModes, which merges
 * equal neighbours, drops empty spans and snapshots the bounds that recountModes compares against.
 */
package cz.dratemex.ihcta.heating;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TempSchedule implements Serializable {

    public String programName;
    /**
     * In degrees; it is the first favourite value divided by 100 and is the temperature every day
     * starts from when the program is empty.
     */
    public double defaultTemperature;
    /**
     * "DAY" (case-insensitive) puts all entries on Monday when parsing, and makes
     * createProgramData emit only Monday, tagged with device day 0.
     */
    public String type;
    public String password = "";
    public Object[] favourite;
    /**
     * Index 0 is Monday through index 6 Sunday, matching TempScheduleDay(int) and
     * getDayByPosition.
     */
    public TempScheduleDay[] days = new TempScheduleDay[7];
    /**
     * The map passed in; createProgramData overwrites its "program" and "favourite" values in
     * place.
     */
    private Object data;

    public TempSchedule(Object data, String programName) {
        this.data = data;
        this.programName = programName;

        HashMap<Object, Object> dataOfResult = (HashMap) this.data;
        Object[] programArray = null;
        Object o = null;
        for (Object k : dataOfResult.keySet()) {
            o = dataOfResult.get(k);
            if (((String) k).equalsIgnoreCase("type"))
                this.type = (String) o;
            if (((String) k).equalsIgnoreCase("favourite")) {
                this.favourite = (Object[]) (Object[]) o;
                // Favourite values are in hundredths of a degree, as program temperatures are.
                this.defaultTemperature = (int)favourite[0]/100;
            }
            if (((String) k).equalsIgnoreCase("program")) {
                o = (Object[])o;
                programArray = (Object[])o;
                o = programArray;
            }
        }
        // Parsing runs after the loop because key order follows the HashMap, and parseProgramData
        // reads type and defaultTemperature, so both must already be set; the map must also hold a
        // "program" array.
        parseProgramData(programArray);
    }

    /**
     * Builds a plain week: each day gets one mode of 20 degrees with duration 1440, and setupModes
     * turns that duration into the span 0–1440.
     */
    public TempSchedule() {
        this.days[0] = new TempScheduleDay("monday");
        this.days[1] = new TempScheduleDay("tuesday");
        this.days[2] = new TempScheduleDay("wednesday");
        this.days[3] = new TempScheduleDay("thursday");
        this.days[4] = new TempScheduleDay("friday");
        this.days[5] = new TempScheduleDay("saturday");
        this.days[6] = new TempScheduleDay("sunday");
        for(TempScheduleDay day : this.days) day.setupModes();
    }

    /**
     * Flattens the days into [device day, start minute, temperature in hundredths] rows, packs
     * them and stores them under "program" only if that key already exists in data. It returns a
     * new map holding password and data.
     */
    public Object createProgramData() {
        List<int[]> programData = new ArrayList<int[]>();
        int programDataCounter = 0;
        HashMap<Object, Object> dataOfResult = (HashMap) this.data;
        for (Object k : dataOfResult.keySet()) {

            if (((String) k).equalsIgnoreCase("program")) {

                for (int i = 0; i < this.days.length; i++) {
                    for (int j = 0; j < this.days[i].modes.size(); j++) {
                        int[] timeValueData = new int[3];
                        boolean shouldAdd = true;
                        // Device days run Monday=1 to Saturday=6 with Sunday=0, the inverse of the
                        // mapping in parseProgramData.
                        timeValueData[0] = i + 1;
                        if (timeValueData[0] == 7) timeValueData[0] = 0;
                        if (this.type.equalsIgnoreCase("DAY")) timeValueData[0] = 0;
                        timeValueData[1] = this.days[i].modes.get(j).startTime;
                        timeValueData[2] = (int) (this.days[i].modes.get(j).temp * 100);
                        // The counter spans all days, so only a temperature change emits a row:
                        // Monday ending at 18 followed by Tuesday's carried-over 0:00 span at 18
                        // emits no Tuesday row.
                        if (programDataCounter > 0 && programData.get(programDataCounter - 1)[2] == timeValueData[2])
                            shouldAdd = false;
                        if (shouldAdd) {
                            programData.add(timeValueData);

                            programDataCounter++;
                        }

                    }
                    // A DAY program is one day long, so only Monday's modes are exported.
                    if (this.type.equalsIgnoreCase("DAY")) break;
                }
                // If the week ends at the temperature it starts with, the leading entry is
                // redundant under the wrap-around rule used in parsing. A lone entry is the whole
                // program and is kept.
                if (programData.size() > 1 && programData.get(0)[2] == programData.get(programData.size() - 1)[2])
                    programData.remove(0);

                ((HashMap) this.data).put("program", prepareProgramData(programData).toArray());

            }
            // Writes back the favourite array, which the constructor read and which callers may
            // have replaced.
            if (((String) k).equalsIgnoreCase("favourite")) {

                ((HashMap) this.data).put("favourite", this.favourite);


            }


        }


        HashMap<Object, Object> dataToSendWithPassword = new HashMap<Object, Object>();
        dataToSendWithPassword.put("password", this.password);
        dataToSendWithPassword.put("data", this.data);

        return dataToSendWithPassword;
    }

    /**
     * Packs each row into one big-endian int of day, hours, minutes and a zero byte. Example: day
     * 1 at minute 390 gives 23400 seconds, i.e. 6 h 30 min, bytes 01 06 1E 00, which is 17178112.
     */
    private List<Object[]> prepareProgramData(List<int[]> data) {

        List<Object[]> programData = new ArrayList<Object[]>();
        Object[] timeValueData;
        int hours, minutes, secondsFrom;
        byte[] timeByteArray;
        for (int[] prog : data) {
            timeValueData = new Object[2];
            secondsFrom = prog[1] * 60;
            hours = secondsFrom / 3600;
            minutes = (secondsFrom - hours * 3600) / 60;
            timeByteArray = new byte[]{(byte) prog[0], (byte) hours, (byte) minutes, 0};
            timeValueData[0] = ByteBuffer.wrap(timeByteArray).getInt();
            timeValueData[1] = prog[2];
            programData.add(timeValueData);
        }
        return programData;
    }

    /**
     * First groups entries by day as [minute, hundredths] pairs, then turns each day's list into
     * contiguous modes from 0 to 1440. Each entry lasts until the next entry's start on that day,
     * or until midnight.
     */
    private void parseProgramData(Object[] programMap) {
        HashMap<Integer, List<int[]>> mapToSave = new HashMap<Integer, List<int[]>>();
        boolean startsWithZero = false; // first entry starts at midnight of day 0
        Object[] programMapData;
        int day, hours, minutes, secondsFrom;
        byte[] timeByteArray;
        List<int[]> addProgramData;
        int i;
        int j;
        for ( i = 0; i < programMap.length; i++) {
            addProgramData = new ArrayList<int[]>();
            programMapData = (Object[]) (Object[]) programMap[i];
            // packed time: byte 0 = day, byte 1 = hours, byte 2 = minutes
            timeByteArray = ByteBuffer.allocate(4).putInt((Integer) programMapData[0]).array();
            // Device day 1 (Monday) becomes index 0, and device day 0 becomes 6 (Sunday).
            day = timeByteArray[0] - 1;
            if (day == -1) day = 6;
            if (this.type.equalsIgnoreCase("DAY")) day = 0;
            hours = timeByteArray[1];
            minutes = timeByteArray[2];
            // Despite its name this holds minutes from midnight: 06:30 gives (21600 + 1800) / 60 =
            // 390.
            secondsFrom = (hours * 3600 + minutes * 60) / 60;
            // Only a first entry at Monday 0:00 means the week has no gap before its first entry.
            if (i == 0 && secondsFrom == 0 && day==0) startsWithZero=true;

            // Entries are appended in input order, and the second phase treats that order as time
            // order within a day.
            addProgramData.add(new int[]{secondsFrom, (Integer)programMapData[1]});

            if (mapToSave.containsKey(day)) {
                addProgramData = mapToSave.get(day);
                addProgramData.add(new int[]{secondsFrom, (Integer)programMapData[1]});
                mapToSave.put(day, addProgramData);
            } else {
                mapToSave.put(day, addProgramData);
            }

            // Without a Monday-midnight entry, the week's last setting wraps around: it is put
            // first on Monday at minute 0 with the last entry's temperature.
            if (i == programMap.length - 1 && !startsWithZero) {
                addProgramData = new ArrayList<int[]>();
                if (mapToSave.containsKey(0)) {
                    addProgramData = mapToSave.get(0);
                    addProgramData.add(0, new int[]{0, (Integer)programMapData[1]});
                    mapToSave.put(0, addProgramData);
                } else {
                    addProgramData.add(new int[]{0, (Integer)programMapData[1]});
                    mapToSave.put(0, addProgramData);
                }

            }
        }
        List<int[]> dayData;
        int from, to, mode;
        // Carried from day to day, so a day with a late first entry, or with no entries, continues
        // the previous day's final temperature.
        double lastTempValue = this.defaultTemperature;
        // Example: Monday entries (360, 2100) and (1320, 1800), arriving with 18.0 carried, give
        // modes 0–360 at 18.0, 360–1320 at 21.0 and 1320–1440 at 18.0. mode numbers run 0, 1, 2.
        for (i = 0; i < 7; i++) {
            TempScheduleDay day1 = new TempScheduleDay(i);
            day1.modes = new ArrayList<TempDayMode>();
            if (mapToSave.containsKey(i)) {
                dayData = mapToSave.get(i);
                mode = 0;
                for (j = 0; j < dayData.size(); j++) {
                    from = dayData.get(j)[0];
                    if (j == 0 && from > 0) {
                        to = from;
                        from = 0;
                        day1.modes.add(new TempDayMode(mode, lastTempValue, to - from, from, to));
                        mode++;
                    }
                    lastTempValue = (double) dayData.get(j)[1]/100;
                    from = dayData.get(j)[0];
                    to = 1440;
                    if (j + 1 < dayData.size()) {
                        to = dayData.get(j + 1)[0];
                    }
                    day1.modes.add(new TempDayMode(mode, lastTempValue, to - from, from, to));
                    mode++;
                }
            } else {
                // A day with no entries is one full-day mode at the carried temperature.
                day1.modes.add(new TempDayMode(0, lastTempValue, 1440, 0, 1440));
            }
            this.days[i] = day1;
        }
    }

    /**
     * Positions 1–6 map to Tuesday–Sunday, and any other value maps to Monday. The day is found by
     * id, so null comes back if days is null or no day has that id.
     */
    public TempScheduleDay getDayByPosition(int position) {
        if (this.days == null) return null;
        String key;
        switch (position) {
            case 1:
                key = "tuesday";
                break;
            case 2:
                key = "wednesday";
                break;
            case 3:
                key = "thursday";
                break;
            case 4:
                key = "friday";
                break;
            case 5:
                key = "saturday";
                break;
            case 6:
                key = "sunday";
                break;
            default:
                key = "monday";
                break;
        }
        for (TempScheduleDay day : this.days) {
            if (day.id.equals(key)) return day;
        }
        return null;
    }

    /**
     * One span of a day in minutes, from 0 to 1440. The original times are the bounds from the
     * last setupModes or redefineModes, against which recountModes decides whether a neighbour has
     * grown.
     */
    public static class TempDayMode implements Serializable {
        public int mode;
        public double temp;
        public int duration;
        public int startTime;
        public int endTime;
        public int originalStartTime;
        public int originalEndTime;

        public TempDayMode() {
        }

        public TempDayMode(int mode, double temp, int duration, int startTime, int endTime) {
            this.mode = mode;
            this.temp = temp;
            this.duration = duration;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Keeps one day's spans in time order; the editing methods return the tracked mode's index,
     * adjusted for removals.
     */
    public static class TempScheduleDay implements Serializable {
        public String id;
        public ArrayList<TempDayMode> modes;

        public TempScheduleDay() { }

        public TempScheduleDay(String id) {
            this.id = id;
            this.modes = new ArrayList<TempDayMode>();
            // One all-day span at 20 degrees with mode 0.
            this.modes.add(new TempDayMode(0, 20, 1440, 0, 1440));

        }

        public TempScheduleDay(int id) {
            switch (id) {
                case 1:
                    this.id = "tuesday";
                    break;
                case 2:
                    this.id = "wednesday";
                    break;
                case 3:
                    this.id = "thursday";
                    break;
                case 4:
                    this.id = "friday";
                    break;
                case 5:
                    this.id = "saturday";
                    break;
                case 6:
                    this.id = "sunday";
                    break;
                default:
                    this.id = "monday";
                    break;
            }
            this.modes = new ArrayList<TempDayMode>();
            // One all-day span at 0 degrees with mode 1; parseProgramData replaces this list.
            this.modes.add(new TempDayMode(1, 0, 1440, 0, 1440));

        }

        /**
         * Lays the modes end to end from minute 0 using each duration, setting both current and
         * original bounds. Durations 360 and 1080 give 0–360 and 360–1440.
         */
        public void setupModes() {
            int from = 0, to;
            for(TempDayMode mode : this.modes){
                mode.originalStartTime = from;
                mode.startTime = mode.originalStartTime;
                mode.originalEndTime = from + mode.duration;
                mode.endTime = mode.originalEndTime;
                to = mode.endTime;
                from = to;
            }
        }

        public int joinAndDeleteModes(int mModePosition) {
            // Joining runs again after deletion because removing an empty span can leave two equal
            // neighbours side by side; redefineModes then makes the result the new baseline.
            mModePosition = joinModes(deleteModes(joinModes(mModePosition)));
            redefineModes();
            return mModePosition;
        }

        /**
         * Propagates a moved mode's bounds outward. Leftward, each nearest non-empty mode on the
         * left ends where the mode to its right starts; rightward, each nearest non-empty mode on
         * the right starts where the one before it ends.
         */
        public void recountModes(boolean isLeftDirection, int mModePosition) {
            TempDayMode actualMode = this.modes.get(mModePosition);

            TempDayMode mode, nextMode;

            if (isLeftDirection) {
                for (int i = mModePosition; i >= 1; i--) {
                    mode = this.modes.get(i);
                    nextMode = findValidNextMode(i - 1);
                    if (mode.endTime == mode.startTime) {
                        // For a zero-length mode, nothing is pushed unless the left neighbour
                        // reaches past its original end; in that case the empty mode is first
                        // moved to the edited mode's start.
                        if (nextMode.endTime <= nextMode.originalEndTime) continue;
                        else mode.endTime = actualMode.startTime;
                    }
                    nextMode.endTime = mode.startTime;
                    // A squeezed neighbour is clamped to zero length rather than inverted, so
                    // deleteModes can remove it later.
                    if (nextMode.endTime < nextMode.startTime)
                        nextMode.endTime = nextMode.startTime;
                }
            } else {
                int length = this.modes.size();
                for (int i = mModePosition; i < length - 1; i++) {
                    mode = this.modes.get(i);
                    nextMode = findValidNextModeUp(i + 1);
                    if (mode.endTime == mode.startTime) {
                        if (nextMode.startTime >= nextMode.originalStartTime) continue;
                        else mode.startTime = actualMode.endTime;
                    }
                    nextMode.startTime = mode.endTime;
                    if (nextMode.startTime > nextMode.endTime)
                        nextMode.startTime = nextMode.endTime;
                }
            }
        }

        /**
         * Records the current bounds as the original ones that recountModes compares against.
         */
        public void redefineModes() {
            for (Iterator<TempDayMode> it = this.modes.iterator(); it.hasNext(); ) {
                TempDayMode mode = it.next();
                mode.originalStartTime = mode.startTime;
                mode.originalEndTime = mode.endTime;
            }
        }

        /**
         * Returns the first mode at or after pointerPosition with nonzero length; if every mode
         * there is empty, it returns the last one examined. It returns null only when
         * pointerPosition is at or past the end, which addEditMode uses to append a filler.
         */
        private TempDayMode findValidNextModeUp(int pointerPosition) {
            TempDayMode validNextMode = null;
            int length = this.modes.size();
            for (int i = pointerPosition; i < length; i++) {
                validNextMode = this.modes.get(i);
                if (validNextMode.startTime == validNextMode.endTime) {
                    continue;
                } else {
                    break;
                }
            }
            return validNextMode;
        }

        /**
         * Mirror of findValidNextModeUp scanning left; it returns null only for a negative
         * pointerPosition, i.e. when the first mode is being edited.
         */
        private TempDayMode findValidNextMode(int pointerPosition) {
            TempDayMode validNextMode = null;
            for (int i = pointerPosition; i >= 0; i--) {
                validNextMode = this.modes.get(i);
                if (validNextMode.startTime == validNextMode.endTime) {
                    continue;
                } else {
                    break;
                }
            }
            return validNextMode;
        }

        /**
         * Removes zero-length and inverted spans. The scan runs backwards so removals never shift
         * indices still to be visited. Example: tracking 3 and removing index 1 gives 2; a tracked
         * value of -1 never moves.
         */
        private int deleteModes(int mModePosition) {
            TempDayMode mode;
            for (int i = this.modes.size() - 1; i >= 0; i--) {
                mode = this.modes.get(i);
                if (mode.startTime >= mode.endTime) {
                    this.modes.remove(i);

                    if (mModePosition >= i) mModePosition--;
                }
            }
            return mModePosition;
        }

        /**
         * Merges a mode into its left neighbour when either the mode number or the temperature
         * matches. Scanning backwards collapses a run: three equal modes at 0–2 merge 2 into 1,
         * then 1 into 0.
         */
        private int joinModes(int mModePosition) {
            int length = this.modes.size();
            TempDayMode mode, nextMode;
            for (int i = length - 1; i >= 1; i--) {
                mode = this.modes.get(i);
                nextMode = this.modes.get(i - 1);
                if (mode.mode == nextMode.mode || mode.temp == nextMode.temp) {
                    nextMode.endTime = mode.endTime;
                    this.modes.remove(mode);
                    if (mModePosition >= i) mModePosition--;
                }
            }
            return mModePosition;
        }

        /**
         * Deletes by giving the mode the right neighbour's mode and temperature (the left
         * neighbour's for the last mode), so joinModes absorbs it. A lone mode is kept. The result
         * is -1 either way, since no removal moves a tracked -1.
         */
        public int deleteMode(Integer activePosition) {
            int mModePosition = -1;
            TempDayMode mode = null;
            if (activePosition == 0 && this.modes.size() == 1) {
                return mModePosition;
            } else {
                mode = this.modes.get(activePosition);
                if (activePosition >= 0 && activePosition < this.modes.size() - 1) {
                    mode.mode = this.modes.get(activePosition + 1).mode;
                    mode.temp = this.modes.get(activePosition + 1).temp;
                } else {
                    mode.mode = this.modes.get(activePosition - 1).mode;
                    mode.temp = this.modes.get(activePosition - 1).temp;
                }
                return joinAndDeleteModes(mModePosition);
            }
        }

        /**
         * Position -1 means the mode is new and is inserted; any other value edits the mode at
         * that index.
         */
        public int editMode(TempDayMode mode, int mModePosition, double defaultTemperature) {
            return mModePosition == -1 ? addNewMode(mode) : addEditMode(mode, mModePosition, defaultTemperature);
        }

        private int addEditMode(TempDayMode addEdit, int mModePosition, double defaultTemperature) {
            TempDayMode modeOld = this.modes.get(mModePosition);
            if (modeOld.startTime != addEdit.startTime) {
                // The nearest non-empty mode to the left is cut back to the new start.
                TempDayMode tempDayLeft = findValidNextMode(mModePosition - 1);

                if (tempDayLeft != null) {
                    tempDayLeft.endTime = addEdit.startTime;
                } else {

                    // Only when editing the first mode: a filler of mode 1 at defaultTemperature
                    // covers 0 up to the new start, and the tracked index shifts past it.
                    tempDayLeft = new TempDayMode();
                    tempDayLeft.mode = 1;
                    tempDayLeft.temp = defaultTemperature;
                    tempDayLeft.startTime = 0;
                    tempDayLeft.endTime = addEdit.startTime;
                    this.modes.add(0, tempDayLeft);
                    mModePosition += 1;
                }
            }
            if (modeOld.endTime != addEdit.endTime) {
                TempDayMode tempDayRight = findValidNextModeUp(mModePosition + 1);

                if (tempDayRight != null) {
                    tempDayRight.startTime = addEdit.endTime;
                } else {
                    // When the edited mode is last, a filler of mode 1 at defaultTemperature
                    // covers the new end to 1440.
                    tempDayRight = new TempDayMode();
                    tempDayRight.mode = 1;
                    tempDayRight.temp = defaultTemperature;
                    tempDayRight.startTime = addEdit.endTime;
                    tempDayRight.endTime = 1440;
                    this.modes.add(this.modes.size(), tempDayRight);
                }
            }
            modeOld.startTime = addEdit.startTime;
            modeOld.endTime = addEdit.endTime;
            modeOld.mode = addEdit.mode;
            modeOld.temp = addEdit.temp;
            // Modes lying strictly inside the new span are collapsed to zero length so deleteModes
            // drops them.
            for (TempDayMode mode : this.modes) {
                if (mode.startTime > addEdit.startTime && mode.endTime < addEdit.endTime) mode.startTime = mode.endTime;
            }

            mModePosition = joinAndDeleteModes(mModePosition);
            // Left runs before right, both from the same tracked index, so each side's neighbours
            // are trimmed against the edited mode. The final join and delete then cleans up spans
            // the recount emptied.
            recountModes(true, mModePosition);
            recountModes(false, mModePosition);
            return joinAndDeleteModes(mModePosition);
        }

        /**
         * Inserts a new mode by trimming or splitting the modes it overlaps. At least one mode
         * must end after the new start; otherwise i1Opt stays Integer.MAX_VALUE and the insert
         * throws. Returns -1.
         */
        private int addNewMode(TempDayMode mode) {
            int mModePosition = -1;
            TempDayMode validMode1, validMode2 = null;
            int delPos = 0, i1 = Integer.MAX_VALUE, i1Opt = Integer.MAX_VALUE, i2Pos = 0;
            for (Iterator<TempDayMode> it = this.modes.iterator(); it.hasNext(); ) {
                validMode1 = it.next();
                // The first mode ending after the new start marks the insertion point, just after
                // it.
                if (validMode1.endTime > mode.startTime) {
                    i1 = delPos + 1;
                    i1Opt = i1;
                    // The overlapped mode also outlasts the new span, so it is split: a copy
                    // covers the new end to the old end and the original is cut to end at the new
                    // start. Example: 0–1440 with new 360–480 gives 0–360, new, 480–1440 before
                    // joining.
                    if (validMode1.endTime > mode.endTime) {
                        i2Pos = i1 + 1;
                        validMode2 = new TempDayMode();
                        validMode2.startTime = mode.endTime;
                        validMode2.endTime = validMode1.endTime;
                        validMode2.mode = validMode1.mode;
                        validMode2.temp = validMode1.temp;
                        if (validMode2.duration == 0) {
                            validMode2.duration = validMode2.endTime - validMode2.startTime;
                        }
                        validMode1.endTime = mode.startTime;
                        if (validMode1.duration != validMode1.endTime - validMode1.startTime) {
                            validMode1.duration = validMode1.endTime - validMode1.startTime;
                        }
                        break;
                    } else {
                        // Modes the new span covers to their end are cut back. Those starting
                        // after the new start end up empty or inverted and are removed later, and
                        // the insertion point moves past them.
                        validMode1.endTime = mode.startTime;
                        if (validMode1.startTime > mode.startTime)
                            validMode1.startTime = validMode1.endTime;
                    }

                }
                delPos++;
            }
            this.modes.add(i1Opt, mode);
            if (validMode2 != null) this.modes.add(i2Pos, validMode2);

            return joinAndDeleteModes(mModePosition);
        }
    }
}
