package com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone;

/**
 * The custom siren file a channel holds. Filled by Channel.getRingtoneFileInfoCallback
 * (E_BC_CMD_GET_RINGTONE_FILE_INFO); a size of 0 means the device has none.
 */
public class RingtoneFileInfo {
    public int fileSize;
    public String sourceFileName;
    // The name of the file after its conversion to ADPCM for the device.
    public String adpcmFileName;

    @Override
    public String toString() {
        return "RingtoneFileInfo{" + "fileSize=" + fileSize + ", sourceFileName='" + sourceFileName + '\''
                + ", adpcmFileName='" + adpcmFileName + '\'' + '}';
    }
}
