/*
 * Hosts the player screen and swaps between a paged player fragment and a binocular player
 * fragment in one container. The launch intent and each later intent go through parseIntent, which
 * reads ACTION (1 for live, 3 for playback), DEVICE_ID and CHANNELS. It marks the chosen channels
 * as selected, saves them, and tells the fragment to show what should be previewed.
 * Push-notification handlers build an intent of the same form, run it through parseIntent, then
 * after 500 ms tell the current fragment to jump to the alarm. mCurrentFragment is shared state
 * used for switching, back handling and snack-bar filtering.
 */
package com.android.bc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.player.BCBinocularPlayerFragment;
import com.android.bc.player.BCPagerPlayerFragment;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends BaseActivity {

    /**
     * Extra and argument keys; OPEN_BASE_STATION_PLAYBACK is filled from the intent extra
     * "PLAYBACK_BASE" when the fragment arguments are built.
     */
    public static final String OPEN_PLAYBACK_RIGHT_NOW = "OPEN_PLAYBACK_RIGHT_NOW";
    public static final String OPEN_BASE_STATION_PLAYBACK = "OPEN_BASE_STATION_PLAYBACK";
    public static final String IS_NEED_SHOW_TIPS_DIALOG = "IS_NEED_SHOW_TIPS_DIALOG";
    public static final String OPEN_PLAYBACK_FROM_WEB = "OPEN_PLAYBACK_FROM_WEB";

    // fragment
    private BCPagerPlayerFragment mPlayerPagerFragment;
    private BCBinocularPlayerFragment mBinocularPlayerFragment;

    /**
     * Fragment on screen; the goto methods compare against it to skip a swap, and back presses and
     * push handling are routed through it.
     */
    private BCFragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the player as launched in global state and closes the picture-in-picture activity
        // before the player takes over.
        GlobalApplication.isPlayerActivityLaunched = true;
        GlobalApplication.getInstance().closePipActivity();
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.player_activity);

        // initFragments must run before parseIntent, since parseIntent calls into both fragment
        // fields.
        initFragments();
        parseIntent(getIntent());


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for an instance that is already running is parsed the same way, so it
        // switches device or channel without recreating the page.
        parseIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each registered listener is told the page is going away; exceptions are caught per
        // listener so one failure does not skip the rest.
        if (mOnBackToDeviceListPageListenerList != null) {
            for (OnBackToDeviceListPageListener mOnBackToDeviceListPageListener : mOnBackToDeviceListPageListenerList) {
                try {
                    mOnBackToDeviceListPageListener.onBackToDeviceListPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        if (mCurrentFragment != null && mCurrentFragment.onBackPressed()) {
            return true;
        }

        if (!mBackKeyPressed) {

            BCToast.showToast(this, R.string.exit_dialog_tip);
            mBackKeyPressed = true;

            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    mBackKeyPressed = false;
                    timer.cancel();
                }
            };

            timer.schedule(timerTask, 2000L);

            return true;
        } else {
            GlobalApplication.getInstance().exit();
            return true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(getLocalClassName(), "onRestoreInstanceState: ");
        gotoMainActivity();
    }

    /**
     * Only the paged fragment is added to the container here. The binocular one is only created
     * and reaches the screen through gotoBinocularPlayer. The launch flags and the seek time (0
     * when missing) are copied into the paged fragment's arguments; with no intent, the arguments
     * are empty.
     */
    protected void initFragments() {
        mPlayerPagerFragment = new BCPagerPlayerFragment();
        mBinocularPlayerFragment = new BCBinocularPlayerFragment();

        Bundle bundle = new Bundle();
        if (getIntent() != null) {
            boolean openBaseStationPlayback = getIntent().getBooleanExtra("PLAYBACK_BASE", false);
            boolean openPlaybackRightNow = getIntent().getBooleanExtra(OPEN_PLAYBACK_RIGHT_NOW, false);

            long theTimeToSeek = getIntent().getLongExtra("THE_TIME_TO_SEEK", 0);
            bundle.putBoolean(OPEN_BASE_STATION_PLAYBACK, openBaseStationPlayback);
            bundle.putBoolean(OPEN_PLAYBACK_RIGHT_NOW, openPlaybackRightNow);
            bundle.putLong("THE_TIME_TO_SEEK", theTimeToSeek);

        }

        mPlayerPagerFragment.setArguments(bundle);
        BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.player_container, mPlayerPagerFragment);
        mCurrentFragment = mPlayerPagerFragment;
    }

    /**
     * Does nothing when a fragment is missing or the paged player is already current.
     */
    public void gotoCommonPlayer() {
        if (mPlayerPagerFragment == null || mBinocularPlayerFragment == null) {
            return;
        }
        if (mCurrentFragment == mPlayerPagerFragment) {
            return;
        }
        BCFragment.replaceFragment(mBinocularPlayerFragment, mPlayerPagerFragment);
        mCurrentFragment = mPlayerPagerFragment;
    }

    /**
     * Mirror of gotoCommonPlayer, swapping the paged fragment out for the binocular one.
     */
    public void gotoBinocularPlayer() {
        if (mPlayerPagerFragment == null || mBinocularPlayerFragment == null) {
            return;
        }
        if (mCurrentFragment == mBinocularPlayerFragment) {
            return;
        }
        BCFragment.replaceFragment(mPlayerPagerFragment, mBinocularPlayerFragment);
        mCurrentFragment = mBinocularPlayerFragment;
    }

    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // ACTION defaults to 1, so an intent without it is treated as live; values other than 1
        // and 3 are ignored.
        int requestAction = bundle.getInt("ACTION", 1);

        // 1: live, 3: playback
        if (1 == requestAction) {
            boolean needToShowSmallButtonTipsDialog = bundle.getBoolean(IS_NEED_SHOW_TIPS_DIALOG, false);
            // This dialog is shown before the device lookup, so it still appears when DEVICE_ID
            // matches no device.
            if (needToShowSmallButtonTipsDialog) {
                android.app.AlertDialog dialog = new BCDialogBuilder(PlayerActivity.this)
                        .setTitle(R.string.live_float_window_allow_permit_title)
                        .setMessage(R.string.live_float_window_allow_permit_message).setPositiveButton(R
                                .string.common_i_got_it_button, null)
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            Channel needToSelected = null;
            int deviceId = bundle.getInt("DEVICE_ID", -1);

            Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
            if (null == device) {
                return;
            }

            int[] channelIds = bundle.getIntArray("CHANNELS");
            // 3. 挑选需要选中的哪一个
            if (channelIds != null && channelIds.length > 0) {
                for (int channelId : channelIds) {
                    Channel channel = device.getChannelAtIndexUnsorted(channelId);
                    if (channel != null) {
                        channel.setIsSelected(1);

                        if (needToSelected == null) {
                            needToSelected = channel;
                        }
                    }
                }
            } else {
                List<Channel> channels = device.getAvailableChannelListSorted();
                for (Channel channel : channels) {
                    channel.setIsSelected(1);
                    if (needToSelected == null) {
                        needToSelected = channel;
                    }
                }
            }
            // Saves the changed selection flags to the database.
            GlobalAppManager.getInstance().updateDBAllChannels();

            //4. 通知fragment，加载直播
            if (device.getIsBinocularDevice() && device.getShowBinocularMode()) {
                mPlayerPagerFragment.setNeedPreviewDevice(device);
                mBinocularPlayerFragment.setNeedPreviewDevice(device);
                gotoBinocularPlayer();
            } else {
                // A device with no channel to pick is handed to the fragment as a whole device.
                if (needToSelected != null) {
                    mPlayerPagerFragment.setNeedPreviewChannel(needToSelected);
                } else {
                    mPlayerPagerFragment.setNeedPreviewDevice(device);
                }
                gotoCommonPlayer();
            }
        } else if (3 == requestAction) {

            int deviceId = bundle.getInt("DEVICE_ID", -1);

            Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
            if (null == device) {
                return;
            }

            // Playback opens exactly one channel: the first id in CHANNELS, or the first available
            // sorted channel when no ids are given.
            Channel needToSelected = null;
            int[] channelIds = bundle.getIntArray("CHANNELS");
            if (channelIds != null && channelIds.length > 0) {
                needToSelected = device.getChannelAtIndexUnsorted(channelIds[0]);
            } else {
                //没有指定channel是就播放第一个
                List<Channel> channels = device.getAvailableChannelListSorted();
                if (!Utility.isEmpty(channels)) {

                    needToSelected = channels.get(0);

                }
            }

            if (needToSelected == null) {
                Utility.showErrorTag("no channel to playback");
                return;
            }

            needToSelected.setIsSelected(1);
            GlobalAppManager.getInstance().updateDBAllChannels();

            // Opening from the web sets the channel's playback stream selection and replaces the
            // paged fragment's arguments with a bundle holding only this flag, so the flags set in
            // initFragments no longer travel with it.
            if (bundle.getBoolean(OPEN_PLAYBACK_FROM_WEB, false)) {
                needToSelected.setPlaybackStreamSel(2);
                Bundle bundleFragment = new Bundle();
                bundleFragment.putBoolean(OPEN_PLAYBACK_FROM_WEB, true);
                mPlayerPagerFragment.setArguments(bundleFragment);
            }
            mPlayerPagerFragment.setNeedPreviewChannel(needToSelected);
            gotoCommonPlayer();
        }
    }

    public void gotoMainActivity() {
        // Starts the main activity only when it is not already alive, then leaves with a custom
        // transition.
        if (!GlobalApplication.getInstance().isMainActivityAlive()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.main_in, R.anim.player_activity_out);
    }

    @Override
    public void goPlayerToHandlePushOnEnter(Channel channel) {
        int[] channels = new int[1];
        channels[0] = channel.getChannelId();

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID", channel.getDeviceId());
        intent.putExtra("CHANNELS", channels);

        parseIntent(intent);

        UIHandler.postDelayed(() -> {

            if (mPlayerPagerFragment == mCurrentFragment) {
                mPlayerPagerFragment.goSeeAlarmLive();
            } else if (mBinocularPlayerFragment == mCurrentFragment) {
                mBinocularPlayerFragment.goSeeAlarmLive();
            }

        }, 500);
    }

    @Override
    public void gotoPlayerPbToHandlePushOnEnter(Channel channel, Date date) {
        if (null == mPlayerPagerFragment || null == mBinocularPlayerFragment) {
            return;
        }
        if (null == channel) {
            return;
        }

        int[] channels = new int[1];
        channels[0] = channel.getChannelId();

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("ACTION", 3);
        intent.putExtra("DEVICE_ID", channel.getDeviceId());
        intent.putExtra("CHANNELS", channels);

        parseIntent(intent);
        UIHandler.postDelayed(() -> {
            if (date != null) {
                mPlayerPagerFragment.goSeeAlarmPlayback(date);
            }
        }, 500);
    }

    @Override
    protected void clickToSeePush(Device device, ArrayList<Channel> channelList) {

        if (device == null) {
            Utility.showErrorTag();
            return;
        }


        Channel channel;
        if (channelList == null || channelList.size() == 0) {
            channel = device.getFirstChannelWithCamera();
        } else {
            channel = channelList.get(0);
        }

        if (null == channel) {
            return;
        }
        if (channel.getIsSelected() != 1) {
            channel.setIsSelected(1);
            GlobalAppManager.getInstance().updateDBAllChannels();
        }

        if (null == mPlayerPagerFragment || null == mBinocularPlayerFragment) {
            return;
        }

        boolean isBinocular = device.getIsBinocularDevice();
        if (isBinocular) {
            if (mBinocularPlayerFragment != null) {
                mBinocularPlayerFragment.setNeedPreviewChannel(channel);
                gotoBinocularPlayer();
                return;
            }
        }

        if (channelList != null && channelList.size() > 1) {
            super.clickToSeePush(device, channelList);
        } else {
            gotoCommonPlayer();
            UIHandler.postDelayed(() -> {
                mPlayerPagerFragment.setNeedPreviewChannel(channel);
                mPlayerPagerFragment.goSeeAlarmLive();
            }, 500);
        }
    }

    @Override
    protected void showPushSnackBar(Device device, ArrayList<Channel> channels, String message) {
        List<Channel> visibleChannel = new ArrayList<>();
        if (mPlayerPagerFragment == mCurrentFragment) {
            visibleChannel = mPlayerPagerFragment.getVisibleChannels();
        } else if (mBinocularPlayerFragment == mCurrentFragment) {
            visibleChannel = mBinocularPlayerFragment.getVisibleChannels();
        }

        boolean show = true;
        for (Channel channel : visibleChannel) {
            for (Channel pushedChannel : channels) {
                if (channel.getId().equals(pushedChannel.getId())) {
                    show = false;
                    break;
                }
            }
        }

        if (!show) {
            return;
        }

        super.showPushSnackBar(device, channels, message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
