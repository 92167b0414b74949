package com.android.bc.component;

import com.android.bc.devicemanager.RemoteFileInfo;

/**
 * A timeline over a day of recorded files. Each file is painted in the colour that its
 * ColorCapture gives for it.
 */
public interface TimeSeeker {

    interface ColorCapture {
        int getColorByFile(RemoteFileInfo fileInfo);
    }

    void setColorCapture(ColorCapture colorCapture);
}
