/*
 * Bottom-anchored dialog with two tabs for the current channel: one names a preset point and
 * passes the name to a PresetPointListener, the other edits the guard point through an auto-return
 * switch and a 10–300 second timeout bar. onCreate takes the channel from the
 * IPlayerChannelProvider, builds and wires the views, then asks the device for its guard settings
 * and fills the switch, bar and reset row from the channel's cached GuardPointInfo. The
 * update-position and confirm buttons post a set-guard command and show a spinner while it runs.
 * On success they write the sent values back into that cache and report true to the listener.
 */
package com.android.bc.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCSeekBarWithText;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.PTZ.GuardPointInfo;
import com.android.bc.util.Utility;

/**
 * Acts as its own click and seek-bar listener; onClick dispatches by comparing the clicked view
 * with the stored fields.
 */
public class GuardPointDialog extends Dialog implements View.OnClickListener, BCSeekBar.OnSeekBarChangeListener {
    public static final String TAG = "GuardPointDialog";

    /**
     * Callbacks to the owner: savePresetPointName receives only non-empty text from the name
     * field, and saveGuardPointResult is called with true after either set-guard command succeeds;
     * the shown code never passes false.
     */
    public interface PresetPointListener {
        void savePresetPointName(String name);
        void saveGuardPointResult(boolean success);
    }


    private ImageView mCancel;
    private IPlayerChannelProvider mProvider;

    private TextView mPresetPointTitle;
    private TextView mPresetPointLine;
    private TextView mGuardPointTitle;
    private TextView mGuardPointLine;
    private ImageView mPresetOrGuardPointImg;
    private TextView mPresetOrGuardPointTxt;

    private LinearLayout mGuardPointLayout;
    private ImageView mGuardPointAutoBack;
    private BCSeekBarWithText mGuardPointSeekBar;
    private TextView mUpdatePosition;
    private LoadingImage mUpdateLoadImage;
    private TextView mConfirm;
    private LoadingImage mConfirmLoadImage;

    private LinearLayout mPresetPointLayout;
    private EditText mPresetPointEdit;
    private TextView mPresetPointConfirm;
    /**
     * Kept for looking up the input-method service when the user switches to the guard tab.
     */
    private Context mContext;
    /**
     * Red dot on the guard tab, shown until the user first opens that tab; the flag is persisted
     * in shared-file data, so it stays hidden in later dialogs.
     */
    private ImageView mFirstShowRedPoint;

    private Device mDevice;
    private Channel mChannel;

    /**
     * Must be set through setListener before the user can confirm, because refreshLocalData and
     * savePresetPointName call it directly.
     */
    public PresetPointListener mListener;

    /**
     * Shown and clickable while auto-return is off, hidden and unclickable while it is on; both
     * getData and the auto-back toggle keep it in step with the switch.
     */
    private ImageView mNotAutoBackground;

    /**
     * Visible only when the cached info reports an existing guard point; otherwise it is
     * INVISIBLE, so it keeps its space in the layout.
     */
    private LinearLayout mResetLayout;

    /**
     * The provider is only read in onCreate, so by then it must return a channel that has a
     * device.
     */
    public GuardPointDialog(Context context, IPlayerChannelProvider provider) {
        super(context);
        mContext = context;
        mProvider = provider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a window nothing is inflated or initialised, and mChannel stays null.
        if (null == getWindow()) {
            return;
        }
        // The channel must be read before initView, because setPresetPointDescription, called from
        // initView, queries mChannel.isSupportCruise.
        mChannel = mProvider.getCurrentChannel();
        mDevice = mChannel.getDevice();

        View vGuardPointTitleLayout = LayoutInflater.from(getContext()).inflate(R.layout.preset_and_guard_point_layout, null);
        setContentView(vGuardPointTitleLayout);
        // A transparent background plus full width, content height and bottom gravity make the
        // dialog sit as a sheet along the bottom of the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // 设置窗口的大小
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        // Order matters: the listeners need the views found by initView, and the reply handled in
        // getData writes into those views.
        this.initView();
        this.initListener();
        this.getData();
    }

    private void initView() {
        mCancel = findViewById(R.id.layout_cancel);

        mPresetPointTitle = findViewById(R.id.preset_point_title);
        mPresetPointLine = findViewById(R.id.preset_point_line);
        mGuardPointTitle = findViewById(R.id.guard_point_title);
        mGuardPointLine = findViewById(R.id.guard_point_line);
        mPresetOrGuardPointImg = findViewById(R.id.preset_or_guard_point_img);
        mPresetOrGuardPointTxt = findViewById(R.id.preset_or_guard_point_txt);

        mGuardPointLayout = findViewById(R.id.guard_point_layout);
        mGuardPointAutoBack = findViewById(R.id.guard_point_auto_back);
        mGuardPointSeekBar = findViewById(R.id.guard_point_seek_bar);
        mGuardPointSeekBar.setIsMagnifyWhenTouched(false);
        mGuardPointSeekBar.setRollerStyle(1);
        mGuardPointSeekBar.setUnpressedRollerHeight(Utility.dip2px(26));
        mGuardPointSeekBar.setTextSize(Utility.sp2px(17));
        mGuardPointSeekBar.setTextColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.black_level_5_e1e1e1 : R.color.text_color_title));
        // Range is 10 to 300, read as seconds, and the label above the roller is kept as the
        // progress plus "s"; for example 45 shows "45s".
        mGuardPointSeekBar.setMinProgress(10);
        mGuardPointSeekBar.setMax(300);
        mUpdatePosition = findViewById(R.id.guard_point_update_position);
        mUpdateLoadImage = findViewById(R.id.update_loading_img);
        mConfirm = findViewById(R.id.guard_point_confirm);
        mConfirmLoadImage = (LoadingImage)findViewById(R.id.confirm_loading_img);

        mPresetPointLayout = findViewById(R.id.preset_point_name_layout);
        mPresetPointEdit = findViewById(R.id.preset_point_name_edit);

        mPresetPointConfirm = findViewById(R.id.preset_point_confirm);
        // The preset confirm starts greyed and, in initListener, unclickable; the TextWatcher
        // enables it once the field has text.
        mPresetPointConfirm.setTextColor(Utility.getResColor(R.color.common_button_disable_background));
        mFirstShowRedPoint = findViewById(R.id.first_show_guard_point);
        // Defaults to true, so the red dot shows until the guard tab is first tapped.
        boolean isFirstShow = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_GUARD_POINT", true);
        if(isFirstShow) {
            mFirstShowRedPoint.setVisibility(View.VISIBLE);
        } else {
            mFirstShowRedPoint.setVisibility(View.GONE);
        }
        mNotAutoBackground = findViewById(R.id.guard_point_not_auto_layout);
        mResetLayout = findViewById(R.id.reset_guard_button_layout);
        setPresetPointDescription();
    }

    private void initListener() {
        mCancel.setOnClickListener(view -> {
            dismiss();
        });
        mPresetPointTitle.setOnClickListener(this);
        mGuardPointTitle.setOnClickListener(this);
        mGuardPointAutoBack.setOnClickListener(this);
        mGuardPointSeekBar.setOnSeekBarChangeListener(this);
        mUpdatePosition.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mPresetPointConfirm.setOnClickListener(this);
        // Must come after setOnClickListener, which on Android makes the view clickable again.
        mPresetPointConfirm.setClickable(false);

        mPresetPointEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even a single space, turns the button blue and clickable;
                // clearing the field reverts it.
                if(s.length() > 0) {
                    mPresetPointConfirm.setTextColor(Utility.getResColor(R.color.common_blue));
                    mPresetPointConfirm.setClickable(true);
                } else {
                    mPresetPointConfirm.setTextColor(Utility.getResColor(R.color.common_button_disable_background));
                    mPresetPointConfirm.setClickable(false);
                }
            }
        });
    }

    /**
     * Requests the guard settings asynchronously, and only the response callback updates the UI; a
     * send failure is just logged and leaves the views as laid out.
     */
    private void getData() {
        if (mChannel == null || mDevice == null) {
            return;
        }

        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.getGuardInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int retCode) {
                Log.d(TAG, "send get guard info command failed");
            }
        }, BC_CMD_E.E_BC_CMD_GET_GUARD, (userData, retCode, response) -> {
            // On a non-OK reply the bar falls back to its 10-second minimum, and the switch and
            // reset row are left as laid out.
            if (BC_RSP_CODE.E_BC_RSP_OK != retCode) {
                Log.d(TAG, "get guard info failed");
                mGuardPointSeekBar.setProgress(10);
                mGuardPointSeekBar.setContent( "10s");
                return;
            }
            // Values come from the channel's cached GuardPointInfo, not from the response object;
            // if nothing is cached, nothing changes.
            GuardPointInfo guardPointInfo = mChannel.getChannelRemoteManager().getGuardPointInfo();
            if (guardPointInfo == null) {
                return;
            }
            // Only 1 counts as enabled; any other value leaves auto-return off and shows the
            // not-auto layout.
            boolean enable = guardPointInfo.getEnable() == 1;
            mGuardPointAutoBack.setSelected(enable);
            if(mGuardPointAutoBack.isSelected()){
                mNotAutoBackground.setVisibility(View.GONE);
                mNotAutoBackground.setClickable(false);
            }else{
                mNotAutoBackground.setVisibility(View.VISIBLE);
                mNotAutoBackground.setClickable(true);
            }
            mGuardPointSeekBar.setProgress(guardPointInfo.getTimeout());
            mGuardPointSeekBar.setContent(guardPointInfo.getTimeout() + "s");

            if (guardPointInfo.getHasGuardPoint() == 1) {
                mResetLayout.setVisibility(View.VISIBLE);
            } else {
                mResetLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick");
        // Each branch matches one view; the cancel icon is handled by its own lambda instead.
        if (view == mPresetPointTitle) {
            setPresetPointUI();
        } else if (view == mGuardPointTitle) {
            // Persisting false means later dialogs start with the red dot hidden.
            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_GUARD_POINT", false);
            mFirstShowRedPoint.setVisibility(View.GONE);
            setGuardPointUI();
            // The name field belongs to the preset tab, so any keyboard it opened is hidden when
            // the user moves to the guard tab.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPresetPointEdit.getWindowToken(), 0);
        } else if (view == mGuardPointAutoBack) {
            // Toggling only changes the local UI; nothing is sent until update-position or confirm
            // reads isSelected.
            mGuardPointAutoBack.setSelected(!mGuardPointAutoBack.isSelected());
            if(mGuardPointAutoBack.isSelected()){
                mNotAutoBackground.setVisibility(View.GONE);
                mNotAutoBackground.setClickable(false);
            }else{
                mNotAutoBackground.setVisibility(View.VISIBLE);
                mNotAutoBackground.setClickable(true);
            }
        } else if (view == mUpdatePosition) {
            updatePosition();
        } else if (view == mConfirm) {
            saveGuardPoint();
        } else if (view == mPresetPointConfirm) {
            // The dialog closes even if the name was empty and nothing was passed on, though the
            // button is normally unclickable then.
            savePresetPointName();
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Highlights the preset tab and shows its name layout; setGuardPointUI mirrors it over the
     * same views, so the two must change together.
     */
    private void setPresetPointUI() {
        mPresetPointTitle.setTextColor(Utility.getResColor(R.color.common_blue));
        mPresetPointLine.setVisibility(View.VISIBLE);
        mGuardPointTitle.setTextColor(Utility.getResColor(R.color.text_hint2));
        mGuardPointLine.setVisibility(View.GONE);
        mPresetPointLayout.setVisibility(View.VISIBLE);
        mPresetOrGuardPointImg.setImageResource(R.drawable.ptz_preset_mark_icon);
        mGuardPointLayout.setVisibility(View.GONE);
        setPresetPointDescription();
    }

    private void setPresetPointDescription(){
        if(mChannel.isSupportCruise()){
            mPresetOrGuardPointTxt.setText(Utility.getResString(R.string.ptz_preset_point_description));
        }else{
            mPresetOrGuardPointTxt.setText(Utility.getResString(R.string.ptz_preset_point_not_support_cruise_description));
        }
    }

    private void setGuardPointUI() {
        mPresetPointTitle.setTextColor(Utility.getResColor(R.color.text_hint2));
        mPresetPointLine.setVisibility(View.GONE);
        mGuardPointTitle.setTextColor(Utility.getResColor(R.color.common_blue));
        mGuardPointLine.setVisibility(View.VISIBLE);
        mPresetPointLayout.setVisibility(View.GONE);
        mPresetOrGuardPointImg.setImageResource(R.drawable.ptz_guardpoint_icon);
        mPresetOrGuardPointTxt.setText(Utility.getResString(R.string.ptz_guard_point_description));
        mGuardPointLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the current switch and timeout with 1 and 0 as the last two arguments, whatever the
     * cache holds, unlike saveGuardPoint. A spinner replaces the button until a result arrives. On
     * success the button reads as finished, turns grey and stays disabled for the rest of this
     * dialog's life.
     */
    private void updatePosition() {
        if (mChannel == null || mDevice == null) {
            return;
        }

        mUpdatePosition.setVisibility(View.GONE);
        mUpdateLoadImage.setVisibility(View.VISIBLE);
        mUpdateLoadImage.startAnimation();
        // Values are captured before posting, so the command sends what was on screen at the tap;
        // for example, with the switch on and the bar at 60 it sends enable 1 and timeout 60.
        final int enable = mGuardPointAutoBack.isSelected() ? 1 : 0;
        final int timeout = (int) mGuardPointSeekBar.getProgress();
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.setGuardInfoJni(enable, 1, timeout, 0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int retCode) {
                // A send failure restores the button so the user can retry.
                mUpdateLoadImage.stopAnimation();
                mUpdateLoadImage.setVisibility(View.GONE);
                mUpdatePosition.setVisibility(View.VISIBLE);
                Utility.showToast(Utility.getResString(R.string.common_operate_failed));
                Log.d(TAG, "send updatePosition command failed");
            }
        }, BC_CMD_E.E_BC_CMD_SET_GUARD, (userData, retCode, response) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != retCode) {
                Log.d(TAG, "updatePosition failed");
                mUpdateLoadImage.stopAnimation();
                mUpdateLoadImage.setVisibility(View.GONE);
                mUpdatePosition.setVisibility(View.VISIBLE);
                Utility.showToast(Utility.getResString(R.string.common_operate_failed));
            } else {
                Log.d(TAG, "updatePosition success");
                mUpdateLoadImage.stopAnimation();
                mUpdateLoadImage.setVisibility(View.GONE);
                mUpdatePosition.setVisibility(View.VISIBLE);
                mUpdatePosition.setText(Utility.getResString(R.string.ptz_gurad_point_reset_finish));
                mUpdatePosition.setTextColor(Utility.getResColor(R.color.text_hint2));
                refreshLocalData(enable, timeout);
                mUpdatePosition.setEnabled(false);
            }
        });
    }

    /**
     * Works like updatePosition, but the last argument depends on the cached guard info. On
     * success the confirm button is greyed and disabled, the cache is refreshed and the dialog
     * closes.
     */
    private void saveGuardPoint() {
        if (mChannel == null || mDevice == null) {
            Utility.showToast(Utility.getResString(R.string.common_operate_failed));
            return;
        }

        // Read before posting. If no guard info is cached, sendCommand treats it as no guard
        // point.
        GuardPointInfo guardPointInfo = mChannel.getChannelRemoteManager().getGuardPointInfo();

        mConfirm.setVisibility(View.GONE);
        mConfirmLoadImage.setVisibility(View.VISIBLE);
        mConfirmLoadImage.startAnimation();
        final int enable = mGuardPointAutoBack.isSelected() ? 1 : 0;
        final int timeout = (int) mGuardPointSeekBar.getProgress();
        Log.d(TAG, "saveGuardPoint timeout:" + timeout);

        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // A cached hasGuardPoint of 1 sends 1 as the last argument; 0 or any other value
                // sends 0.
                if (guardPointInfo == null || guardPointInfo.getHasGuardPoint() != 1) {
                    return mChannel.setGuardInfoJni(enable, 1, timeout, 0);
                } else {
                    return mChannel.setGuardInfoJni(enable, 1, timeout, 1);
                }
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int retCode) {
                Log.d(TAG, "send setGuardPintInfo command failed");
                mConfirmLoadImage.stopAnimation();
                mConfirmLoadImage.setVisibility(View.GONE);
                mConfirm.setVisibility(View.VISIBLE);
                Utility.showToast(Utility.getResString(R.string.common_operate_failed));
            }
        }, BC_CMD_E.E_BC_CMD_SET_GUARD, (userData, retCode, response) -> {
            // The spinner is removed before the code is checked, so both outcomes restore the
            // confirm button first.
            mConfirmLoadImage.stopAnimation();
            mConfirmLoadImage.setVisibility(View.GONE);
            mConfirm.setVisibility(View.VISIBLE);
            if (BC_RSP_CODE.E_BC_RSP_OK != retCode) {
                Log.d(TAG, "saveGuardPoint failed:" + String.valueOf(retCode));
                Utility.showToast(Utility.getResString(R.string.common_operate_failed));
            } else {
                Log.d(TAG, "saveGuardPoint success");
                mConfirm.setTextColor(Utility.getResColor(R.color.text_hint2));
                mConfirm.setEnabled(false);
                refreshLocalData(enable, timeout);
                dismiss();
            }
        });
    }

    /**
     * Mirrors a successful set into the channel's cache so that the next getData or saveGuardPoint
     * sees hasGuardPoint 1 with the sent enable and timeout. For example, after sending enable 0
     * and timeout 30 the cache reads 0, 1 and 30. The listener is told true even when no cache
     * object exists.
     */
    private void refreshLocalData(int enable, int timeout) {
        if (mChannel == null) {
            return;
        }

        GuardPointInfo guardPointInfo = mChannel.getChannelRemoteManager().getGuardPointInfo();
        if (guardPointInfo != null) {
            guardPointInfo.setEnable(enable);
            guardPointInfo.setHasGuardPoint(1);
            guardPointInfo.setTimeout(timeout);
        }

        mListener.saveGuardPointResult(true);
    }

    /**
     * Returns without calling the listener for empty text; names made only of whitespace are
     * passed on.
     */
    private void savePresetPointName() {
        String name = mPresetPointEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        mListener.savePresetPointName(name);
    }

    public void setListener(PresetPointListener listener) {
        mListener = listener;
    }

    /**
     * Relabels on every progress change; for example, 120 shows "120s".
     */
    @Override
    public void onProgressChanged(BCSeekBar bcSeekBar, int progress, boolean fromUser) {
        mGuardPointSeekBar.setContent(progress + "s");
    }

    @Override
    public void onStartTrackingTouch(BCSeekBar bcSeekBar) {

    }

    @Override
    public void onStopTrackingTouch(BCSeekBar bcSeekBar) {

    }
}
