package com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone;

/**
 * What a custom siren file must look like for a channel: its largest size and the audio format
 * it is encoded in. Filled by Channel.getRingtoneAbilityCallback (E_BC_CMD_GET_RINGTONE_ABILITY).
 */
public class RingtoneAbility {
    public int iMaxCapacity;
    public int eAudioType;
    public int iSampleRate;
    // Bits per sample: 8 or 16.
    public int iSamplePrecision;
    public int iLengthPerEncoder;
    // 0 mono, 1 stereo.
    public int eSoundTrack;

    @Override
    public String toString() {
        return "RingtoneAbility{" + "iMaxCapacity=" + iMaxCapacity + ", eAudioType=" + eAudioType + ", iSampleRate="
                + iSampleRate + ", iSamplePrecision=" + iSamplePrecision + ", iLengthPerEncoder=" + iLengthPerEncoder
                + ", eSoundTrack=" + eSoundTrack + '}';
    }
}
