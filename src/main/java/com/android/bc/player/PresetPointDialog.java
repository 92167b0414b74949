/*
 * Bottom-anchored dialog for naming a preset point. On creation it reads the current channel from
 * the IPlayerChannelProvider once and picks the description according to whether that channel
 * supports cruise. The confirm label turns blue and clickable once the name field has text, and
 * returns to the disabled colour when the field is emptied. Confirm passes a non-empty name to
 * PresetPointListener and then dismisses the dialog; cancel only dismisses it.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.util.Utility;

public class PresetPointDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "PresetPointDialog";

    private IPlayerChannelProvider mProvider;
    /**
     * Captured once in onCreate, so a channel change after creation is not reflected in the
     * description.
     */
    private Channel mChannel;

    private ImageView mCancelButton;
    private EditText mPresetPointEdit;
    private TextView mPresetConfirm;

    public PresetPointListener mListener;

    public PresetPointDialog(Context context,IPlayerChannelProvider provider) {
        super(context);
        mProvider = provider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With no window, nothing below runs and the dialog gets no content.
        if (window == null) {
            return;
        }

        mChannel = mProvider.getCurrentChannel();

        setContentView(LayoutInflater.from(getContext())
                .inflate(R.layout.preset_point_layout, null));
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Full width and content height, pinned to the bottom edge of the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        initView();
        initListener();
    }

    private void initView() {
        mCancelButton = findViewById(R.id.layout_cancel);
        mPresetPointEdit = findViewById(R.id.preset_point_name_edit);
        mPresetConfirm = findViewById(R.id.preset_point_confirm);
        // Starts in the disabled colour, but setOnClickListener in initListener still makes it
        // clickable. The empty-name check in savePresetPointName therefore covers a tap made
        // before any typing.
        mPresetConfirm.setTextColor(Utility.getResColor(R.color.common_button_disable_background));

        TextView PresetTipsTxt = findViewById(R.id.preset_point_txt);
        // A null channel falls back to the text for channels without cruise support.
        if (mChannel != null && mChannel.isSupportCruise()) {
            PresetTipsTxt.setText(Utility.getResString(R.string.ptz_preset_point_description));
        } else {
            PresetTipsTxt.setText(Utility.getResString(R.string.ptz_preset_point_not_support_cruise_description));
        }
    }

    private void initListener() {
        mCancelButton.setOnClickListener(this);
        mPresetConfirm.setOnClickListener(this);

        mPresetPointEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, including whitespace; enabling depends only on length.
                if(s.length() > 0) {
                    mPresetConfirm.setTextColor(Utility.getResColor(R.color.common_blue));
                    mPresetConfirm.setClickable(true);
                } else {
                    mPresetConfirm.setTextColor(Utility.getResColor(R.color.common_button_disable_background));
                    mPresetConfirm.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These are two separate checks, but a view can match only one of them.
        if(v == mCancelButton){
            dismiss();
        }
        if(v == mPresetConfirm){
            // The name is passed on before dismiss, and the dialog still dismisses when an empty
            // name was ignored.
            savePresetPointName();
            dismiss();
        }
    }

    private void savePresetPointName() {
        Log.d(TAG, "savePresetPointName()");
        String PresetPointName = mPresetPointEdit.getText().toString();
        // Empty text is dropped without calling the listener.
        if(TextUtils.isEmpty(PresetPointName)) {
            return;
        }
        mListener.savePresetPointName(PresetPointName);
    }

    public interface PresetPointListener {
        void savePresetPointName(String name);
    }

    /**
     * Must be set before confirm is tapped with a name, since savePresetPointName calls the
     * listener directly.
     */
    public void setListener(PresetPointListener listener) {
        mListener = listener;
    }

}
