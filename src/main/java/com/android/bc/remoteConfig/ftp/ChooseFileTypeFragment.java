/*
 * Lists upload-content types as options of the shared choose page. The list of types depends on
 * the stream type the page was given, and a pick is stored and passed to the listener before the
 * base page goes back. setStreamType must be called before the page is shown, because the list and
 * the check mark both read mStreamType.
 */
package com.android.bc.remoteConfig.ftp;

import com.android.bc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses what the camera uploads: pictures only, or video (clear or fluent stream) with or
 * without pictures. The balanced stream is offered only when the device already uses it.
 */
public class ChooseFileTypeFragment extends ChooseOptionFragment {
    private static final String TAG = "ChooseFileTypeFragment";

    private int mStreamType;
    private IStreamTypeChangeListener mStreamTypeChangeListener;

    public interface IStreamTypeChangeListener {
        void onStreamTypeChange(int streamType);
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    public void setStreamTypeChangeListener(IStreamTypeChangeListener listener) {
        mStreamTypeChangeListener = listener;
    }

    @Override
    int getTitleRes() {
        return R.string.ftp_upload_settings_page_upload_content;
    }

    @Override
    List<Option> getOptions() {
        List<Option> options = new ArrayList<>();
        // Types 2 and 6 are listed only when the current type is 2 or 6. For example, current 0
        // offers 3, 0, 1, 4 and 5.
        int[] types = (mStreamType == 2 || mStreamType == 6) ? new int[]{3, 0, 1, 2, 4, 5, 6} : new int[]{3, 0, 1, 4, 5};
        for (int type : types) {
            options.add(new Option(type, FTPSettingFragment.getFileTypeText(type)));
        }
        return options;
    }

    @Override
    int getCurrentValue() {
        return mStreamType;
    }

    @Override
    void onOptionChosen(int value) {
        // Stored here as well, so the check mark follows the pick if the options are built again.
        mStreamType = value;
        if (mStreamTypeChangeListener != null) {
            mStreamTypeChangeListener.onStreamTypeChange(value);
        }
    }
}
