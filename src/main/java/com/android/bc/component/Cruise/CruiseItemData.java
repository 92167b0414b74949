package com.android.bc.component.Cruise;

/**
 * One stop of a cruise: the preset the camera goes to, how fast it turns there, and how many
 * seconds it stays.
 */
public class CruiseItemData {
    public static final int MIN_SPEED = 1;
    public static final int MAX_SPEED = 64;
    public static final int MIN_TIME = 1;
    public static final int MAX_TIME = 60;

    public int presetId;
    public String presetName;
    public int speed;
    public int time;

    public CruiseItemData(int presetId, String presetName, int speed, int time) {
        this.presetId = presetId;
        this.presetName = presetName;
        this.speed = speed;
        this.time = time;
    }
}
