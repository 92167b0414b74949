package com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone;

/**
 * The siren (ringtone) settings of a channel. Filled by Channel.getRingtoneCfgCallback
 * (E_BC_CMD_GET_RINGTONE_CFG) and written back with nativeRemoteSetRingtoneCfg.
 */
public class RingtoneCfg {
    // How long the siren sounds, in seconds.
    public int iTimeout;
    // 0 the built-in siren, 1 the file the user recorded.
    public int iRingtoneSelect;
    public int iVolume;
    // 1 when the warning sound before an alarm is on.
    public int preAlarm;

    @Override
    public String toString() {
        return "RingtoneCfg{" + "iTimeout=" + iTimeout + ", iRingtoneSelect=" + iRingtoneSelect + ", iVolume="
                + iVolume + ", preAlarm=" + preAlarm + '}';
    }
}
