/*
 * Maps DBChannelInfo objects to and from the SQLite table DBCHANNEL_INFO through greenDAO's
 * AbstractDao, with a nullable Long _id as the single key. The static createTable and dropTable
 * build and remove the 77-column table, and Properties gives every column an ordinal, a Java type,
 * a field name and a column name. On writes, the base class has bindValues fill a prepared
 * statement with each field at position ordinal + 1, then calls updateKeyAfterInsert to copy the
 * new row id back into the entity. On reads, readKey and both readEntity methods take the same
 * columns from a cursor at offset + ordinal. Columns are matched only by position, so createTable,
 * Properties, both bindValues overloads and both readEntity methods must list them in the same
 * order.
 */
package com.bc.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBCHANNEL_INFO".
*/
public class DBChannelInfoDao extends AbstractDao<DBChannelInfo, Long> {

    /**
     * Table name for this DAO; greenDAO's DaoConfig reads this public static field by reflection
     * to learn which table to query. createTable, dropTable and the TABLENAME constant each spell
     * the name separately, so renaming the table means changing all three to the same text.
     */
    public static final String TABLENAME = "DBCHANNEL_INFO";

    /**
     * Properties of entity DBChannelInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property whose primary-key flag (fourth argument) is true; it
         * maps to the column _id. The Property arguments are ordinal, Java type, field name, key
         * flag and column name. The ordinal is both the cursor offset used in readEntity and one
         * less than the bind position, so Id is read at offset + 0 and bound at position 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A nullable Long stored as INTEGER at ordinal 1, bound at position 2. Queries built with
         * a QueryBuilder, for example Properties.DeviceID.eq(value), take the column name
         * DEVICE_ID from this constant rather than from a hand-written string.
         */
        public final static Property DeviceID = new Property(1, Long.class, "deviceID", false, "DEVICE_ID");
        /**
         * Integer properties like this one are bound with bindLong and read back with getInt, so
         * any int value, negative ones included, makes the round trip unchanged; NULL comes back
         * as null, not 0.
         */
        public final static Property ChannelIndex = new Property(2, Integer.class, "channelIndex", false, "CHANNEL_INDEX");
        /**
         * The first of four String properties (ordinals 3, 22, 23 and 43); they use TEXT columns,
         * are written with bindString and read with getString.
         */
        public final static Property OsdName = new Property(3, String.class, "osdName", false, "OSD_NAME");
        /**
         * Typed Integer rather than Boolean, so values are stored and read as plain ints and are
         * not folded to 0 or 1 the way the Boolean columns are; a stored 2 reads back as 2.
         */
        public final static Property IsSel = new Property(4, Integer.class, "isSel", false, "IS_SEL");
        public final static Property IsAlarmSel = new Property(5, Integer.class, "isAlarmSel", false, "IS_ALARM_SEL");
        public final static Property StreamSel = new Property(6, Integer.class, "streamSel", false, "STREAM_SEL");
        /**
         * The first Boolean property. Boolean columns are INTEGER in SQLite, written as 1 or 0 and
         * read back as true for any nonzero value, with NULL kept as null. Example: true is bound
         * as 1L at position 8, and reading 1 at offset + 7 gives getShort(...) != 0, which is
         * true.
         */
        public final static Property IsSupportPtzPreset = new Property(7, Boolean.class, "isSupportPtzPreset", false, "IS_SUPPORT_PTZ_PRESET");
        public final static Property IsSupportPt = new Property(8, Boolean.class, "isSupportPt", false, "IS_SUPPORT_PT");
        public final static Property IsSupportZoomAndFocus = new Property(9, Boolean.class, "isSupportZoomAndFocus", false, "IS_SUPPORT_ZOOM_AND_FOCUS");
        /**
         * The column name is IS_SUPPORT_LEDCTR, not the field name split at every capital letter;
         * the same holds for EXCESS_PIREVENT_LAST_READ_TIME, IS_BASE_CHANNEL_PIROPEN,
         * SUPPORT_MDTRIGGER_AUDIO and IS_SUPPORT_PTSELF_TEST. Raw SQL has to use these exact
         * spellings, so the Properties constants are the dependable source.
         */
        public final static Property IsSupportLEDCtr = new Property(10, Boolean.class, "isSupportLEDCtr", false, "IS_SUPPORT_LEDCTR");
        public final static Property IsSupportCropSnap = new Property(11, Boolean.class, "isSupportCropSnap", false, "IS_SUPPORT_CROP_SNAP");
        public final static Property IsSupportCameraMode = new Property(12, Boolean.class, "isSupportCameraMode", false, "IS_SUPPORT_CAMERA_MODE");
        public final static Property IsSupportAudio = new Property(13, Boolean.class, "isSupportAudio", false, "IS_SUPPORT_AUDIO");
        public final static Property IsSupportExtenStream = new Property(14, Boolean.class, "isSupportExtenStream", false, "IS_SUPPORT_EXTEN_STREAM");
        public final static Property IsSupportExtenStreamCfg = new Property(15, Boolean.class, "isSupportExtenStreamCfg", false, "IS_SUPPORT_EXTEN_STREAM_CFG");
        public final static Property IsSupportClip = new Property(16, Boolean.class, "isSupportClip", false, "IS_SUPPORT_CLIP");
        /**
         * An Integer placed between Boolean columns; the Java type of each position changes
         * without any pattern, so the getter, bind call and cursor read for a position must follow
         * the type declared here.
         */
        public final static Property PlaybackStreamSel = new Property(17, Integer.class, "playbackStreamSel", false, "PLAYBACK_STREAM_SEL");
        public final static Property IsUserDeselected = new Property(18, Boolean.class, "isUserDeselected", false, "IS_USER_DESELECTED");
        public final static Property IsSupportIndicatorLight = new Property(19, Boolean.class, "isSupportIndicatorLight", false, "IS_SUPPORT_INDICATOR_LIGHT");
        public final static Property IsSupportTalk = new Property(20, Boolean.class, "isSupportTalk", false, "IS_SUPPORT_TALK");
        public final static Property IsOnlineChannelOfBase = new Property(21, Boolean.class, "isOnlineChannelOfBase", false, "IS_ONLINE_CHANNEL_OF_BASE");
        /**
         * A String at ordinal 22, next to another String at 23. Since both positions take TEXT,
         * swapping the two anywhere along the path would compile and run, but would store each
         * value in the other's column.
         */
        public final static Property BaseOnlineChannelUID = new Property(22, String.class, "baseOnlineChannelUID", false, "BASE_ONLINE_CHANNEL_UID");
        public final static Property BaseOnlineChannelName = new Property(23, String.class, "baseOnlineChannelName", false, "BASE_ONLINE_CHANNEL_NAME");
        /**
         * A Long at ordinal 24, bound with bindLong and read with getLong, so the full 64-bit
         * range is kept; it differs from the Integer properties, which are read with getInt.
         */
        public final static Property ExcessPIREventLastReadTime = new Property(24, Long.class, "excessPIREventLastReadTime", false, "EXCESS_PIREVENT_LAST_READ_TIME");
        public final static Property IsBaseChannelPIROpen = new Property(25, Boolean.class, "isBaseChannelPIROpen", false, "IS_BASE_CHANNEL_PIROPEN");
        public final static Property IsSupportMotion = new Property(26, Boolean.class, "isSupportMotion", false, "IS_SUPPORT_MOTION");
        public final static Property IsCharge = new Property(27, Boolean.class, "isCharge", false, "IS_CHARGE");
        public final static Property IsSupportBatAnalysis = new Property(28, Boolean.class, "isSupportBatAnalysis", false, "IS_SUPPORT_BAT_ANALYSIS");
        public final static Property SupportDayNightType = new Property(29, Boolean.class, "supportDayNightType", false, "SUPPORT_DAY_NIGHT_TYPE");
        /**
         * One of several Integer properties in the range 30 to 37 (ordinals 30, 31, 32, 34, 35, 36
         * and 37); ordinal 33 in the middle is a Boolean.
         */
        public final static Property SongUidType = new Property(30, Integer.class, "songUidType", false, "SONG_UID_TYPE");
        public final static Property ChannelRfVersion = new Property(31, Integer.class, "channelRfVersion", false, "CHANNEL_RF_VERSION");
        public final static Property ChannelRfNum = new Property(32, Integer.class, "channelRfNum", false, "CHANNEL_RF_NUM");
        public final static Property IsBatteryCamera = new Property(33, Boolean.class, "isBatteryCamera", false, "IS_BATTERY_CAMERA");
        public final static Property BatteryPercent = new Property(34, Integer.class, "batteryPercent", false, "BATTERY_PERCENT");
        public final static Property BatteryPluginType = new Property(35, Integer.class, "batteryPluginType", false, "BATTERY_PLUGIN_TYPE");
        public final static Property DayNightType = new Property(36, Integer.class, "dayNightType", false, "DAY_NIGHT_TYPE");
        public final static Property BatteryDurationForLive = new Property(37, Integer.class, "batteryDurationForLive", false, "BATTERY_DURATION_FOR_LIVE");
        public final static Property IsSupportAudioAlarmEnable = new Property(38, Boolean.class, "isSupportAudioAlarmEnable", false, "IS_SUPPORT_AUDIO_ALARM_ENABLE");
        public final static Property IsSupportAudioAlarmSchedule = new Property(39, Boolean.class, "isSupportAudioAlarmSchedule", false, "IS_SUPPORT_AUDIO_ALARM_SCHEDULE");
        public final static Property IsSupportPtAuto = new Property(40, Boolean.class, "isSupportPtAuto", false, "IS_SUPPORT_PT_AUTO");
        public final static Property IsSupportManualAlarm = new Property(41, Boolean.class, "isSupportManualAlarm", false, "IS_SUPPORT_MANUAL_ALARM");
        public final static Property IsSupportCruise = new Property(42, Boolean.class, "isSupportCruise", false, "IS_SUPPORT_CRUISE");
        /**
         * The last String property, at ordinal 43, bound with bindString at position 44 and read
         * with getString at offset + 43.
         */
        public final static Property ClearStreamRes = new Property(43, String.class, "clearStreamRes", false, "CLEAR_STREAM_RES");
        public final static Property SupportMDTriggerAudio = new Property(44, Boolean.class, "supportMDTriggerAudio", false, "SUPPORT_MDTRIGGER_AUDIO");
        public final static Property SupportCustomRingtone = new Property(45, Boolean.class, "supportCustomRingtone", false, "SUPPORT_CUSTOM_RINGTONE");
        public final static Property SupportAudioVolumeCfg = new Property(46, Boolean.class, "supportAudioVolumeCfg", false, "SUPPORT_AUDIO_VOLUME_CFG");
        public final static Property IsVideoLoss = new Property(47, Boolean.class, "isVideoLoss", false, "IS_VIDEO_LOSS");
        public final static Property IsSupportFloodLight = new Property(48, Boolean.class, "isSupportFloodLight", false, "IS_SUPPORT_FLOOD_LIGHT");
        public final static Property IsSupportFloodLightBrightnessCtrl = new Property(49, Boolean.class, "isSupportFloodLightBrightnessCtrl", false, "IS_SUPPORT_FLOOD_LIGHT_BRIGHTNESS_CTRL");
        public final static Property IsSupportFloodLightAutoByPreview = new Property(50, Boolean.class, "isSupportFloodLightAutoByPreview", false, "IS_SUPPORT_FLOOD_LIGHT_AUTO_BY_PREVIEW");
        public final static Property IsSupportFloodLightAlwaysOnAtNight = new Property(51, Boolean.class, "isSupportFloodLightAlwaysOnAtNight", false, "IS_SUPPORT_FLOOD_LIGHT_ALWAYS_ON_AT_NIGHT");
        public final static Property IsSupportFloodLightScheduleMode = new Property(52, Boolean.class, "isSupportFloodLightScheduleMode", false, "IS_SUPPORT_FLOOD_LIGHT_SCHEDULE_MODE");
        public final static Property IsSupportDayNightThreshold = new Property(53, Boolean.class, "isSupportDayNightThreshold", false, "IS_SUPPORT_DAY_NIGHT_THRESHOLD");
        public final static Property IsSupportZoomAndFocusSlider = new Property(54, Boolean.class, "isSupportZoomAndFocusSlider", false, "IS_SUPPORT_ZOOM_AND_FOCUS_SLIDER");
        public final static Property IsHaveReportCruiseInfo = new Property(55, Boolean.class, "isHaveReportCruiseInfo", false, "IS_HAVE_REPORT_CRUISE_INFO");
        public final static Property IsEncodeAudio = new Property(56, Boolean.class, "isEncodeAudio", false, "IS_ENCODE_AUDIO");
        /**
         * An Integer between Boolean properties at ordinal 57, bound at position 58 and read with
         * getInt at offset + 57.
         */
        public final static Property NumberOfUsingCruise = new Property(57, Integer.class, "numberOfUsingCruise", false, "NUMBER_OF_USING_CRUISE");
        public final static Property IsHaveCollectPlaybackFileCountInfo = new Property(58, Boolean.class, "isHaveCollectPlaybackFileCountInfo", false, "IS_HAVE_COLLECT_PLAYBACK_FILE_COUNT_INFO");
        public final static Property IsSupportAi = new Property(59, Boolean.class, "isSupportAi", false, "IS_SUPPORT_AI");
        public final static Property IsSupportAiPeople = new Property(60, Boolean.class, "isSupportAiPeople", false, "IS_SUPPORT_AI_PEOPLE");
        public final static Property IsSupportAiVehicle = new Property(61, Boolean.class, "isSupportAiVehicle", false, "IS_SUPPORT_AI_VEHICLE");
        public final static Property IsSupportAiFace = new Property(62, Boolean.class, "isSupportAiFace", false, "IS_SUPPORT_AI_FACE");
        public final static Property IsSupportAiDogCat = new Property(63, Boolean.class, "isSupportAiDogCat", false, "IS_SUPPORT_AI_DOG_CAT");
        public final static Property IsSupportAiOther = new Property(64, Boolean.class, "isSupportAiOther", false, "IS_SUPPORT_AI_OTHER");
        public final static Property IsSupportAiDetect = new Property(65, Boolean.class, "isSupportAiDetect", false, "IS_SUPPORT_AI_DETECT");
        public final static Property IsSupportAiDetectArea = new Property(66, Boolean.class, "isSupportAiDetectArea", false, "IS_SUPPORT_AI_DETECT_AREA");
        public final static Property IsSupportAiStayTime = new Property(67, Boolean.class, "isSupportAiStayTime", false, "IS_SUPPORT_AI_STAY_TIME");
        public final static Property IsSupportAiSensitivity = new Property(68, Boolean.class, "isSupportAiSensitivity", false, "IS_SUPPORT_AI_SENSITIVITY");
        public final static Property IsSupportAiTargetSize = new Property(69, Boolean.class, "isSupportAiTargetSize", false, "IS_SUPPORT_AI_TARGET_SIZE");
        public final static Property IsSupportAiTrack = new Property(70, Boolean.class, "isSupportAiTrack", false, "IS_SUPPORT_AI_TRACK");
        public final static Property IsSupportGuardPoint = new Property(71, Boolean.class, "isSupportGuardPoint", false, "IS_SUPPORT_GUARD_POINT");
        public final static Property IsSupportPTSelfTest = new Property(72, Boolean.class, "isSupportPTSelfTest", false, "IS_SUPPORT_PTSELF_TEST");
        public final static Property IsSupportFirstFrameStrategy = new Property(73, Boolean.class, "isSupportFirstFrameStrategy", false, "IS_SUPPORT_FIRST_FRAME_STRATEGY");
        public final static Property IsSupportMainStreamSnap = new Property(74, Boolean.class, "isSupportMainStreamSnap", false, "IS_SUPPORT_MAIN_STREAM_SNAP");
        public final static Property IsSupportNewThreshold = new Property(75, Boolean.class, "isSupportNewThreshold", false, "IS_SUPPORT_NEW_THRESHOLD");
        /**
         * The last of the 77 properties, ordinals 0 to 76. A new property would take ordinal 77,
         * bind position 78 and cursor offset + 77, and would need matching entries in createTable,
         * both bindValues overloads and both readEntity methods. createTable with IF NOT EXISTS
         * does not add a column to a table that already exists.
         */
        public final static Property IsSupportPreAudioAlarm = new Property(76, Boolean.class, "isSupportPreAudioAlarm", false, "IS_SUPPORT_PRE_AUDIO_ALARM");
    }


    /**
     * Builds the DAO from a DaoConfig alone, with no DaoSession; the base class takes the table
     * name, column list and statement setup from the config.
     */
    public DBChannelInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but also passes a DaoSession to the base class, which keeps
     * it together with the config.
     */
    public DBChannelInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Builds the optional clause, including its trailing space so it stays apart from the
        // table name. Example: ifNotExists true gives CREATE TABLE IF NOT EXISTS "DBCHANNEL_INFO"
        // (..., which leaves an existing table untouched even if its columns differ; false gives
        // CREATE TABLE "DBCHANNEL_INFO" (..., which SQLite rejects with an error when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it is SQLite's rowid: inserting NULL there
        // gets a value larger than any used before, and ids of deleted rows are not reused. No
        // other column has NOT NULL or a default, so every column can hold NULL, matching the
        // boxed Java types. Booleans use INTEGER because SQLite has no separate boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"DBCHANNEL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" INTEGER ," + // 1: deviceID
                "\"CHANNEL_INDEX\" INTEGER ," + // 2: channelIndex
                "\"OSD_NAME\" TEXT ," + // 3: osdName
                "\"IS_SEL\" INTEGER ," + // 4: isSel
                "\"IS_ALARM_SEL\" INTEGER ," + // 5: isAlarmSel
                "\"STREAM_SEL\" INTEGER ," + // 6: streamSel
                "\"IS_SUPPORT_PTZ_PRESET\" INTEGER ," + // 7: isSupportPtzPreset
                "\"IS_SUPPORT_PT\" INTEGER ," + // 8: isSupportPt
                "\"IS_SUPPORT_ZOOM_AND_FOCUS\" INTEGER ," + // 9: isSupportZoomAndFocus
                "\"IS_SUPPORT_LEDCTR\" INTEGER ," + // 10: isSupportLEDCtr
                "\"IS_SUPPORT_CROP_SNAP\" INTEGER ," + // 11: isSupportCropSnap
                "\"IS_SUPPORT_CAMERA_MODE\" INTEGER ," + // 12: isSupportCameraMode
                "\"IS_SUPPORT_AUDIO\" INTEGER ," + // 13: isSupportAudio
                "\"IS_SUPPORT_EXTEN_STREAM\" INTEGER ," + // 14: isSupportExtenStream
                "\"IS_SUPPORT_EXTEN_STREAM_CFG\" INTEGER ," + // 15: isSupportExtenStreamCfg
                "\"IS_SUPPORT_CLIP\" INTEGER ," + // 16: isSupportClip
                "\"PLAYBACK_STREAM_SEL\" INTEGER ," + // 17: playbackStreamSel
                "\"IS_USER_DESELECTED\" INTEGER ," + // 18: isUserDeselected
                "\"IS_SUPPORT_INDICATOR_LIGHT\" INTEGER ," + // 19: isSupportIndicatorLight
                "\"IS_SUPPORT_TALK\" INTEGER ," + // 20: isSupportTalk
                "\"IS_ONLINE_CHANNEL_OF_BASE\" INTEGER ," + // 21: isOnlineChannelOfBase
                "\"BASE_ONLINE_CHANNEL_UID\" TEXT ," + // 22: baseOnlineChannelUID
                "\"BASE_ONLINE_CHANNEL_NAME\" TEXT ," + // 23: baseOnlineChannelName
                "\"EXCESS_PIREVENT_LAST_READ_TIME\" INTEGER ," + // 24: excessPIREventLastReadTime
                "\"IS_BASE_CHANNEL_PIROPEN\" INTEGER ," + // 25: isBaseChannelPIROpen
                "\"IS_SUPPORT_MOTION\" INTEGER ," + // 26: isSupportMotion
                "\"IS_CHARGE\" INTEGER ," + // 27: isCharge
                "\"IS_SUPPORT_BAT_ANALYSIS\" INTEGER ," + // 28: isSupportBatAnalysis
                "\"SUPPORT_DAY_NIGHT_TYPE\" INTEGER ," + // 29: supportDayNightType
                "\"SONG_UID_TYPE\" INTEGER ," + // 30: songUidType
                "\"CHANNEL_RF_VERSION\" INTEGER ," + // 31: channelRfVersion
                "\"CHANNEL_RF_NUM\" INTEGER ," + // 32: channelRfNum
                "\"IS_BATTERY_CAMERA\" INTEGER ," + // 33: isBatteryCamera
                "\"BATTERY_PERCENT\" INTEGER ," + // 34: batteryPercent
                "\"BATTERY_PLUGIN_TYPE\" INTEGER ," + // 35: batteryPluginType
                "\"DAY_NIGHT_TYPE\" INTEGER ," + // 36: dayNightType
                "\"BATTERY_DURATION_FOR_LIVE\" INTEGER ," + // 37: batteryDurationForLive
                "\"IS_SUPPORT_AUDIO_ALARM_ENABLE\" INTEGER ," + // 38: isSupportAudioAlarmEnable
                "\"IS_SUPPORT_AUDIO_ALARM_SCHEDULE\" INTEGER ," + // 39: isSupportAudioAlarmSchedule
                "\"IS_SUPPORT_PT_AUTO\" INTEGER ," + // 40: isSupportPtAuto
                "\"IS_SUPPORT_MANUAL_ALARM\" INTEGER ," + // 41: isSupportManualAlarm
                "\"IS_SUPPORT_CRUISE\" INTEGER ," + // 42: isSupportCruise
                "\"CLEAR_STREAM_RES\" TEXT ," + // 43: clearStreamRes
                "\"SUPPORT_MDTRIGGER_AUDIO\" INTEGER ," + // 44: supportMDTriggerAudio
                "\"SUPPORT_CUSTOM_RINGTONE\" INTEGER ," + // 45: supportCustomRingtone
                "\"SUPPORT_AUDIO_VOLUME_CFG\" INTEGER ," + // 46: supportAudioVolumeCfg
                "\"IS_VIDEO_LOSS\" INTEGER ," + // 47: isVideoLoss
                "\"IS_SUPPORT_FLOOD_LIGHT\" INTEGER ," + // 48: isSupportFloodLight
                "\"IS_SUPPORT_FLOOD_LIGHT_BRIGHTNESS_CTRL\" INTEGER ," + // 49: isSupportFloodLightBrightnessCtrl
                "\"IS_SUPPORT_FLOOD_LIGHT_AUTO_BY_PREVIEW\" INTEGER ," + // 50: isSupportFloodLightAutoByPreview
                "\"IS_SUPPORT_FLOOD_LIGHT_ALWAYS_ON_AT_NIGHT\" INTEGER ," + // 51: isSupportFloodLightAlwaysOnAtNight
                "\"IS_SUPPORT_FLOOD_LIGHT_SCHEDULE_MODE\" INTEGER ," + // 52: isSupportFloodLightScheduleMode
                "\"IS_SUPPORT_DAY_NIGHT_THRESHOLD\" INTEGER ," + // 53: isSupportDayNightThreshold
                "\"IS_SUPPORT_ZOOM_AND_FOCUS_SLIDER\" INTEGER ," + // 54: isSupportZoomAndFocusSlider
                "\"IS_HAVE_REPORT_CRUISE_INFO\" INTEGER ," + // 55: isHaveReportCruiseInfo
                "\"IS_ENCODE_AUDIO\" INTEGER ," + // 56: isEncodeAudio
                "\"NUMBER_OF_USING_CRUISE\" INTEGER ," + // 57: numberOfUsingCruise
                "\"IS_HAVE_COLLECT_PLAYBACK_FILE_COUNT_INFO\" INTEGER ," + // 58: isHaveCollectPlaybackFileCountInfo
                "\"IS_SUPPORT_AI\" INTEGER ," + // 59: isSupportAi
                "\"IS_SUPPORT_AI_PEOPLE\" INTEGER ," + // 60: isSupportAiPeople
                "\"IS_SUPPORT_AI_VEHICLE\" INTEGER ," + // 61: isSupportAiVehicle
                "\"IS_SUPPORT_AI_FACE\" INTEGER ," + // 62: isSupportAiFace
                "\"IS_SUPPORT_AI_DOG_CAT\" INTEGER ," + // 63: isSupportAiDogCat
                "\"IS_SUPPORT_AI_OTHER\" INTEGER ," + // 64: isSupportAiOther
                "\"IS_SUPPORT_AI_DETECT\" INTEGER ," + // 65: isSupportAiDetect
                "\"IS_SUPPORT_AI_DETECT_AREA\" INTEGER ," + // 66: isSupportAiDetectArea
                "\"IS_SUPPORT_AI_STAY_TIME\" INTEGER ," + // 67: isSupportAiStayTime
                "\"IS_SUPPORT_AI_SENSITIVITY\" INTEGER ," + // 68: isSupportAiSensitivity
                "\"IS_SUPPORT_AI_TARGET_SIZE\" INTEGER ," + // 69: isSupportAiTargetSize
                "\"IS_SUPPORT_AI_TRACK\" INTEGER ," + // 70: isSupportAiTrack
                "\"IS_SUPPORT_GUARD_POINT\" INTEGER ," + // 71: isSupportGuardPoint
                "\"IS_SUPPORT_PTSELF_TEST\" INTEGER ," + // 72: isSupportPTSelfTest
                "\"IS_SUPPORT_FIRST_FRAME_STRATEGY\" INTEGER ," + // 73: isSupportFirstFrameStrategy
                "\"IS_SUPPORT_MAIN_STREAM_SNAP\" INTEGER ," + // 74: isSupportMainStreamSnap
                "\"IS_SUPPORT_NEW_THRESHOLD\" INTEGER ," + // 75: isSupportNewThreshold
                "\"IS_SUPPORT_PRE_AUDIO_ALARM\" INTEGER );"); // 76: isSupportPreAudioAlarm
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Example: ifExists true gives DROP TABLE IF EXISTS "DBCHANNEL_INFO", which does nothing
        // when the table is missing; false gives DROP TABLE "DBCHANNEL_INFO", which fails when the
        // table is missing. Dropping deletes every stored row, so rebuilding needs a later
        // createTable and leaves the table empty.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCHANNEL_INFO\"";
        // Runs at once on the given database; this method opens no transaction, so any wrapping
        // around a drop-and-create pair is up to the caller.
        db.execSQL(sql);
    }

    /**
     * Copies one entity into a prepared statement through greenDAO's DatabaseStatement, each field
     * at position ordinal + 1, from 1 to 77. It binds values only; the base class runs the
     * statement afterwards. A null field is left unbound, which SQLite treats as NULL, and the
     * stored row then reads back as null. The SQLiteStatement overload below binds the same
     * positions in the same way.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBChannelInfo entity) {
        // Clearing comes first because a null field skips its bind below. If a statement used
        // earlier for another entity were not cleared, a skipped position would keep that entity's
        // value instead of becoming NULL. Example: entity A with osdName "x", then entity B with
        // osdName null; after clearing, position 4 is NULL for B.
        stmt.clearBindings();
 
        // A null id leaves position 1 unbound, so an insert passes NULL to the INTEGER PRIMARY KEY
        // and SQLite picks the id, which updateKeyAfterInsert then copies back. A non-null id is
        // inserted as given, and one already present in the table makes a plain insert fail on the
        // primary key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The Long is unboxed and bound as it is, so all 64 bits are kept.
        Long deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindLong(2, deviceID);
        }
 
        // Integer fields are unboxed and widened to long for bindLong; for example, channelIndex 3
        // is bound as 3L at position 3, which is ordinal 2 plus 1.
        Integer channelIndex = entity.getChannelIndex();
        if (channelIndex != null) {
            stmt.bindLong(3, channelIndex);
        }
 
        // A non-null String is bound with bindString as it is; only null becomes NULL, and
        // readEntity turns NULL back into null.
        String osdName = entity.getOsdName();
        if (osdName != null) {
            stmt.bindString(4, osdName);
        }
 
        // Bound as a plain number, not folded to 0 or 1, because this field is an Integer; any int
        // value is stored as given.
        Integer isSel = entity.getIsSel();
        if (isSel != null) {
            stmt.bindLong(5, isSel);
        }
 
        Integer isAlarmSel = entity.getIsAlarmSel();
        if (isAlarmSel != null) {
            stmt.bindLong(6, isAlarmSel);
        }
 
        Integer streamSel = entity.getStreamSel();
        if (streamSel != null) {
            stmt.bindLong(7, streamSel);
        }
 
        // Booleans are written as 1L for true and 0L for false, so this method only ever puts 0, 1
        // or NULL into the Boolean columns. Example: isSupportPtzPreset false binds 0L at position
        // 8.
        Boolean isSupportPtzPreset = entity.getIsSupportPtzPreset();
        if (isSupportPtzPreset != null) {
            stmt.bindLong(8, isSupportPtzPreset ? 1L: 0L);
        }
 
        Boolean isSupportPt = entity.getIsSupportPt();
        if (isSupportPt != null) {
            stmt.bindLong(9, isSupportPt ? 1L: 0L);
        }
 
        Boolean isSupportZoomAndFocus = entity.getIsSupportZoomAndFocus();
        if (isSupportZoomAndFocus != null) {
            stmt.bindLong(10, isSupportZoomAndFocus ? 1L: 0L);
        }
 
        Boolean isSupportLEDCtr = entity.getIsSupportLEDCtr();
        if (isSupportLEDCtr != null) {
            stmt.bindLong(11, isSupportLEDCtr ? 1L: 0L);
        }
 
        Boolean isSupportCropSnap = entity.getIsSupportCropSnap();
        if (isSupportCropSnap != null) {
            stmt.bindLong(12, isSupportCropSnap ? 1L: 0L);
        }
 
        Boolean isSupportCameraMode = entity.getIsSupportCameraMode();
        if (isSupportCameraMode != null) {
            stmt.bindLong(13, isSupportCameraMode ? 1L: 0L);
        }
 
        Boolean isSupportAudio = entity.getIsSupportAudio();
        if (isSupportAudio != null) {
            stmt.bindLong(14, isSupportAudio ? 1L: 0L);
        }
 
        Boolean isSupportExtenStream = entity.getIsSupportExtenStream();
        if (isSupportExtenStream != null) {
            stmt.bindLong(15, isSupportExtenStream ? 1L: 0L);
        }
 
        Boolean isSupportExtenStreamCfg = entity.getIsSupportExtenStreamCfg();
        if (isSupportExtenStreamCfg != null) {
            stmt.bindLong(16, isSupportExtenStreamCfg ? 1L: 0L);
        }
 
        Boolean isSupportClip = entity.getIsSupportClip();
        if (isSupportClip != null) {
            stmt.bindLong(17, isSupportClip ? 1L: 0L);
        }
 
        // An Integer bound with bindLong in the middle of a run of Booleans; its value goes in as
        // given.
        Integer playbackStreamSel = entity.getPlaybackStreamSel();
        if (playbackStreamSel != null) {
            stmt.bindLong(18, playbackStreamSel);
        }
 
        Boolean isUserDeselected = entity.getIsUserDeselected();
        if (isUserDeselected != null) {
            stmt.bindLong(19, isUserDeselected ? 1L: 0L);
        }
 
        Boolean isSupportIndicatorLight = entity.getIsSupportIndicatorLight();
        if (isSupportIndicatorLight != null) {
            stmt.bindLong(20, isSupportIndicatorLight ? 1L: 0L);
        }
 
        Boolean isSupportTalk = entity.getIsSupportTalk();
        if (isSupportTalk != null) {
            stmt.bindLong(21, isSupportTalk ? 1L: 0L);
        }
 
        Boolean isOnlineChannelOfBase = entity.getIsOnlineChannelOfBase();
        if (isOnlineChannelOfBase != null) {
            stmt.bindLong(22, isOnlineChannelOfBase ? 1L: 0L);
        }
 
        // Positions 23 and 24 both take Strings, so their order here has to match ordinals 22 and
        // 23 in Properties, or each value would land in the other column without any error.
        String baseOnlineChannelUID = entity.getBaseOnlineChannelUID();
        if (baseOnlineChannelUID != null) {
            stmt.bindString(23, baseOnlineChannelUID);
        }
 
        String baseOnlineChannelName = entity.getBaseOnlineChannelName();
        if (baseOnlineChannelName != null) {
            stmt.bindString(24, baseOnlineChannelName);
        }
 
        // The Long is bound as it is at position 25, with no narrowing; the column keeps whatever
        // 64-bit value the entity holds.
        Long excessPIREventLastReadTime = entity.getExcessPIREventLastReadTime();
        if (excessPIREventLastReadTime != null) {
            stmt.bindLong(25, excessPIREventLastReadTime);
        }
 
        Boolean isBaseChannelPIROpen = entity.getIsBaseChannelPIROpen();
        if (isBaseChannelPIROpen != null) {
            stmt.bindLong(26, isBaseChannelPIROpen ? 1L: 0L);
        }
 
        Boolean isSupportMotion = entity.getIsSupportMotion();
        if (isSupportMotion != null) {
            stmt.bindLong(27, isSupportMotion ? 1L: 0L);
        }
 
        Boolean isCharge = entity.getIsCharge();
        if (isCharge != null) {
            stmt.bindLong(28, isCharge ? 1L: 0L);
        }
 
        Boolean isSupportBatAnalysis = entity.getIsSupportBatAnalysis();
        if (isSupportBatAnalysis != null) {
            stmt.bindLong(29, isSupportBatAnalysis ? 1L: 0L);
        }
 
        Boolean supportDayNightType = entity.getSupportDayNightType();
        if (supportDayNightType != null) {
            stmt.bindLong(30, supportDayNightType ? 1L: 0L);
        }
 
        // Positions 31 to 33 are Integers bound as given; position 34 after them goes back to a
        // Boolean encoded as 0 or 1.
        Integer songUidType = entity.getSongUidType();
        if (songUidType != null) {
            stmt.bindLong(31, songUidType);
        }
 
        Integer channelRfVersion = entity.getChannelRfVersion();
        if (channelRfVersion != null) {
            stmt.bindLong(32, channelRfVersion);
        }
 
        Integer channelRfNum = entity.getChannelRfNum();
        if (channelRfNum != null) {
            stmt.bindLong(33, channelRfNum);
        }
 
        Boolean isBatteryCamera = entity.getIsBatteryCamera();
        if (isBatteryCamera != null) {
            stmt.bindLong(34, isBatteryCamera ? 1L: 0L);
        }
 
        // The Integer is bound without any range check, so any int the entity holds is stored, and
        // readEntity returns it unchanged.
        Integer batteryPercent = entity.getBatteryPercent();
        if (batteryPercent != null) {
            stmt.bindLong(35, batteryPercent);
        }
 
        Integer batteryPluginType = entity.getBatteryPluginType();
        if (batteryPluginType != null) {
            stmt.bindLong(36, batteryPluginType);
        }
 
        Integer dayNightType = entity.getDayNightType();
        if (dayNightType != null) {
            stmt.bindLong(37, dayNightType);
        }
 
        Integer batteryDurationForLive = entity.getBatteryDurationForLive();
        if (batteryDurationForLive != null) {
            stmt.bindLong(38, batteryDurationForLive);
        }
 
        Boolean isSupportAudioAlarmEnable = entity.getIsSupportAudioAlarmEnable();
        if (isSupportAudioAlarmEnable != null) {
            stmt.bindLong(39, isSupportAudioAlarmEnable ? 1L: 0L);
        }
 
        Boolean isSupportAudioAlarmSchedule = entity.getIsSupportAudioAlarmSchedule();
        if (isSupportAudioAlarmSchedule != null) {
            stmt.bindLong(40, isSupportAudioAlarmSchedule ? 1L: 0L);
        }
 
        Boolean isSupportPtAuto = entity.getIsSupportPtAuto();
        if (isSupportPtAuto != null) {
            stmt.bindLong(41, isSupportPtAuto ? 1L: 0L);
        }
 
        Boolean isSupportManualAlarm = entity.getIsSupportManualAlarm();
        if (isSupportManualAlarm != null) {
            stmt.bindLong(42, isSupportManualAlarm ? 1L: 0L);
        }
 
        Boolean isSupportCruise = entity.getIsSupportCruise();
        if (isSupportCruise != null) {
            stmt.bindLong(43, isSupportCruise ? 1L: 0L);
        }
 
        // The last String binding, at position 44 for ordinal 43.
        String clearStreamRes = entity.getClearStreamRes();
        if (clearStreamRes != null) {
            stmt.bindString(44, clearStreamRes);
        }
 
        Boolean supportMDTriggerAudio = entity.getSupportMDTriggerAudio();
        if (supportMDTriggerAudio != null) {
            stmt.bindLong(45, supportMDTriggerAudio ? 1L: 0L);
        }
 
        Boolean supportCustomRingtone = entity.getSupportCustomRingtone();
        if (supportCustomRingtone != null) {
            stmt.bindLong(46, supportCustomRingtone ? 1L: 0L);
        }
 
        Boolean supportAudioVolumeCfg = entity.getSupportAudioVolumeCfg();
        if (supportAudioVolumeCfg != null) {
            stmt.bindLong(47, supportAudioVolumeCfg ? 1L: 0L);
        }
 
        Boolean isVideoLoss = entity.getIsVideoLoss();
        if (isVideoLoss != null) {
            stmt.bindLong(48, isVideoLoss ? 1L: 0L);
        }
 
        Boolean isSupportFloodLight = entity.getIsSupportFloodLight();
        if (isSupportFloodLight != null) {
            stmt.bindLong(49, isSupportFloodLight ? 1L: 0L);
        }
 
        Boolean isSupportFloodLightBrightnessCtrl = entity.getIsSupportFloodLightBrightnessCtrl();
        if (isSupportFloodLightBrightnessCtrl != null) {
            stmt.bindLong(50, isSupportFloodLightBrightnessCtrl ? 1L: 0L);
        }
 
        Boolean isSupportFloodLightAutoByPreview = entity.getIsSupportFloodLightAutoByPreview();
        if (isSupportFloodLightAutoByPreview != null) {
            stmt.bindLong(51, isSupportFloodLightAutoByPreview ? 1L: 0L);
        }
 
        Boolean isSupportFloodLightAlwaysOnAtNight = entity.getIsSupportFloodLightAlwaysOnAtNight();
        if (isSupportFloodLightAlwaysOnAtNight != null) {
            stmt.bindLong(52, isSupportFloodLightAlwaysOnAtNight ? 1L: 0L);
        }
 
        Boolean isSupportFloodLightScheduleMode = entity.getIsSupportFloodLightScheduleMode();
        if (isSupportFloodLightScheduleMode != null) {
            stmt.bindLong(53, isSupportFloodLightScheduleMode ? 1L: 0L);
        }
 
        Boolean isSupportDayNightThreshold = entity.getIsSupportDayNightThreshold();
        if (isSupportDayNightThreshold != null) {
            stmt.bindLong(54, isSupportDayNightThreshold ? 1L: 0L);
        }
 
        Boolean isSupportZoomAndFocusSlider = entity.getIsSupportZoomAndFocusSlider();
        if (isSupportZoomAndFocusSlider != null) {
            stmt.bindLong(55, isSupportZoomAndFocusSlider ? 1L: 0L);
        }
 
        Boolean isHaveReportCruiseInfo = entity.getIsHaveReportCruiseInfo();
        if (isHaveReportCruiseInfo != null) {
            stmt.bindLong(56, isHaveReportCruiseInfo ? 1L: 0L);
        }
 
        Boolean isEncodeAudio = entity.getIsEncodeAudio();
        if (isEncodeAudio != null) {
            stmt.bindLong(57, isEncodeAudio ? 1L: 0L);
        }
 
        // An Integer at position 58 for ordinal 57, set among Boolean bindings, so it is stored as
        // its own value, not as 0 or 1.
        Integer numberOfUsingCruise = entity.getNumberOfUsingCruise();
        if (numberOfUsingCruise != null) {
            stmt.bindLong(58, numberOfUsingCruise);
        }
 
        Boolean isHaveCollectPlaybackFileCountInfo = entity.getIsHaveCollectPlaybackFileCountInfo();
        if (isHaveCollectPlaybackFileCountInfo != null) {
            stmt.bindLong(59, isHaveCollectPlaybackFileCountInfo ? 1L: 0L);
        }
 
        Boolean isSupportAi = entity.getIsSupportAi();
        if (isSupportAi != null) {
            stmt.bindLong(60, isSupportAi ? 1L: 0L);
        }
 
        Boolean isSupportAiPeople = entity.getIsSupportAiPeople();
        if (isSupportAiPeople != null) {
            stmt.bindLong(61, isSupportAiPeople ? 1L: 0L);
        }
 
        Boolean isSupportAiVehicle = entity.getIsSupportAiVehicle();
        if (isSupportAiVehicle != null) {
            stmt.bindLong(62, isSupportAiVehicle ? 1L: 0L);
        }
 
        Boolean isSupportAiFace = entity.getIsSupportAiFace();
        if (isSupportAiFace != null) {
            stmt.bindLong(63, isSupportAiFace ? 1L: 0L);
        }
 
        Boolean isSupportAiDogCat = entity.getIsSupportAiDogCat();
        if (isSupportAiDogCat != null) {
            stmt.bindLong(64, isSupportAiDogCat ? 1L: 0L);
        }
 
        Boolean isSupportAiOther = entity.getIsSupportAiOther();
        if (isSupportAiOther != null) {
            stmt.bindLong(65, isSupportAiOther ? 1L: 0L);
        }
 
        Boolean isSupportAiDetect = entity.getIsSupportAiDetect();
        if (isSupportAiDetect != null) {
            stmt.bindLong(66, isSupportAiDetect ? 1L: 0L);
        }
 
        Boolean isSupportAiDetectArea = entity.getIsSupportAiDetectArea();
        if (isSupportAiDetectArea != null) {
            stmt.bindLong(67, isSupportAiDetectArea ? 1L: 0L);
        }
 
        Boolean isSupportAiStayTime = entity.getIsSupportAiStayTime();
        if (isSupportAiStayTime != null) {
            stmt.bindLong(68, isSupportAiStayTime ? 1L: 0L);
        }
 
        Boolean isSupportAiSensitivity = entity.getIsSupportAiSensitivity();
        if (isSupportAiSensitivity != null) {
            stmt.bindLong(69, isSupportAiSensitivity ? 1L: 0L);
        }
 
        Boolean isSupportAiTargetSize = entity.getIsSupportAiTargetSize();
        if (isSupportAiTargetSize != null) {
            stmt.bindLong(70, isSupportAiTargetSize ? 1L: 0L);
        }
 
        Boolean isSupportAiTrack = entity.getIsSupportAiTrack();
        if (isSupportAiTrack != null) {
            stmt.bindLong(71, isSupportAiTrack ? 1L: 0L);
        }
 
        Boolean isSupportGuardPoint = entity.getIsSupportGuardPoint();
        if (isSupportGuardPoint != null) {
            stmt.bindLong(72, isSupportGuardPoint ? 1L: 0L);
        }
 
        Boolean isSupportPTSelfTest = entity.getIsSupportPTSelfTest();
        if (isSupportPTSelfTest != null) {
            stmt.bindLong(73, isSupportPTSelfTest ? 1L: 0L);
        }
 
        Boolean isSupportFirstFrameStrategy = entity.getIsSupportFirstFrameStrategy();
        if (isSupportFirstFrameStrategy != null) {
            stmt.bindLong(74, isSupportFirstFrameStrategy ? 1L: 0L);
        }
 
        Boolean isSupportMainStreamSnap = entity.getIsSupportMainStreamSnap();
        if (isSupportMainStreamSnap != null) {
            stmt.bindLong(75, isSupportMainStreamSnap ? 1L: 0L);
        }
 
        Boolean isSupportNewThreshold = entity.getIsSupportNewThreshold();
        if (isSupportNewThreshold != null) {
            stmt.bindLong(76, isSupportNewThreshold ? 1L: 0L);
        }
 
        // The last binding, at position 77 for ordinal 76. A new property needs its own block
        // after this one at position 78, in both overloads.
        Boolean isSupportPreAudioAlarm = entity.getIsSupportPreAudioAlarm();
        if (isSupportPreAudioAlarm != null) {
            stmt.bindLong(77, isSupportPreAudioAlarm ? 1L: 0L);
        }
    }

    /**
     * Does the same as the DatabaseStatement overload above, for Android's own SQLiteStatement.
     * Block for block, positions, null skipping and the 1L or 0L Boolean encoding match, so rows
     * written through either overload read back the same. Any change to one overload needs the
     * same change in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBChannelInfo entity) {
        // Cleared for the same reason as in the other overload: a field skipped for null must read
        // as NULL, not keep a value bound before.
        stmt.clearBindings();
 
        // As above, a null id is left unbound so SQLite assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindLong(2, deviceID);
        }
 
        Integer channelIndex = entity.getChannelIndex();
        if (channelIndex != null) {
            stmt.bindLong(3, channelIndex);
        }
 
        String osdName = entity.getOsdName();
        if (osdName != null) {
            stmt.bindString(4, osdName);
        }
 
        Integer isSel = entity.getIsSel();
        if (isSel != null) {
            stmt.bindLong(5, isSel);
        }
 
        Integer isAlarmSel = entity.getIsAlarmSel();
        if (isAlarmSel != null) {
            stmt.bindLong(6, isAlarmSel);
        }
 
        Integer streamSel = entity.getStreamSel();
        if (streamSel != null) {
            stmt.bindLong(7, streamSel);
        }
 
        // The same 1L or 0L encoding as the other overload, so readEntity reads true or false the
        // same way whichever statement type wrote the row.
        Boolean isSupportPtzPreset = entity.getIsSupportPtzPreset();
        if (isSupportPtzPreset != null) {
            stmt.bindLong(8, isSupportPtzPreset ? 1L: 0L);
        }
 
        Boolean isSupportPt = entity.getIsSupportPt();
        if (isSupportPt != null) {
            stmt.bindLong(9, isSupportPt ? 1L: 0L);
        }
 
        Boolean isSupportZoomAndFocus = entity.getIsSupportZoomAndFocus();
        if (isSupportZoomAndFocus != null) {
            stmt.bindLong(10, isSupportZoomAndFocus ? 1L: 0L);
        }
 
        Boolean isSupportLEDCtr = entity.getIsSupportLEDCtr();
        if (isSupportLEDCtr != null) {
            stmt.bindLong(11, isSupportLEDCtr ? 1L: 0L);
        }
 
        Boolean isSupportCropSnap = entity.getIsSupportCropSnap();
        if (isSupportCropSnap != null) {
            stmt.bindLong(12, isSupportCropSnap ? 1L: 0L);
        }
 
        Boolean isSupportCameraMode = entity.getIsSupportCameraMode();
        if (isSupportCameraMode != null) {
            stmt.bindLong(13, isSupportCameraMode ? 1L: 0L);
        }
 
        Boolean isSupportAudio = entity.getIsSupportAudio();
        if (isSupportAudio != null) {
            stmt.bindLong(14, isSupportAudio ? 1L: 0L);
        }
 
        Boolean isSupportExtenStream = entity.getIsSupportExtenStream();
        if (isSupportExtenStream != null) {
            stmt.bindLong(15, isSupportExtenStream ? 1L: 0L);
        }
 
        Boolean isSupportExtenStreamCfg = entity.getIsSupportExtenStreamCfg();
        if (isSupportExtenStreamCfg != null) {
            stmt.bindLong(16, isSupportExtenStreamCfg ? 1L: 0L);
        }
 
        Boolean isSupportClip = entity.getIsSupportClip();
        if (isSupportClip != null) {
            stmt.bindLong(17, isSupportClip ? 1L: 0L);
        }
 
        Integer playbackStreamSel = entity.getPlaybackStreamSel();
        if (playbackStreamSel != null) {
            stmt.bindLong(18, playbackStreamSel);
        }
 
        Boolean isUserDeselected = entity.getIsUserDeselected();
        if (isUserDeselected != null) {
            stmt.bindLong(19, isUserDeselected ? 1L: 0L);
        }
 
        Boolean isSupportIndicatorLight = entity.getIsSupportIndicatorLight();
        if (isSupportIndicatorLight != null) {
            stmt.bindLong(20, isSupportIndicatorLight ? 1L: 0L);
        }
 
        Boolean isSupportTalk = entity.getIsSupportTalk();
        if (isSupportTalk != null) {
            stmt.bindLong(21, isSupportTalk ? 1L: 0L);
        }
 
        Boolean isOnlineChannelOfBase = entity.getIsOnlineChannelOfBase();
        if (isOnlineChannelOfBase != null) {
            stmt.bindLong(22, isOnlineChannelOfBase ? 1L: 0L);
        }
 
        // The String pair at positions 23 and 24, kept in the same order as in the other overload
        // and in Properties.
        String baseOnlineChannelUID = entity.getBaseOnlineChannelUID();
        if (baseOnlineChannelUID != null) {
            stmt.bindString(23, baseOnlineChannelUID);
        }
 
        String baseOnlineChannelName = entity.getBaseOnlineChannelName();
        if (baseOnlineChannelName != null) {
            stmt.bindString(24, baseOnlineChannelName);
        }
 
        Long excessPIREventLastReadTime = entity.getExcessPIREventLastReadTime();
        if (excessPIREventLastReadTime != null) {
            stmt.bindLong(25, excessPIREventLastReadTime);
        }
 
        Boolean isBaseChannelPIROpen = entity.getIsBaseChannelPIROpen();
        if (isBaseChannelPIROpen != null) {
            stmt.bindLong(26, isBaseChannelPIROpen ? 1L: 0L);
        }
 
        Boolean isSupportMotion = entity.getIsSupportMotion();
        if (isSupportMotion != null) {
            stmt.bindLong(27, isSupportMotion ? 1L: 0L);
        }
 
        Boolean isCharge = entity.getIsCharge();
        if (isCharge != null) {
            stmt.bindLong(28, isCharge ? 1L: 0L);
        }
 
        Boolean isSupportBatAnalysis = entity.getIsSupportBatAnalysis();
        if (isSupportBatAnalysis != null) {
            stmt.bindLong(29, isSupportBatAnalysis ? 1L: 0L);
        }
 
        Boolean supportDayNightType = entity.getSupportDayNightType();
        if (supportDayNightType != null) {
            stmt.bindLong(30, supportDayNightType ? 1L: 0L);
        }
 
        Integer songUidType = entity.getSongUidType();
        if (songUidType != null) {
            stmt.bindLong(31, songUidType);
        }
 
        Integer channelRfVersion = entity.getChannelRfVersion();
        if (channelRfVersion != null) {
            stmt.bindLong(32, channelRfVersion);
        }
 
        Integer channelRfNum = entity.getChannelRfNum();
        if (channelRfNum != null) {
            stmt.bindLong(33, channelRfNum);
        }
 
        Boolean isBatteryCamera = entity.getIsBatteryCamera();
        if (isBatteryCamera != null) {
            stmt.bindLong(34, isBatteryCamera ? 1L: 0L);
        }
 
        // Unboxed and stored as given, with no range check, as in the other overload.
        Integer batteryPercent = entity.getBatteryPercent();
        if (batteryPercent != null) {
            stmt.bindLong(35, batteryPercent);
        }
 
        Integer batteryPluginType = entity.getBatteryPluginType();
        if (batteryPluginType != null) {
            stmt.bindLong(36, batteryPluginType);
        }
 
        Integer dayNightType = entity.getDayNightType();
        if (dayNightType != null) {
            stmt.bindLong(37, dayNightType);
        }
 
        Integer batteryDurationForLive = entity.getBatteryDurationForLive();
        if (batteryDurationForLive != null) {
            stmt.bindLong(38, batteryDurationForLive);
        }
 
        Boolean isSupportAudioAlarmEnable = entity.getIsSupportAudioAlarmEnable();
        if (isSupportAudioAlarmEnable != null) {
            stmt.bindLong(39, isSupportAudioAlarmEnable ? 1L: 0L);
        }
 
        Boolean isSupportAudioAlarmSchedule = entity.getIsSupportAudioAlarmSchedule();
        if (isSupportAudioAlarmSchedule != null) {
            stmt.bindLong(40, isSupportAudioAlarmSchedule ? 1L: 0L);
        }
 
        Boolean isSupportPtAuto = entity.getIsSupportPtAuto();
        if (isSupportPtAuto != null) {
            stmt.bindLong(41, isSupportPtAuto ? 1L: 0L);
        }
 
        Boolean isSupportManualAlarm = entity.getIsSupportManualAlarm();
        if (isSupportManualAlarm != null) {
            stmt.bindLong(42, isSupportManualAlarm ? 1L: 0L);
        }
 
        Boolean isSupportCruise = entity.getIsSupportCruise();
        if (isSupportCruise != null) {
            stmt.bindLong(43, isSupportCruise ? 1L: 0L);
        }
 
        String clearStreamRes = entity.getClearStreamRes();
        if (clearStreamRes != null) {
            stmt.bindString(44, clearStreamRes);
        }
 
        Boolean supportMDTriggerAudio = entity.getSupportMDTriggerAudio();
        if (supportMDTriggerAudio != null) {
            stmt.bindLong(45, supportMDTriggerAudio ? 1L: 0L);
        }
 
        Boolean supportCustomRingtone = entity.getSupportCustomRingtone();
        if (supportCustomRingtone != null) {
            stmt.bindLong(46, supportCustomRingtone ? 1L: 0L);
        }
 
        Boolean supportAudioVolumeCfg = entity.getSupportAudioVolumeCfg();
        if (supportAudioVolumeCfg != null) {
            stmt.bindLong(47, supportAudioVolumeCfg ? 1L: 0L);
        }
 
        Boolean isVideoLoss = entity.getIsVideoLoss();
        if (isVideoLoss != null) {
            stmt.bindLong(48, isVideoLoss ? 1L: 0L);
        }
 
        Boolean isSupportFloodLight = entity.getIsSupportFloodLight();
        if (isSupportFloodLight != null) {
            stmt.bindLong(49, isSupportFloodLight ? 1L: 0L);
        }
 
        Boolean isSupportFloodLightBrightnessCtrl = entity.getIsSupportFloodLightBrightnessCtrl();
        if (isSupportFloodLightBrightnessCtrl != null) {
            stmt.bindLong(50, isSupportFloodLightBrightnessCtrl ? 1L: 0L);
        }
 
        Boolean isSupportFloodLightAutoByPreview = entity.getIsSupportFloodLightAutoByPreview();
        if (isSupportFloodLightAutoByPreview != null) {
            stmt.bindLong(51, isSupportFloodLightAutoByPreview ? 1L: 0L);
        }
 
        Boolean isSupportFloodLightAlwaysOnAtNight = entity.getIsSupportFloodLightAlwaysOnAtNight();
        if (isSupportFloodLightAlwaysOnAtNight != null) {
            stmt.bindLong(52, isSupportFloodLightAlwaysOnAtNight ? 1L: 0L);
        }
 
        Boolean isSupportFloodLightScheduleMode = entity.getIsSupportFloodLightScheduleMode();
        if (isSupportFloodLightScheduleMode != null) {
            stmt.bindLong(53, isSupportFloodLightScheduleMode ? 1L: 0L);
        }
 
        Boolean isSupportDayNightThreshold = entity.getIsSupportDayNightThreshold();
        if (isSupportDayNightThreshold != null) {
            stmt.bindLong(54, isSupportDayNightThreshold ? 1L: 0L);
        }
 
        Boolean isSupportZoomAndFocusSlider = entity.getIsSupportZoomAndFocusSlider();
        if (isSupportZoomAndFocusSlider != null) {
            stmt.bindLong(55, isSupportZoomAndFocusSlider ? 1L: 0L);
        }
 
        Boolean isHaveReportCruiseInfo = entity.getIsHaveReportCruiseInfo();
        if (isHaveReportCruiseInfo != null) {
            stmt.bindLong(56, isHaveReportCruiseInfo ? 1L: 0L);
        }
 
        Boolean isEncodeAudio = entity.getIsEncodeAudio();
        if (isEncodeAudio != null) {
            stmt.bindLong(57, isEncodeAudio ? 1L: 0L);
        }
 
        Integer numberOfUsingCruise = entity.getNumberOfUsingCruise();
        if (numberOfUsingCruise != null) {
            stmt.bindLong(58, numberOfUsingCruise);
        }
 
        Boolean isHaveCollectPlaybackFileCountInfo = entity.getIsHaveCollectPlaybackFileCountInfo();
        if (isHaveCollectPlaybackFileCountInfo != null) {
            stmt.bindLong(59, isHaveCollectPlaybackFileCountInfo ? 1L: 0L);
        }
 
        Boolean isSupportAi = entity.getIsSupportAi();
        if (isSupportAi != null) {
            stmt.bindLong(60, isSupportAi ? 1L: 0L);
        }
 
        Boolean isSupportAiPeople = entity.getIsSupportAiPeople();
        if (isSupportAiPeople != null) {
            stmt.bindLong(61, isSupportAiPeople ? 1L: 0L);
        }
 
        Boolean isSupportAiVehicle = entity.getIsSupportAiVehicle();
        if (isSupportAiVehicle != null) {
            stmt.bindLong(62, isSupportAiVehicle ? 1L: 0L);
        }
 
        Boolean isSupportAiFace = entity.getIsSupportAiFace();
        if (isSupportAiFace != null) {
            stmt.bindLong(63, isSupportAiFace ? 1L: 0L);
        }
 
        Boolean isSupportAiDogCat = entity.getIsSupportAiDogCat();
        if (isSupportAiDogCat != null) {
            stmt.bindLong(64, isSupportAiDogCat ? 1L: 0L);
        }
 
        Boolean isSupportAiOther = entity.getIsSupportAiOther();
        if (isSupportAiOther != null) {
            stmt.bindLong(65, isSupportAiOther ? 1L: 0L);
        }
 
        Boolean isSupportAiDetect = entity.getIsSupportAiDetect();
        if (isSupportAiDetect != null) {
            stmt.bindLong(66, isSupportAiDetect ? 1L: 0L);
        }
 
        Boolean isSupportAiDetectArea = entity.getIsSupportAiDetectArea();
        if (isSupportAiDetectArea != null) {
            stmt.bindLong(67, isSupportAiDetectArea ? 1L: 0L);
        }
 
        Boolean isSupportAiStayTime = entity.getIsSupportAiStayTime();
        if (isSupportAiStayTime != null) {
            stmt.bindLong(68, isSupportAiStayTime ? 1L: 0L);
        }
 
        Boolean isSupportAiSensitivity = entity.getIsSupportAiSensitivity();
        if (isSupportAiSensitivity != null) {
            stmt.bindLong(69, isSupportAiSensitivity ? 1L: 0L);
        }
 
        Boolean isSupportAiTargetSize = entity.getIsSupportAiTargetSize();
        if (isSupportAiTargetSize != null) {
            stmt.bindLong(70, isSupportAiTargetSize ? 1L: 0L);
        }
 
        Boolean isSupportAiTrack = entity.getIsSupportAiTrack();
        if (isSupportAiTrack != null) {
            stmt.bindLong(71, isSupportAiTrack ? 1L: 0L);
        }
 
        Boolean isSupportGuardPoint = entity.getIsSupportGuardPoint();
        if (isSupportGuardPoint != null) {
            stmt.bindLong(72, isSupportGuardPoint ? 1L: 0L);
        }
 
        Boolean isSupportPTSelfTest = entity.getIsSupportPTSelfTest();
        if (isSupportPTSelfTest != null) {
            stmt.bindLong(73, isSupportPTSelfTest ? 1L: 0L);
        }
 
        Boolean isSupportFirstFrameStrategy = entity.getIsSupportFirstFrameStrategy();
        if (isSupportFirstFrameStrategy != null) {
            stmt.bindLong(74, isSupportFirstFrameStrategy ? 1L: 0L);
        }
 
        Boolean isSupportMainStreamSnap = entity.getIsSupportMainStreamSnap();
        if (isSupportMainStreamSnap != null) {
            stmt.bindLong(75, isSupportMainStreamSnap ? 1L: 0L);
        }
 
        Boolean isSupportNewThreshold = entity.getIsSupportNewThreshold();
        if (isSupportNewThreshold != null) {
            stmt.bindLong(76, isSupportNewThreshold ? 1L: 0L);
        }
 
        // The last binding, position 77; it has to stay in step with the final block of the
        // DatabaseStatement overload.
        Boolean isSupportPreAudioAlarm = entity.getIsSupportPreAudioAlarm();
        if (isSupportPreAudioAlarm != null) {
            stmt.bindLong(77, isSupportPreAudioAlarm ? 1L: 0L);
        }
    }

    /**
     * Reads only the primary key, from cursor column offset + 0, without building an entity. It
     * returns null if that column is NULL; the stored _id, an INTEGER PRIMARY KEY, cannot be NULL
     * in the table itself.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check comes first because getLong on a NULL column would give 0 rather than
        // null, and 0 could be taken for a real key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the cursor's current row, reading column i at offset + i for i from
     * 0 to 76. The offset is where this table's columns start in the cursor, 0 when only this
     * table was selected. Each column is checked with isNull first, so NULL becomes a null field
     * and not 0 or false.
     */
    @Override
    public DBChannelInfo readEntity(Cursor cursor, int offset) {
        // The constructor receives all 77 values in ordinal order and matches them by position
        // only. Two neighbouring arguments of the same type swapped here would compile and fill
        // the wrong fields. Example: with offset 0, cursor column 7 holding 1 becomes
        // isSupportPtzPreset true, while column 4 holding 1 becomes isSel 1, an Integer.
        DBChannelInfo entity = new DBChannelInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // deviceID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // channelIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // osdName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isSel
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // isAlarmSel
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // streamSel
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isSupportPtzPreset
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isSupportPt
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isSupportZoomAndFocus
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isSupportLEDCtr
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isSupportCropSnap
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isSupportCameraMode
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isSupportAudio
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isSupportExtenStream
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isSupportExtenStreamCfg
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // isSupportClip
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // playbackStreamSel
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isUserDeselected
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // isSupportIndicatorLight
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // isSupportTalk
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // isOnlineChannelOfBase
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // baseOnlineChannelUID
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // baseOnlineChannelName
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // excessPIREventLastReadTime
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // isBaseChannelPIROpen
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // isSupportMotion
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // isCharge
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // isSupportBatAnalysis
            cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // supportDayNightType
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // songUidType
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // channelRfVersion
            cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32), // channelRfNum
            cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0, // isBatteryCamera
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // batteryPercent
            cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // batteryPluginType
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // dayNightType
            cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37), // batteryDurationForLive
            cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0, // isSupportAudioAlarmEnable
            cursor.isNull(offset + 39) ? null : cursor.getShort(offset + 39) != 0, // isSupportAudioAlarmSchedule
            cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0, // isSupportPtAuto
            cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0, // isSupportManualAlarm
            cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0, // isSupportCruise
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // clearStreamRes
            cursor.isNull(offset + 44) ? null : cursor.getShort(offset + 44) != 0, // supportMDTriggerAudio
            cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0, // supportCustomRingtone
            cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0, // supportAudioVolumeCfg
            cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0, // isVideoLoss
            cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0, // isSupportFloodLight
            cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0, // isSupportFloodLightBrightnessCtrl
            cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0, // isSupportFloodLightAutoByPreview
            cursor.isNull(offset + 51) ? null : cursor.getShort(offset + 51) != 0, // isSupportFloodLightAlwaysOnAtNight
            cursor.isNull(offset + 52) ? null : cursor.getShort(offset + 52) != 0, // isSupportFloodLightScheduleMode
            cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0, // isSupportDayNightThreshold
            cursor.isNull(offset + 54) ? null : cursor.getShort(offset + 54) != 0, // isSupportZoomAndFocusSlider
            cursor.isNull(offset + 55) ? null : cursor.getShort(offset + 55) != 0, // isHaveReportCruiseInfo
            cursor.isNull(offset + 56) ? null : cursor.getShort(offset + 56) != 0, // isEncodeAudio
            cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57), // numberOfUsingCruise
            cursor.isNull(offset + 58) ? null : cursor.getShort(offset + 58) != 0, // isHaveCollectPlaybackFileCountInfo
            cursor.isNull(offset + 59) ? null : cursor.getShort(offset + 59) != 0, // isSupportAi
            cursor.isNull(offset + 60) ? null : cursor.getShort(offset + 60) != 0, // isSupportAiPeople
            cursor.isNull(offset + 61) ? null : cursor.getShort(offset + 61) != 0, // isSupportAiVehicle
            cursor.isNull(offset + 62) ? null : cursor.getShort(offset + 62) != 0, // isSupportAiFace
            cursor.isNull(offset + 63) ? null : cursor.getShort(offset + 63) != 0, // isSupportAiDogCat
            cursor.isNull(offset + 64) ? null : cursor.getShort(offset + 64) != 0, // isSupportAiOther
            cursor.isNull(offset + 65) ? null : cursor.getShort(offset + 65) != 0, // isSupportAiDetect
            cursor.isNull(offset + 66) ? null : cursor.getShort(offset + 66) != 0, // isSupportAiDetectArea
            cursor.isNull(offset + 67) ? null : cursor.getShort(offset + 67) != 0, // isSupportAiStayTime
            cursor.isNull(offset + 68) ? null : cursor.getShort(offset + 68) != 0, // isSupportAiSensitivity
            cursor.isNull(offset + 69) ? null : cursor.getShort(offset + 69) != 0, // isSupportAiTargetSize
            cursor.isNull(offset + 70) ? null : cursor.getShort(offset + 70) != 0, // isSupportAiTrack
            cursor.isNull(offset + 71) ? null : cursor.getShort(offset + 71) != 0, // isSupportGuardPoint
            cursor.isNull(offset + 72) ? null : cursor.getShort(offset + 72) != 0, // isSupportPTSelfTest
            cursor.isNull(offset + 73) ? null : cursor.getShort(offset + 73) != 0, // isSupportFirstFrameStrategy
            cursor.isNull(offset + 74) ? null : cursor.getShort(offset + 74) != 0, // isSupportMainStreamSnap
            cursor.isNull(offset + 75) ? null : cursor.getShort(offset + 75) != 0, // isSupportNewThreshold
            cursor.isNull(offset + 76) ? null : cursor.getShort(offset + 76) != 0 // isSupportPreAudioAlarm
        );
        // Returns the new object with no further setup; it is not attached to a session or cache
        // here.
        return entity;
    }
     
    /**
     * Reloads an existing object in place from the cursor row, using the same offset and column
     * mapping as the readEntity above. greenDAO's refresh in the base class relies on it. Every
     * field is overwritten, the id included, with null wherever the column is NULL, so no old
     * value survives.
     */
    @Override
    public void readEntity(Cursor cursor, DBChannelInfo entity, int offset) {
        // The id is set like any other field. If offset pointed at another row's columns, the
        // entity would take that row's key along with its data.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChannelIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOsdName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsSel(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsAlarmSel(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setStreamSel(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // The first Boolean set in place, read as getShort != 0: a stored 0 gives false, and 1 or
        // any other nonzero value gives true.
        entity.setIsSupportPtzPreset(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsSupportPt(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsSupportZoomAndFocus(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsSupportLEDCtr(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsSupportCropSnap(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setIsSupportCameraMode(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsSupportAudio(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setIsSupportExtenStream(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setIsSupportExtenStreamCfg(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setIsSupportClip(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setPlaybackStreamSel(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setIsUserDeselected(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setIsSupportIndicatorLight(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setIsSupportTalk(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setIsOnlineChannelOfBase(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        // Strings come back through getString, with NULL kept as null.
        entity.setBaseOnlineChannelUID(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setBaseOnlineChannelName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // Read with getLong, matching the Long bound with bindLong, so the full value comes back.
        entity.setExcessPIREventLastReadTime(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setIsBaseChannelPIROpen(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setIsSupportMotion(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setIsCharge(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setIsSupportBatAnalysis(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setSupportDayNightType(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setSongUidType(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setChannelRfVersion(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setChannelRfNum(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32));
        entity.setIsBatteryCamera(cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0);
        entity.setBatteryPercent(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setBatteryPluginType(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setDayNightType(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setBatteryDurationForLive(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
        entity.setIsSupportAudioAlarmEnable(cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0);
        entity.setIsSupportAudioAlarmSchedule(cursor.isNull(offset + 39) ? null : cursor.getShort(offset + 39) != 0);
        entity.setIsSupportPtAuto(cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0);
        entity.setIsSupportManualAlarm(cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0);
        entity.setIsSupportCruise(cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0);
        // The last String column, at offset + 43.
        entity.setClearStreamRes(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setSupportMDTriggerAudio(cursor.isNull(offset + 44) ? null : cursor.getShort(offset + 44) != 0);
        entity.setSupportCustomRingtone(cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0);
        entity.setSupportAudioVolumeCfg(cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0);
        entity.setIsVideoLoss(cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0);
        entity.setIsSupportFloodLight(cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0);
        entity.setIsSupportFloodLightBrightnessCtrl(cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0);
        entity.setIsSupportFloodLightAutoByPreview(cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0);
        entity.setIsSupportFloodLightAlwaysOnAtNight(cursor.isNull(offset + 51) ? null : cursor.getShort(offset + 51) != 0);
        entity.setIsSupportFloodLightScheduleMode(cursor.isNull(offset + 52) ? null : cursor.getShort(offset + 52) != 0);
        entity.setIsSupportDayNightThreshold(cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0);
        entity.setIsSupportZoomAndFocusSlider(cursor.isNull(offset + 54) ? null : cursor.getShort(offset + 54) != 0);
        entity.setIsHaveReportCruiseInfo(cursor.isNull(offset + 55) ? null : cursor.getShort(offset + 55) != 0);
        entity.setIsEncodeAudio(cursor.isNull(offset + 56) ? null : cursor.getShort(offset + 56) != 0);
        // An Integer among Booleans, read with getInt, so its stored value comes back unchanged
        // instead of as true or false.
        entity.setNumberOfUsingCruise(cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57));
        entity.setIsHaveCollectPlaybackFileCountInfo(cursor.isNull(offset + 58) ? null : cursor.getShort(offset + 58) != 0);
        entity.setIsSupportAi(cursor.isNull(offset + 59) ? null : cursor.getShort(offset + 59) != 0);
        entity.setIsSupportAiPeople(cursor.isNull(offset + 60) ? null : cursor.getShort(offset + 60) != 0);
        entity.setIsSupportAiVehicle(cursor.isNull(offset + 61) ? null : cursor.getShort(offset + 61) != 0);
        entity.setIsSupportAiFace(cursor.isNull(offset + 62) ? null : cursor.getShort(offset + 62) != 0);
        entity.setIsSupportAiDogCat(cursor.isNull(offset + 63) ? null : cursor.getShort(offset + 63) != 0);
        entity.setIsSupportAiOther(cursor.isNull(offset + 64) ? null : cursor.getShort(offset + 64) != 0);
        entity.setIsSupportAiDetect(cursor.isNull(offset + 65) ? null : cursor.getShort(offset + 65) != 0);
        entity.setIsSupportAiDetectArea(cursor.isNull(offset + 66) ? null : cursor.getShort(offset + 66) != 0);
        entity.setIsSupportAiStayTime(cursor.isNull(offset + 67) ? null : cursor.getShort(offset + 67) != 0);
        entity.setIsSupportAiSensitivity(cursor.isNull(offset + 68) ? null : cursor.getShort(offset + 68) != 0);
        entity.setIsSupportAiTargetSize(cursor.isNull(offset + 69) ? null : cursor.getShort(offset + 69) != 0);
        entity.setIsSupportAiTrack(cursor.isNull(offset + 70) ? null : cursor.getShort(offset + 70) != 0);
        entity.setIsSupportGuardPoint(cursor.isNull(offset + 71) ? null : cursor.getShort(offset + 71) != 0);
        entity.setIsSupportPTSelfTest(cursor.isNull(offset + 72) ? null : cursor.getShort(offset + 72) != 0);
        entity.setIsSupportFirstFrameStrategy(cursor.isNull(offset + 73) ? null : cursor.getShort(offset + 73) != 0);
        entity.setIsSupportMainStreamSnap(cursor.isNull(offset + 74) ? null : cursor.getShort(offset + 74) != 0);
        entity.setIsSupportNewThreshold(cursor.isNull(offset + 75) ? null : cursor.getShort(offset + 75) != 0);
        // The last column, offset + 76. A new property needs a setter call here as well; without
        // it, refreshing an object would leave that field with its old value.
        entity.setIsSupportPreAudioAlarm(cursor.isNull(offset + 76) ? null : cursor.getShort(offset + 76) != 0);
     }
    
    /**
     * Called by the base class after an insert, with the row id SQLite returned. Because _id is an
     * INTEGER PRIMARY KEY, that row id is the new row's _id. Example: an insert that yields rowId
     * 42 leaves entity.getId() equal to 42L and returns 42L as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(DBChannelInfo entity, long rowId) {
        // Writing the id back means a second save of the same object targets the row it now has,
        // instead of adding another row.
        entity.setId(rowId);
        // The primitive rowId is boxed to Long for the returned key.
        return rowId;
    }
    
    /**
     * Gives the entity's id as its key. The result is null for a null entity and also for one
     * whose id was never set, so callers cannot tell those two cases apart by the result alone.
     */
    @Override
    public Long getKey(DBChannelInfo entity) {
        // The null check is what allows a null entity here, unlike hasKey below.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the id is non-null, whether the caller set it or updateKeyAfterInsert did after an
     * insert.
     */
    @Override
    public boolean hasKey(DBChannelInfo entity) {
        // There is no null check here, so the entity passed in must not be null.
        return entity.getId() != null;
    }

    /**
     * Tells the base class that these entities can be updated after they are saved. This works
     * together with the single Long key and updateKeyAfterInsert, which gives every inserted
     * object the id of its row.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Fixed at true for this entity type; nothing in this class changes it.
        return true;
    }
    
}
