/*
 * Lets the user view and change the AI detection sensitivity of the current channel on a 0 to 100
 * seek bar with a low, mid or high label and a shared image and tip. It covers person (detect type
 * 1), vehicle (type 2) and, when the channel reports animal support, animal (type 4). Loading
 * sends one async get per type; each reply stores the loaded and working values and sets a success
 * flag, and whichever reply completes the required set renders every bar and hides the loading
 * view. Moving a bar or tapping a card changes which card is highlighted. Saving needs every read
 * to have succeeded; it queues one set task per type, opens the device, runs the tasks and leaves
 * the page on success, and leaving with changed values first asks whether to save.
 */
package com.android.bc.remoteConfig.detect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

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
 * Acts as the click listener for the navigation bar buttons and the load retry image, and as the
 * seek bar listener for all three bars, so one onClick and one onProgressChanged tell sources
 * apart by comparing the source view with the stored fields.
 */
public class AiSensitivityFragment extends BCFragment implements View.OnClickListener, BCSeekBar.OnSeekBarChangeListener
{
    private static final String TAG = "AiSensitivityFragment";

    private Context mContext;

    private Channel mChannel;

    private Device mDevice;

    /**
     * Created anew by each saveData call and cleared by onDestroy; the open-device callback checks
     * it for null, so a save whose fragment was destroyed before the device opened never starts
     * its tasks.
     */
    private MultiTaskUIHandler mMultiTaskHandler;

    private BCNavigationBar mNavigationBar;

    /**
     * Shared by all three cards: setSeekBarContent sets this image and the tip text below for
     * whichever bar it rendered last.
     */
    private ImageView mSensitivityImage;

    private TextView mSensitivityTips;

    private ScrollView mScrollView;

    /**
     * The three cards act as a single selection: setSeekBarContent and changeCardBackground give
     * one card the blue ring drawable and the other two the plain card background.
     */
    private CardView mHumanCard;

    private CardView mCarCard;

    private CardView mAnimalCard;

    private BCSeekBarWithText mHumanSeekBar;

    private BCSeekBarWithText mCarSeekBar;

    private BCSeekBarWithText mAnimalSeekBar;

    private LoadDataView mLoadView;

    /**
     * Sensitivity values as read from the device; onClick compares them with the working values
     * below to decide whether leaving needs the unsaved-changes dialog.
     */
    private int mOriginalHumanProgress;

    private int mOriginalCarProgress;

    private int mOriginalAnimalProgress;

    /**
     * Working values in the seek bar range 0 to 100, seeded from the same reply as the originals
     * and updated by onProgressChanged; saveData sends these.
     */
    private int mHumanProgress;

    private int mCarProgress;

    private int mAnimalProgress;

    /**
     * Set per detect type only when its get reply is OK and its info is non-null; each reply
     * handler renders only once the set it needs is complete, and saveData refuses to run unless
     * the same set is true.
     */
    private boolean mGetHumanDataSuccess;

    private boolean mGetCarDataSuccess;

    private boolean mGetAnimalDataSuccess;

    /**
     * Read from the channel on each load; when false the animal card is hidden, no animal request
     * or save task is issued, and the animal flag and values are ignored by the completion checks
     * and the change check.
     */
    private boolean mIsSupportAnimal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ai_sensitivity_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();
        initView(view);
        initListener();
        // Views and listeners must exist before loading starts, because the async reply handlers
        // write straight into the seek bars and the load view.
        getDataAndRefreshUI();
    }

    @Override
    public boolean onBackPressed()
    {
        // The system back path leaves at once, without the unsaved-changes check that the left
        // navigation button performs in onClick.
        this.backToLastFragment();
        return super.onBackPressed();
    }

    private void initView(View view)
    {
        mNavigationBar = view.findViewById(R.id.ai_alarm_nav);
        mNavigationBar.showEditPageBarMode();
        mNavigationBar.setTitle(R.string.common_Sensitivity);
        mSensitivityImage = view.findViewById(R.id.ai_sensitivity_image);
        mSensitivityTips = view.findViewById(R.id.ai_sensitivity_tips);

        mScrollView = view.findViewById(R.id.ai_sensitivity_scroll);

        mHumanCard = view.findViewById(R.id.human_motion_card);
        mCarCard = view.findViewById(R.id.car_motion_card);
        mAnimalCard = view.findViewById(R.id.animal_motion_card);

        mHumanSeekBar = view.findViewById(R.id.human_motion_seek_bar);
        // All three bars get identical styling; only their listener source and card differ.
        mHumanSeekBar.setIsMagnifyWhenTouched(false);
        mHumanSeekBar.setRollerStyle(1);
        mHumanSeekBar.setUnpressedRollerHeight(Utility.dip2px(26));
        mHumanSeekBar.setTextSize(Utility.sp2px(17));
        // The maximum of 100 matches the 0 to 100 range that setSeekBarContent accepts; values
        // outside it are ignored there.
        mHumanSeekBar.setMax(100);

        mCarSeekBar = view.findViewById(R.id.car_motion_seek_bar);
        mCarSeekBar.setIsMagnifyWhenTouched(false);
        mCarSeekBar.setRollerStyle(1);
        mCarSeekBar.setUnpressedRollerHeight(Utility.dip2px(26));
        mCarSeekBar.setTextSize(Utility.sp2px(17));
        mCarSeekBar.setMax(100);

        mAnimalSeekBar = view.findViewById(R.id.animal_motion_seek_bar);
        mAnimalSeekBar.setIsMagnifyWhenTouched(false);
        mAnimalSeekBar.setRollerStyle(1);
        mAnimalSeekBar.setUnpressedRollerHeight(Utility.dip2px(26));
        mAnimalSeekBar.setTextSize(Utility.sp2px(17));
        mAnimalSeekBar.setMax(100);

        mLoadView = view.findViewById(R.id.load_data_view);
    }

    private void initListener()
    {
        mNavigationBar.getLeftTv().setOnClickListener(this);
        mNavigationBar.getRightTextView().setOnClickListener(this);
        mHumanSeekBar.setOnSeekBarChangeListener(this);
        mCarSeekBar.setOnSeekBarChangeListener(this);
        mAnimalSeekBar.setOnSeekBarChangeListener(this);
        // The load view reports retry clicks to this fragment; onClick reloads when the clicked
        // view is the load view's fail image.
        mLoadView.setRetryListener(this);
        // The detector acts only on a single tap, which highlights the card under the finger;
        // every other callback just logs.
        final GestureDetector detector =
            new GestureDetector(mContext, new GestureDetector.OnGestureListener()
            {
                @Override
                public boolean onDown(MotionEvent e)
                {
                    Log.d(TAG, "onDown");
                    // Returning false for the down event means the detector does not claim the
                    // gesture, so the touch listener below returns false and the scroll view still
                    // handles scrolling itself.
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e)
                {
                    Log.d(TAG, "onShowPress");
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event)
                {
                    Log.d(TAG, "onSingleTapUp");
                    // Raw coordinates are screen based, matching the getLocationOnScreen values
                    // that the card hit test compares against.
                    changeCardBackground(event.getRawX(), event.getRawY());
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                    float distanceY)
                {
                    Log.d(TAG, "onScroll");
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                    Log.d(TAG, "onLongPress");
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY)
                {
                    Log.d(TAG, "onFling");
                    return false;
                }
            });
        // The listener returns whatever the detector returns, which is false from every callback
        // above, so touches are observed here without being consumed.
        mScrollView.setOnTouchListener((view, event) -> detector.onTouchEvent(event));
    }

    private void getDataAndRefreshUI()
    {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.setLoading();
        // Flags are cleared before any request so a retry cannot render with results left over
        // from an earlier load.
        mGetHumanDataSuccess = mGetCarDataSuccess = mGetAnimalDataSuccess = false;
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Without a current channel and device nothing can be requested, so the page stops in its
        // failed state and the retry image is the only way forward.
        if (mChannel == null || mDevice == null)
        {
            mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
            return;
        }

        // Decides both whether the animal request is sent and whether the render checks wait for
        // an animal reply.
        mIsSupportAnimal = mChannel.getCanUseAiDogCat();
        // detect type 1: human
        mChannel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                return mChannel.remoteGetAiDetectConfig(1);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int rspCode)
            {
                mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                mGetHumanDataSuccess = false;
                Log.d(TAG, "send get human detect info command failed");
            }
        }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG,
            1,
            (o, rspCode, bundle) ->
            {
                // A non-OK reply switches the load view to failed and clears this type's flag, so
                // no render happens and saveData stays blocked until a retry succeeds.
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode)
                {
                    mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                    mGetHumanDataSuccess = false;
                    Log.d(TAG, "mHumanProgress failed");
                    return;
                }
                AiDetectInfo humanInfo = mChannel.getChannelRemoteManager().getHumanDetectInfo();
                // A null info returns without setting the flag or touching the load view, leaving
                // the page on its loading state.
                if (humanInfo == null)
                {
                    return;
                }
                mHumanProgress = humanInfo.getSensitivity();
                mOriginalHumanProgress = humanInfo.getSensitivity();
                mHumanSeekBar.setLastTimeProgress(humanInfo.getSensitivity());
                Log.d(TAG, "mHumanProgress sensitivity: " + mHumanProgress);
                mGetHumanDataSuccess = true;
                // Whichever reply arrives last does the render: this one renders only if car, and
                // animal when supported, have already succeeded. Example with animal support: car
                // done, animal done, human arrives now, so all three bars are filled and the
                // loader hides.
                if (mGetCarDataSuccess && (!mIsSupportAnimal || mGetAnimalDataSuccess))
                {
                    // The human bar is rendered last because setSeekBarContent highlights the card
                    // it renders and sets the shared image and tip, so the page opens on the human
                    // card.
                    if (mIsSupportAnimal && mGetAnimalDataSuccess)
                    {
                        setSeekBarContent(mAnimalSeekBar, mAnimalProgress);
                    }
                    setSeekBarContent(mCarSeekBar, mCarProgress);
                    setSeekBarContent(mHumanSeekBar, mHumanProgress);
                    mLoadView.setVisibility(View.GONE);
                }
            });

        // detect type 2: car
        mChannel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                return mChannel.remoteGetAiDetectConfig(2);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int rspCode)
            {
                mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                mGetCarDataSuccess = false;
                Log.d(TAG, "send get car detect info command failed");
            }
        }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, 2,
            (o, rspCode, bundle) ->
            {
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode)
                {
                    mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                    mGetCarDataSuccess = false;
                    Log.d(TAG, "mCarProgress failed");
                    return;
                }
                AiDetectInfo carInfo = mChannel.getChannelRemoteManager().getCarDetectInfo();
                if (carInfo == null)
                {
                    return;
                }
                mCarProgress = carInfo.getSensitivity();
                mOriginalCarProgress = carInfo.getSensitivity();
                mCarSeekBar.setLastTimeProgress(carInfo.getSensitivity());
                Log.d(TAG, "mCarProgress sensitivity: " + mCarProgress);
                mGetCarDataSuccess = true;
                // Mirrors the human handler: renders only if human, and animal when supported,
                // have succeeded, again finishing with the human bar so the human card ends up
                // selected.
                if (mGetHumanDataSuccess && (!mIsSupportAnimal || mGetAnimalDataSuccess))
                {
                    if (mIsSupportAnimal && mGetAnimalDataSuccess)
                    {
                        setSeekBarContent(mAnimalSeekBar, mAnimalProgress);
                    }
                    setSeekBarContent(mCarSeekBar, mCarProgress);
                    setSeekBarContent(mHumanSeekBar, mHumanProgress);
                    mLoadView.setVisibility(View.GONE);
                }
            });

        // The animal card's visibility is set on every load, so a retry follows the channel's
        // current animal support.
        if (mIsSupportAnimal)
        {
            mAnimalCard.setVisibility(View.VISIBLE);
            // detect type 4: animal
            mChannel.postAsync(new Device.DeviceCommand()
            {
                @Override
                public int sendCommand()
                {
                    return mChannel.remoteGetAiDetectConfig(4);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int rspCode)
                {
                    mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                    mGetAnimalDataSuccess = false;
                    Log.d(TAG, "send get animal detect info command failed");
                }
            }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG,
                4,
                (o, rspCode, bundle) ->
                {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode)
                    {
                        mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                        mGetAnimalDataSuccess = false;
                        Log.d(TAG, "mAnimalProgress failed");
                        return;
                    }
                    AiDetectInfo animalInfo =
                        mChannel.getChannelRemoteManager().getAnimalDetectInfo();
                    if (animalInfo == null)
                    {
                        return;
                    }
                    mAnimalProgress = animalInfo.getSensitivity();
                    mOriginalAnimalProgress = animalInfo.getSensitivity();
                    mAnimalSeekBar.setLastTimeProgress(animalInfo.getSensitivity());
                    Log.d(TAG, "mAnimalProgress sensitivity: " + mAnimalProgress);
                    mGetAnimalDataSuccess = true;
                    // With animal support, the human and car handlers wait for this reply, so
                    // arriving last, it renders all three bars and again ends with the human bar
                    // so the human card stays highlighted.
                    if (mGetHumanDataSuccess && mGetCarDataSuccess)
                    {
                        setSeekBarContent(mCarSeekBar, mCarProgress);
                        setSeekBarContent(mAnimalSeekBar, mAnimalProgress);
                        setSeekBarContent(mHumanSeekBar, mHumanProgress);
                        mLoadView.setVisibility(View.GONE);
                    }
                });
        }
        else
        {
            mAnimalCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy()");
        // The handler is non-null only after saveData; cancelling it and nulling the field here is
        // what the open-device callback checks before starting the save tasks.
        if (mMultiTaskHandler != null)
        {
            mMultiTaskHandler.cancel();
            mMultiTaskHandler = null;
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v)
    {
        if (v == mNavigationBar.getLeftTv())
        {
            // Leaving prompts only when a working value differs from what was loaded, and the
            // animal pair counts only with animal support. Example: human loaded as 50 and dragged
            // to 70, so the dialog appears even though car and animal are untouched.
            if (mOriginalHumanProgress != mHumanProgress
                || mOriginalCarProgress != mCarProgress
                || (mIsSupportAnimal && mOriginalAnimalProgress != mAnimalProgress))
            {
                showCancelDialog();
            }
            else
            {
                backToLastFragment();
            }
        }
        else if (v == mNavigationBar.getRightTextView())
        {
            Log.d(TAG, "onClick mNavigationBar save button");
            // saveData returns early unless every needed read succeeded, so the save button does
            // nothing while data is missing.
            saveData();
        }
        else if (v == mLoadView.getLoadFailImage())
        {
            Log.d(TAG, "onClick retry load data");
            getDataAndRefreshUI();
        }
    }

    private void changeCardBackground(float x, float y)
    {
        Drawable drawableSelect = ContextCompat.getDrawable(mContext,
            R.drawable.shape_card_ring_blue);
        Drawable drawableUnselect = ContextCompat.getDrawable(mContext,
            R.drawable.shape_card_backround);

        // Each card's top-left screen corner is fetched so the tap, also in screen coordinates,
        // can be tested against the card's width and height.
        int[] humanLocation = new int[2];
        mHumanCard.getLocationOnScreen(humanLocation);

        int[] carLocation = new int[2];
        mCarCard.getLocationOnScreen(carLocation);

        int[] animalLocation = new int[2];
        mAnimalCard.getLocationOnScreen(animalLocation);

        // Bounds are strict, so a tap exactly on an edge misses; a tap on no card leaves the
        // current highlight as it is, and the shared image and tip are never changed here.
        if (x > humanLocation[0] && x < humanLocation[0] + mHumanCard.getWidth())
        {
            if (y > humanLocation[1] && y < humanLocation[1] + mHumanCard.getHeight())
            {
                mHumanCard.setBackground(drawableSelect);
                mCarCard.setBackground(drawableUnselect);
                mAnimalCard.setBackground(drawableUnselect);
            }
        }

        if (x > carLocation[0] && x < carLocation[0] + mCarCard.getWidth())
        {
            if (y > carLocation[1] && y < carLocation[1] + mCarCard.getHeight())
            {
                mCarCard.setBackground(drawableSelect);
                mHumanCard.setBackground(drawableUnselect);
                mAnimalCard.setBackground(drawableUnselect);
            }
        }
        if (x > animalLocation[0] && x < animalLocation[0] + mAnimalCard.getWidth())
        {
            if (y > animalLocation[1] && y < animalLocation[1] + mAnimalCard.getHeight())
            {
                mAnimalCard.setBackground(drawableSelect);
                mCarCard.setBackground(drawableUnselect);
                mHumanCard.setBackground(drawableUnselect);
            }
        }
    }

    private void showCancelDialog()
    {
        BCDialogBuilder dlgBuilder = new BCDialogBuilder(getContext());
        dlgBuilder.setMessage(Utility.getResString(
            R.string.remote_config_page_back_to_save_dialog_message));
        // Yes saves, and saveData leaves the page only after all set tasks succeed; if the loads
        // were incomplete it returns early and the page stays open.
        dlgBuilder.setPositiveButton(R.string.common_dialog_yes_button,
            (dialog, which) ->
            {
                saveData();
            });
        // Cancel leaves without sending anything, so the edited working values are dropped with
        // the page.
        dlgBuilder.setNegativeButton(R.string.common_dialog_cancel_button,
            (dialog, which) ->
            {
                backToLastFragment();
            });
        dlgBuilder.create().show();
    }

    @Override
    public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser)
    {
        // Each branch updates the working value and re-renders that bar, which also moves the
        // highlight to its card and swaps the shared image and tip; fromUser is not consulted.
        if (seekBar == mHumanSeekBar)
        {
            Log.d(TAG, "mHumanSeekBar onProgressChanged progress:" + progress);
            mHumanProgress = progress;
            setSeekBarContent(mHumanSeekBar, progress);
        }
        else if (seekBar == mCarSeekBar)
        {
            Log.d(TAG, "mCarSeekBar onProgressChanged progress:" + progress);
            mCarProgress = progress;
            setSeekBarContent(mCarSeekBar, progress);
        }
        else if (seekBar == mAnimalSeekBar)
        {
            Log.d(TAG, "mAnimalSeekBar onProgressChanged progress:" + progress);
            mAnimalProgress = progress;
            setSeekBarContent(mAnimalSeekBar, progress);
        }
    }

    private void setSeekBarContent(BCSeekBarWithText seekBar, int progress)
    {
        // Values outside 0 to 100 and calls made before the context is set are ignored, leaving
        // the bar and the shared views as they were.
        if (mContext == null || seekBar == null || progress < 0 || progress > 100)
        {
            return;
        }

        String text = "";
        String tips = "";
        Drawable drawableSensitiveImage = null;

        // Bands: 0 to 33 is low, 34 to 66 is mid, 67 to 100 is high. Example: 50 fails this test
        // and passes progress < 67, so the mid label and the medium image and tip for the bar's
        // type are chosen.
        if (progress < 34)
        {
            text = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);

            if (seekBar == mHumanSeekBar)
            {
                drawableSensitiveImage =
                    ContextCompat.getDrawable(mContext, R.drawable.human_low);
                tips = Utility.getResString(R.string.alarm_settings_person_sensitivity_low_description);
            }
            if (seekBar == mCarSeekBar)
            {
                drawableSensitiveImage =
                    ContextCompat.getDrawable(mContext, R.drawable.car_low);
                tips = Utility.getResString(R.string.alarm_settings_vehicle_sensitivity_low_description);
            }
            if (seekBar == mAnimalSeekBar)
            {
                drawableSensitiveImage =
                    ContextCompat.getDrawable(mContext, R.drawable.animal_low);
                tips = Utility.getResString(R.string.alarm_settings_animal_sensitivity_low_description);
            }
        }
        else if (progress < 67)
        {
            text = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
            if (seekBar == mHumanSeekBar)
            {
                drawableSensitiveImage =
                    ContextCompat.getDrawable(mContext, R.drawable.human_medium);
                tips = Utility.getResString(R.string.alarm_settings_person_sensitivity_mid_description);
            }
            if (seekBar == mCarSeekBar)
            {
                drawableSensitiveImage =
                    ContextCompat.getDrawable(mContext, R.drawable.car_medium);
                tips = Utility.getResString(R.string.alarm_settings_vehicle_sensitivity_mid_description);
            }
            if (seekBar == mAnimalSeekBar)
            {
                drawableSensitiveImage =
                    ContextCompat.getDrawable(mContext, R.drawable.animal_medium);
                tips = Utility.getResString(R.string.alarm_settings_animal_sensitivity_mid_description);
            }
        }
        else
        {
            text = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
            if (seekBar == mHumanSeekBar)
            {
                drawableSensitiveImage = ContextCompat.getDrawable(mContext, R.drawable.human_high);
                tips = Utility.getResString(R.string.alarm_settings_person_sensitivity_high_description);
            }
            if (seekBar == mCarSeekBar)
            {
                drawableSensitiveImage = ContextCompat.getDrawable(mContext, R.drawable.car_high);
                tips = Utility.getResString(R.string.alarm_settings_vehicle_sensitivity_high_description);
            }
            if (seekBar == mAnimalSeekBar)
            {
                drawableSensitiveImage = ContextCompat.getDrawable(mContext, R.drawable.animal_high);
                tips = Utility.getResString(R.string.alarm_settings_animal_sensitivity_high_description);
            }
        }

        // A seek bar that is none of the three fields leaves the image and tip unset, so this
        // check returns before anything is drawn.
        if (TextUtils.isEmpty(text) || drawableSensitiveImage == null || TextUtils.isEmpty(tips))
        {
            return;
        }

        // The band label string is used as a format pattern with the numeric progress as its
        // argument to build the text shown on the bar.
        String contentText = String.format(text, progress);
        Drawable drawableSelect = ContextCompat.getDrawable(mContext,
            R.drawable.shape_card_ring_blue);
        Drawable drawableUnselect = ContextCompat.getDrawable(mContext,
            R.drawable.shape_card_backround);

        // The rendered bar's card becomes the selected one, so rendering any bar also moves the
        // highlight.
        if (seekBar == mHumanSeekBar)
        {
            mHumanCard.setBackground(drawableSelect);
            mCarCard.setBackground(drawableUnselect);
            mAnimalCard.setBackground(drawableUnselect);
            mHumanSeekBar.setProgress(progress);
            mHumanSeekBar.setContent(contentText);
        }

        if (seekBar == mCarSeekBar)
        {
            mCarCard.setBackground(drawableSelect);
            mHumanCard.setBackground(drawableUnselect);
            mAnimalCard.setBackground(drawableUnselect);
            mCarSeekBar.setProgress(progress);
            mCarSeekBar.setContent(contentText);
        }

        if (seekBar == mAnimalSeekBar)
        {
            mAnimalCard.setBackground(drawableSelect);
            mCarCard.setBackground(drawableUnselect);
            mHumanCard.setBackground(drawableUnselect);
            mAnimalSeekBar.setProgress(progress);
            mAnimalSeekBar.setContent(contentText);
        }

        // Set after the card branches, so the shared image and tip follow the bar rendered most
        // recently.
        mSensitivityImage.setBackground(drawableSensitiveImage);
        mSensitivityTips.setText(tips);

    }

    @Override
    public void onStartTrackingTouch(BCSeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(BCSeekBar seekBar)
    {

    }

    private void saveData()
    {
        // Every read this channel needs must have succeeded; otherwise nothing is sent and no
        // progress is shown. A flag is set only after non-null info was read, so the tasks below
        // take stay time, target sizes, width, height and area from info loaded earlier.
        if (mChannel == null || mDevice == null || !mGetHumanDataSuccess || !mGetCarDataSuccess
            || (mIsSupportAnimal && !mGetAnimalDataSuccess))
        {
            return;
        }

        mMultiTaskHandler = new MultiTaskUIHandler();
        mNavigationBar.showProgress();
        // Each task writes one detect type (1 person, 2 vehicle, 4 animal), replacing only the
        // sensitivity with the working value and passing every other field unchanged from the
        // stored info.
        mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG,
            1, mChannel,
            8, () ->
            {
                AiDetectInfo humanInfo =
                    mChannel.getChannelRemoteManager().getHumanDetectInfo();
                // A task counts as successful when the set command's return code is not a failure
                // according to isFailedNoCallback.
                return !BC_RSP_CODE.isFailedNoCallback(
                    mChannel.remoteSetAiDetectConfig(1,
                        mHumanProgress, humanInfo.getStayTime(),
                        humanInfo.getMinTargetWidth(), humanInfo.getMinTargetHeight(),
                        humanInfo.getMaxTargetWidth(), humanInfo.getMaxTargetHeight(),
                        humanInfo.getWidth(), humanInfo.getHeight(), humanInfo.getArea()));
            });
        mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG,
            2, mChannel,
            8, () ->
            {
                AiDetectInfo carInfo = mChannel.getChannelRemoteManager().getCarDetectInfo();
                return !BC_RSP_CODE.isFailedNoCallback(
                    mChannel.remoteSetAiDetectConfig(2,
                        mCarProgress, carInfo.getStayTime(),
                        carInfo.getMinTargetWidth(), carInfo.getMinTargetHeight(),
                        carInfo.getMaxTargetWidth(), carInfo.getMaxTargetHeight(),
                        carInfo.getWidth(), carInfo.getHeight(), carInfo.getArea()));
            });
        if (mIsSupportAnimal)
        {
            mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG,
                4, mChannel,
                8, () ->
                {
                    AiDetectInfo animalInfo =
                        mChannel.getChannelRemoteManager().getAnimalDetectInfo();
                    return !BC_RSP_CODE.isFailedNoCallback(
                        mChannel.remoteSetAiDetectConfig(4,
                            mAnimalProgress, animalInfo.getStayTime(),
                            animalInfo.getMinTargetWidth(), animalInfo.getMinTargetHeight(),
                            animalInfo.getMaxTargetWidth(), animalInfo.getMaxTargetHeight(),
                            animalInfo.getWidth(), animalInfo.getHeight(),
                            animalInfo.getArea()));
                });
        }

        // Tasks are queued first and started only once the device is opened; a login error or
        // wrong password stops the progress and shows a toast without sending any setting.
        mDevice.openDeviceAsync(new Device.OpenResultCallback()
        {
            @Override
            public void onSuccess()
            {
                if (mMultiTaskHandler == null)
                {
                    return;
                }
                mMultiTaskHandler.start(success ->
                {
                    // Any failed task leaves the user on the page with their edits still in place,
                    // so saving can be retried; full success closes the page.
                    if (!success)
                    {
                        Log.d(TAG, "saveData failed");
                        mNavigationBar.stopProgress();
                        Utility.showToast(
                            Utility.getResString(R.string.common_operate_failed));
                        return;
                    }
                    Log.d(TAG, "saveData successCallback");
                    mNavigationBar.stopProgress();
                    backToLastFragment();
                });
            }

            @Override
            public void onError(int errCode)
            {
                Log.d(TAG, "login failed");
                mNavigationBar.stopProgress();
                Utility.showToast(
                    Utility.getResString(R.string.common_operate_failed));
            }

            @Override
            public void onWrongPassword()
            {
                Log.d(TAG, "password error");
                mNavigationBar.stopProgress();
                Utility.showToast(
                    Utility.getResString(R.string.common_operate_failed));
            }
        });
    }
}
