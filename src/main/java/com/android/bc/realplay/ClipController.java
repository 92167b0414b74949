/*
 * Drives the live-view crop ("clip") feature for whichever channel the channel provider reports as
 * current. It checks support, asks the device for a crop snapshot file and the crop config,
 * switches the preview into a cropping stream, and pushes a new crop rectangle scaled to the main
 * stream. Results arrive asynchronously through CMDSubscriptionCenter callbacks that start()
 * registers and stop() removes, so start() must run before LOAD_SUCCEED or the background and info
 * events can be seen. State is held in mClipState and broadcast through a private Observable,
 * whose Bundle key tells ClipObserver which of three hooks to call. startCropAction() and
 * stopCropAction() bracket a session, which also runs a 5-second snapshot refresh loop on a
 * Handler.
 */
package com.android.bc.realplay;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class ClipController implements IPreviewChannelController
{
    private static final String TAG = "ClipController";

    /**
     * Clip state as reported to observers. It starts at LOAD_FAILED and moves to LOADING when a
     * full fetch begins. It becomes LOAD_SUCCEED only when a GET_CROP_CFG reply for the current
     * channel comes back OK.
     */
    public enum CLIP_STATE {
        LOADING,
        LOAD_SUCCEED,
        LOAD_FAILED,
        NOT_SUPPORT, // 不支持剪切功能
        UPGRADE      // 需要升级固件
    }

    /**
     * Callbacks for clip changes. Implementers normally extend ClipObserver so that the raw
     * Observer.update call is routed to one of these three methods.
     */
    public interface IClipObserver extends Observer
    {
        void onClipBackgroundChanged();

        void onClipInfoChanged();

        void onClipStateChanged();
    }

    /**
     * Carries every change as a Bundle whose CLIP_CHANGE_KEY entry names the kind of change.
     * java.util.Observable calls each observer synchronously on the thread that raised the event,
     * which here includes tasks run through device.post and the subscription callbacks.
     */
    private static class ClipObservable extends Observable
    {
        public static final String CLIP_BACKGROUND_CHANGED = "CLIP_BACKGROUND_CHANGED";
        public static final String CLIP_CHANGE_KEY = "CLIP_CHANGE_KEY";
        public static final String CLIP_INFO_CHANGED = "CLIP_INFO_CHANGED";
        public static final String CLIP_STATE_CHANGED = "CLIP_STATE_CHANGED";

        public void clipStateChanged()
        {
            final Bundle arg = new Bundle();
            arg.putString(CLIP_CHANGE_KEY, CLIP_STATE_CHANGED);
            notifyObservers(arg);
        }

        public void clipInfoChanged()
        {
            final Bundle arg = new Bundle();
            arg.putString(CLIP_CHANGE_KEY, CLIP_INFO_CHANGED);
            notifyObservers(arg);
        }

        public void clipBackgroundChanged()
        {
            final Bundle arg = new Bundle();
            arg.putString(CLIP_CHANGE_KEY, CLIP_BACKGROUND_CHANGED);
            notifyObservers(arg);
        }

        /**
         * java.util.Observable notifies only after setChanged(), so every call reaches all
         * observers even when nothing differs.
         */
        @Override
        public void notifyObservers(Object arg)
        {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    public abstract static class ClipObserver implements IClipObserver
    {
        @Override
        public void update(Observable observable, Object data)
        {
            // Ignores notifications from any other Observable and any payload that lacks the
            // change key; an unknown key value falls through all branches and calls nothing.
            if( ! (observable instanceof ClipObservable) )
            {
                return;
            }

            final ClipObservable clipObservable = (ClipObservable) observable;

            if( null == clipObservable )
            {
                return;
            }

            final Bundle arg = (Bundle) data;
            if( null == arg )
            {
                return;
            }

            final String key = arg.getString(ClipObservable.CLIP_CHANGE_KEY);
            if( null == key )
            {
                return;
            }

            if( ClipObservable.CLIP_STATE_CHANGED.equals(key) )  // 剪切状态发生变化
            {
                onClipStateChanged();
            }
            else if( ClipObservable.CLIP_INFO_CHANGED.equals(key) )
            {
                onClipInfoChanged();
            }
            else if( ClipObservable.CLIP_BACKGROUND_CHANGED.equals(key) )
            {
                onClipBackgroundChanged();
            }
        }
    }

    /**
     * Keeps the crop background picture fresh while a session runs: start() fetches a snapshot at
     * once, then reposts itself every 5000 ms until stop() removes the pending runnable.
     */
    private class CropSnapThreadHelper
    {
        /**
         * new Handler() binds to the Looper of the thread that builds this helper, which is the
         * thread constructing ClipController, so that thread must have a Looper and the refresh
         * loop runs on it.
         */
        private Handler mHandler = new Handler();
        private Runnable mRunnable;

        public void start()
        {
            // Passing true skips the LOADING state and the crop config request, so each refresh
            // only replaces the snapshot and does not change the clip state on success.
            cropGetAction(true);    // 截图直接用这个，不用再发送一次剪切缩略图命令

            // The runnable is built once and reused so stop() can cancel it with removeCallbacks
            // by identity; nulling it in stop() makes the next start() build a fresh one.
            if( mRunnable == null )
            {
                mRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        start();
                    }
                };
            }
            mHandler.postDelayed(mRunnable, 5000);  // 每5秒钟截一次自定义区域截图
        }

        public void stop()
        {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    private ClipObservable mClipObservable = new ClipObservable();

    private CropSnapThreadHelper mCropSnapThreadHelper ;

    private CLIP_STATE mClipState = CLIP_STATE.LOAD_FAILED;

    /**
     * Subscription for E_BC_CMD_GET_CROP_CFG replies, kept so removeCropListener can unsubscribe
     * the same instance.
     */
    private ICallbackDelegate mClipCallbackDelegate;

    private ICallbackDelegate mClipSnapCallbackDelegate; // 剪裁快照命令回调

    private IPlayerChannelProvider mChannelProvider;

    private IPlayerStateProvider mPlayerStateProvider;

    public ClipController(IPlayerChannelProvider channelProvider, IPlayerStateProvider playerStateProvider)
    {
        mChannelProvider = channelProvider;

        mPlayerStateProvider = playerStateProvider;

        init();
    }

    private void init()
    {
        mCropSnapThreadHelper = new CropSnapThreadHelper();
    }

    /**
     * Must be paired with stop(); between the two calls the controller listens for crop config and
     * crop snapshot replies.
     */
    public void start()
    {
        addCropListener();
    }

    public void stop()
    {
        removeCropListener();
    }

    @Override
    public void onDestroy()
    {
    }

    /**
     * Acts only when the changed device is the current channel's device and that channel does not
     * report clip support; a device that gains support leaves the state untouched.
     */
    @Override
    public void onDeviceAbilityChanged(Device device) // 设备能力发生变化
    {
        final Channel channel = mChannelProvider.getCurrentChannel();

        if( null == channel )
        {
            return;
        }

        final Device ditem = channel.getDevice();
        if( ditem == null )
        {
            return;
        }

        if( ditem.equals(device) && ! channel.getIsSupportClip() )
        {
            if( device.isSupportClipUpgrade() )
            {
                setClipState( CLIP_STATE.UPGRADE );     // 需要升级固件才能支持
            }
            else
            {
                setClipState( CLIP_STATE.NOT_SUPPORT);  // 不支持剪切功能
            }
        }
    }

    @Override
    public void onDeviceLoginStateChanged(Device device)
    {
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE netType)
    {
    }

    @Override
    public void onCameraUnbind()
    {
        setClipState(CLIP_STATE.NOT_SUPPORT);    // 本来支持剪切的设备，没绑定摄像机就不支持剪切功能了
    }

    //
    // left  -- 矩形框左边相对于图像x轴坐标
    // top   -- 矩形框顶部相对于图像y轴坐标
    // w -- 矩形框宽度
    // h    -- 矩形框高度
    //
    public void setCropInfo(final int bitmapWidth, final int bitmapHeight, int left, int top, final int w, final int h)
    {
        Log.d(TAG, "(setCropInfo) --- " + " width: " + bitmapWidth + " height: " + bitmapHeight + " left: " + left + " top: "
                + top + " w: " + w + " h: " + h);

        final Channel activeChannel = mChannelProvider.getCurrentChannel();
        if( null == activeChannel )
        {
            return;
        }

        final Device activeDevice = activeChannel.getDevice();
        if( null == activeDevice )
        {
            return;
        }

        final CropInfo cropInfo = activeChannel.getCropInfo();
        if( null == cropInfo )
        {
            return;
        }

        // Scales the rectangle from the on-screen bitmap into main-stream pixels. For a 2560x1440
        // main stream shown in a 1280x720 bitmap both factors are 2.0, so left 100, top 50, w 300,
        // h 200 become 200, 100, 600, 400. The int cast truncates, e.g. with a factor of 1.5 a
        // left of 101 becomes 151.
        final int mainWidth = cropInfo.mainStreamWidth;
        final int mainHeight = cropInfo.mainStreamHeight; // 主码流的分辨率

        final float wh = (float) mainWidth / bitmapWidth;
        final float hh = (float) mainHeight / bitmapHeight;

        final int cropLeft = (int) (left * wh);
        final int cropTop = (int) (top * hh);
        final int width = (int) (w * wh);
        final int height = (int) (h * hh);

        // The device command runs inside device.post rather than on the caller's thread, using the
        // final values computed above together with the main-stream size they were scaled to.
        activeDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                activeChannel.remoteSetCropCfgJni(cropLeft, cropTop, width, height, mainWidth, mainHeight);
            }
        });
    }

    /**
     * Full fetch: sets LOADING and requests both the snapshot and the crop config.
     */
    public void cropGetAction()
    {
        cropGetAction(false);
    }

    /**
     * Validates the current channel synchronously, then does the device work in a posted task.
     * This method only ever reports failure (LOAD_FAILED); success is set by the GET_CROP_CFG
     * subscription in addCropListener, and a snapshot-only call never sets LOAD_SUCCEED itself.
     */
    public void cropGetAction(final boolean isOnlySnapMap)
    {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if( null == channel )
        {
            Utility.showErrorTag();
            return;
        }

        final Device device = channel.getDevice();
        if( null == device )
        {
            Utility.showErrorTag();
            return;
        }

        if( ! channel.getIsSupportClip() )
        {
            Utility.showErrorTag();
            return;
        }

        if( ! isOnlySnapMap ) // 不是更新缩略图
        {
            setClipState(CLIP_STATE.LOADING);
        }

        // Opening is asynchronous; the posted task below checks the resulting device state and
        // treats anything other than BC_DEVICE_STATE_OPEN_SUCCEED as failure.
        device.openDeviceAsync();

        device.post(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isActionSuccess = true;

                if( BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState() )
                {
                    // The snapshot folder is created on demand; if it is missing and mkdirs fails,
                    // no snapshot is requested and the action counts as failed.
                    final String snapCachePath = getCropSnapFolder();

                    boolean isDirExist = false;

                    if( null == snapCachePath || snapCachePath.isEmpty() )
                    {
                        Utility.showErrorTag();
                    }
                    else
                    {
                        final File snapDir = new File(snapCachePath);
                        isDirExist = snapDir.exists();
                        if( ! isDirExist )
                        {
                            isDirExist = snapDir.mkdirs();
                            if( ! isDirExist )
                            {
                                Utility.showErrorTag();
                            }
                        }
                    }

                    if( isDirExist )
                    {
                        // 根据 设备id_频道号 生成图片名
                        final String filename = getCropSnapPathForChannel(channel);
                        if( null == filename || filename.isEmpty() )
                        {
                            isActionSuccess = false;
                        }
                        else
                        {
                            final File file = new File(filename);
                            // deleteOnExit only registers the file for removal when the VM exits;
                            // the same path is handed to remoteGetCropSnap below.
                            file.deleteOnExit();

                            // -113 不算失败
                            int ret = channel.remoteGetCropSnap(640, 360, filename);
                            // Any negative return counts as failure except -113, and a failed
                            // snapshot request skips the config request entirely.
                            if( ret < 0 && ! (ret == -113) )
                            {
                                isActionSuccess = false;
                                Utility.showErrorTag();
                            }
                            else if( ! isOnlySnapMap )
                            {
                                ret = channel.remoteGetCropCfgJni();
                                if( ret < 0 && ! (ret == -113) )
                                {
                                    isActionSuccess = false;
                                    Utility.showErrorTag();
                                }
                            }
                        }
                    }
                    else
                    {
                        isActionSuccess = false;
                    }
                }
                else
                {
                    Utility.showErrorTag();
                    isActionSuccess = false;
                }

                if( ! isActionSuccess )
                {
                    setClipState(CLIP_STATE.LOAD_FAILED);
                }
            }
        });

    }

    private String getCropSnapFolder()
    {
        // Appends "clip/" directly to the app snapshot cache path, so that path is expected to end
        // with a separator.
        return GlobalApplication.getInstance().getSnapCachePath() + "clip/";
    }

    /**
     * Builds one file name per device and channel, e.g. device id 7 and channel 0 give <snap
     * cache>clip/7_0.jpg. It returns an empty string for a null channel or device, which
     * cropGetAction treats as failure.
     */
    public String getCropSnapPathForChannel(Channel channel)
    {
        if( null == channel )
        {
            return "";
        }

        final Device device = channel.getDevice();

        if( null == device )
        {
            return "";
        }
        return getCropSnapFolder() + device.getDeviceId() + "_" + channel.getChannelId() + ".jpg";
    }

    /**
     * Switches the current channel's preview to the cropping stream. It marks the channel as
     * cropping, stops any open live stream and restarts it in a posted task, muting according to
     * the player's sound state.
     */
    public void startCropStreamAction()
    {
        final Channel channel = mChannelProvider.getCurrentChannel();

        if( null == channel )
        {
            return;
        }

        final Device device = channel.getDevice();

        if( null == device )
        {
            return;
        }

        if( ! channel.getIsSupportClip() )
        {
            return;
        }

        // With stream type 4 already set and preview status -3 or -8, the method returns before
        // touching the cropping flag or the stream.
        if( (4 == channel.getStreamType()) && ((-3 == channel.getPreviewStatus()) || (-8 == channel.getPreviewStatus())) )
        {
            return;
        }

        // The cropping flag is set before the cellular reminder check, so when the reminder is due
        // the flag stays set but no stream is started.
        channel.setIsPreviewCropping(true);

        if( CellularDataReminder.getInstance().shouldRemindCellularData() )
        {
            return;
        }

        channel.setPreviewStatus(-2);   //为了实现显示“打开中”

        // The stop task is posted before openDeviceAsync and the start task below; the second
        // isLiveOpen check repeats the test at the moment the task runs.
        if( channel.isLiveOpen() )
        {
            device.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if( channel.isLiveOpen() )
                    {
                        channel.stopLive();

                        Utility.threadSleep(10);
                    }
                }
            });
        }

        device.openDeviceAsync();
        device.post(new Runnable()
        {
            @Override
            public void run()
            {

                // If the start fails or the device did not open, the preview status becomes -4,
                // the value marked as a failed play.
                if( BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState() )
                {
                    if( channel.startLive() )
                    {
                        channel.setLiveMute(!mPlayerStateProvider.isSoundOn());
                    }
                    else
                    {
                        channel.setPreviewStatus(-4); // 播放失败
                    }
                }
                else
                {
                    channel.setPreviewStatus(-4); // 播放失败
                }
            }
        });
    }

    /**
     * Ends the cropping stream only when the channel is on stream type 4. It clears the cropping
     * flag, stops the live stream, and restarts normal live view only if the channel is still the
     * current one.
     */
    private void stopCropStreamAction(final Channel channel)
    {
        if( null == channel )
        {
            return;
        }

        if( 4 != channel.getStreamType() )
        {
            return;
        }

        final Device device = channel.getDevice();

        if( null == device )
        {
            return;
        }

        if( 4 != channel.getStreamType() )
        {
            return;
        }

        channel.setIsPreviewCropping(false);

        if( channel.isLiveOpen() )
        {
            device.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if( channel.isLiveOpen() )
                    {
                        channel.stopLive();

                        Utility.threadSleep(10);
                    }
                }
            });
        }

        // 还原之前的播放
        final Channel currentChannel = mChannelProvider.getCurrentChannel();
        // A channel that is no longer current is left stopped, so switching channels during a crop
        // does not reopen the old one.
        if( null != currentChannel && currentChannel.equals(channel) )
        {
            channel.setPreviewStatus(-2); //为了实现显示“打开中”

            device.openDeviceAsync();
            device.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if( BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState() )
                    {
                        if( channel.startLive() )
                        {
                            channel.setLiveMute(!mPlayerStateProvider.isSoundOn());
                        }
                        else
                        {
                            channel.setPreviewStatus(-4);
                        }
                    }
                    else
                    {
                        channel.setPreviewStatus(-4);
                    }
                }
            });
        }
    }

    /**
     * Starts a crop session for the current channel after checking for a bound camera and for clip
     * support, setting UPGRADE when the device reports isSupportClipUpgrade and NOT_SUPPORT
     * otherwise. Order matters: cropGetAction sets LOADING and fetches the config, then the
     * cropping stream starts, then the refresh loop, whose first run at once fetches another
     * snapshot.
     */
    public void startCropAction()
    {
        Utility.showErrorTag();

        final Channel channel = mChannelProvider.getCurrentChannel();
        if( null == channel )
        {
            return;
        }

        final Device device = channel.getDevice();
        if( null == device )
        {
            return;
        }

        if( ! channel.getIsHasCamera() )
        {
            setClipState(CLIP_STATE.NOT_SUPPORT);

            return;
        }

        if( ! channel.getIsSupportClip() )
        {
            if( device.isSupportClipUpgrade() )
            {
                setClipState(CLIP_STATE.UPGRADE);     // 需要升级固件才能支持
            }
            else
            {
                setClipState(CLIP_STATE.NOT_SUPPORT);  // 不支持剪切功能
            }

            return;
        }

        cropGetAction();

        startCropStreamAction();

        mCropSnapThreadHelper.start();
    }

    /**
     * The refresh loop is stopped before the stream is torn down, so the helper posts no further
     * snapshot refreshes.
     */
    public void stopCropAction(Channel channel)
    {
        mCropSnapThreadHelper.stop();

        stopCropStreamAction(channel); // 关闭剪切播放
    }

    /**
     * Does nothing when there is no current channel.
     */
    public void stopCropAction()
    {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if( null == channel )
        {
            return;
        }

        stopCropAction(channel);
    }

    public void addObserver(IClipObserver observer)
    {
        mClipObservable.addObserver(observer);
    }

    public void deleteObserver(IClipObserver observer)
    {
        mClipObservable.deleteObserver(observer);
    }

    /**
     * Replies are matched to the current channel by reference, and a reply for any other Channel
     * object is dropped. The config delegate is created only when absent, while the snapshot
     * delegate is rebuilt on each call.
     */
    private void addCropListener()
    {
        if( null == mClipCallbackDelegate )
        {
            mClipCallbackDelegate = (object, responseCode, returnValue) ->
            {
                if( ! (object instanceof Channel) )
                {
                    return;
                }

                final Channel channel = (Channel) object;

                final Channel tempActiveChannel = mChannelProvider.getCurrentChannel();

                if( null == tempActiveChannel || tempActiveChannel != channel )
                {
                    return;
                }

                // A non-OK config reply marks the load as failed. An OK one sets LOAD_SUCCEED and
                // then tells observers to reread the crop info, in that order.
                if( BC_RSP_CODE.E_BC_RSP_OK != responseCode )
                {
                    setClipState(CLIP_STATE.LOAD_FAILED);
                    return;
                }

                setClipState(CLIP_STATE.LOAD_SUCCEED);

                mClipObservable.clipInfoChanged();
            };
        }

        // A successful crop snapshot reply for the current channel only raises the background
        // event; failures and replies for other channels leave the state unchanged.
        mClipSnapCallbackDelegate = (object, responseCode, returnValue) ->
        {
            if( BC_RSP_CODE.E_BC_RSP_OK != responseCode )
            {
                Utility.showErrorTag();
                return;
            }

            if( ! (object instanceof Channel) )
            {
                return;
            }

            final Channel channel = (Channel) object;

            final Channel tempActiveChannel = mChannelProvider.getCurrentChannel();

            if( null == tempActiveChannel || tempActiveChannel != channel )
            {
                return;
            }

            mClipObservable.clipBackgroundChanged();

            Log.d(TAG, "successCallback: success to get crop snap ...");
        };

        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_CROP_CFG, mClipCallbackDelegate);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_CROP_SNAP, mClipSnapCallbackDelegate);
    }

    /**
     * Unsubscribes and clears both delegates so that a later start() subscribes fresh ones; when
     * both are already null, calling it again does nothing.
     */
    private void removeCropListener()
    {
        if( null != mClipCallbackDelegate )
        {
            CMDSubscriptionCenter.unsubscribe(mClipCallbackDelegate);
            mClipCallbackDelegate = null;
        }

        if( null != mClipSnapCallbackDelegate )
        {
            CMDSubscriptionCenter.unsubscribe(mClipSnapCallbackDelegate);
            mClipSnapCallbackDelegate = null;
        }
    }

    public CLIP_STATE getClipState()
    {
        return mClipState;
    }

    /**
     * Every call notifies observers even when the state is unchanged, because ClipObservable
     * always calls setChanged.
     */
    private void setClipState(CLIP_STATE clipState)
    {
        Log.e(TAG, "(setClipState) --- " + clipState);

        mClipState = clipState;
        mClipObservable.clipStateChanged();
    }
}
