/*
 * Offers the three transfer modes through the shared choose page and marks the one given by
 * setTransportMode. A pick is stored and passed to the listener, then the base page goes back.
 */
package com.android.bc.remoteConfig.ftp;

import com.android.bc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the FTP transfer mode: automatic (0), active PORT (1) or passive PASV (2).
 */
public class ChooseTransModeFragment extends ChooseOptionFragment {
    private static final String TAG = "ChooseTransModeFragment";

    private int mTransportMode;
    private ITransModeChangeListener mTransModeChangeListener;

    public interface ITransModeChangeListener {
        void onTransModeChange(int transMode);
    }

    public void setTransModeChangeListener(ITransModeChangeListener listener) {
        mTransModeChangeListener = listener;
    }

    public void setTransportMode(int transportMode) {
        mTransportMode = transportMode;
    }

    @Override
    int getTitleRes() {
        return R.string.ftp_upload_settings_page_transmission_type;
    }

    @Override
    List<Option> getOptions() {
        List<Option> options = new ArrayList<>();
        // Modes 0 to 2 in order, each labelled by FTPSettingFragment.getTransModeText.
        for (int mode = 0; mode <= 2; mode++) {
            options.add(new Option(mode, FTPSettingFragment.getTransModeText(mode)));
        }
        return options;
    }

    @Override
    int getCurrentValue() {
        return mTransportMode;
    }

    @Override
    void onOptionChosen(int value) {
        // Stored so the check mark follows the pick, then reported; nothing is sent to the device
        // from here.
        mTransportMode = value;
        if (mTransModeChangeListener != null) {
            mTransModeChangeListener.onTransModeChange(value);
        }
    }
}
