package com.android.bc.component.Cruise;

/**
 * A preset position of the camera that a cruise can visit.
 */
public class PresetItemData {
    public int presetId;
    public String presetName;

    public PresetItemData(int presetId, String presetName) {
        this.presetId = presetId;
        this.presetName = presetName;
    }
}
