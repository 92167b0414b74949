/*
 * Maps DBDeviceInfo objects to rows of the SQLite table DBDEVICE_INFO through greenDAO's
 * AbstractDao, keyed by a Long id. Properties fixes each field's ordinal and column name,
 * createTable declares the 101 columns in that same order, the two bindValues overloads write an
 * object's fields into a statement at index ordinal + 1, and the two readEntity methods read them
 * back from cursor position offset + ordinal. Boolean fields are stored as INTEGER 1 or 0, and
 * every field may be null, which maps to SQL NULL in both directions. The key lives in _id: SQLite
 * fills it on insert when the id is null, and updateKeyAfterInsert copies it back onto the object.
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
 * DAO for table "DBDEVICE_INFO".
*/
public class DBDeviceInfoDao extends AbstractDao<DBDeviceInfo, Long> {

    /**
     * Table name as SQLite stores it. createTable and dropTable write the same name out inside
     * their SQL strings instead of reading this constant, so a rename has to change all three
     * places to keep them pointing at one table.
     */
    public static final String TABLENAME = "DBDEVICE_INFO";

    /**
     * Properties of entity DBDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag true make this the key column _id. readKey and both
         * readEntity methods read it at cursor position offset + 0, and bindValues binds it at
         * index 1, because statement parameters count from 1 while ordinals count from 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal must equal the column's position in createTable and its cursor offset in
         * readEntity, and be one less than its bindValues index. For DeviceName that is ordinal 1,
         * cursor offset + 1 and bind index 2. The false argument marks a non-key column, and the
         * last argument is the SQL column name that query conditions built from this Property
         * refer to.
         */
        public final static Property DeviceName = new Property(1, String.class, "deviceName", false, "DEVICE_NAME");
        /**
         * String properties map to TEXT columns. This one is written with bindString at index 3
         * and read with getString at offset + 2, and a null field stays NULL on the way in and
         * null on the way out.
         */
        public final static Property DeviceIp = new Property(2, String.class, "deviceIp", false, "DEVICE_IP");
        /**
         * Typed String, so the port is kept as TEXT and bound with bindString. A value such as
         * "8080" comes back as the same string and is never turned into a number by this DAO.
         */
        public final static Property DevicePort = new Property(3, String.class, "devicePort", false, "DEVICE_PORT");
        public final static Property DeviceUid = new Property(4, String.class, "deviceUid", false, "DEVICE_UID");
        public final static Property DeviceEmail = new Property(5, String.class, "deviceEmail", false, "DEVICE_EMAIL");
        public final static Property DeviceUserName = new Property(6, String.class, "deviceUserName", false, "DEVICE_USER_NAME");
        public final static Property DevicePassword = new Property(7, String.class, "devicePassword", false, "DEVICE_PASSWORD");
        /**
         * Integer properties are stored in INTEGER columns. bindValues widens the value to long
         * for bindLong, and readEntity narrows it back with getInt. For example, a channelCount of
         * 4 binds as 4L at index 9 and reads back as 4 from offset + 8.
         */
        public final static Property ChannelCount = new Property(8, Integer.class, "channelCount", false, "CHANNEL_COUNT");
        /**
         * The Integer.class here is only metadata: readEntity calls getInt and bindValues calls
         * bindLong through their own code. Changing this field's type therefore means editing the
         * Property, the column type, both bindValues overloads and both readEntity methods
         * together.
         */
        public final static Property LoginType = new Property(9, Integer.class, "loginType", false, "LOGIN_TYPE");
        /**
         * Boolean properties become INTEGER columns holding 1 or 0. Because a null Boolean is left
         * unbound and a NULL column is read as null, the field keeps three states: TRUE binds 1L
         * at index 11, FALSE binds 0L, and null stays NULL.
         */
        public final static Property IsPushOn = new Property(10, Boolean.class, "isPushOn", false, "IS_PUSH_ON");
        public final static Property ArmType = new Property(11, Integer.class, "armType", false, "ARM_TYPE");
        public final static Property PushType = new Property(12, Integer.class, "pushType", false, "PUSH_TYPE");
        public final static Property PushUID = new Property(13, String.class, "pushUID", false, "PUSH_UID");
        public final static Property PushHandle = new Property(14, Integer.class, "pushHandle", false, "PUSH_HANDLE");
        /**
         * The column is spelled PUSH_UIDKEY, with no underscore before KEY. Hand-written SQL must
         * use that exact spelling, which differs from the PUSH_UID column at ordinal 13 only by
         * the suffix.
         */
        public final static Property PushUIDKey = new Property(15, String.class, "pushUIDKey", false, "PUSH_UIDKEY");
        public final static Property DeviceType = new Property(16, String.class, "deviceType", false, "DEVICE_TYPE");
        /**
         * Integer field at ordinal 17. Any value set from an Integer survives the trip unchanged,
         * because bindLong takes the widened long and getInt returns it in full. For example, 3
         * binds as 3L at index 18 and reads back as 3 from offset + 17.
         */
        public final static Property TokenRefreshRsp = new Property(17, Integer.class, "tokenRefreshRsp", false, "TOKEN_REFRESH_RSP");
        public final static Property IsSupportRF = new Property(18, Boolean.class, "isSupportRF", false, "IS_SUPPORT_RF");
        public final static Property IsSupportPush = new Property(19, Boolean.class, "isSupportPush", false, "IS_SUPPORT_PUSH");
        public final static Property IsSupportWifi = new Property(20, Boolean.class, "isSupportWifi", false, "IS_SUPPORT_WIFI");
        /**
         * An Integer placed between Boolean columns. Neighbouring ordinals do not share a type, so
         * each bind and read call has to use the method for its own type: index 22 uses bindLong
         * with no 1/0 conversion, and offset + 21 uses getInt, not getShort.
         */
        public final static Property RfVersion = new Property(21, Integer.class, "rfVersion", false, "RF_VERSION");
        public final static Property IsSupportReplay = new Property(22, Boolean.class, "isSupportReplay", false, "IS_SUPPORT_REPLAY");
        public final static Property IsSupportAutoUpdate = new Property(23, Boolean.class, "isSupportAutoUpdate", false, "IS_SUPPORT_AUTO_UPDATE");
        public final static Property IsSupportAudioTask = new Property(24, Boolean.class, "isSupportAudioTask", false, "IS_SUPPORT_AUDIO_TASK");
        public final static Property IsSupportEmailTask = new Property(25, Boolean.class, "isSupportEmailTask", false, "IS_SUPPORT_EMAIL_TASK");
        public final static Property IsSupportPushTask = new Property(26, Boolean.class, "isSupportPushTask", false, "IS_SUPPORT_PUSH_TASK");
        public final static Property IsSupportWifiTest = new Property(27, Boolean.class, "isSupportWifiTest", false, "IS_SUPPORT_WIFI_TEST");
        public final static Property IsSupportTimeFormat = new Property(28, Boolean.class, "isSupportTimeFormat", false, "IS_SUPPORT_TIME_FORMAT");
        /**
         * Column name IS_SUPPORT_SDCARD joins SD and CARD with no underscore. Queries written by
         * hand must copy the exact string instead of deriving it from the field name.
         */
        public final static Property IsSupportSDCard = new Property(29, Boolean.class, "isSupportSDCard", false, "IS_SUPPORT_SDCARD");
        public final static Property IsIpc = new Property(30, Boolean.class, "isIpc", false, "IS_IPC");
        public final static Property IsWifiIpc = new Property(31, Boolean.class, "isWifiIpc", false, "IS_WIFI_IPC");
        public final static Property IsHasAdminPermission = new Property(32, Boolean.class, "isHasAdminPermission", false, "IS_HAS_ADMIN_PERMISSION");
        /**
         * Stored as String and TEXT, although ArmType and PushType, which also end in Type, are
         * Integers. Each field's type has to be checked individually rather than inferred from its
         * name: this one binds with bindString at index 34.
         */
        public final static Property DeviceUidType = new Property(33, String.class, "deviceUidType", false, "DEVICE_UID_TYPE");
        public final static Property IsSupportPlayback = new Property(34, Boolean.class, "isSupportPlayback", false, "IS_SUPPORT_PLAYBACK");
        public final static Property IsRfAlarmOpen = new Property(35, Boolean.class, "isRfAlarmOpen", false, "IS_RF_ALARM_OPEN");
        /**
         * Long properties bind directly with bindLong and read with getLong, so no narrowing
         * happens. This one sits at ordinal 36, bind index 37 and cursor offset + 36.
         */
        public final static Property BatteryPageLastReadTime = new Property(36, Long.class, "batteryPageLastReadTime", false, "BATTERY_PAGE_LAST_READ_TIME");
        public final static Property IsSupportTalk = new Property(37, Boolean.class, "isSupportTalk", false, "IS_SUPPORT_TALK");
        public final static Property IsHasAbilityData = new Property(38, Boolean.class, "isHasAbilityData", false, "IS_HAS_ABILITY_DATA");
        /**
         * Integer at ordinal 39, bound at index 40 and read with getInt at offset + 39. A null
         * value is written as NULL and read back as null, not as 0.
         */
        public final static Property DeviceBatteryLifeForLive = new Property(39, Integer.class, "deviceBatteryLifeForLive", false, "DEVICE_BATTERY_LIFE_FOR_LIVE");
        public final static Property IsShowSetupWizard = new Property(40, Boolean.class, "isShowSetupWizard", false, "IS_SHOW_SETUP_WIZARD");
        public final static Property IsSupportQRCode = new Property(41, Boolean.class, "isSupportQRCode", false, "IS_SUPPORT_QRCODE");
        public final static Property IsBatteryDevice = new Property(42, Boolean.class, "isBatteryDevice", false, "IS_BATTERY_DEVICE");
        public final static Property IsSupportSubStreamPlayback = new Property(43, Boolean.class, "isSupportSubStreamPlayback", false, "IS_SUPPORT_SUB_STREAM_PLAYBACK");
        /**
         * The property name begins with a capital H, and the getter and setter are
         * getHardwareVerString and setHardwareVerString. Anything that looks a property up by its
         * name string must use this exact case.
         */
        public final static Property HardwareVerString = new Property(44, String.class, "HardwareVerString", false, "HARDWARE_VER_STRING");
        public final static Property IsSupportHdd = new Property(45, Boolean.class, "isSupportHdd", false, "IS_SUPPORT_HDD");
        public final static Property IsSupportRecordConfig = new Property(46, Boolean.class, "isSupportRecordConfig", false, "IS_SUPPORT_RECORD_CONFIG");
        public final static Property IsSupportVideoStandardConfig = new Property(47, Boolean.class, "isSupportVideoStandardConfig", false, "IS_SUPPORT_VIDEO_STANDARD_CONFIG");
        public final static Property IsSupportReboot = new Property(48, Boolean.class, "isSupportReboot", false, "IS_SUPPORT_REBOOT");
        public final static Property IsSupportRecordSchedule = new Property(49, Boolean.class, "isSupportRecordSchedule", false, "IS_SUPPORT_RECORD_SCHEDULE");
        public final static Property IsSupportReplaySpeedUp = new Property(50, Boolean.class, "isSupportReplaySpeedUp", false, "IS_SUPPORT_REPLAY_SPEED_UP");
        /**
         * Kept as TEXT, so a version such as "1.2.10" is stored exactly as set. Any ORDER BY or
         * comparison on this column in SQL compares text, under which "1.10" sorts before "1.9".
         */
        public final static Property FirmwareVersion = new Property(51, String.class, "firmwareVersion", false, "FIRMWARE_VERSION");
        public final static Property Model = new Property(52, String.class, "model", false, "MODEL");
        public final static Property IsSupportCloud = new Property(53, Boolean.class, "isSupportCloud", false, "IS_SUPPORT_CLOUD");
        public final static Property IsCloudBind = new Property(54, Boolean.class, "isCloudBind", false, "IS_CLOUD_BIND");
        public final static Property SupportCloudNewFirmwareUrl = new Property(55, String.class, "supportCloudNewFirmwareUrl", false, "SUPPORT_CLOUD_NEW_FIRMWARE_URL");
        public final static Property IsSupportInitAp = new Property(56, Boolean.class, "isSupportInitAp", false, "IS_SUPPORT_INIT_AP");
        public final static Property IsSupportQrCodeSyncAp = new Property(57, Boolean.class, "isSupportQrCodeSyncAp", false, "IS_SUPPORT_QR_CODE_SYNC_AP");
        public final static Property IsSupportNasBind = new Property(58, Boolean.class, "isSupportNasBind", false, "IS_SUPPORT_NAS_BIND");
        /**
         * The property name is FCMPushToken and the column is FCMPUSH_TOKEN, without an underscore
         * after FCM. Both spellings are used as written across the DAO.
         */
        public final static Property FCMPushToken = new Property(59, String.class, "FCMPushToken", false, "FCMPUSH_TOKEN");
        public final static Property PushSecretKey = new Property(60, String.class, "pushSecretKey", false, "PUSH_SECRET_KEY");
        public final static Property PushSuggestOpenNextTime = new Property(61, Boolean.class, "pushSuggestOpenNextTime", false, "PUSH_SUGGEST_OPEN_NEXT_TIME");
        public final static Property RfNumbers = new Property(62, Integer.class, "rfNumbers", false, "RF_NUMBERS");
        public final static Property RemoteUid = new Property(63, String.class, "remoteUid", false, "REMOTE_UID");
        /**
         * Stored as plain TEXT. This DAO writes and reads the string as it is, without parsing it,
         * so any structure inside it is handled by the code that sets and reads the field.
         */
        public final static Property IndexMap = new Property(64, String.class, "indexMap", false, "INDEX_MAP");
        public final static Property IsCloudServiceActive = new Property(65, Boolean.class, "isCloudServiceActive", false, "IS_CLOUD_SERVICE_ACTIVE");
        public final static Property IsSupportSmartHome = new Property(66, Boolean.class, "isSupportSmartHome", false, "IS_SUPPORT_SMART_HOME");
        public final static Property IsSmartHomeOpen = new Property(67, Boolean.class, "isSmartHomeOpen", false, "IS_SMART_HOME_OPEN");
        public final static Property IsSignatureOpen = new Property(68, Boolean.class, "isSignatureOpen", false, "IS_SIGNATURE_OPEN");
        public final static Property IsSupportSignature = new Property(69, Boolean.class, "isSupportSignature", false, "IS_SUPPORT_SIGNATURE");
        public final static Property SmartHomeFeatures = new Property(70, String.class, "smartHomeFeatures", false, "SMART_HOME_FEATURES");
        public final static Property IgnoreUrgentUploadUpdateFilePath = new Property(71, String.class, "ignoreUrgentUploadUpdateFilePath", false, "IGNORE_URGENT_UPLOAD_UPDATE_FILE_PATH");
        public final static Property UrgentUploadUpdateFilePath = new Property(72, String.class, "urgentUploadUpdateFilePath", false, "URGENT_UPLOAD_UPDATE_FILE_PATH");
        public final static Property IsNewFirmwareSupportSmartHome = new Property(73, Boolean.class, "isNewFirmwareSupportSmartHome", false, "IS_NEW_FIRMWARE_SUPPORT_SMART_HOME");
        public final static Property FwVersionBeforeUpgrade = new Property(74, String.class, "fwVersionBeforeUpgrade", false, "FW_VERSION_BEFORE_UPGRADE");
        public final static Property IsSupportChinese = new Property(75, Boolean.class, "isSupportChinese", false, "IS_SUPPORT_CHINESE");
        public final static Property DevicePushServer = new Property(76, String.class, "devicePushServer", false, "DEVICE_PUSH_SERVER");
        public final static Property IsHaveShowEmailTips = new Property(77, Boolean.class, "isHaveShowEmailTips", false, "IS_HAVE_SHOW_EMAIL_TIPS");
        public final static Property IsSupportPlaybackCover = new Property(78, Boolean.class, "isSupportPlaybackCover", false, "IS_SUPPORT_PLAYBACK_COVER");
        /**
         * Long field whose property name starts with a capital D, as does the next one. Ordinals
         * 79 and 80 bind at indices 80 and 81 and read from offset + 79 and offset + 80.
         */
        public final static Property DeviceAddTime = new Property(79, Long.class, "DeviceAddTime", false, "DEVICE_ADD_TIME");
        public final static Property DeviceFakeAddTime = new Property(80, Long.class, "DeviceFakeAddTime", false, "DEVICE_FAKE_ADD_TIME");
        /**
         * Long at ordinal 81, bound at index 82. Like every other non-key column it has no default
         * value, so an unset field is stored as NULL rather than 0.
         */
        public final static Property CreateAt = new Property(81, Long.class, "createAt", false, "CREATE_AT");
        public final static Property ProfileDeviceInfo = new Property(82, String.class, "profileDeviceInfo", false, "PROFILE_DEVICE_INFO");
        public final static Property IsSupportRecordEnable = new Property(83, Boolean.class, "isSupportRecordEnable", false, "IS_SUPPORT_RECORD_ENABLE");
        public final static Property IsSupportFtpEnable = new Property(84, Boolean.class, "isSupportFtpEnable", false, "IS_SUPPORT_FTP_ENABLE");
        public final static Property IsSupportEmailEnable = new Property(85, Boolean.class, "isSupportEmailEnable", false, "IS_SUPPORT_EMAIL_ENABLE");
        public final static Property IsSupportPushEnable = new Property(86, Boolean.class, "isSupportPushEnable", false, "IS_SUPPORT_PUSH_ENABLE");
        public final static Property IsSupportBuzzerEnable = new Property(87, Boolean.class, "isSupportBuzzerEnable", false, "IS_SUPPORT_BUZZER_ENABLE");
        public final static Property IsSupportBuzzerTask = new Property(88, Boolean.class, "isSupportBuzzerTask", false, "IS_SUPPORT_BUZZER_TASK");
        public final static Property IsSupportWire = new Property(89, Boolean.class, "isSupportWire", false, "IS_SUPPORT_WIRE");
        /**
         * Integer column; negative values are kept intact, because bindLong and getInt both
         * preserve the sign. For example, -5 binds as -5L at index 91 and reads back as -5 from
         * offset + 90.
         */
        public final static Property WifiSignal = new Property(90, Integer.class, "wifiSignal", false, "WIFI_SIGNAL");
        public final static Property IsShareDevice = new Property(91, Boolean.class, "isShareDevice", false, "IS_SHARE_DEVICE");
        public final static Property IsSupportCloudVideoPrivilege = new Property(92, Boolean.class, "isSupportCloudVideoPrivilege", false, "IS_SUPPORT_CLOUD_VIDEO_PRIVILEGE");
        public final static Property IsSupportCloudTalkPrivilege = new Property(93, Boolean.class, "isSupportCloudTalkPrivilege", false, "IS_SUPPORT_CLOUD_TALK_PRIVILEGE");
        public final static Property IsSupportCloudPushPrivilege = new Property(94, Boolean.class, "isSupportCloudPushPrivilege", false, "IS_SUPPORT_CLOUD_PUSH_PRIVILEGE");
        public final static Property IsSupportCloudPtzPrivilege = new Property(95, Boolean.class, "isSupportCloudPtzPrivilege", false, "IS_SUPPORT_CLOUD_PTZ_PRIVILEGE");
        public final static Property IsSupportCloudPreviewPrivilege = new Property(96, Boolean.class, "isSupportCloudPreviewPrivilege", false, "IS_SUPPORT_CLOUD_PREVIEW_PRIVILEGE");
        public final static Property IsSupportCloudReplayPrivilege = new Property(97, Boolean.class, "isSupportCloudReplayPrivilege", false, "IS_SUPPORT_CLOUD_REPLAY_PRIVILEGE");
        public final static Property IsBinocularModeInDeviceList = new Property(98, Boolean.class, "isBinocularModeInDeviceList", false, "IS_BINOCULAR_MODE_IN_DEVICE_LIST");
        public final static Property IsSupportCloudConfig = new Property(99, Boolean.class, "isSupportCloudConfig", false, "IS_SUPPORT_CLOUD_CONFIG");
        /**
         * Last property, at ordinal 100, so the table has 101 columns (ordinals 0 to 100). A new
         * field would take ordinal 101, bind index 102 and cursor offset + 101, and would need a
         * matching column at the end of createTable.
         */
        public final static Property IsDeviceSupportFTP = new Property(100, Boolean.class, "isDeviceSupportFTP", false, "IS_DEVICE_SUPPORT_FTP");
    }


    /**
     * Builds the DAO from a DaoConfig alone. The base class takes the database and the column
     * metadata it builds its statements from out of that config.
     */
    public DBDeviceInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form, but also hands the owning DaoSession to the base class
     * together with the config.
     */
    public DBDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Yields "IF NOT EXISTS " with its trailing space, or an empty string. With true, an
        // existing table is left as it is, even if it lacks columns added later; with false,
        // SQLite raises an error when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in ordinal order from 0 to 100, matching Properties, the bind
        // indices and the cursor offsets, so moving any column breaks all three. Booleans,
        // Integers and Longs become INTEGER and Strings become TEXT. No column except _id has a
        // constraint, so every field may be NULL. _id as INTEGER PRIMARY KEY aliases SQLite's
        // rowid, and AUTOINCREMENT stops SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"DBDEVICE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_NAME\" TEXT ," + // 1: deviceName
                "\"DEVICE_IP\" TEXT ," + // 2: deviceIp
                "\"DEVICE_PORT\" TEXT ," + // 3: devicePort
                "\"DEVICE_UID\" TEXT ," + // 4: deviceUid
                "\"DEVICE_EMAIL\" TEXT ," + // 5: deviceEmail
                "\"DEVICE_USER_NAME\" TEXT ," + // 6: deviceUserName
                "\"DEVICE_PASSWORD\" TEXT ," + // 7: devicePassword
                "\"CHANNEL_COUNT\" INTEGER ," + // 8: channelCount
                "\"LOGIN_TYPE\" INTEGER ," + // 9: loginType
                "\"IS_PUSH_ON\" INTEGER ," + // 10: isPushOn
                "\"ARM_TYPE\" INTEGER ," + // 11: armType
                "\"PUSH_TYPE\" INTEGER ," + // 12: pushType
                "\"PUSH_UID\" TEXT ," + // 13: pushUID
                "\"PUSH_HANDLE\" INTEGER ," + // 14: pushHandle
                "\"PUSH_UIDKEY\" TEXT ," + // 15: pushUIDKey
                "\"DEVICE_TYPE\" TEXT ," + // 16: deviceType
                "\"TOKEN_REFRESH_RSP\" INTEGER ," + // 17: tokenRefreshRsp
                "\"IS_SUPPORT_RF\" INTEGER ," + // 18: isSupportRF
                "\"IS_SUPPORT_PUSH\" INTEGER ," + // 19: isSupportPush
                "\"IS_SUPPORT_WIFI\" INTEGER ," + // 20: isSupportWifi
                "\"RF_VERSION\" INTEGER ," + // 21: rfVersion
                "\"IS_SUPPORT_REPLAY\" INTEGER ," + // 22: isSupportReplay
                "\"IS_SUPPORT_AUTO_UPDATE\" INTEGER ," + // 23: isSupportAutoUpdate
                "\"IS_SUPPORT_AUDIO_TASK\" INTEGER ," + // 24: isSupportAudioTask
                "\"IS_SUPPORT_EMAIL_TASK\" INTEGER ," + // 25: isSupportEmailTask
                "\"IS_SUPPORT_PUSH_TASK\" INTEGER ," + // 26: isSupportPushTask
                "\"IS_SUPPORT_WIFI_TEST\" INTEGER ," + // 27: isSupportWifiTest
                "\"IS_SUPPORT_TIME_FORMAT\" INTEGER ," + // 28: isSupportTimeFormat
                "\"IS_SUPPORT_SDCARD\" INTEGER ," + // 29: isSupportSDCard
                "\"IS_IPC\" INTEGER ," + // 30: isIpc
                "\"IS_WIFI_IPC\" INTEGER ," + // 31: isWifiIpc
                "\"IS_HAS_ADMIN_PERMISSION\" INTEGER ," + // 32: isHasAdminPermission
                "\"DEVICE_UID_TYPE\" TEXT ," + // 33: deviceUidType
                "\"IS_SUPPORT_PLAYBACK\" INTEGER ," + // 34: isSupportPlayback
                "\"IS_RF_ALARM_OPEN\" INTEGER ," + // 35: isRfAlarmOpen
                "\"BATTERY_PAGE_LAST_READ_TIME\" INTEGER ," + // 36: batteryPageLastReadTime
                "\"IS_SUPPORT_TALK\" INTEGER ," + // 37: isSupportTalk
                "\"IS_HAS_ABILITY_DATA\" INTEGER ," + // 38: isHasAbilityData
                "\"DEVICE_BATTERY_LIFE_FOR_LIVE\" INTEGER ," + // 39: deviceBatteryLifeForLive
                "\"IS_SHOW_SETUP_WIZARD\" INTEGER ," + // 40: isShowSetupWizard
                "\"IS_SUPPORT_QRCODE\" INTEGER ," + // 41: isSupportQRCode
                "\"IS_BATTERY_DEVICE\" INTEGER ," + // 42: isBatteryDevice
                "\"IS_SUPPORT_SUB_STREAM_PLAYBACK\" INTEGER ," + // 43: isSupportSubStreamPlayback
                "\"HARDWARE_VER_STRING\" TEXT ," + // 44: HardwareVerString
                "\"IS_SUPPORT_HDD\" INTEGER ," + // 45: isSupportHdd
                "\"IS_SUPPORT_RECORD_CONFIG\" INTEGER ," + // 46: isSupportRecordConfig
                "\"IS_SUPPORT_VIDEO_STANDARD_CONFIG\" INTEGER ," + // 47: isSupportVideoStandardConfig
                "\"IS_SUPPORT_REBOOT\" INTEGER ," + // 48: isSupportReboot
                "\"IS_SUPPORT_RECORD_SCHEDULE\" INTEGER ," + // 49: isSupportRecordSchedule
                "\"IS_SUPPORT_REPLAY_SPEED_UP\" INTEGER ," + // 50: isSupportReplaySpeedUp
                "\"FIRMWARE_VERSION\" TEXT ," + // 51: firmwareVersion
                "\"MODEL\" TEXT ," + // 52: model
                "\"IS_SUPPORT_CLOUD\" INTEGER ," + // 53: isSupportCloud
                "\"IS_CLOUD_BIND\" INTEGER ," + // 54: isCloudBind
                "\"SUPPORT_CLOUD_NEW_FIRMWARE_URL\" TEXT ," + // 55: supportCloudNewFirmwareUrl
                "\"IS_SUPPORT_INIT_AP\" INTEGER ," + // 56: isSupportInitAp
                "\"IS_SUPPORT_QR_CODE_SYNC_AP\" INTEGER ," + // 57: isSupportQrCodeSyncAp
                "\"IS_SUPPORT_NAS_BIND\" INTEGER ," + // 58: isSupportNasBind
                "\"FCMPUSH_TOKEN\" TEXT ," + // 59: FCMPushToken
                "\"PUSH_SECRET_KEY\" TEXT ," + // 60: pushSecretKey
                "\"PUSH_SUGGEST_OPEN_NEXT_TIME\" INTEGER ," + // 61: pushSuggestOpenNextTime
                "\"RF_NUMBERS\" INTEGER ," + // 62: rfNumbers
                "\"REMOTE_UID\" TEXT ," + // 63: remoteUid
                "\"INDEX_MAP\" TEXT ," + // 64: indexMap
                "\"IS_CLOUD_SERVICE_ACTIVE\" INTEGER ," + // 65: isCloudServiceActive
                "\"IS_SUPPORT_SMART_HOME\" INTEGER ," + // 66: isSupportSmartHome
                "\"IS_SMART_HOME_OPEN\" INTEGER ," + // 67: isSmartHomeOpen
                "\"IS_SIGNATURE_OPEN\" INTEGER ," + // 68: isSignatureOpen
                "\"IS_SUPPORT_SIGNATURE\" INTEGER ," + // 69: isSupportSignature
                "\"SMART_HOME_FEATURES\" TEXT ," + // 70: smartHomeFeatures
                "\"IGNORE_URGENT_UPLOAD_UPDATE_FILE_PATH\" TEXT ," + // 71: ignoreUrgentUploadUpdateFilePath
                "\"URGENT_UPLOAD_UPDATE_FILE_PATH\" TEXT ," + // 72: urgentUploadUpdateFilePath
                "\"IS_NEW_FIRMWARE_SUPPORT_SMART_HOME\" INTEGER ," + // 73: isNewFirmwareSupportSmartHome
                "\"FW_VERSION_BEFORE_UPGRADE\" TEXT ," + // 74: fwVersionBeforeUpgrade
                "\"IS_SUPPORT_CHINESE\" INTEGER ," + // 75: isSupportChinese
                "\"DEVICE_PUSH_SERVER\" TEXT ," + // 76: devicePushServer
                "\"IS_HAVE_SHOW_EMAIL_TIPS\" INTEGER ," + // 77: isHaveShowEmailTips
                "\"IS_SUPPORT_PLAYBACK_COVER\" INTEGER ," + // 78: isSupportPlaybackCover
                "\"DEVICE_ADD_TIME\" INTEGER ," + // 79: DeviceAddTime
                "\"DEVICE_FAKE_ADD_TIME\" INTEGER ," + // 80: DeviceFakeAddTime
                "\"CREATE_AT\" INTEGER ," + // 81: createAt
                "\"PROFILE_DEVICE_INFO\" TEXT ," + // 82: profileDeviceInfo
                "\"IS_SUPPORT_RECORD_ENABLE\" INTEGER ," + // 83: isSupportRecordEnable
                "\"IS_SUPPORT_FTP_ENABLE\" INTEGER ," + // 84: isSupportFtpEnable
                "\"IS_SUPPORT_EMAIL_ENABLE\" INTEGER ," + // 85: isSupportEmailEnable
                "\"IS_SUPPORT_PUSH_ENABLE\" INTEGER ," + // 86: isSupportPushEnable
                "\"IS_SUPPORT_BUZZER_ENABLE\" INTEGER ," + // 87: isSupportBuzzerEnable
                "\"IS_SUPPORT_BUZZER_TASK\" INTEGER ," + // 88: isSupportBuzzerTask
                "\"IS_SUPPORT_WIRE\" INTEGER ," + // 89: isSupportWire
                "\"WIFI_SIGNAL\" INTEGER ," + // 90: wifiSignal
                "\"IS_SHARE_DEVICE\" INTEGER ," + // 91: isShareDevice
                "\"IS_SUPPORT_CLOUD_VIDEO_PRIVILEGE\" INTEGER ," + // 92: isSupportCloudVideoPrivilege
                "\"IS_SUPPORT_CLOUD_TALK_PRIVILEGE\" INTEGER ," + // 93: isSupportCloudTalkPrivilege
                "\"IS_SUPPORT_CLOUD_PUSH_PRIVILEGE\" INTEGER ," + // 94: isSupportCloudPushPrivilege
                "\"IS_SUPPORT_CLOUD_PTZ_PRIVILEGE\" INTEGER ," + // 95: isSupportCloudPtzPrivilege
                "\"IS_SUPPORT_CLOUD_PREVIEW_PRIVILEGE\" INTEGER ," + // 96: isSupportCloudPreviewPrivilege
                "\"IS_SUPPORT_CLOUD_REPLAY_PRIVILEGE\" INTEGER ," + // 97: isSupportCloudReplayPrivilege
                "\"IS_BINOCULAR_MODE_IN_DEVICE_LIST\" INTEGER ," + // 98: isBinocularModeInDeviceList
                "\"IS_SUPPORT_CLOUD_CONFIG\" INTEGER ," + // 99: isSupportCloudConfig
                "\"IS_DEVICE_SUPPORT_FTP\" INTEGER );"); // 100: isDeviceSupportFTP
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the SQL is DROP TABLE IF EXISTS "DBDEVICE_INFO", and a missing table
        // is silently ignored. With false, SQLite raises an error when the table is absent. Either
        // way all stored rows go with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBDEVICE_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Writes every field of the entity into a prepared statement at index ordinal + 1, for the
     * base class's insert and update statements. The order must match the column list those
     * statements were built from. Null fields are skipped rather than bound, which leaves them as
     * SQL NULL only because clearBindings runs first.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBDeviceInfo entity) {
        // Statements are reused between calls, so without this reset a field that is null on this
        // entity would keep the value bound for the previous one. For example, after saving a row
        // whose deviceName is "A", saving an entity with a null deviceName would write "A" again.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 unbound, that is NULL, and SQLite then picks the next _id
        // itself. A non-null id is written as given, so a plain INSERT with an id that already
        // exists fails on the primary key, while INSERT OR REPLACE replaces the old row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            // Only a null reference is skipped. An empty string is bound as a real value and comes
            // back as "" rather than null, so the two stay distinct in the table.
            stmt.bindString(2, deviceName);
        }
 
        String deviceIp = entity.getDeviceIp();
        if (deviceIp != null) {
            stmt.bindString(3, deviceIp);
        }
 
        String devicePort = entity.getDevicePort();
        if (devicePort != null) {
            stmt.bindString(4, devicePort);
        }
 
        String deviceUid = entity.getDeviceUid();
        if (deviceUid != null) {
            stmt.bindString(5, deviceUid);
        }
 
        String deviceEmail = entity.getDeviceEmail();
        if (deviceEmail != null) {
            stmt.bindString(6, deviceEmail);
        }
 
        String deviceUserName = entity.getDeviceUserName();
        if (deviceUserName != null) {
            stmt.bindString(7, deviceUserName);
        }
 
        String devicePassword = entity.getDevicePassword();
        if (devicePassword != null) {
            stmt.bindString(8, devicePassword);
        }
 
        Integer channelCount = entity.getChannelCount();
        if (channelCount != null) {
            // The Integer is unboxed and widened to long because the statement only offers
            // bindLong for integers. For example, 4 becomes 4L at index 9.
            stmt.bindLong(9, channelCount);
        }
 
        Integer loginType = entity.getLoginType();
        if (loginType != null) {
            stmt.bindLong(10, loginType);
        }
 
        Boolean isPushOn = entity.getIsPushOn();
        if (isPushOn != null) {
            // TRUE maps to 1L and FALSE to 0L, and readEntity turns any non-zero value back into
            // TRUE. Together with skipping null, this keeps all three states of the Boolean
            // intact.
            stmt.bindLong(11, isPushOn ? 1L: 0L);
        }
 
        Integer armType = entity.getArmType();
        if (armType != null) {
            stmt.bindLong(12, armType);
        }
 
        Integer pushType = entity.getPushType();
        if (pushType != null) {
            stmt.bindLong(13, pushType);
        }
 
        String pushUID = entity.getPushUID();
        if (pushUID != null) {
            stmt.bindString(14, pushUID);
        }
 
        Integer pushHandle = entity.getPushHandle();
        if (pushHandle != null) {
            stmt.bindLong(15, pushHandle);
        }
 
        String pushUIDKey = entity.getPushUIDKey();
        if (pushUIDKey != null) {
            stmt.bindString(16, pushUIDKey);
        }
 
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(17, deviceType);
        }
 
        Integer tokenRefreshRsp = entity.getTokenRefreshRsp();
        if (tokenRefreshRsp != null) {
            stmt.bindLong(18, tokenRefreshRsp);
        }
 
        Boolean isSupportRF = entity.getIsSupportRF();
        if (isSupportRF != null) {
            // Index 19 belongs to ordinal 18. Every bind index in this method is exactly one above
            // the Property ordinal of the same field, which is the rule to keep when inserting or
            // moving a field.
            stmt.bindLong(19, isSupportRF ? 1L: 0L);
        }
 
        Boolean isSupportPush = entity.getIsSupportPush();
        if (isSupportPush != null) {
            stmt.bindLong(20, isSupportPush ? 1L: 0L);
        }
 
        Boolean isSupportWifi = entity.getIsSupportWifi();
        if (isSupportWifi != null) {
            stmt.bindLong(21, isSupportWifi ? 1L: 0L);
        }
 
        Integer rfVersion = entity.getRfVersion();
        if (rfVersion != null) {
            // rfVersion is an Integer between Boolean neighbours, so it is bound as its number,
            // not converted to 1/0. A value of 3 is stored as 3, not as 1.
            stmt.bindLong(22, rfVersion);
        }
 
        Boolean isSupportReplay = entity.getIsSupportReplay();
        if (isSupportReplay != null) {
            stmt.bindLong(23, isSupportReplay ? 1L: 0L);
        }
 
        Boolean isSupportAutoUpdate = entity.getIsSupportAutoUpdate();
        if (isSupportAutoUpdate != null) {
            stmt.bindLong(24, isSupportAutoUpdate ? 1L: 0L);
        }
 
        Boolean isSupportAudioTask = entity.getIsSupportAudioTask();
        if (isSupportAudioTask != null) {
            stmt.bindLong(25, isSupportAudioTask ? 1L: 0L);
        }
 
        Boolean isSupportEmailTask = entity.getIsSupportEmailTask();
        if (isSupportEmailTask != null) {
            stmt.bindLong(26, isSupportEmailTask ? 1L: 0L);
        }
 
        Boolean isSupportPushTask = entity.getIsSupportPushTask();
        if (isSupportPushTask != null) {
            stmt.bindLong(27, isSupportPushTask ? 1L: 0L);
        }
 
        Boolean isSupportWifiTest = entity.getIsSupportWifiTest();
        if (isSupportWifiTest != null) {
            stmt.bindLong(28, isSupportWifiTest ? 1L: 0L);
        }
 
        Boolean isSupportTimeFormat = entity.getIsSupportTimeFormat();
        if (isSupportTimeFormat != null) {
            stmt.bindLong(29, isSupportTimeFormat ? 1L: 0L);
        }
 
        Boolean isSupportSDCard = entity.getIsSupportSDCard();
        if (isSupportSDCard != null) {
            stmt.bindLong(30, isSupportSDCard ? 1L: 0L);
        }
 
        Boolean isIpc = entity.getIsIpc();
        if (isIpc != null) {
            stmt.bindLong(31, isIpc ? 1L: 0L);
        }
 
        Boolean isWifiIpc = entity.getIsWifiIpc();
        if (isWifiIpc != null) {
            stmt.bindLong(32, isWifiIpc ? 1L: 0L);
        }
 
        Boolean isHasAdminPermission = entity.getIsHasAdminPermission();
        if (isHasAdminPermission != null) {
            stmt.bindLong(33, isHasAdminPermission ? 1L: 0L);
        }
 
        String deviceUidType = entity.getDeviceUidType();
        if (deviceUidType != null) {
            // deviceUidType is a String even though neighbouring fields are Booleans, so
            // bindString is used here. Using bindLong would not compile for a String getter, but a
            // wrong index would compile and store the value in another column.
            stmt.bindString(34, deviceUidType);
        }
 
        Boolean isSupportPlayback = entity.getIsSupportPlayback();
        if (isSupportPlayback != null) {
            stmt.bindLong(35, isSupportPlayback ? 1L: 0L);
        }
 
        Boolean isRfAlarmOpen = entity.getIsRfAlarmOpen();
        if (isRfAlarmOpen != null) {
            stmt.bindLong(36, isRfAlarmOpen ? 1L: 0L);
        }
 
        Long batteryPageLastReadTime = entity.getBatteryPageLastReadTime();
        if (batteryPageLastReadTime != null) {
            // Long fields bind with no conversion. Index 37 pairs with Property ordinal 36 and
            // cursor offset + 36 in readEntity.
            stmt.bindLong(37, batteryPageLastReadTime);
        }
 
        Boolean isSupportTalk = entity.getIsSupportTalk();
        if (isSupportTalk != null) {
            stmt.bindLong(38, isSupportTalk ? 1L: 0L);
        }
 
        Boolean isHasAbilityData = entity.getIsHasAbilityData();
        if (isHasAbilityData != null) {
            stmt.bindLong(39, isHasAbilityData ? 1L: 0L);
        }
 
        Integer deviceBatteryLifeForLive = entity.getDeviceBatteryLifeForLive();
        if (deviceBatteryLifeForLive != null) {
            stmt.bindLong(40, deviceBatteryLifeForLive);
        }
 
        Boolean isShowSetupWizard = entity.getIsShowSetupWizard();
        if (isShowSetupWizard != null) {
            stmt.bindLong(41, isShowSetupWizard ? 1L: 0L);
        }
 
        Boolean isSupportQRCode = entity.getIsSupportQRCode();
        if (isSupportQRCode != null) {
            stmt.bindLong(42, isSupportQRCode ? 1L: 0L);
        }
 
        Boolean isBatteryDevice = entity.getIsBatteryDevice();
        if (isBatteryDevice != null) {
            stmt.bindLong(43, isBatteryDevice ? 1L: 0L);
        }
 
        Boolean isSupportSubStreamPlayback = entity.getIsSupportSubStreamPlayback();
        if (isSupportSubStreamPlayback != null) {
            stmt.bindLong(44, isSupportSubStreamPlayback ? 1L: 0L);
        }
 
        String HardwareVerString = entity.getHardwareVerString();
        if (HardwareVerString != null) {
            // The local variable keeps the capital-H spelling of the field. The value goes to
            // index 45, the HARDWARE_VER_STRING column, declared at position 44 in createTable.
            stmt.bindString(45, HardwareVerString);
        }
 
        Boolean isSupportHdd = entity.getIsSupportHdd();
        if (isSupportHdd != null) {
            stmt.bindLong(46, isSupportHdd ? 1L: 0L);
        }
 
        Boolean isSupportRecordConfig = entity.getIsSupportRecordConfig();
        if (isSupportRecordConfig != null) {
            stmt.bindLong(47, isSupportRecordConfig ? 1L: 0L);
        }
 
        Boolean isSupportVideoStandardConfig = entity.getIsSupportVideoStandardConfig();
        if (isSupportVideoStandardConfig != null) {
            stmt.bindLong(48, isSupportVideoStandardConfig ? 1L: 0L);
        }
 
        Boolean isSupportReboot = entity.getIsSupportReboot();
        if (isSupportReboot != null) {
            stmt.bindLong(49, isSupportReboot ? 1L: 0L);
        }
 
        Boolean isSupportRecordSchedule = entity.getIsSupportRecordSchedule();
        if (isSupportRecordSchedule != null) {
            stmt.bindLong(50, isSupportRecordSchedule ? 1L: 0L);
        }
 
        Boolean isSupportReplaySpeedUp = entity.getIsSupportReplaySpeedUp();
        if (isSupportReplaySpeedUp != null) {
            stmt.bindLong(51, isSupportReplaySpeedUp ? 1L: 0L);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(52, firmwareVersion);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(53, model);
        }
 
        Boolean isSupportCloud = entity.getIsSupportCloud();
        if (isSupportCloud != null) {
            stmt.bindLong(54, isSupportCloud ? 1L: 0L);
        }
 
        Boolean isCloudBind = entity.getIsCloudBind();
        if (isCloudBind != null) {
            stmt.bindLong(55, isCloudBind ? 1L: 0L);
        }
 
        String supportCloudNewFirmwareUrl = entity.getSupportCloudNewFirmwareUrl();
        if (supportCloudNewFirmwareUrl != null) {
            stmt.bindString(56, supportCloudNewFirmwareUrl);
        }
 
        Boolean isSupportInitAp = entity.getIsSupportInitAp();
        if (isSupportInitAp != null) {
            stmt.bindLong(57, isSupportInitAp ? 1L: 0L);
        }
 
        Boolean isSupportQrCodeSyncAp = entity.getIsSupportQrCodeSyncAp();
        if (isSupportQrCodeSyncAp != null) {
            stmt.bindLong(58, isSupportQrCodeSyncAp ? 1L: 0L);
        }
 
        Boolean isSupportNasBind = entity.getIsSupportNasBind();
        if (isSupportNasBind != null) {
            stmt.bindLong(59, isSupportNasBind ? 1L: 0L);
        }
 
        String FCMPushToken = entity.getFCMPushToken();
        if (FCMPushToken != null) {
            // Bound at index 60 for the FCMPUSH_TOKEN column. Like every other string, it is
            // skipped when null and written as given otherwise, including an empty string.
            stmt.bindString(60, FCMPushToken);
        }
 
        String pushSecretKey = entity.getPushSecretKey();
        if (pushSecretKey != null) {
            stmt.bindString(61, pushSecretKey);
        }
 
        Boolean pushSuggestOpenNextTime = entity.getPushSuggestOpenNextTime();
        if (pushSuggestOpenNextTime != null) {
            stmt.bindLong(62, pushSuggestOpenNextTime ? 1L: 0L);
        }
 
        Integer rfNumbers = entity.getRfNumbers();
        if (rfNumbers != null) {
            // rfNumbers is an Integer widened to long for index 63. readEntity reads it back with
            // getInt from offset + 62.
            stmt.bindLong(63, rfNumbers);
        }
 
        String remoteUid = entity.getRemoteUid();
        if (remoteUid != null) {
            stmt.bindString(64, remoteUid);
        }
 
        String indexMap = entity.getIndexMap();
        if (indexMap != null) {
            stmt.bindString(65, indexMap);
        }
 
        Boolean isCloudServiceActive = entity.getIsCloudServiceActive();
        if (isCloudServiceActive != null) {
            stmt.bindLong(66, isCloudServiceActive ? 1L: 0L);
        }
 
        Boolean isSupportSmartHome = entity.getIsSupportSmartHome();
        if (isSupportSmartHome != null) {
            stmt.bindLong(67, isSupportSmartHome ? 1L: 0L);
        }
 
        Boolean isSmartHomeOpen = entity.getIsSmartHomeOpen();
        if (isSmartHomeOpen != null) {
            stmt.bindLong(68, isSmartHomeOpen ? 1L: 0L);
        }
 
        Boolean isSignatureOpen = entity.getIsSignatureOpen();
        if (isSignatureOpen != null) {
            stmt.bindLong(69, isSignatureOpen ? 1L: 0L);
        }
 
        Boolean isSupportSignature = entity.getIsSupportSignature();
        if (isSupportSignature != null) {
            stmt.bindLong(70, isSupportSignature ? 1L: 0L);
        }
 
        String smartHomeFeatures = entity.getSmartHomeFeatures();
        if (smartHomeFeatures != null) {
            stmt.bindString(71, smartHomeFeatures);
        }
 
        String ignoreUrgentUploadUpdateFilePath = entity.getIgnoreUrgentUploadUpdateFilePath();
        if (ignoreUrgentUploadUpdateFilePath != null) {
            stmt.bindString(72, ignoreUrgentUploadUpdateFilePath);
        }
 
        String urgentUploadUpdateFilePath = entity.getUrgentUploadUpdateFilePath();
        if (urgentUploadUpdateFilePath != null) {
            stmt.bindString(73, urgentUploadUpdateFilePath);
        }
 
        Boolean isNewFirmwareSupportSmartHome = entity.getIsNewFirmwareSupportSmartHome();
        if (isNewFirmwareSupportSmartHome != null) {
            stmt.bindLong(74, isNewFirmwareSupportSmartHome ? 1L: 0L);
        }
 
        String fwVersionBeforeUpgrade = entity.getFwVersionBeforeUpgrade();
        if (fwVersionBeforeUpgrade != null) {
            stmt.bindString(75, fwVersionBeforeUpgrade);
        }
 
        Boolean isSupportChinese = entity.getIsSupportChinese();
        if (isSupportChinese != null) {
            stmt.bindLong(76, isSupportChinese ? 1L: 0L);
        }
 
        String devicePushServer = entity.getDevicePushServer();
        if (devicePushServer != null) {
            stmt.bindString(77, devicePushServer);
        }
 
        Boolean isHaveShowEmailTips = entity.getIsHaveShowEmailTips();
        if (isHaveShowEmailTips != null) {
            stmt.bindLong(78, isHaveShowEmailTips ? 1L: 0L);
        }
 
        Boolean isSupportPlaybackCover = entity.getIsSupportPlaybackCover();
        if (isSupportPlaybackCover != null) {
            stmt.bindLong(79, isSupportPlaybackCover ? 1L: 0L);
        }
 
        Long DeviceAddTime = entity.getDeviceAddTime();
        if (DeviceAddTime != null) {
            // DeviceAddTime is a Long and goes to index 80 unchanged. The next field,
            // DeviceFakeAddTime, follows at 81, in the same order as the two columns in
            // createTable.
            stmt.bindLong(80, DeviceAddTime);
        }
 
        Long DeviceFakeAddTime = entity.getDeviceFakeAddTime();
        if (DeviceFakeAddTime != null) {
            // Index 81 is ordinal 80. Swapping this index with the previous one would still
            // compile but would store each of the two Long values in the other's column.
            stmt.bindLong(81, DeviceFakeAddTime);
        }
 
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(82, createAt);
        }
 
        String profileDeviceInfo = entity.getProfileDeviceInfo();
        if (profileDeviceInfo != null) {
            stmt.bindString(83, profileDeviceInfo);
        }
 
        Boolean isSupportRecordEnable = entity.getIsSupportRecordEnable();
        if (isSupportRecordEnable != null) {
            stmt.bindLong(84, isSupportRecordEnable ? 1L: 0L);
        }
 
        Boolean isSupportFtpEnable = entity.getIsSupportFtpEnable();
        if (isSupportFtpEnable != null) {
            stmt.bindLong(85, isSupportFtpEnable ? 1L: 0L);
        }
 
        Boolean isSupportEmailEnable = entity.getIsSupportEmailEnable();
        if (isSupportEmailEnable != null) {
            stmt.bindLong(86, isSupportEmailEnable ? 1L: 0L);
        }
 
        Boolean isSupportPushEnable = entity.getIsSupportPushEnable();
        if (isSupportPushEnable != null) {
            stmt.bindLong(87, isSupportPushEnable ? 1L: 0L);
        }
 
        Boolean isSupportBuzzerEnable = entity.getIsSupportBuzzerEnable();
        if (isSupportBuzzerEnable != null) {
            stmt.bindLong(88, isSupportBuzzerEnable ? 1L: 0L);
        }
 
        Boolean isSupportBuzzerTask = entity.getIsSupportBuzzerTask();
        if (isSupportBuzzerTask != null) {
            stmt.bindLong(89, isSupportBuzzerTask ? 1L: 0L);
        }
 
        Boolean isSupportWire = entity.getIsSupportWire();
        if (isSupportWire != null) {
            stmt.bindLong(90, isSupportWire ? 1L: 0L);
        }
 
        Integer wifiSignal = entity.getWifiSignal();
        if (wifiSignal != null) {
            // A negative wifiSignal keeps its sign through the widening to long, so -5 is bound as
            // -5L at index 91.
            stmt.bindLong(91, wifiSignal);
        }
 
        Boolean isShareDevice = entity.getIsShareDevice();
        if (isShareDevice != null) {
            stmt.bindLong(92, isShareDevice ? 1L: 0L);
        }
 
        Boolean isSupportCloudVideoPrivilege = entity.getIsSupportCloudVideoPrivilege();
        if (isSupportCloudVideoPrivilege != null) {
            stmt.bindLong(93, isSupportCloudVideoPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudTalkPrivilege = entity.getIsSupportCloudTalkPrivilege();
        if (isSupportCloudTalkPrivilege != null) {
            stmt.bindLong(94, isSupportCloudTalkPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudPushPrivilege = entity.getIsSupportCloudPushPrivilege();
        if (isSupportCloudPushPrivilege != null) {
            stmt.bindLong(95, isSupportCloudPushPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudPtzPrivilege = entity.getIsSupportCloudPtzPrivilege();
        if (isSupportCloudPtzPrivilege != null) {
            stmt.bindLong(96, isSupportCloudPtzPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudPreviewPrivilege = entity.getIsSupportCloudPreviewPrivilege();
        if (isSupportCloudPreviewPrivilege != null) {
            stmt.bindLong(97, isSupportCloudPreviewPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudReplayPrivilege = entity.getIsSupportCloudReplayPrivilege();
        if (isSupportCloudReplayPrivilege != null) {
            stmt.bindLong(98, isSupportCloudReplayPrivilege ? 1L: 0L);
        }
 
        Boolean isBinocularModeInDeviceList = entity.getIsBinocularModeInDeviceList();
        if (isBinocularModeInDeviceList != null) {
            stmt.bindLong(99, isBinocularModeInDeviceList ? 1L: 0L);
        }
 
        Boolean isSupportCloudConfig = entity.getIsSupportCloudConfig();
        if (isSupportCloudConfig != null) {
            stmt.bindLong(100, isSupportCloudConfig ? 1L: 0L);
        }
 
        Boolean isDeviceSupportFTP = entity.getIsDeviceSupportFTP();
        if (isDeviceSupportFTP != null) {
            // Index 101 is the last column parameter, for ordinal 100. A new field added to the
            // entity would bind at 102 here and in the SQLiteStatement overload.
            stmt.bindLong(101, isDeviceSupportFTP ? 1L: 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but on Android's SQLiteStatement directly.
     * The base class calls whichever overload matches the statement it holds, so any change here
     * must be repeated in the other overload with identical indices, or rows saved through the two
     * paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        // Reset for the same reason as in the other overload: SQLiteStatement.clearBindings
        // returns every bound parameter to NULL, so fields skipped below as null really end up
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The key goes to index 1 here as well. Leaving it unbound for a null id is what lets
            // SQLite assign _id on insert.
            stmt.bindLong(1, id);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(2, deviceName);
        }
 
        String deviceIp = entity.getDeviceIp();
        if (deviceIp != null) {
            stmt.bindString(3, deviceIp);
        }
 
        String devicePort = entity.getDevicePort();
        if (devicePort != null) {
            stmt.bindString(4, devicePort);
        }
 
        String deviceUid = entity.getDeviceUid();
        if (deviceUid != null) {
            stmt.bindString(5, deviceUid);
        }
 
        String deviceEmail = entity.getDeviceEmail();
        if (deviceEmail != null) {
            stmt.bindString(6, deviceEmail);
        }
 
        String deviceUserName = entity.getDeviceUserName();
        if (deviceUserName != null) {
            stmt.bindString(7, deviceUserName);
        }
 
        String devicePassword = entity.getDevicePassword();
        if (devicePassword != null) {
            stmt.bindString(8, devicePassword);
        }
 
        Integer channelCount = entity.getChannelCount();
        if (channelCount != null) {
            // channelCount at index 9 again. Each index in this overload must match the
            // DatabaseStatement version line for line; for example, 9 here pairs with 9 there and
            // with ordinal 8.
            stmt.bindLong(9, channelCount);
        }
 
        Integer loginType = entity.getLoginType();
        if (loginType != null) {
            stmt.bindLong(10, loginType);
        }
 
        Boolean isPushOn = entity.getIsPushOn();
        if (isPushOn != null) {
            // Same 1L/0L encoding as the other overload. A mismatch, such as binding TRUE as
            // another number, would still read back as TRUE, because readEntity only tests for
            // non-zero.
            stmt.bindLong(11, isPushOn ? 1L: 0L);
        }
 
        Integer armType = entity.getArmType();
        if (armType != null) {
            stmt.bindLong(12, armType);
        }
 
        Integer pushType = entity.getPushType();
        if (pushType != null) {
            stmt.bindLong(13, pushType);
        }
 
        String pushUID = entity.getPushUID();
        if (pushUID != null) {
            stmt.bindString(14, pushUID);
        }
 
        Integer pushHandle = entity.getPushHandle();
        if (pushHandle != null) {
            stmt.bindLong(15, pushHandle);
        }
 
        String pushUIDKey = entity.getPushUIDKey();
        if (pushUIDKey != null) {
            stmt.bindString(16, pushUIDKey);
        }
 
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(17, deviceType);
        }
 
        Integer tokenRefreshRsp = entity.getTokenRefreshRsp();
        if (tokenRefreshRsp != null) {
            stmt.bindLong(18, tokenRefreshRsp);
        }
 
        Boolean isSupportRF = entity.getIsSupportRF();
        if (isSupportRF != null) {
            stmt.bindLong(19, isSupportRF ? 1L: 0L);
        }
 
        Boolean isSupportPush = entity.getIsSupportPush();
        if (isSupportPush != null) {
            stmt.bindLong(20, isSupportPush ? 1L: 0L);
        }
 
        Boolean isSupportWifi = entity.getIsSupportWifi();
        if (isSupportWifi != null) {
            stmt.bindLong(21, isSupportWifi ? 1L: 0L);
        }
 
        Integer rfVersion = entity.getRfVersion();
        if (rfVersion != null) {
            stmt.bindLong(22, rfVersion);
        }
 
        Boolean isSupportReplay = entity.getIsSupportReplay();
        if (isSupportReplay != null) {
            stmt.bindLong(23, isSupportReplay ? 1L: 0L);
        }
 
        Boolean isSupportAutoUpdate = entity.getIsSupportAutoUpdate();
        if (isSupportAutoUpdate != null) {
            stmt.bindLong(24, isSupportAutoUpdate ? 1L: 0L);
        }
 
        Boolean isSupportAudioTask = entity.getIsSupportAudioTask();
        if (isSupportAudioTask != null) {
            stmt.bindLong(25, isSupportAudioTask ? 1L: 0L);
        }
 
        Boolean isSupportEmailTask = entity.getIsSupportEmailTask();
        if (isSupportEmailTask != null) {
            stmt.bindLong(26, isSupportEmailTask ? 1L: 0L);
        }
 
        Boolean isSupportPushTask = entity.getIsSupportPushTask();
        if (isSupportPushTask != null) {
            stmt.bindLong(27, isSupportPushTask ? 1L: 0L);
        }
 
        Boolean isSupportWifiTest = entity.getIsSupportWifiTest();
        if (isSupportWifiTest != null) {
            stmt.bindLong(28, isSupportWifiTest ? 1L: 0L);
        }
 
        Boolean isSupportTimeFormat = entity.getIsSupportTimeFormat();
        if (isSupportTimeFormat != null) {
            stmt.bindLong(29, isSupportTimeFormat ? 1L: 0L);
        }
 
        Boolean isSupportSDCard = entity.getIsSupportSDCard();
        if (isSupportSDCard != null) {
            stmt.bindLong(30, isSupportSDCard ? 1L: 0L);
        }
 
        Boolean isIpc = entity.getIsIpc();
        if (isIpc != null) {
            stmt.bindLong(31, isIpc ? 1L: 0L);
        }
 
        Boolean isWifiIpc = entity.getIsWifiIpc();
        if (isWifiIpc != null) {
            stmt.bindLong(32, isWifiIpc ? 1L: 0L);
        }
 
        Boolean isHasAdminPermission = entity.getIsHasAdminPermission();
        if (isHasAdminPermission != null) {
            stmt.bindLong(33, isHasAdminPermission ? 1L: 0L);
        }
 
        String deviceUidType = entity.getDeviceUidType();
        if (deviceUidType != null) {
            stmt.bindString(34, deviceUidType);
        }
 
        Boolean isSupportPlayback = entity.getIsSupportPlayback();
        if (isSupportPlayback != null) {
            stmt.bindLong(35, isSupportPlayback ? 1L: 0L);
        }
 
        Boolean isRfAlarmOpen = entity.getIsRfAlarmOpen();
        if (isRfAlarmOpen != null) {
            stmt.bindLong(36, isRfAlarmOpen ? 1L: 0L);
        }
 
        Long batteryPageLastReadTime = entity.getBatteryPageLastReadTime();
        if (batteryPageLastReadTime != null) {
            // batteryPageLastReadTime binds at 37 here too. Long values pass through both
            // overloads without conversion.
            stmt.bindLong(37, batteryPageLastReadTime);
        }
 
        Boolean isSupportTalk = entity.getIsSupportTalk();
        if (isSupportTalk != null) {
            stmt.bindLong(38, isSupportTalk ? 1L: 0L);
        }
 
        Boolean isHasAbilityData = entity.getIsHasAbilityData();
        if (isHasAbilityData != null) {
            stmt.bindLong(39, isHasAbilityData ? 1L: 0L);
        }
 
        Integer deviceBatteryLifeForLive = entity.getDeviceBatteryLifeForLive();
        if (deviceBatteryLifeForLive != null) {
            stmt.bindLong(40, deviceBatteryLifeForLive);
        }
 
        Boolean isShowSetupWizard = entity.getIsShowSetupWizard();
        if (isShowSetupWizard != null) {
            stmt.bindLong(41, isShowSetupWizard ? 1L: 0L);
        }
 
        Boolean isSupportQRCode = entity.getIsSupportQRCode();
        if (isSupportQRCode != null) {
            stmt.bindLong(42, isSupportQRCode ? 1L: 0L);
        }
 
        Boolean isBatteryDevice = entity.getIsBatteryDevice();
        if (isBatteryDevice != null) {
            stmt.bindLong(43, isBatteryDevice ? 1L: 0L);
        }
 
        Boolean isSupportSubStreamPlayback = entity.getIsSupportSubStreamPlayback();
        if (isSupportSubStreamPlayback != null) {
            stmt.bindLong(44, isSupportSubStreamPlayback ? 1L: 0L);
        }
 
        String HardwareVerString = entity.getHardwareVerString();
        if (HardwareVerString != null) {
            // HardwareVerString at index 45, identical to the DatabaseStatement overload.
            stmt.bindString(45, HardwareVerString);
        }
 
        Boolean isSupportHdd = entity.getIsSupportHdd();
        if (isSupportHdd != null) {
            stmt.bindLong(46, isSupportHdd ? 1L: 0L);
        }
 
        Boolean isSupportRecordConfig = entity.getIsSupportRecordConfig();
        if (isSupportRecordConfig != null) {
            stmt.bindLong(47, isSupportRecordConfig ? 1L: 0L);
        }
 
        Boolean isSupportVideoStandardConfig = entity.getIsSupportVideoStandardConfig();
        if (isSupportVideoStandardConfig != null) {
            stmt.bindLong(48, isSupportVideoStandardConfig ? 1L: 0L);
        }
 
        Boolean isSupportReboot = entity.getIsSupportReboot();
        if (isSupportReboot != null) {
            stmt.bindLong(49, isSupportReboot ? 1L: 0L);
        }
 
        Boolean isSupportRecordSchedule = entity.getIsSupportRecordSchedule();
        if (isSupportRecordSchedule != null) {
            stmt.bindLong(50, isSupportRecordSchedule ? 1L: 0L);
        }
 
        Boolean isSupportReplaySpeedUp = entity.getIsSupportReplaySpeedUp();
        if (isSupportReplaySpeedUp != null) {
            stmt.bindLong(51, isSupportReplaySpeedUp ? 1L: 0L);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(52, firmwareVersion);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(53, model);
        }
 
        Boolean isSupportCloud = entity.getIsSupportCloud();
        if (isSupportCloud != null) {
            stmt.bindLong(54, isSupportCloud ? 1L: 0L);
        }
 
        Boolean isCloudBind = entity.getIsCloudBind();
        if (isCloudBind != null) {
            stmt.bindLong(55, isCloudBind ? 1L: 0L);
        }
 
        String supportCloudNewFirmwareUrl = entity.getSupportCloudNewFirmwareUrl();
        if (supportCloudNewFirmwareUrl != null) {
            stmt.bindString(56, supportCloudNewFirmwareUrl);
        }
 
        Boolean isSupportInitAp = entity.getIsSupportInitAp();
        if (isSupportInitAp != null) {
            stmt.bindLong(57, isSupportInitAp ? 1L: 0L);
        }
 
        Boolean isSupportQrCodeSyncAp = entity.getIsSupportQrCodeSyncAp();
        if (isSupportQrCodeSyncAp != null) {
            stmt.bindLong(58, isSupportQrCodeSyncAp ? 1L: 0L);
        }
 
        Boolean isSupportNasBind = entity.getIsSupportNasBind();
        if (isSupportNasBind != null) {
            stmt.bindLong(59, isSupportNasBind ? 1L: 0L);
        }
 
        String FCMPushToken = entity.getFCMPushToken();
        if (FCMPushToken != null) {
            // FCMPushToken at index 60. Strings use bindString in both overloads and are skipped
            // when null.
            stmt.bindString(60, FCMPushToken);
        }
 
        String pushSecretKey = entity.getPushSecretKey();
        if (pushSecretKey != null) {
            stmt.bindString(61, pushSecretKey);
        }
 
        Boolean pushSuggestOpenNextTime = entity.getPushSuggestOpenNextTime();
        if (pushSuggestOpenNextTime != null) {
            stmt.bindLong(62, pushSuggestOpenNextTime ? 1L: 0L);
        }
 
        Integer rfNumbers = entity.getRfNumbers();
        if (rfNumbers != null) {
            stmt.bindLong(63, rfNumbers);
        }
 
        String remoteUid = entity.getRemoteUid();
        if (remoteUid != null) {
            stmt.bindString(64, remoteUid);
        }
 
        String indexMap = entity.getIndexMap();
        if (indexMap != null) {
            stmt.bindString(65, indexMap);
        }
 
        Boolean isCloudServiceActive = entity.getIsCloudServiceActive();
        if (isCloudServiceActive != null) {
            stmt.bindLong(66, isCloudServiceActive ? 1L: 0L);
        }
 
        Boolean isSupportSmartHome = entity.getIsSupportSmartHome();
        if (isSupportSmartHome != null) {
            stmt.bindLong(67, isSupportSmartHome ? 1L: 0L);
        }
 
        Boolean isSmartHomeOpen = entity.getIsSmartHomeOpen();
        if (isSmartHomeOpen != null) {
            stmt.bindLong(68, isSmartHomeOpen ? 1L: 0L);
        }
 
        Boolean isSignatureOpen = entity.getIsSignatureOpen();
        if (isSignatureOpen != null) {
            stmt.bindLong(69, isSignatureOpen ? 1L: 0L);
        }
 
        Boolean isSupportSignature = entity.getIsSupportSignature();
        if (isSupportSignature != null) {
            stmt.bindLong(70, isSupportSignature ? 1L: 0L);
        }
 
        String smartHomeFeatures = entity.getSmartHomeFeatures();
        if (smartHomeFeatures != null) {
            stmt.bindString(71, smartHomeFeatures);
        }
 
        String ignoreUrgentUploadUpdateFilePath = entity.getIgnoreUrgentUploadUpdateFilePath();
        if (ignoreUrgentUploadUpdateFilePath != null) {
            stmt.bindString(72, ignoreUrgentUploadUpdateFilePath);
        }
 
        String urgentUploadUpdateFilePath = entity.getUrgentUploadUpdateFilePath();
        if (urgentUploadUpdateFilePath != null) {
            stmt.bindString(73, urgentUploadUpdateFilePath);
        }
 
        Boolean isNewFirmwareSupportSmartHome = entity.getIsNewFirmwareSupportSmartHome();
        if (isNewFirmwareSupportSmartHome != null) {
            stmt.bindLong(74, isNewFirmwareSupportSmartHome ? 1L: 0L);
        }
 
        String fwVersionBeforeUpgrade = entity.getFwVersionBeforeUpgrade();
        if (fwVersionBeforeUpgrade != null) {
            stmt.bindString(75, fwVersionBeforeUpgrade);
        }
 
        Boolean isSupportChinese = entity.getIsSupportChinese();
        if (isSupportChinese != null) {
            stmt.bindLong(76, isSupportChinese ? 1L: 0L);
        }
 
        String devicePushServer = entity.getDevicePushServer();
        if (devicePushServer != null) {
            stmt.bindString(77, devicePushServer);
        }
 
        Boolean isHaveShowEmailTips = entity.getIsHaveShowEmailTips();
        if (isHaveShowEmailTips != null) {
            stmt.bindLong(78, isHaveShowEmailTips ? 1L: 0L);
        }
 
        Boolean isSupportPlaybackCover = entity.getIsSupportPlaybackCover();
        if (isSupportPlaybackCover != null) {
            stmt.bindLong(79, isSupportPlaybackCover ? 1L: 0L);
        }
 
        Long DeviceAddTime = entity.getDeviceAddTime();
        if (DeviceAddTime != null) {
            // DeviceAddTime at index 80 and DeviceFakeAddTime at 81 below, in the same order as
            // the Property ordinals 79 and 80.
            stmt.bindLong(80, DeviceAddTime);
        }
 
        Long DeviceFakeAddTime = entity.getDeviceFakeAddTime();
        if (DeviceFakeAddTime != null) {
            stmt.bindLong(81, DeviceFakeAddTime);
        }
 
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(82, createAt);
        }
 
        String profileDeviceInfo = entity.getProfileDeviceInfo();
        if (profileDeviceInfo != null) {
            stmt.bindString(83, profileDeviceInfo);
        }
 
        Boolean isSupportRecordEnable = entity.getIsSupportRecordEnable();
        if (isSupportRecordEnable != null) {
            stmt.bindLong(84, isSupportRecordEnable ? 1L: 0L);
        }
 
        Boolean isSupportFtpEnable = entity.getIsSupportFtpEnable();
        if (isSupportFtpEnable != null) {
            stmt.bindLong(85, isSupportFtpEnable ? 1L: 0L);
        }
 
        Boolean isSupportEmailEnable = entity.getIsSupportEmailEnable();
        if (isSupportEmailEnable != null) {
            stmt.bindLong(86, isSupportEmailEnable ? 1L: 0L);
        }
 
        Boolean isSupportPushEnable = entity.getIsSupportPushEnable();
        if (isSupportPushEnable != null) {
            stmt.bindLong(87, isSupportPushEnable ? 1L: 0L);
        }
 
        Boolean isSupportBuzzerEnable = entity.getIsSupportBuzzerEnable();
        if (isSupportBuzzerEnable != null) {
            stmt.bindLong(88, isSupportBuzzerEnable ? 1L: 0L);
        }
 
        Boolean isSupportBuzzerTask = entity.getIsSupportBuzzerTask();
        if (isSupportBuzzerTask != null) {
            stmt.bindLong(89, isSupportBuzzerTask ? 1L: 0L);
        }
 
        Boolean isSupportWire = entity.getIsSupportWire();
        if (isSupportWire != null) {
            stmt.bindLong(90, isSupportWire ? 1L: 0L);
        }
 
        Integer wifiSignal = entity.getWifiSignal();
        if (wifiSignal != null) {
            stmt.bindLong(91, wifiSignal);
        }
 
        Boolean isShareDevice = entity.getIsShareDevice();
        if (isShareDevice != null) {
            stmt.bindLong(92, isShareDevice ? 1L: 0L);
        }
 
        Boolean isSupportCloudVideoPrivilege = entity.getIsSupportCloudVideoPrivilege();
        if (isSupportCloudVideoPrivilege != null) {
            stmt.bindLong(93, isSupportCloudVideoPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudTalkPrivilege = entity.getIsSupportCloudTalkPrivilege();
        if (isSupportCloudTalkPrivilege != null) {
            stmt.bindLong(94, isSupportCloudTalkPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudPushPrivilege = entity.getIsSupportCloudPushPrivilege();
        if (isSupportCloudPushPrivilege != null) {
            stmt.bindLong(95, isSupportCloudPushPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudPtzPrivilege = entity.getIsSupportCloudPtzPrivilege();
        if (isSupportCloudPtzPrivilege != null) {
            stmt.bindLong(96, isSupportCloudPtzPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudPreviewPrivilege = entity.getIsSupportCloudPreviewPrivilege();
        if (isSupportCloudPreviewPrivilege != null) {
            stmt.bindLong(97, isSupportCloudPreviewPrivilege ? 1L: 0L);
        }
 
        Boolean isSupportCloudReplayPrivilege = entity.getIsSupportCloudReplayPrivilege();
        if (isSupportCloudReplayPrivilege != null) {
            stmt.bindLong(98, isSupportCloudReplayPrivilege ? 1L: 0L);
        }
 
        Boolean isBinocularModeInDeviceList = entity.getIsBinocularModeInDeviceList();
        if (isBinocularModeInDeviceList != null) {
            stmt.bindLong(99, isBinocularModeInDeviceList ? 1L: 0L);
        }
 
        Boolean isSupportCloudConfig = entity.getIsSupportCloudConfig();
        if (isSupportCloudConfig != null) {
            stmt.bindLong(100, isSupportCloudConfig ? 1L: 0L);
        }
 
        Boolean isDeviceSupportFTP = entity.getIsDeviceSupportFTP();
        if (isDeviceSupportFTP != null) {
            // Last bind, index 101 for ordinal 100, so both overloads end at the same parameter.
            stmt.bindLong(101, isDeviceSupportFTP ? 1L: 0L);
        }
    }

    /**
     * Reads only the _id column at offset + 0, so the base class can get an entity's key from a
     * row without building the whole object.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // getLong returns a primitive and cannot express NULL, so the isNull check is what makes a
        // NULL _id come back as null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new DBDeviceInfo from one cursor row through its all-field constructor, passing the
     * 101 values in ordinal order. offset is the cursor column where this entity's columns start;
     * a plain query on this table passes 0, so deviceName comes from column 1. Every column is
     * checked with isNull first, because the numeric Cursor getters return primitives and cannot
     * express NULL.
     */
    @Override
    public DBDeviceInfo readEntity(Cursor cursor, int offset) {
        // Arguments must follow the constructor's parameter order exactly. Many arguments share a
        // type, so a swapped pair still compiles and exchanges two fields. Booleans are read as
        // getShort(...) != 0, so a stored 1 gives TRUE, 0 gives FALSE and NULL gives null.
        DBDeviceInfo entity = new DBDeviceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceIp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // devicePort
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceUid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // deviceEmail
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // deviceUserName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // devicePassword
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // channelCount
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // loginType
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isPushOn
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // armType
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // pushType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // pushUID
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // pushHandle
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // pushUIDKey
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // deviceType
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // tokenRefreshRsp
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isSupportRF
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // isSupportPush
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // isSupportWifi
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // rfVersion
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // isSupportReplay
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // isSupportAutoUpdate
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0, // isSupportAudioTask
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // isSupportEmailTask
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // isSupportPushTask
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // isSupportWifiTest
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // isSupportTimeFormat
            cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // isSupportSDCard
            cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // isIpc
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // isWifiIpc
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0, // isHasAdminPermission
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // deviceUidType
            cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0, // isSupportPlayback
            cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0, // isRfAlarmOpen
            cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36), // batteryPageLastReadTime
            cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0, // isSupportTalk
            cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0, // isHasAbilityData
            cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39), // deviceBatteryLifeForLive
            cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0, // isShowSetupWizard
            cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0, // isSupportQRCode
            cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0, // isBatteryDevice
            cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0, // isSupportSubStreamPlayback
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // HardwareVerString
            cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0, // isSupportHdd
            cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0, // isSupportRecordConfig
            cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0, // isSupportVideoStandardConfig
            cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0, // isSupportReboot
            cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0, // isSupportRecordSchedule
            cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0, // isSupportReplaySpeedUp
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // firmwareVersion
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // model
            cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0, // isSupportCloud
            cursor.isNull(offset + 54) ? null : cursor.getShort(offset + 54) != 0, // isCloudBind
            cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55), // supportCloudNewFirmwareUrl
            cursor.isNull(offset + 56) ? null : cursor.getShort(offset + 56) != 0, // isSupportInitAp
            cursor.isNull(offset + 57) ? null : cursor.getShort(offset + 57) != 0, // isSupportQrCodeSyncAp
            cursor.isNull(offset + 58) ? null : cursor.getShort(offset + 58) != 0, // isSupportNasBind
            cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59), // FCMPushToken
            cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60), // pushSecretKey
            cursor.isNull(offset + 61) ? null : cursor.getShort(offset + 61) != 0, // pushSuggestOpenNextTime
            cursor.isNull(offset + 62) ? null : cursor.getInt(offset + 62), // rfNumbers
            cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63), // remoteUid
            cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64), // indexMap
            cursor.isNull(offset + 65) ? null : cursor.getShort(offset + 65) != 0, // isCloudServiceActive
            cursor.isNull(offset + 66) ? null : cursor.getShort(offset + 66) != 0, // isSupportSmartHome
            cursor.isNull(offset + 67) ? null : cursor.getShort(offset + 67) != 0, // isSmartHomeOpen
            cursor.isNull(offset + 68) ? null : cursor.getShort(offset + 68) != 0, // isSignatureOpen
            cursor.isNull(offset + 69) ? null : cursor.getShort(offset + 69) != 0, // isSupportSignature
            cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70), // smartHomeFeatures
            cursor.isNull(offset + 71) ? null : cursor.getString(offset + 71), // ignoreUrgentUploadUpdateFilePath
            cursor.isNull(offset + 72) ? null : cursor.getString(offset + 72), // urgentUploadUpdateFilePath
            cursor.isNull(offset + 73) ? null : cursor.getShort(offset + 73) != 0, // isNewFirmwareSupportSmartHome
            cursor.isNull(offset + 74) ? null : cursor.getString(offset + 74), // fwVersionBeforeUpgrade
            cursor.isNull(offset + 75) ? null : cursor.getShort(offset + 75) != 0, // isSupportChinese
            cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76), // devicePushServer
            cursor.isNull(offset + 77) ? null : cursor.getShort(offset + 77) != 0, // isHaveShowEmailTips
            cursor.isNull(offset + 78) ? null : cursor.getShort(offset + 78) != 0, // isSupportPlaybackCover
            cursor.isNull(offset + 79) ? null : cursor.getLong(offset + 79), // DeviceAddTime
            cursor.isNull(offset + 80) ? null : cursor.getLong(offset + 80), // DeviceFakeAddTime
            cursor.isNull(offset + 81) ? null : cursor.getLong(offset + 81), // createAt
            cursor.isNull(offset + 82) ? null : cursor.getString(offset + 82), // profileDeviceInfo
            cursor.isNull(offset + 83) ? null : cursor.getShort(offset + 83) != 0, // isSupportRecordEnable
            cursor.isNull(offset + 84) ? null : cursor.getShort(offset + 84) != 0, // isSupportFtpEnable
            cursor.isNull(offset + 85) ? null : cursor.getShort(offset + 85) != 0, // isSupportEmailEnable
            cursor.isNull(offset + 86) ? null : cursor.getShort(offset + 86) != 0, // isSupportPushEnable
            cursor.isNull(offset + 87) ? null : cursor.getShort(offset + 87) != 0, // isSupportBuzzerEnable
            cursor.isNull(offset + 88) ? null : cursor.getShort(offset + 88) != 0, // isSupportBuzzerTask
            cursor.isNull(offset + 89) ? null : cursor.getShort(offset + 89) != 0, // isSupportWire
            cursor.isNull(offset + 90) ? null : cursor.getInt(offset + 90), // wifiSignal
            cursor.isNull(offset + 91) ? null : cursor.getShort(offset + 91) != 0, // isShareDevice
            cursor.isNull(offset + 92) ? null : cursor.getShort(offset + 92) != 0, // isSupportCloudVideoPrivilege
            cursor.isNull(offset + 93) ? null : cursor.getShort(offset + 93) != 0, // isSupportCloudTalkPrivilege
            cursor.isNull(offset + 94) ? null : cursor.getShort(offset + 94) != 0, // isSupportCloudPushPrivilege
            cursor.isNull(offset + 95) ? null : cursor.getShort(offset + 95) != 0, // isSupportCloudPtzPrivilege
            cursor.isNull(offset + 96) ? null : cursor.getShort(offset + 96) != 0, // isSupportCloudPreviewPrivilege
            cursor.isNull(offset + 97) ? null : cursor.getShort(offset + 97) != 0, // isSupportCloudReplayPrivilege
            cursor.isNull(offset + 98) ? null : cursor.getShort(offset + 98) != 0, // isBinocularModeInDeviceList
            cursor.isNull(offset + 99) ? null : cursor.getShort(offset + 99) != 0, // isSupportCloudConfig
            cursor.isNull(offset + 100) ? null : cursor.getShort(offset + 100) != 0 // isDeviceSupportFTP
        );
        // Every field of the returned object comes from the row, including null for each NULL
        // column.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing object from a cursor row, with the same offset rule as
     * the constructor-based readEntity. A NULL column sets the field to null, so no value from the
     * object's earlier state survives the call.
     */
    @Override
    public void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        // The id is overwritten too, so reading a row with a different _id into this object
        // changes its key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Each setter reads the column at offset + ordinal. deviceName uses offset + 1, the same
        // position as the constructor-based readEntity.
        entity.setDeviceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceIp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDevicePort(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeviceEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceUserName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDevicePassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Integer columns are read with getInt, so channelCount comes from offset + 8 as an int
        // and is boxed for the setter.
        entity.setChannelCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLoginType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        // Same 0/1 decoding as in the other readEntity: any non-zero short, such as 1, sets TRUE,
        // and 0 sets FALSE.
        entity.setIsPushOn(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setArmType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPushType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setPushUID(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPushHandle(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setPushUIDKey(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDeviceType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTokenRefreshRsp(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setIsSupportRF(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setIsSupportPush(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setIsSupportWifi(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setRfVersion(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setIsSupportReplay(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setIsSupportAutoUpdate(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setIsSupportAudioTask(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setIsSupportEmailTask(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setIsSupportPushTask(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setIsSupportWifiTest(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setIsSupportTimeFormat(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setIsSupportSDCard(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setIsIpc(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setIsWifiIpc(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setIsHasAdminPermission(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        entity.setDeviceUidType(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setIsSupportPlayback(cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0);
        entity.setIsRfAlarmOpen(cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0);
        // The Long column at offset + 36 is read with getLong, so the full 64-bit value bound by
        // bindValues comes back unchanged.
        entity.setBatteryPageLastReadTime(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
        entity.setIsSupportTalk(cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0);
        entity.setIsHasAbilityData(cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0);
        entity.setDeviceBatteryLifeForLive(cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39));
        entity.setIsShowSetupWizard(cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0);
        entity.setIsSupportQRCode(cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0);
        entity.setIsBatteryDevice(cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0);
        entity.setIsSupportSubStreamPlayback(cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0);
        // setHardwareVerString keeps the capital-H spelling. The value is read from offset + 44
        // with getString.
        entity.setHardwareVerString(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setIsSupportHdd(cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0);
        entity.setIsSupportRecordConfig(cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0);
        entity.setIsSupportVideoStandardConfig(cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0);
        entity.setIsSupportReboot(cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0);
        entity.setIsSupportRecordSchedule(cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0);
        entity.setIsSupportReplaySpeedUp(cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0);
        entity.setFirmwareVersion(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setModel(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setIsSupportCloud(cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0);
        entity.setIsCloudBind(cursor.isNull(offset + 54) ? null : cursor.getShort(offset + 54) != 0);
        entity.setSupportCloudNewFirmwareUrl(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
        entity.setIsSupportInitAp(cursor.isNull(offset + 56) ? null : cursor.getShort(offset + 56) != 0);
        entity.setIsSupportQrCodeSyncAp(cursor.isNull(offset + 57) ? null : cursor.getShort(offset + 57) != 0);
        entity.setIsSupportNasBind(cursor.isNull(offset + 58) ? null : cursor.getShort(offset + 58) != 0);
        entity.setFCMPushToken(cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59));
        entity.setPushSecretKey(cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60));
        entity.setPushSuggestOpenNextTime(cursor.isNull(offset + 61) ? null : cursor.getShort(offset + 61) != 0);
        entity.setRfNumbers(cursor.isNull(offset + 62) ? null : cursor.getInt(offset + 62));
        entity.setRemoteUid(cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63));
        entity.setIndexMap(cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64));
        entity.setIsCloudServiceActive(cursor.isNull(offset + 65) ? null : cursor.getShort(offset + 65) != 0);
        entity.setIsSupportSmartHome(cursor.isNull(offset + 66) ? null : cursor.getShort(offset + 66) != 0);
        entity.setIsSmartHomeOpen(cursor.isNull(offset + 67) ? null : cursor.getShort(offset + 67) != 0);
        entity.setIsSignatureOpen(cursor.isNull(offset + 68) ? null : cursor.getShort(offset + 68) != 0);
        entity.setIsSupportSignature(cursor.isNull(offset + 69) ? null : cursor.getShort(offset + 69) != 0);
        entity.setSmartHomeFeatures(cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70));
        entity.setIgnoreUrgentUploadUpdateFilePath(cursor.isNull(offset + 71) ? null : cursor.getString(offset + 71));
        entity.setUrgentUploadUpdateFilePath(cursor.isNull(offset + 72) ? null : cursor.getString(offset + 72));
        entity.setIsNewFirmwareSupportSmartHome(cursor.isNull(offset + 73) ? null : cursor.getShort(offset + 73) != 0);
        entity.setFwVersionBeforeUpgrade(cursor.isNull(offset + 74) ? null : cursor.getString(offset + 74));
        entity.setIsSupportChinese(cursor.isNull(offset + 75) ? null : cursor.getShort(offset + 75) != 0);
        entity.setDevicePushServer(cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76));
        entity.setIsHaveShowEmailTips(cursor.isNull(offset + 77) ? null : cursor.getShort(offset + 77) != 0);
        entity.setIsSupportPlaybackCover(cursor.isNull(offset + 78) ? null : cursor.getShort(offset + 78) != 0);
        // DeviceAddTime and DeviceFakeAddTime below come from offsets + 79 and + 80. Their order
        // matters, since both are Longs and a swap would not be caught by the compiler.
        entity.setDeviceAddTime(cursor.isNull(offset + 79) ? null : cursor.getLong(offset + 79));
        entity.setDeviceFakeAddTime(cursor.isNull(offset + 80) ? null : cursor.getLong(offset + 80));
        entity.setCreateAt(cursor.isNull(offset + 81) ? null : cursor.getLong(offset + 81));
        entity.setProfileDeviceInfo(cursor.isNull(offset + 82) ? null : cursor.getString(offset + 82));
        entity.setIsSupportRecordEnable(cursor.isNull(offset + 83) ? null : cursor.getShort(offset + 83) != 0);
        entity.setIsSupportFtpEnable(cursor.isNull(offset + 84) ? null : cursor.getShort(offset + 84) != 0);
        entity.setIsSupportEmailEnable(cursor.isNull(offset + 85) ? null : cursor.getShort(offset + 85) != 0);
        entity.setIsSupportPushEnable(cursor.isNull(offset + 86) ? null : cursor.getShort(offset + 86) != 0);
        entity.setIsSupportBuzzerEnable(cursor.isNull(offset + 87) ? null : cursor.getShort(offset + 87) != 0);
        entity.setIsSupportBuzzerTask(cursor.isNull(offset + 88) ? null : cursor.getShort(offset + 88) != 0);
        entity.setIsSupportWire(cursor.isNull(offset + 89) ? null : cursor.getShort(offset + 89) != 0);
        entity.setWifiSignal(cursor.isNull(offset + 90) ? null : cursor.getInt(offset + 90));
        entity.setIsShareDevice(cursor.isNull(offset + 91) ? null : cursor.getShort(offset + 91) != 0);
        entity.setIsSupportCloudVideoPrivilege(cursor.isNull(offset + 92) ? null : cursor.getShort(offset + 92) != 0);
        entity.setIsSupportCloudTalkPrivilege(cursor.isNull(offset + 93) ? null : cursor.getShort(offset + 93) != 0);
        entity.setIsSupportCloudPushPrivilege(cursor.isNull(offset + 94) ? null : cursor.getShort(offset + 94) != 0);
        entity.setIsSupportCloudPtzPrivilege(cursor.isNull(offset + 95) ? null : cursor.getShort(offset + 95) != 0);
        entity.setIsSupportCloudPreviewPrivilege(cursor.isNull(offset + 96) ? null : cursor.getShort(offset + 96) != 0);
        entity.setIsSupportCloudReplayPrivilege(cursor.isNull(offset + 97) ? null : cursor.getShort(offset + 97) != 0);
        entity.setIsBinocularModeInDeviceList(cursor.isNull(offset + 98) ? null : cursor.getShort(offset + 98) != 0);
        entity.setIsSupportCloudConfig(cursor.isNull(offset + 99) ? null : cursor.getShort(offset + 99) != 0);
        // Last column, at offset + 100. A new field would need its own setter call at offset +
        // 101, together with a matching argument in the constructor-based readEntity.
        entity.setIsDeviceSupportFTP(cursor.isNull(offset + 100) ? null : cursor.getShort(offset + 100) != 0);
     }
    
    /**
     * Called after an insert with the row id SQLite returned. Because _id is INTEGER PRIMARY KEY,
     * it is the rowid, so rowId is the new row's _id. For example, if the largest id ever used is
     * 7 and the entity's id was null, SQLite picks 8, the object's id becomes 8, and 8 is returned
     * as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        // Writing the id back lets a later update or delete of this same object find its row. When
        // the caller had set the id explicitly, rowId equals that id, so the value does not
        // change.
        entity.setId(rowId);
        // The returned key is the same value just stored on the entity, boxed as a Long for the
        // base class.
        return rowId;
    }
    
    /**
     * Uses the id as the key. Both a null entity and an entity whose id is still null give null,
     * so the result alone cannot tell those two cases apart.
     */
    @Override
    public Long getKey(DBDeviceInfo entity) {
        // This check covers only a null entity. An entity with a null id falls through to getId
        // and also returns null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBDeviceInfo entity) {
        // Only a null id counts as having no key: an id of 0 or any negative number still returns
        // true.
        return entity.getId() != null;
    }

    /**
     * Returning true declares that DBDeviceInfo objects can change after creation, which the
     * setter-based readEntity and updateKeyAfterInsert both rely on when they write into an
     * existing object.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
