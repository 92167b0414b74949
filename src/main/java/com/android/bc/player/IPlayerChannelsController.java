/*
 * Callbacks that a player's channel controller receives: screen-mode changes as will and did
 * pairs, selection and visibility changes, toolbar button taps, and sound, reconnect and
 * manual-alarm events. It also receives device login, ability and camera-state changes, network
 * and unbind events, and destroy. The two accept methods return booleans that let the controller
 * allow or refuse a screen-mode change or an electronic zoom-in.
 */
package com.android.bc.player;

import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_NET_TYPE;

public interface IPlayerChannelsController {
    void onBtnClearClicked();
    void onScreenModeWillChange(PLAYER_DEF.SCREEN_MODE oldMode, PLAYER_DEF.SCREEN_MODE newMode);
    void onScreenModeDidChanged(PLAYER_DEF.SCREEN_MODE oldMode, PLAYER_DEF.SCREEN_MODE newMode);
    void onSelectedChannelChanged(Channel selectedBefore, Channel selectedAfter);
    void onVisibleChannelsChanged();
    void onBtnPlayClicked();
    void onBtnRecordClicked();
    void onBtnCaptureClicked();
    void onBtnFluentClicked();
    void onBtnBalanceClicked();
    void onSoundStateChanged(boolean isOn);
    void onReconnectViewClick(int channelId);
    void onManualAlarmClick();
    void onDeviceLoginStateChanged(Device device);

    // acceptance
    boolean acceptChangeScreenMode();
    boolean acceptElectronicZoomIn();

    void onNetworkChanged(BC_NET_TYPE netType);

    void onUnbindCamera();

    // device ability
    void onDeviceAbilityChanged(Device device);
    void onDeviceCameraStateChanged(Device device);

    // destroy
    void onDestroy();
}
