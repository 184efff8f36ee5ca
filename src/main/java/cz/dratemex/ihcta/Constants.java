/*
 * Holds the string keys and integer codes the app exchanges with the remote side and its devices:
 * JSON command and field names for each device family (universal, Coolmaster, Intesis, Atrea air
 * units, climate units), camera stream and pan/tilt/zoom URL fragments, energy-manager and file
 * request names, and small integer codes for replies and UI actions. The only behaviour is
 * checkCommand, which turns a received command name into its integer code so callers can switch on
 * an int. Codes in different groups reuse the same numbers, so a code means something only in the
 * context where it is compared.
 */
package cz.dratemex.ihcta;

public final class Constants {

    //json commands
    public static final String IpRPC = "ip_rpc";
    public static final String Ping = "ping";
    /**
     * Integer that checkCommand returns for the Ping name.
     */
    public static final int PingCode = 50;
    public static final String NotRunFirst = "not_run_first";
    /**
     * Device-independent field names used for any heating or cooling unit, as opposed to the
     * vendor-specific keys that follow.
     */
    public static final String UniversalOnOff = "on/off";
    public static final String UniversalHeating = "heating";
    public static final String UniveralCooling = "cooling";
    public static final String UniversalSetTemp = "setTemp";
    public static final String UniversalMinTemp = "minTemp";
    public static final String UniversalMaxTemp = "maxTemp";
    public static final String UniversalCurrentTemp = "actTemp";
    public static final String ActualZone = "actual_zone";
    /**
     * Coolmaster keys start with an upper-case letter, so they differ from the lower-case
     * universal keys only by case, and lookups are case-sensitive.
     */
    public static final String CoolmasterDesiredTemp = "SetTemp";
    public static final String CoolmasterCurrentTemp = "RoomTemp";
    public static final String CoolmasterFanSpeed = "FanSpeed";
    public static final String CoolmasterMode = "OperationMode";
    public static final String CoolmasterOnOff = "OperationStatus";
    //Intesis
    public static final String IntesisDesiredTemp = "setptemp";
    public static final String IntesisCurrentTemp = "ambtemp";
    public static final String IntesisFanSpeed = "fansp";
    public static final String IntesisMode = "mode";
    public static final String IntesisOnOff = "onoff";
    /**
     * Horizontal and vertical vane position keys for Intesis units.
     */
    public static final String IntesisVanelr = "vanelr";
    public static final String IntesisVaneud = "vaneud";
    public static final String IntesisModel = "model";
    public static final String IntesisLimits = "limits";
    public static final String IntesisErrCode = "errcode";
    public static final String IntesisErrStatus = "errstatus";
    public static final String IntesisConnected = "connected";
    //AtreaVentillator
    public static final String AirOnOff = "recuperation on/off";
    /**
     * Atrea air-unit keys contain spaces and slashes, so they must be sent exactly as written.
     */
    public static final String AirBypassOnOff = "bypass on/off";
    public static final String AirBypassManAuto = "bypass man/auto";
    public static final String AirT1 = "T1";
    public static final String AirT2 = "T2";
    public static final String AirT3 = "T3";
    public static final String AirT4 = "T4";
    public static final String AirSpeed = "performance";
    public static final String AirWeekend = "weekend";
    //Camera
    public static final String MjpgAirlive325HD = "/video.cgi?videocodec=jpeg&resolution=sxga";
    /**
     * Two Airlive models carry the text unknown instead of a stream path.
     */
    public static final String MjpgAirliveWL2600 = "unknown";
    public static final String MjpgAirlive600HD = "unknown";
    public static final String MjpgIPC92MOPT = "/mjpg/video.mjpg?resolution=sxga";
    /**
     * Both Axis versions and the Planet camera share one MJPEG path, so changing one of these
     * values does not change the others.
     */
    public static final String MjpgAxisV3 = "/mjpg/video.mjpg";
    public static final String MjpgAxisV2 = "/mjpg/video.mjpg";
    public static final String MjpgPlanetM220 = "/mjpg/video.mjpg";
    public static final String MjpgVivotek = "/video.mjpg";
    /**
     * The base PTZ path ends in a question mark, so an action such as PTZAxisUp is appended
     * straight after it to form the full query.
     */
    public static final String PTZAxis = "/axis-cgi/com/ptz.cgi?";
    public static final String PTZAxisUp = "move=up";
    public static final String PTZAxisDown = "move=down";
    public static final String PTZAxisLeft = "move=left";
    public static final String PTZAxisRight = "move=right";
    /**
     * With rzoom a positive step zooms in and a negative step zooms out; both steps are 300.
     */
    public static final String PTZAxisZoomIn = "rzoom=+300";
    public static final String PTZAxisZoomOut = "rzoom=-300";
    /**
     * Planet cameras use the same base-plus-action pattern as Axis, with their own CGI path.
     */
    public static final String PTZPlanet = "/camera-cgi/com/ptz.cgi?";
    public static final String PTZPlanetUp = "move=up";
    public static final String PTZPlanetDown = "move=down";
    public static final String PTZPlanetLeft = "move=left";
    public static final String PTZPlanetRight = "move=right";
    /**
     * Holds the four-letter text null, not a null reference, so a caller that treats it as absent
     * has to compare text.
     */
    public static final String PTZPlanetZoomIn = "null";
    public static final String PTZPlanetZoomOut = "null";
    //old vandal?
    public static final String PTZMegaVandalUp = "/ptz.cgi?move=up&speed=20";
    /**
     * MegaVandal values are complete paths that already carry the move and a speed of 20, with no
     * separate base to prepend.
     */
    public static final String PTZMegaVandalDown = "/ptz.cgi?move=down&speed=20";
    public static final String PTZMegaVandalLeft = "/ptz.cgi?move=left&speed=20";
    public static final String PTZMegaVandalRight = "/ptz.cgi?move=right&speed=20";
    public static final String PTZMegaVandalZoomIn = "null";
    public static final String PTZMegaVandalZoomOut = "null";
    //Vivotek
    public static final String PTZVivotekUp = "/cgi-bin/viewer/camctrl.cgi?camera=1&move=up";
    public static final String PTZVivotekDown = "/cgi-bin/viewer/camctrl.cgi?camera=1&move=down";
    public static final String PTZVivotekLeft = "/cgi-bin/viewer/camctrl.cgi?camera=1&move=left";
    public static final String PTZVivotekRight = "/cgi-bin/viewer/camctrl.cgi?camera=1&move=right";
    /**
     * Vivotek zoom uses a different CGI path from the move commands and carries no camera=1
     * parameter.
     */
    public static final String PTZVivotekZoomIn = "/cgi-bin/camctrl/camctrl.cgi?zoom=tele";
    public static final String PTZVivotekZoomOut = "/cgi-bin/camctrl/camctrl.cgi?zoom=wide";
    /**
     * Command names for starting a camera recording and for stopping it.
     */
    public static final String CamRec = "camRec";
    public static final String CamKillRecording = "camKill";
    //Receive
    public static final int StampCode = 1;
    /**
     * Name whose code is StampCode; checkCommand maps one to the other.
     */
    public static final String Stamp = "stamp";
    public static final int EpsnetReadCode = 2;
    public static final String EpsnetRead = "read";
    public static final String TimeStamp = "time_stamp";
    public static final String SelectedRoom = "selected_room";
    public static final String ShoudAnimate = "animation";
    public static final String Licence = "licence";
    public static final String notProtected = "not_protected";
    public static final String badPassword = "bad_password";
    /**
     * Atrea reply keys mix spaces and underscores, so each must be matched exactly as written.
     */
    public static final String AtreaCurrentTemp = "supply air temperature";
    public static final String AtreaTempSettings = "temperature_setting";
    public static final String AtreaDesiredTemp = "requested_temperature";
    public static final String AtreaVentHandling = "air_handling";
    public static final String AtreaRequestFanSpeed = "requested power";
    /**
     * Same text as IntesisMode; the device context decides which meaning applies.
     */
    public static final String ClimaMode = "mode";
    public static final String ClimaTemperature = "temp";
    public static final String ClimaAutoSwing = "auto_swing";
    /**
     * Fan speed levels run 0 to 2, and ClimaAutoFan uses 3 for automatic.
     */
    public static final int ClimaLow = 0;
    public static final int ClimaMiddle = 1;
    public static final int ClimaHigh = 2;
    public static final String ClimaSpeed = "speed";
    public static final int ClimaAutoFan = 3;
    public static final String ClimaLock = "lock";
    public static final String ClimaPlasma = "plasma";
    public static final String ClimaMenu = "menu";
    /**
     * Climate operating modes are numbered 0 to 4; ClimaVent is 2, the same number as ClimaHigh,
     * so speed and mode values are read against different keys.
     */
    public static final int ClimaCool = 0;
    public static final int ClimaDehumidify = 1;
    public static final int ClimaVent = 2;
    public static final int ClimaAuto = 3;
    public static final int ClimaHeat = 4;
    public static final String ClimaOnOff = "power";
    public static final String ClimaCurrentTemp = "current";
    public static final String ClimaDesiredTemp = "desired";
    public static final String ClimaAttr = "attrs";
    public static final int cancel = 101;
    /**
     * Reply codes 22 to 27 are consecutive, which keeps them apart from one another within this
     * group.
     */
    public static final int roomLockedCode = 22;
    public static final int lockRoomCode = 23;
    public static final int getUserDataItemsCode = 24;
    public static final int getRecordingStreamsCode = 25;
    public static final int getStatsCode = 26;
    public static final int readUserDataCode = 27;
    public static final String setValue = "setValue";
    public static final String getPlaylist = "getPlaylist";
    /**
     * Counts down from Integer.MAX_VALUE, which keeps it far above the small reply codes;
     * getPlaylistCode is 2147483646.
     */
    public static final int getPlaylistCode = Integer.MAX_VALUE - 1;
    public static final String getClims = "getClims";
    public static final String getEpg = "getEpg";
    public static final int getEpgCode = 12;
    public static final int getFileMetadataCode = 10;
    public static final int getPhotoCode = 11;
    public static final int getImageInfoCode = 21;
    public static final String getRecordingStreams = "camGetRecStreamsInfo";
    /**
     * Same text as setValue, so both names send the identical command.
     */
    public static final String setClimaValue = "setValue";

    //settings
    public static final String eManGetDay = "eManGetDay";
    public static final String eManGetWeek = "eManGetWeek";
    public static final String eManGetYear = "eManGetYear";
    public static final String eManGetMonth = "eManGetMonth";
    public static final String eManGetFromTo = "eManGetFromTo";
    public static final String eManGetLabels = "eManGetLabels";
    public static final String eManFromToSumsAndPrices = "eManFromToSumsAndPrices";
    public static final String eManYearSumsAndPrices = "eManYearSumsAndPrices";
    public static final String eManMonthSumsAndPrices = "eManMonthSumsAndPrices";
    public static final String eManWeekSumsAndPrices = "eManWeekSumsAndPrices";
    public static final String eManTodaySumsAndPrices = "eManTodaySumsAndPrices";
    public static final String lockRoom = "lockRoom";
    public static final String roomLocked = "roomLocked";
    /**
     * Energy-manager codes continue the countdown from getPlaylistCode: day is MAX_VALUE-2 and
     * each following code is one lower, down to eManFromToSumsAndPricesCode at 2147483647-11 =
     * 2147483636.
     */
    public static final int eManGetDayCode = Integer.MAX_VALUE - 2;
    public static final int eManGetWeekCode = Integer.MAX_VALUE - 3;
    public static final int eManGetMonthCode = Integer.MAX_VALUE - 4;
    public static final int eManGetYearCode = Integer.MAX_VALUE - 5;
    public static final int eManGetFromToCode = Integer.MAX_VALUE - 6;
    public static final int eManTodaySumsAndPricesCode = Integer.MAX_VALUE - 7;
    public static final int eManWeekSumsAndPricesCode = Integer.MAX_VALUE - 8;
    public static final int eManMonthSumsAndPricesCode = Integer.MAX_VALUE - 9;
    public static final int eManYearSumsAndPricesCode = Integer.MAX_VALUE - 10;
    public static final int eManFromToSumsAndPricesCode = Integer.MAX_VALUE - 11;
    public static final String getFilesAndDirs = "getFilesAndDirs";
    public static final String getFileMetadata = "getFileMetadata";
    public static final String getPhoto = "getPhoto";
    public static final String getUserDataItems = "getUserDataItems";
    public static final String getStats = "getStats";
    public static final String getImageInfo = "getImageInfo";
    public static final String readUserData = "readUserData";
    /**
     * Code 6 is also repeatOn in the action group; only the context tells them apart.
     */
    public static final int getFilesAndDirsCode = 6;
    public static final String getStatusVideo = "getStatusVideo";
    public static final int getStatusVideoCode = 5;
    public static final int downloadDataCode = 150;
    //Others
    public static final int backward = 8;
    /**
     * UI action and icon codes form their own numbering, so values repeat across groups: pause,
     * foto and email are all 0.
     */
    public static final int calculator = 3;
    public static final int pause = 0;
    public static final int play = 1;
    public static final int stop = 19;
    public static final int foto = 0;
    public static final int notes = 1;
    public static final int foto_ikona = 20;
    public static final int hudba_ikona = 14;
    public static final int tv_ikona = 17;
    public static final int film_ikona = 18;
    public static final int kamera_ikona = 21;
    public static final int kamery_ikona = 22;
    public static final int internet = 2;
    public static final int email = 0;
    public static final int other = 5;
    /**
     * Recording on and off are 25 and 24, the same numbers as getRecordingStreamsCode and
     * getUserDataItemsCode in the reply group.
     */
    public static final int recordingOn = 25;
    public static final int recordingOff = 24;
    public static final int hudba = 2;
    public static final int film = 1;
    public static final int tv = 3;
    public static final int forward = 9;
    public static final int skip_forward = 10;
    public static final int skip_backward = 11;
    public static final int down = 16;
    public static final int up = 15;
    public static final int volumeUp = 12;
    public static final int volumeDown = 13;
    public static final int shuffleOn = 4;
    public static final int shuffleOff = 5;
    public static final int repeatOn = 6;
    public static final int repeatOff = 7;
    public static final int textColorOn = 2;
    public static final int textColorOff = 3;
    /**
     * open and locked, 27 and 26, describe room lock state for the UI.
     */
    public static final int open = 27;
    public static final int locked = 26;

    /**
     * 23 matches lockRoomCode; it has meaning only within the action group.
     */
    public static final int delete = 23;

    /**
     * Compares the input against ten command names in turn and returns the first matching code;
     * any other string, getStats included, yields -1. A null input also gives -1, because equals
     * is called on the constant and returns false for null.
     */
    public static int checkCommand(String input) {
        // Starts at -1 so an input that matches no branch falls through to the not-found value.
        int retval = -1;
        if (Stamp.equals(input)) {
            retval = StampCode;
        } else if (Ping.equals(input)) {
            retval = PingCode;
        } else if (getFilesAndDirs.equals(input)) {
            retval = getFilesAndDirsCode;
        } else if (getFileMetadata.equals(input)) {
            retval = getFileMetadataCode;
        } else if (getPhoto.equals(input)) {
            retval = getPhotoCode;
        } else if (getImageInfo.equals(input)) {
            retval = getImageInfoCode;
        } else if (roomLocked.equals(input)) {
            retval = roomLockedCode;
        } else if (lockRoom.equals(input)) {
            retval = lockRoomCode;
        } else if (getRecordingStreams.equals(input)) {
            retval = getRecordingStreamsCode;
        } else if (getEpg.equals(input)) {
            retval = getEpgCode;
        }
        return retval;
    }
}
