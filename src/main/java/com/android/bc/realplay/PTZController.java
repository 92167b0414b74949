/*
 * Turns pan, tilt, zoom, focus, preset, guard-point and self-test requests from a player view into
 * commands on the player's current channel, and reports outcomes back through a PTZViewDelegate.
 * Each action fetches the current channel and its device, often requests an asynchronous open,
 * then queues the command on the device with device.post or channel.postAsync. Replies arrive
 * through CMDSubscriptionCenter listeners, four of which are kept in fields and unsubscribed by
 * onDestroy. Direction presses are throttled on a Handler through PTZRunnable. Names of presets
 * being saved wait in a synchronized map until the device confirms or rejects them.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.player.consolefragment.ConsolePTZFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.PTZ.GuardPointInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the preview-channel lifecycle hooks and the PTZ action handler for one player;
 * the current channel is looked up again on every call, so a channel switch needs no reset here.
 */
public class PTZController implements IPreviewChannelController, PTZActionHandler {

    private static final String TAG = "PTZController";

    /**
     * Speed for every command this class sends, since all callers use the one-argument ptzAction:
     * 0x20 is 32.
     */
    public static final int DEFAULT_PTZ_SPEED = 0x20;

    private final IPlayerChannelProvider mChannelProvider;
    private final IPlayerStateProvider mPlayerStateProvider;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the controller; delayed direction runnables and several view callbacks run there.
     */
    private final Handler mHandler;
    /**
     * Flipped by onAutoAction and forced back to false when a STOP direction arrives.
     */
    private boolean mAutoOpen = false;
    /**
     * Starts as a no-op delegate so callbacks have a target before a view registers.
     */
    private PTZViewDelegate mDelegate = new PTZViewDelegate.DefaultDelegate();

    /**
     * Direction runnable still waiting on mHandler in speed-control mode; kept so that a newer
     * press or a STOP can remove it before it runs.
     */
    private PTZRunnable mRunnable;
    /**
     * Last direction queued by OnDirectionAction; starting at NONE means the first press is always
     * sent in the non-speed mode.
     */
    private PTZ_ACTION mLastPtzDirection = PTZ_ACTION.NONE;
    /**
     * Pending preset names keyed by slot index: written by presetMarkAction, read and removed in
     * the set-preset reply listener and in presetSetFailed's posted runnable, which run outside
     * the calling method.
     */
    private final Map<Integer, String> mMarkingPositionMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Listeners held so they can be replaced or unsubscribed; mPresetSetCallbackDelegate is shared
     * by mark and delete, so starting one replaces the other's pending listener.
     */
    private ICallbackDelegate mPresetGetCallbackDelegate;
    private ICallbackDelegate mPresetSetCallbackDelegate;
    private ICallbackDelegate mGetZoomAndFocusInfoCallbackDelegate;
    private ICallbackDelegate mGetZoomAndFocusInfoWithoutCallbackDelegate;
    /**
     * Collects per-index results during presetDeleteAction and hands them to the finish listener
     * set there.
     */
    private final MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();

    /**
     * Must run on a thread that has a Looper, because new Handler() with no arguments takes the
     * current thread's Looper and throws when there is none.
     */
    PTZController(
            IPlayerChannelProvider channelProvider,
            IPlayerStateProvider playerStateProvider) {
        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;
        mHandler = new Handler();
    }

    @Override
    public void registerViewDelegate(PTZViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Resets to the no-op delegate whatever the argument, so later replies are dropped instead of
     * reaching the old view.
     */
    @Override
    public void unRegisterViewDelegate(ConsolePTZFragment viewDelegateFinish) {
        mDelegate = new PTZViewDelegate.DefaultDelegate();
    }

    /**
     * Returns the live synchronized map, not a copy, so callers see entries appear and vanish as
     * marks are confirmed or fail; iterating it requires synchronizing on the map.
     */
    @Override
    public Map<Integer, String> getMarkingPositions() {
        return mMarkingPositionMap;
    }

    /**
     * Loads slider info with full feedback. With no channel, no device or no slider support it
     * returns with no callback at all. Otherwise onLoadingZoomAndFocusSliderInfo comes first on
     * the caller's thread, followed by the failed callback if the device is not open or the send
     * fails, or by the reply's result.
     */
    @Override
    public void getZoomAndFocusInfoAction() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            return;
        }

        if (!channel.isSupportZoomAndFocusSliderDb()) {
            return;
        }

        mDelegate.onLoadingZoomAndFocusSliderInfo();

        device.openDeviceAsync();
        // The device state is read inside the posted task, after openDeviceAsync was requested;
        // any state other than open-succeeded is reported as a failure from that task.
        device.post(() -> {
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                mDelegate.onLoadingZoomAndFocusSliderInfoFailed();
                return;
            }

            int ret = channel.remoteGetZoomAndFocusInfoJni();
            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                mDelegate.onLoadingZoomAndFocusSliderInfoFailed();
                return;
            }

            // Built once and reused, so repeated calls subscribe the same listener object and
            // onDestroy holds a single reference to remove; it calls mDelegate directly on
            // whatever thread delivers the reply.
            if (mGetZoomAndFocusInfoCallbackDelegate == null) {
                mGetZoomAndFocusInfoCallbackDelegate = (delegator, rspCode, param) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        mDelegate.onLoadingZoomAndFocusSliderInfoFailed();
                        return;

                    }
                    mDelegate.onLoadingZoomAndFocusSliderInfoSuccess();
                };
            }

            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_ZOOM_FOCUS_INFO, channel, mGetZoomAndFocusInfoCallbackDelegate);
        });
    }

    /**
     * Same request as getZoomAndFocusInfoAction but quiet: no loading callback, failures are only
     * logged or dropped, and only an OK reply reaches the delegate as
     * onLoadingZoomAndFocusSliderInfoSuccess.
     */
    @Override
    public void getZoomAndFocusInfoWithoutCallbackAction() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            return;
        }

        if (!channel.isSupportZoomAndFocusSliderDb()) {
            return;
        }

        device.openDeviceAsync();
        device.post(() -> {
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                return;
            }

            int ret = channel.remoteGetZoomAndFocusInfoJni();
            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                Log.d(TAG, "isFailedNoCallback: getZoomAndFocusInfoWithoutCallbackAction");
                return;
            }

            // Kept separate from the loud variant's listener, so both can be subscribed at once
            // and onDestroy removes each.
            if (mGetZoomAndFocusInfoWithoutCallbackDelegate == null) {
                mGetZoomAndFocusInfoWithoutCallbackDelegate = (delegator, rspCode, param) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        return;
                    }
                    mDelegate.onLoadingZoomAndFocusSliderInfoSuccess();
                };
            }
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_ZOOM_FOCUS_INFO, channel, mGetZoomAndFocusInfoWithoutCallbackDelegate);
        });
    }

    /**
     * Sends one offset, to zoom when isZoomNotFocus is true or to focus otherwise; it skips the
     * slider-support check the getters use, reports nothing to the view, and a device that is not
     * open drops the request.
     */
    @Override
    public void setZoomOrFocusInfo(boolean isZoomNotFocus, int offsetValue) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            return;
        }

        device.openDeviceAsync();
        device.post(() -> {
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                return;
            }
            channel.remoteSetZoomOrFocusJni(isZoomNotFocus, offsetValue);
        });
    }

    /**
     * Asks the device for its guard point. postAsync pairs the command with E_BC_CMD_GET_GUARD and
     * the reply listener; a send failure or a non-OK reply is only logged.
     */
    @Override
    public void getGuardPointInfo(){
        Log.d(TAG,"getGuardPointInfo");
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            Log.d(TAG, "getGuardPointInfo channel is null ");
            return;
        }
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.getGuardInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorCode, int rspCode) {
                Log.d(TAG, "send getGuardPointInfo command failed");
            }
        }, BC_CMD_E.E_BC_CMD_GET_GUARD, (delegator, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                Log.d(TAG, "getGuardPointInfo failed");
                return;
            }
            Log.d(TAG, "getGuardPointInfo success");
            // The reply's param is not read; the info comes from the channel's remote manager, and
            // a null info or getHasGuardPoint() other than 1 reports false.
            GuardPointInfo guardPointInfo = channel.getChannelRemoteManager().getGuardPointInfo();
            if (mDelegate!=null) {
                mDelegate.onGetGuardInfoSuccess(guardPointInfo != null && guardPointInfo.getHasGuardPoint() == 1);
            }
        });
    }

    /**
     * Writes back the guard info already cached on the channel's remote manager, so something must
     * have filled that cache first; with no cached info nothing is sent. The fourth argument is
     * the constant 2 and the outcome is only logged.
     */
    @Override
    public void setGuardPintInfo(){
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }
        Device device = channel.getDevice();
        // As in the other actions, channel is null-checked above before use.
        GuardPointInfo guardPointInfo = channel.getChannelRemoteManager().getGuardPointInfo();
        if (device == null || guardPointInfo == null) {
            return;
        }
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.setGuardInfoJni(
                        guardPointInfo.getEnable(),
                        guardPointInfo.getHasGuardPoint(),
                        guardPointInfo.getTimeout(),
                        2);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorCode, int rspCode) {
                Log.d(TAG, "send setGuardPintInfo command failed");
            }
        }, BC_CMD_E.E_BC_CMD_SET_GUARD, (delegator, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                Log.d(TAG, "getGuardPointInfo failed");
                return;
            }
            Log.d(TAG, "getGuardPointInfo success");
        });
    }

    /**
     * Reads the self-test state. Both a send failure and any reply end in onGetPTSelfTestOver,
     * with true only for an OK reply and the state read from the remote manager at that moment, so
     * a failure still passes the last cached state.
     */
    @Override
    public void getPTSelfTestConfig(){
        Channel channel = mChannelProvider.getCurrentChannel();
        // A missing channel or a missing device leads to the error tag.
        if (channel == null || channel.getDevice() == null) {
            Utility.showErrorTag();
            return;
        }
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.getPTSelfTestConfigJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorCode, int rspCode) {
                Log.d(TAG, "send getPTSelfTestConfig command failed");
                if (mDelegate!=null){
                    mDelegate.onGetPTSelfTestOver(false,channel.getChannelRemoteManager().getPTSelfTestState());
                }
            }
        }, BC_CMD_E.E_BC_CMD_GET_PT_SELF_TEST_CFG, (delegator, rspCode, param) -> {
            if (mDelegate!=null){
                mDelegate.onGetPTSelfTestOver(BC_RSP_CODE.E_BC_RSP_OK == rspCode,channel.getChannelRemoteManager().getPTSelfTestState());
            }
        });
    }

    /**
     * Starts a self-test on the current channel; a send failure reports false, and the reply
     * listener reports true only for an OK code. Unlike the other postAsync calls here, this one
     * passes an extra argument of 60.
     */
    @Override
    public void setPTSelfTestConfig(){
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.startPTSelfTestConfigJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorCode, int rspCode) {
                Log.d(TAG, "send setPTSelfTestConfig command failed");
                if (mDelegate!=null){
                    mDelegate.onSetPTSelfTestOver(false);
                }
            }
        }, BC_CMD_E.E_BC_CMD_START_PT_SELF_TEST, (delegator, rspCode, param) -> {
            // Replies whose delegator is not this same channel are ignored.
            if (delegator instanceof Channel && delegator.equals(channel)) {
                if (mDelegate!=null){
                    mDelegate.onSetPTSelfTestOver(BC_RSP_CODE.E_BC_RSP_OK == rspCode);
                }
            }
        },60);
    }

    //点击的时候
    @Override
    public void OnDirectionAction(final PTZ_ACTION ptzDirection) {
        // STOP cancels any pending direction command and turns off auto scan
        if (ptzDirection == PTZ_ACTION.STOP) {
            // Removing the pending runnable means a direction queued under 250 ms ago never
            // reaches the device; the STOP itself then falls through and is queued or posted below
            // like any other action.
            if (mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
            }

            if (mDelegate != null) {
                mDelegate.autoDisabled();
            }

            mAutoOpen = false;
        }

        // NONE sends nothing and leaves mLastPtzDirection as it was, so a later press of the
        // previous direction is still a repeat in the non-speed mode.
        if (PTZ_ACTION.NONE == ptzDirection) {
            return;
        }

        // In speed-control mode each press replaces the queued one and waits 250 ms, so only the
        // last of a burst is sent: UP then LEFT 100 ms apart sends just LEFT, 250 ms after the
        // LEFT press.
        if (AppClient.getIsPTZControlSpeed()) {

            if (mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
                mRunnable = null;
            }
            mRunnable = new PTZRunnable(ptzDirection);

            mHandler.postDelayed(mRunnable, 250);

            mLastPtzDirection = ptzDirection;
        } else {

            // Without speed control a direction is posted at once but only when it differs from
            // the last: UP, UP, LEFT sends UP and LEFT. STOP counts as well, so two STOPs in a row
            // send one.
            if (mLastPtzDirection != ptzDirection) {
                mHandler.post(new PTZRunnable(ptzDirection));
                mLastPtzDirection = ptzDirection;
            }
        }
    }

    /**
     * Toggles mAutoOpen but always sends AUTO_OPEN, which, like AUTO_CLOSE, runs ptzScanAuto; it
     * still passes through the preview gate in ptzAction.
     */
    @Override
    public void onAutoAction() {
        mAutoOpen = !mAutoOpen;
        ptzAction(PTZ_ACTION.AUTO_OPEN);
    }

    @Override
    public void onFocusAddAction() {
        ptzAction(PTZ_ACTION.FOCUS_ADD);
    }

    @Override
    public void onFocusReduceAction() {
        ptzAction(PTZ_ACTION.FOCUS_REDUCE);
    }

    @Override
    public void onZoomInAction() {
        ptzAction(PTZ_ACTION.ZOOM_IN);
    }

    @Override
    public void onZoomOutAction() {
        ptzAction(PTZ_ACTION.ZOOM_OUT);
    }

    @Override
    public void onStopAction() {
        ptzAction(PTZ_ACTION.STOP);
    }

    @Override
    public void onDeviceLoginStateChanged(Device delegator) {
        // Ignore this.
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE netType) {
        // Ignore this
    }

    /**
     * Acts only when the changed device is the current channel's device, and posts to mHandler so
     * refreshView runs on the controller's Looper thread.
     */
    @Override
    public void onDeviceAbilityChanged(Device delegator) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        Device device = channel.getDevice();
        if (device == null || !device.equals(delegator)) {
            return;
        }

        mHandler.post(() -> {
            if (null != mDelegate) {
                mDelegate.refreshView();
            }
        });
    }

    /**
     * Unconditional: shows the not-supported state through mHandler.
     */
    @Override
    public void onCameraUnbind() {
        mHandler.post(() -> {
            if (null != mDelegate) {
                mDelegate.showNotSupport();
            }
        });
    }

    /**
     * Removes the four stored listeners; the guard-point and self-test listeners are handed to
     * postAsync and not held here.
     */
    @Override
    public void onDestroy() {
        CMDSubscriptionCenter.unsubscribe(mPresetGetCallbackDelegate);
        CMDSubscriptionCenter.unsubscribe(mPresetSetCallbackDelegate);
        CMDSubscriptionCenter.unsubscribe(mGetZoomAndFocusInfoCallbackDelegate);
        CMDSubscriptionCenter.unsubscribe(mGetZoomAndFocusInfoWithoutCallbackDelegate);
    }

    /**
     * Every action in this class goes through this overload, so all commands use
     * DEFAULT_PTZ_SPEED.
     */
    private void ptzAction(PTZ_ACTION action) {
        ptzAction(action, DEFAULT_PTZ_SPEED);
    }

    /**
     * Validates and sends one PTZ command. Guards run in order: a player context, a current
     * channel with a device, the preview gate, then the zoom/focus and pan/tilt capability checks.
     * The command runs inside device.post, while the animation is shown at once on the caller's
     * thread whatever the device later does.
     */
    private void ptzAction(PTZ_ACTION action, int speed) {
        Log.d(TAG, "ptzAction: " + action);

        if (mPlayerStateProvider.getPlayerContext() == null) {
            Log.e(TAG, "(ptzAction) --- null context");
            return;
        }

        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            return;
        }

        // Only STOP passes regardless of preview status; any other action continues only when
        // getPreviewStatus() is -3. For example, ZOOM_IN with status 0 returns here before any
        // capability check.
        if ((PTZ_ACTION.STOP == action) || (-3 == channel.getPreviewStatus())) {
            // Ignore
        } else {
            return;
        }

        // Zoom and focus need getIsSupportZoomAndFocus(); iris and auto-scan actions fall under
        // neither capability check.
        if (!channel.getIsSupportZoomAndFocus()
                && (PTZ_ACTION.ZOOM_IN == action || PTZ_ACTION.ZOOM_OUT == action || PTZ_ACTION.FOCUS_ADD == action || PTZ_ACTION.FOCUS_REDUCE == action)) {
            return;
        }

        // All eight directions need getIsSupportPT(); STOP is never blocked here.
        if (!channel.getIsSupportPT() && (PTZ_ACTION.DIR_UP_LEFT == action || PTZ_ACTION.DIR_UP == action
                || PTZ_ACTION.DIR_UP_RIGHT == action || PTZ_ACTION.DIR_LEFT == action || PTZ_ACTION.DIR_RIGHT == action
                || PTZ_ACTION.DIR_DOWN_LEFT == action || PTZ_ACTION.DIR_DOWN == action || PTZ_ACTION.DIR_DOWN_RIGHT == action)) {
            return;
        }

        // The switch runs in the device's queue with speed captured from the caller; values
        // without a case only log an error.
        device.post(() -> {

            Log.d(TAG, "ptzAction---" + action);
            switch (action) {
                // AUTO_OPEN and AUTO_CLOSE share ptzScanAuto, so both send the same command.
                case AUTO_OPEN:
                case AUTO_CLOSE:
                    channel.ptzScanAuto(speed);
                    break;
                case IRIS_ADD:
                    channel.ptzIrisOpen(speed);
                    break;
                case IRIS_REDUCE:
                    channel.ptzIrisClose(speed);
                    break;
                case FOCUS_ADD:
                    channel.ptzFocusNear(speed);
                    Log.d(TAG, "onSeek: focus add");
                    break;
                case FOCUS_REDUCE:
                    channel.ptzFocusFar(speed);
                    Log.d(TAG, "onSeek: focus minus");
                    break;
                case ZOOM_IN:
                    channel.ptzZoomIn(speed);
                    break;
                case ZOOM_OUT:
                    channel.ptzZoomOut(speed);
                    break;
                case STOP:
                    channel.ptzStop();
                    break;
                case DIR_UP_LEFT:
                    channel.ptzUpLeft(speed);
                    break;
                case DIR_UP:
                    channel.ptzUp(speed);
                    break;
                case DIR_UP_RIGHT:
                    channel.ptzUpRight(speed);
                    break;
                case DIR_LEFT:
                    channel.ptzLeft(speed);
                    break;
                case DIR_RIGHT:
                    channel.ptzRight(speed);
                    break;
                case DIR_DOWN_LEFT:
                    channel.ptzDownLeft(speed);
                    break;
                case DIR_DOWN:
                    channel.ptzDown(speed);
                    break;
                case DIR_DOWN_RIGHT:
                    channel.ptzDownRight(speed);
                    break;
                default:
                    Log.e(TAG, "(ptzAction) --- unknow action: " + action);
                    break;

            }
        });

        mPlayerStateProvider.showPTZAnimation(action);
    }

    /**
     * Entry point without arguments; the overload below repeats the null checks and does the work.
     */
    @Override
    public void presetGetAction() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        presetGetAction(channel);
    }

    /**
     * Requests the preset list. onLoadingPreset is sent first on the caller's thread; a device
     * that is not open, or a send that ptzPresetGet reports as failed, posts onLoadPresetFail
     * through mHandler, and otherwise a new listener waits for the reply.
     */
    private void presetGetAction(Channel channel) {
        Log.d(TAG, "(presetGetAction) --- ");

        if (channel == null || channel.getDevice() == null) {
            Log.e(TAG, "(presetGetAction) --- error channel");
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            return;
        }

        if (null != mDelegate) {
            mDelegate.onLoadingPreset();
        }

        device.openDeviceAsync();
        device.post(() -> {
            boolean isSendCmdFailed;
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                isSendCmdFailed = !channel.ptzPresetGet();
            } else {
                isSendCmdFailed = true;
            }
            if (isSendCmdFailed) {
                mHandler.post(() -> {
                    if (null != mDelegate) {
                        mDelegate.onLoadPresetFail();
                    }
                });
                return;
            }
            // The earlier listener is dropped before subscribing a new one, so repeated loads
            // never stack listeners.
            if (mPresetGetCallbackDelegate != null) {
                CMDSubscriptionCenter.unsubscribe(mPresetGetCallbackDelegate);
                mPresetGetCallbackDelegate = null;
            }
            mPresetGetCallbackDelegate = (delegator, rspCode, param) -> {
                if (delegator instanceof Channel && delegator.equals(channel)) {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        if (null != mDelegate) {
                            mDelegate.onLoadPresetFail();
                        }
                    } else {
                        if (null != mDelegate) {
                            mDelegate.onLoadPresetSuccess();
                        }
                    }
                }
            };
            // Subscribed with a null channel and filtered by delegator inside, whereas the
            // set-preset listeners are subscribed for the channel itself.
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_PRESET, null, mPresetGetCallbackDelegate, true,
                    -1);
        });
    }

    /**
     * Deletes several presets and reports one onDeletePositionFinish. It needs the player context
     * and admin permission; without permission a toast is shown and nothing is tracked. One
     * monitor task per index is started before any command is sent, and each index is later marked
     * succeeded or failed.
     */
    @Override
    public void presetDeleteAction(List<Integer> positionIndexList) {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            Log.e(TAG, "(presetSetAction) --- error context !!!");
            return;
        }

        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            Log.e(TAG, "(presetDeleteAction) --- channel is null");
            return;
        }

        Device device = channel.getDevice();
        if (!device.getHasAdminPermission()) {
            BCToast.showToast(context, R.string.common_no_admin_permission_message);
            return;
        }

        mMultiTaskStateMonitor.init();
        for (Integer index : positionIndexList) {
            mMultiTaskStateMonitor.startMonitoringTask(index);
        }

        // Copy of the preset names taken before deleting and passed to the delegate with the
        // results, because the reply listener blanks entries in the live list.
        final ArrayList<String> channelPositionListList = channel.getPTZPresetInfoList();
        final ArrayList<String> clonePositionListBeforeSet = new ArrayList<>();
        if (channelPositionListList != null) {
            for (String preset : channelPositionListList) {
                clonePositionListBeforeSet.add(preset);
            }
        }

        mMultiTaskStateMonitor.setMultiTaskFinishListener(new MultiTaskStateMonitor.MultiTaskFinishListener() {
            @Override
            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> resultList) {
                Log.d(getClass().getName(), "fortest (onMultiTasksAllFinish) --- isAllSuccess = " + isAllSuccess);
                if (mDelegate != null) {
                    mDelegate.onDeletePositionFinish(isAllSuccess, resultList, clonePositionListBeforeSet);
                }
            }
        });

        device.openDeviceAsync();
        device.post(() -> {
            // A device that is not open fails every task at once and no listener is subscribed.
            if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                mMultiTaskStateMonitor.failAllTask();
                return;
            }

            for (int i = 0; i < positionIndexList.size(); i++) {
                int index = positionIndexList.get(i);

                // Indexes outside the current list, such as -1 or a value equal to its size, are
                // skipped with no command and no task result.
                if (index < 0 || index >= channel.getPTZPresetInfoList().size()) {
                    continue;
                }
                // The state is read again for each index, so a device that closes partway fails
                // the remaining indexes one at a time.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                    mMultiTaskStateMonitor.taskFailed(index);
                    continue;
                }

                boolean isSendCmdFailed = !channel.ptzPresetDelete(index);

                if (isSendCmdFailed) {
                    mMultiTaskStateMonitor.taskFailed(index);
                }
            }

            // If the monitor already counts every task as finished, the method stops without
            // subscribing.
            if (mMultiTaskStateMonitor.isAllFinish()) {
                return;
            }

            if (mPresetSetCallbackDelegate != null) {
                CMDSubscriptionCenter.unsubscribe(mPresetSetCallbackDelegate);
                mPresetSetCallbackDelegate = null;
            }

            // Each reply carries the slot under CHANNEL_PRESET_ID_KEY; on success that slot is set
            // to the empty string, which presetMarkAction treats as free, e.g. deleting slot 3 of
            // [A,B,C,D] leaves [A,B,C,""]. A failed reply with no id fails all tasks, as it cannot
            // be tied to one index.
            mPresetSetCallbackDelegate = (delegator, rspCode, param) -> {
                if (delegator instanceof Channel && delegator.equals(channel)) {
                    int presetId = -1;
                    if (param != null) {
                        presetId = param.getInt("CHANNEL_PRESET_ID_KEY", -1);
                    }

                    if (BC_RSP_CODE.E_BC_RSP_OK == rspCode && presetId >= 0) {
                        Log.d(TAG, "(successCallback) --- preset Delete success ... presetId = " + presetId);
                        channel.getPTZPresetInfoList().set(presetId, "");
                        mMultiTaskStateMonitor.taskSucceeded(presetId);
                    } else {
                        if (presetId < 0) {
                            mMultiTaskStateMonitor.failAllTask();
                        } else {
                            mMultiTaskStateMonitor.taskFailed(presetId);
                        }
                    }
                }
            };
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_PRESET, channel, mPresetSetCallbackDelegate, false,
                    8);
        });
    }


    /**
     * Saves the current position under the given name in the first free slot. The name goes into
     * mMarkingPositionMap and the view is told about the pending slot before the command is sent;
     * the channel's list entry is filled only when an OK reply names that slot.
     */
    @Override
    public void presetMarkAction(String position) {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            Log.e(TAG, "(presetSetAction) --- error context !!!");
            return;
        }

        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            Log.e(TAG, "(presetMarkAction) --- channel or getDevice is null");
            return;
        }

        Device device = channel.getDevice();

        final ArrayList<String> presetInfoList = channel.getPTZPresetInfoList();
        // With no preset list the mark fails for slot 0, which reports the name pending for slot 0
        // if any, otherwise an empty name.
        if (presetInfoList == null) {
            presetSetFailed(0);
            return;
        }
        // First empty slot is the index for the new preset
        int index = 0;
        // Entries must be non-null because each is tested with isEmpty. Example: [A,B,"",C] gives
        // index 2; [A,B] has no empty entry, gives 2, equal to the size, and stops below.
        for (String info : presetInfoList) {
            if (info.isEmpty()) {
                break;
            }
            index++;
        }
        // A full list returns without feedback unless it holds exactly 64 entries, where the
        // maximum-presets toast is shown.
        if (index >= presetInfoList.size()) {
            if (64 == presetInfoList.size()) {
                BCToast.showToast(context, R.string.live_page_toolbar_preset_set_max_positions);
            }
            return;
        }

        mMarkingPositionMap.put(index, position);
        if (null != mDelegate) {
            mDelegate.onAddingPosition(index, position);
        }

        device.openDeviceAsync();
        // Copied to a final local because index is reassigned in the loop and the lambda can
        // capture only effectively final variables.
        final int finalIndex = index;
        device.post(() -> {

            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                presetSetFailed(finalIndex);
                return;
            }
            final int ret = channel.ptzPresetSet(finalIndex, position);
            Log.d(getClass().getName(), "fortest (run) --- ptzPresetSet ret = " + ret);
            // A failure code that promises no callback ends the mark here; other codes wait for
            // the subscribed reply.
            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                presetSetFailed(finalIndex);
                return;
            }

            if (mPresetSetCallbackDelegate != null) {
                CMDSubscriptionCenter.unsubscribe(mPresetSetCallbackDelegate);
                mPresetSetCallbackDelegate = null;
            }

            // Replacing the shared set-preset listener means a delete still awaiting replies stops
            // receiving them once a mark starts, and the reverse.
            mPresetSetCallbackDelegate = (delegator, rspCode, param) -> {
                if (delegator instanceof Channel && delegator.equals(channel)) {
                    int presetId = -1;
                    if (param != null) {
                        presetId = param.getInt("CHANNEL_PRESET_ID_KEY", -1);
                    }

                    // A failed reply goes to presetSetFailed with the reply's id, -1 when absent,
                    // so a pending name is cleared only if that id is a key in the map.
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        presetSetFailed(presetId);
                    } else {
                        // An OK reply reaches onAddPositionSuccess even when no name is pending
                        // for that id; the list is updated only when one is.
                        if (mMarkingPositionMap.containsKey(presetId)) {
                            String presetName = mMarkingPositionMap.get(presetId);
                            Log.d(TAG, "(successCallback) --- fortest set preset: " + presetId + " preset name: " + presetName);
                            channel.getPTZPresetInfoList().set(presetId, presetName);
                            mMarkingPositionMap.remove(presetId);
                        }
                        if (null != mDelegate) {
                            mDelegate.onAddPositionSuccess(presetId);
                        }
                    }
                }
            };
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_PRESET, channel, mPresetSetCallbackDelegate, false,
                    8);
        });
    }

    /**
     * Runs on mHandler's thread: removes the pending name for the slot and reports it, or reports
     * an empty name when nothing was pending, as for index -1.
     */
    private void presetSetFailed(int index) {

        mHandler.post(() -> {
            String failedPresetName = "";
            if (mMarkingPositionMap.containsKey(index)) {
                Log.d(TAG, "(presetSetFailed) --- fortest set preset: " + index);
                failedPresetName = mMarkingPositionMap.get(index);
                mMarkingPositionMap.remove(index);
            }
            Log.d(getClass().getName(), "fortest presetSetFailed (run) --- failedPresetName = " + failedPresetName);
            if (null != mDelegate) {
                mDelegate.onAddPositionFailed(failedPresetName);
            }
        });
    }

    /**
     * Moves to a stored preset without opening the device or checking its state first, unlike the
     * other preset actions; the index is passed on unchecked.
     */
    @Override
    public void presetGoToAction(int index) {
        Log.d(TAG, "(presetGoToAction) --- " + index);
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            Log.e(TAG, "(presetGoToAction) --- channel is null");
            return;
        }

        Device device = channel.getDevice();

        device.post(() -> {
            channel.ptzPresetInvoke(index);
        });
    }

    /**
     * Wraps one ptzAction call so it can be posted, delayed and removed on mHandler; the speed is
     * always DEFAULT_PTZ_SPEED.
     */
    private class PTZRunnable implements Runnable {
        private final PTZ_ACTION mPtzCommand;

        PTZRunnable(PTZ_ACTION ptzDirection) {
            mPtzCommand = ptzDirection;
        }

        @Override
        public void run() {
            ptzAction(mPtzCommand);
        }
    }

    /**
     * Callbacks through which the controller reports loading, results and capability changes. Some
     * are invoked via mHandler and some directly from device tasks or reply listeners, so
     * implementations cannot rely on a single calling thread.
     */
    public interface PTZViewDelegate {

        void refreshPresetAndGuard();

        void refreshView();

        void showNotSupport();

        void onLoadingPreset();

        void onLoadingZoomAndFocusSliderInfo();

        void onLoadingZoomAndFocusSliderInfoSuccess();

        void onLoadingZoomAndFocusSliderInfoFailed();

        void autoDisabled();

        void onAddingPosition(int presetId, String position);

        void onAddPositionSuccess(int presetId);

        void onAddPositionFailed(String presetName);

        void onLoadPresetSuccess();

        void onLoadPresetFail();

        void onDeletePositionFinish(boolean isAllSuccess, HashMap<Integer, Boolean> resultList, ArrayList<String> clonePositionListBeforeSet);

        void onGetGuardInfoSuccess(boolean isEnable);

        void onSetPTSelfTestOver(boolean isSuccess);

        void onGetPTSelfTestOver(boolean isSuccess,int selfTestState);


        /**
         * No-op implementation used before a view registers and after it unregisters, so calls
         * made then have no effect.
         */
        class DefaultDelegate implements PTZViewDelegate {

            @Override
            public void refreshPresetAndGuard() {

            }

            @Override
            public void refreshView() {

            }

            @Override
            public void showNotSupport() {

            }

            @Override
            public void onLoadingPreset() {

            }

            @Override
            public void onLoadingZoomAndFocusSliderInfo() {

            }

            @Override
            public void onLoadingZoomAndFocusSliderInfoSuccess() {

            }

            @Override
            public void onLoadingZoomAndFocusSliderInfoFailed() {

            }

            @Override
            public void autoDisabled() {

            }

            @Override
            public void onAddingPosition(int presetId, String position) {

            }

            @Override
            public void onAddPositionSuccess(int presetId) {

            }

            @Override
            public void onAddPositionFailed(String presetName) {

            }

            @Override
            public void onLoadPresetSuccess() {

            }

            @Override
            public void onLoadPresetFail() {

            }

            @Override
            public void onDeletePositionFinish(boolean isAllSuccess, HashMap<Integer, Boolean> resultList, ArrayList<String> clonePositionListBeforeSet) {

            }

            @Override
            public void onGetGuardInfoSuccess(boolean isEnable) {

            }

            @Override
            public void onSetPTSelfTestOver(boolean isSuccess) {

            }

            @Override
            public void onGetPTSelfTestOver(boolean isSuccess, int selfTestState) {

            }
        }
    }

}
