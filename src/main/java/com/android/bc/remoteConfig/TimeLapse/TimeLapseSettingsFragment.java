/*
 * A settings screen with a single toggle for the time-lapse overwrite flag. A tap flips the toggle
 * and the shared TimeLapse object at once, then sends the updated config to the current global
 * channel as an asynchronous command. A loading image is shown while the command runs, and taps
 * are ignored until it hides. If the send fails or the response is not OK, setFail flips the flag
 * back and brings the toggle back in line with it.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

/**
 * TimeLapse 设置
 */
public class TimeLapseSettingsFragment extends BCFragment implements View.OnClickListener{
    private ImageView toggle;
    private LoadingImage progress;
    private BCNavigationBar nav;

    private TimeLapse timeLapse;

    /**
     * The TimeLapse object is stored directly on the fragment rather than in arguments, and the
     * toggle edits that same object.
     */
    public static TimeLapseSettingsFragment getInstance(TimeLapse timeLapse){
        TimeLapseSettingsFragment frm = new TimeLapseSettingsFragment();
        frm.timeLapse = timeLapse;
        return frm;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tl_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toggle = (ImageView) view.findViewById(R.id.im_remote_toggle);
        progress = (LoadingImage) view.findViewById(R.id.load_view);

        // The toggle starts out matching the object's current overwrite value.
        toggle.setSelected(timeLapse.overwrite);
        toggle.setOnClickListener(this);

        // nav
        nav = view.findViewById(R.id.nav);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setTitle(Utility.getResString(R.string.common_view_settings));
        nav.setLeftClickListener(v->onBackPressed());
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    @Override
    public void onClick(View v) {
        // A visible loading image means a request is still running, so the tap is dropped and only
        // one change is in flight at a time.
        if(progress.getVisibility() == View.VISIBLE)
            return;
        // The toggle and the object change before the request, so the screen shows the new value
        // at once.
        boolean select = !v.isSelected();
        v.setSelected(select);
        Channel glChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        timeLapse.overwrite = select;
        glChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The whole TimeLapse config is sent again under its own name, with overwrite
                // already updated.
                return glChannel.setTimeLapse(timeLapse, timeLapse.getName());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E status, int errorCode) {
                setFail();
            }
        }, BC_CMD_E.E_BC_CMD_SET_TIMELAPSE_CFG, (msgId, rspCode, userData) -> {
            // A timeout, like any other failure, reverts the change through setFail.
            if(BC_RSP_CODE.E_BC_RSP_OK != rspCode){
                setFail();
                return;
            }
            progress.setVisibility(View.GONE);
        });
        // The loading image is shown after the command is posted and hidden on success or through
        // setFail.
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation();
    }

    private void setFail(){
        // Flipping back works because only one change can be pending, so the value returns to what
        // it was before the tap.
        timeLapse.overwrite = !timeLapse.overwrite;
        progress.setVisibility(View.GONE);
        toggle.setSelected(timeLapse.overwrite);
        Utility.showToast(R.string.common_setting_info_failed);
    }
}
