/*
 * Shows and edits the stay time of AI detection for people, cars and, when the current channel
 * supports it, animals. On view creation it sends one read request per target type (1, 2 and, if
 * supported, 4). Whichever of the expected replies succeeds last fills the seek bars and hides the
 * loading view. Slider moves update the working progress fields. The back button compares these
 * with the originals read from the device. Saving opens the device, then runs one write task per
 * type through a MultiTaskUIHandler and leaves the page if all succeed.
 */
package com.android.bc.remoteConfig.detect;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCSeekBarWithText;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

/**
 * Tolerance fragment.
 */
public class ToleranceFragment extends BCFragment implements View.OnClickListener, BCSeekBar.OnSeekBarChangeListener {

    /**
     * Log tag used by every Log.d call here.
     */
    private static final String TAG = "ToleranceFragment";

    /**
     * Made anew on each saveData call and holds the write tasks until the device has opened.
     */
    private MultiTaskUIHandler mMultiTaskHandler;

    private Device mDevice;
    private Channel mChannel;
    private BCNavigationBar mNavigationBar;

    private BCSeekBarWithText mHumanSeekBar;
    private BCSeekBarWithText mCarSeekBar;
    private BCSeekBarWithText mAnimalSeekBar;
    /**
     * Working stay times in seconds. Read replies and onProgressChanged set them, and saveData
     * sends them; setSeekBarContent only draws values from 0 to 8.
     */
    private int mHumanProgress;
    private int mCarProgress;
    private int mAnimalProgress;

    private LoadDataView mLoadView;
    private CardView mAnimalCard;
    /**
     * Read from the channel on each load. It decides the third read request, the animal card's
     * visibility, the third write task and whether animal edits count as unsaved.
     */
    private boolean mIsSupportAnimal;
    /**
     * Stay times as last read from the device, kept as the baseline for the unsaved-change check
     * in onClick.
     */
    private int mOriginalHumanProgress;
    private int mOriginalCarProgress;
    private int mOriginalAnimalProgress;
    /**
     * Each flag is set only by its own successful read reply. Checking them together lets the
     * replies arrive in any order.
     */
    private boolean mGetHumanDataSuccess;
    private boolean mGetCarDataSuccess;
    private boolean mGetAnimalDataSuccess;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold every view id that initView looks up.
        return inflater.inflate(R.layout.tolerance_layout, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // The hardware back button leaves at once; only the left navigation button compares edits
        // against the originals.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before listeners are attached and before loading touches mLoadView
        // and the cards.
        initView(view);
        initListener();
        getDataAndRefreshUI();
    }

    private void initView(View view) {
        mNavigationBar = view.findViewById(R.id.tolerance_nav);
        // Edit mode gives the left and right text views that onClick treats as cancel and save.
        mNavigationBar.showEditPageBarMode();
        mNavigationBar.setTitle(Utility.getResString(R.string.alarm_tolerance_page_titile));

        mAnimalCard = view.findViewById(R.id.animal_motion_card);

        mHumanSeekBar = view.findViewById(R.id.tolerance_human_motion_seek_bar);
        mHumanSeekBar.setIsMagnifyWhenTouched(false);
        mHumanSeekBar.setRollerStyle(1);
        mHumanSeekBar.setUnpressedRollerHeight(Utility.dip2px(26));
        mHumanSeekBar.setTextSize(Utility.sp2px(17));
        // A range of 0 to 8 matches the range check in setSeekBarContent; each step is one second
        // of stay time.
        mHumanSeekBar.setMax(8);

        mCarSeekBar = view.findViewById(R.id.tolerance_car_motion_seek_bar);
        mCarSeekBar.setIsMagnifyWhenTouched(false);
        mCarSeekBar.setRollerStyle(1);
        mCarSeekBar.setUnpressedRollerHeight(Utility.dip2px(26));
        mCarSeekBar.setTextSize(Utility.sp2px(17));
        mCarSeekBar.setMax(8);

        mAnimalSeekBar = view.findViewById(R.id.tolerance_animal_motion_seek_bar);
        mAnimalSeekBar.setIsMagnifyWhenTouched(false);
        mAnimalSeekBar.setRollerStyle(1);
        mAnimalSeekBar.setUnpressedRollerHeight(Utility.dip2px(26));
        mAnimalSeekBar.setTextSize(Utility.sp2px(17));
        mAnimalSeekBar.setMax(8);

        mLoadView = view.findViewById(R.id.load_data_view);
    }

    private void initListener() {
        mNavigationBar.getLeftTv().setOnClickListener(this);
        mNavigationBar.getRightTextView().setOnClickListener(this);
        mHumanSeekBar.setOnSeekBarChangeListener(this);
        mCarSeekBar.setOnSeekBarChangeListener(this);
        mAnimalSeekBar.setOnSeekBarChangeListener(this);
        // Retries come back through onClick, which recognises the load-fail image.
        mLoadView.setRetryListener(this);
    }

    private void getDataAndRefreshUI() {
        // If either global is missing, nothing is requested and the fields keep their old values;
        // saveData makes the same check.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if ((mChannel == null) || (mDevice == null)) {
            return;
        }
        mIsSupportAnimal = mChannel.getCanUseAiDogCat();

        // The loading state stays until a completing reply hides it or a failure replaces it.
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.setLoading();
        // Reads the human config (type 1). onFail covers a command that could not be sent, and the
        // lambda handles the device reply for this command and id.
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetAiDetectConfig(1);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                Log.d(TAG, "send get human detect info command failed");
                mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, 1, (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                AiDetectInfo aiDetectInfo = mChannel.getChannelRemoteManager().getHumanDetectInfo();
                // With no cached info, the success flag stays false, so this reply never completes
                // the set.
                if (aiDetectInfo == null) {
                    return;
                }
                // Current and original are set together, so a fresh load leaves the page unchanged
                // for the back check.
                mHumanProgress = aiDetectInfo.getStayTime();
                mOriginalHumanProgress = aiDetectInfo.getStayTime();
                Log.d(TAG, "mHumanProgress stayTime: " + mHumanProgress);

                mGetHumanDataSuccess = true;
                // Case with animals supported: human arrives first (car not yet) and nothing is
                // drawn; car arrives next but animal has not; animal arrives last and fills all
                // three bars.
                if (mGetCarDataSuccess && (!mIsSupportAnimal || mGetAnimalDataSuccess)) {
                    // With animal support, the bars are filled here only if the animal reply came
                    // earlier. Otherwise the animal callback fills them when it arrives.
                    if (mIsSupportAnimal && mGetAnimalDataSuccess) {
                        setSeekBarContent(mAnimalSeekBar, mAnimalProgress);
                    }

                    setSeekBarContent(mCarSeekBar, mCarProgress);
                    setSeekBarContent(mHumanSeekBar, mHumanProgress);

                    mLoadView.setVisibility(View.GONE);
                }
            } else {
                Log.d(TAG, "mHumanProgress failed");
                // Any error reply shows the failed state, whose image offers a retry.
                mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });

        // Reads the car config (type 2) in the same way as the human request, with its own
        // callback id.
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetAiDetectConfig(2);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                Log.d(TAG, "send get car detect info command failed");
                mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, 2, (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                AiDetectInfo aiDetectInfo = mChannel.getChannelRemoteManager().getCarDetectInfo();
                if (aiDetectInfo == null) {
                    return;
                }
                mCarProgress = aiDetectInfo.getStayTime();
                mOriginalCarProgress = aiDetectInfo.getStayTime();
                Log.d(TAG, "mCarProgress stayTime: " + mCarProgress);

                mGetCarDataSuccess = true;
                // Mirrors the human check: only the reply that completes the set draws the bars
                // and hides the loader.
                if (mGetHumanDataSuccess && (!mIsSupportAnimal || mGetAnimalDataSuccess)) {
                    if (mIsSupportAnimal && mGetAnimalDataSuccess) {
                        setSeekBarContent(mAnimalSeekBar, mAnimalProgress);
                    }

                    setSeekBarContent(mCarSeekBar, mCarProgress);
                    setSeekBarContent(mHumanSeekBar, mHumanProgress);

                    mLoadView.setVisibility(View.GONE);
                }
            } else {
                Log.d(TAG, "mCarProgress failed");
                mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });

        // Animal config (type 4) is read and shown only for channels that report dog and cat
        // support.
        if (mIsSupportAnimal) {
            mAnimalCard.setVisibility(View.VISIBLE);
            mChannel.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mChannel.remoteGetAiDetectConfig(4);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                    Log.d(TAG, "send get animal detect info command failed");
                    mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                }
            }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, 4, (sender, rspCode, bundle) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                    AiDetectInfo aiDetectInfo = mChannel.getChannelRemoteManager().getAnimalDetectInfo();
                    if (aiDetectInfo == null) {
                        return;
                    }
                    mAnimalProgress = aiDetectInfo.getStayTime();
                    mOriginalAnimalProgress = aiDetectInfo.getStayTime();
                    Log.d(TAG, "mAnimalProgress stayTime: " + mAnimalProgress);

                    mGetAnimalDataSuccess = true;
                    // This callback runs only when animals are supported, so it checks just the
                    // other two flags.
                    if (mGetHumanDataSuccess && mGetCarDataSuccess) {
                        setSeekBarContent(mCarSeekBar, mCarProgress);
                        setSeekBarContent(mAnimalSeekBar, mAnimalProgress);
                        setSeekBarContent(mHumanSeekBar, mHumanProgress);

                        mLoadView.setVisibility(View.GONE);
                    }
                } else {
                    Log.d(TAG, "mAnimalProgress failed");
                    mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                }
            });
        } else {
            // With the card hidden, the animal bar is never drawn, and mAnimalProgress is ignored
            // by the back check and by saveData.
            mAnimalCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mNavigationBar.getLeftTv()) {
            // For example, an original human time of 3 with the bar now at 5 opens the save
            // dialog; equal values leave at once.
            if ((mOriginalHumanProgress == mHumanProgress) && (mOriginalCarProgress == mCarProgress) &&
                    (!mIsSupportAnimal || (mOriginalAnimalProgress == mAnimalProgress))) {
                backToLastFragment();
            } else {
                showCancelDialog();
            }
        } else if (v == mNavigationBar.getRightTextView()) {
            // Saves even when nothing changed.
            saveData();
        } else if (v == mLoadView.getLoadFailImage()) {
            Log.d(TAG, "onClick retry load data");
            // Reloads every type. Replies overwrite the working and original values.
            getDataAndRefreshUI();
        }
    }

    /**
     * Yes saves and leaves only if the save succeeds; Cancel drops the edits and leaves.
     */
    private void showCancelDialog() {
        BCDialogBuilder builder = new BCDialogBuilder(getContext());
        builder.setMessage(Utility.getResString(R.string.remote_config_page_back_to_save_dialog_message))
                .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> saveData())
                .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> backToLastFragment());

        builder.create().show();
    }

    @Override
    public void onProgressChanged(BCSeekBar bcSeekBar, int progress, boolean fromUser) {
        if (bcSeekBar == mHumanSeekBar) {
            Log.d(TAG, "onProgressChanged mHumanSeekBar progress:" + progress);
            mHumanProgress = progress;
            setSeekBarContent(mHumanSeekBar, progress);
        }

        if (bcSeekBar == mCarSeekBar) {
            Log.d(TAG, "onProgressChanged mCarSeekBar progress:" + progress);
            mCarProgress = progress;
            setSeekBarContent(mCarSeekBar, progress);
        }

        if (bcSeekBar == mAnimalSeekBar) {
            Log.d(TAG, "onProgressChanged mAnimalSeekBar progress:" + progress);
            mAnimalProgress = progress;
            setSeekBarContent(mAnimalSeekBar, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(BCSeekBar bcSeekBar) {
        //Unused functions
    }

    @Override
    public void onStopTrackingTouch(BCSeekBar bcSeekBar) {
        //Unused functions
    }

    private void setSeekBarContent(BCSeekBar seekBar, int progress) {
        // A value outside 0 to 8, such as 10 reported by a device, leaves the bar as it was, while
        // the caller's field still holds that value.
        if ((seekBar == null) || (progress < 0) || (progress > 8)) {
            return;
        }
        // The label is the seconds value with an "s" suffix, for example 3 becomes "3s".
        String seekBarContent = progress + "s";
        if (seekBar == mHumanSeekBar) {
            mHumanSeekBar.setContent(seekBarContent);
            mHumanSeekBar.setProgress(progress);
        }

        if (seekBar == mCarSeekBar) {
            mCarSeekBar.setContent(seekBarContent);
            mCarSeekBar.setProgress(progress);
        }

        if (seekBar == mAnimalSeekBar) {
            mAnimalSeekBar.setContent(seekBarContent);
            mAnimalSeekBar.setProgress(progress);
        }
    }

    private void saveData() {
        // Without a channel and device, nothing is queued and the spinner never starts.
        if ((mChannel == null) || (mDevice == null)) {
            return;
        }
        // The spinner runs until one of the result paths below stops it.
        mNavigationBar.showProgress();
        mMultiTaskHandler = new MultiTaskUIHandler();
        mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG, 1, mChannel,
                8, () -> {
                    // Starts from the cached detect info and changes only the stay time.
                    // Sensitivity, target sizes and area are sent back as they were read. If the
                    // info has not been loaded, the task fails.
                    AiDetectInfo aiDetectInfo = mChannel.getChannelRemoteManager().getHumanDetectInfo();
                    if (aiDetectInfo == null) {
                        return false;
                    }
                    int result = mChannel.remoteSetAiDetectConfig(1, aiDetectInfo.getSensitivity(),
                            mHumanProgress, aiDetectInfo.getMinTargetWidth(), aiDetectInfo.getMinTargetHeight(),
                            aiDetectInfo.getMaxTargetWidth(), aiDetectInfo.getMaxTargetHeight(),
                            aiDetectInfo.getWidth(), aiDetectInfo.getHeight(), aiDetectInfo.getArea());
                    // The task reports success unless BC_RSP_CODE.isFailedNoCallback classes the
                    // send result as a failure.
                    return !BC_RSP_CODE.isFailedNoCallback(result);
                });

        // Car write (type 2): other fields come from the cached car info, and the stay time comes
        // from mCarProgress.
        mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG, 2, mChannel,
                8, () -> {
                    AiDetectInfo aiDetectInfo = mChannel.getChannelRemoteManager().getCarDetectInfo();
                    if (aiDetectInfo == null) {
                        return false;
                    }
                    int result = mChannel.remoteSetAiDetectConfig(2, aiDetectInfo.getSensitivity(),
                            mCarProgress, aiDetectInfo.getMinTargetWidth(), aiDetectInfo.getMinTargetHeight(),
                            aiDetectInfo.getMaxTargetWidth(), aiDetectInfo.getMaxTargetHeight(),
                            aiDetectInfo.getWidth(), aiDetectInfo.getHeight(), aiDetectInfo.getArea());
                    return !BC_RSP_CODE.isFailedNoCallback(result);
                });

        // The animal write is queued only when animals are supported, which matches the read side.
        if (mIsSupportAnimal) {
            mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG, 4, mChannel,
                    8, () -> {
                        AiDetectInfo aiDetectInfo = mChannel.getChannelRemoteManager().getAnimalDetectInfo();
                        if (aiDetectInfo == null) {
                            return false;
                        }
                        int result = mChannel.remoteSetAiDetectConfig(4, aiDetectInfo.getSensitivity(),
                                mAnimalProgress, aiDetectInfo.getMinTargetWidth(), aiDetectInfo.getMinTargetHeight(),
                                aiDetectInfo.getMaxTargetWidth(), aiDetectInfo.getMaxTargetHeight(),
                                aiDetectInfo.getWidth(), aiDetectInfo.getHeight(), aiDetectInfo.getArea());
                        return !BC_RSP_CODE.isFailedNoCallback(result);
                    });
        }
        // The tasks are only queued here; they start after the device opens, so a failed login
        // sends nothing.
        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // The handler reports once, with a single flag for the whole set of tasks.
                mMultiTaskHandler.start(isSuccess -> {
                    if (!isSuccess) {
                        Log.d(TAG, "saveData failed");
                        mNavigationBar.stopProgress();
                        Utility.showToast(Utility.getResString(R.string.common_operate_failed));
                    } else {
                        Log.d(TAG, "saveData successCallback");
                        mNavigationBar.stopProgress();
                        // On success the page closes; on failure it stays with the edits kept, so
                        // the user can try again.
                        backToLastFragment();
                    }
                });
            }

            @Override
            public void onError(int error) {
                // A failed open and a wrong password both end the same way: spinner stopped and
                // the generic failure toast.
                Log.d(TAG, "login failed");
                mNavigationBar.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_operate_failed));
            }

            @Override
            public void onWrongPassword() {
                Log.d(TAG, "password error");
                mNavigationBar.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_operate_failed));
            }
        });
    }
}
