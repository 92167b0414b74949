package com.android.bc.realplay;

import com.android.bc.player.consolefragment.ConsolePTZFragment;

import java.util.List;
import java.util.Map;

/**
 * Receives PTZ panel actions from the UI: direction, presets, zoom, focus, auto and stop, guard
 * point and self-test config.
 */
public interface PTZActionHandler {
    /**
     * This function will call the ptz function to control the direction of the device
     *
     * @param action a enum value (left, right, up, down)
     */
    void OnDirectionAction(PTZ_ACTION action);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////   preset management operation                                                        /////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This function will go to the record position by a position index
     *
     * @param mPresetID a position index, stand for the position list
     */
    void presetGoToAction(int mPresetID);

    /**
     * Add the location of the current preset.
     *
     * @param presetName the preset name
     */
    void presetMarkAction(String presetName);

    /**
     * Update the preset list.
     */
    void presetGetAction();

    /**
     * This function will delete presets
     *
     * @param presetIdList the presets id list will be deleted
     */
    void presetDeleteAction(List<Integer> presetIdList);

    /**
     * Gets the marking location information.
     *
     * @return map, the key is location ID, values are pit names
     */
    Map<Integer, String> getMarkingPositions();

    /**
     * where the panel is zoomed in
     */
    void onZoomInAction();

    /**
     * where the panel is zoomed out
     */
    void onZoomOutAction();

    /**
     * where the focus of the panel is added
     */
    void onFocusAddAction();

    /**
     * where the focus of the panel is reduced
     */
    void onFocusReduceAction();

    /**
     * where the auto loop button on the panel is done
     */
    void onAutoAction();

    /**
     * touch the stop button of the panel
     */
    void onStopAction();

    /**
     * Guard point and self-test get/set take no arguments, so any values must come from the
     * implementation's own state.
     */
    void getGuardPointInfo();

    void setGuardPintInfo();

    void getZoomAndFocusInfoWithoutCallbackAction();

    /**
     * Registration takes a PTZController.PTZViewDelegate, but unregistration takes a
     * ConsolePTZFragment.
     */
    void registerViewDelegate(PTZController.PTZViewDelegate delegate);

    void unRegisterViewDelegate(ConsolePTZFragment resettableValue);

    void getZoomAndFocusInfoAction();

    /**
     * isZoom selects zoom or focus; progress is the value applied to that one.
     */
    void setZoomOrFocusInfo(boolean isZoom, int progress);

    void getPTSelfTestConfig();

    void setPTSelfTestConfig();

}
