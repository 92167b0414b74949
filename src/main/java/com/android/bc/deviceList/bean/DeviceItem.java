/*
 * Holds a multi-camera device row: header text, status codes, flags and the list of child entries
 * in cameras. setEventListener is where the row's listener reaches its children. It walks cameras,
 * gives each CameraItem its position and an adapter that forwards its callbacks to the matching
 * camera methods, and gives each BinoItem an adapter for play and rename. Running setEventListener
 * replaces any listener set directly on a child. Children added to cameras afterwards get no
 * listener until setEventListener runs again.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.DeviceItemHolder;

import java.util.List;

/**
 * Row of a device with several cameras (a recorder, or a binocular camera): a header with the
 * device's name, state and controls, then its cameras (CameraItem, or one BinoItem for the two
 * lenses shown together).
 */
public class DeviceItem implements Viewable {

    /**
     * Header and device callbacks, plus the camera callbacks that child entries forward. In the
     * overloads that take an index, the value is the child's position, or the devId when the call
     * comes from a BinoItem.
     */
    public interface EventListener {
        void onHeaderClick(View v);

        void onDeviceSettingClick(View v);

        void onDeviceBinoModeClick(View v);

        void onCameraSettingClick(View v, int index);

        void onCameraPlayButtonClick(View v, int index);

        void onCameraPirButtonClick(View v, int index);

        void onCameraEditNameClick(View v, int index);

        void onCameraPirButtonClick(View v);
    }

    public String title;
    public String subtitle;
    /**
     * The reference is final, but the list belongs to the caller and is stored as given, not
     * copied. Its order decides each CameraItem's index.
     */
    public final List<Viewable> cameras;
    /**
     * 0 hides the RF button; 1 to 3 are the states AlarmDialog shows.
     */
    public int rfStatus;
    /**
     * 0 no alarm control, 1 RF alarm, 2 RF alarm with schedule.
     */
    public int alarmType;
    /**
     * Same values as IPCItem.pirStatus: 0 hidden, 1 closed, 2 open, 3 in progress.
     */
    public int pirStatus;
    public boolean isShareDevice;
    public boolean isBinocular;
    public boolean isShowBinocularMode;
    public boolean isNVR;
    public boolean isOpenSuccess;
    public boolean needMarkExist;
    private EventListener eventListener;
    private View.OnClickListener rfButtonListener;

    public DeviceItem(String title, String subtitle, List<Viewable> cameras) {
        this.title = title;
        this.subtitle = subtitle;
        this.cameras = cameras;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    /**
     * The camera entries report their clicks through this listener, with their position in the row.
     */
    public void setEventListener(final EventListener listener) {
        this.eventListener = listener;
        // Loops by position because i is what each CameraItem reports back. A CameraItem at
        // position 1 gets index 1 even when position 0 holds a BinoItem. Entries of any other type
        // are left untouched.
        for (int i = 0; i < cameras.size(); i++) {
            Viewable camera = cameras.get(i);
            if (camera instanceof CameraItem) {
                CameraItem cameraItem = (CameraItem) camera;
                cameraItem.setIndex(i);
                // A null listener clears the child's listener instead of wrapping null, so no
                // child keeps an adapter that would call through a null reference.
                cameraItem.setListener(listener == null ? null : new CameraItem.EventListener() {
                    @Override
                    public void onPlayButtonClick(View v, int index) {
                        listener.onCameraPlayButtonClick(v, index);
                    }

                    @Override
                    public void onSettingButtonClick(View v, int index) {
                        listener.onCameraSettingClick(v, index);
                    }

                    @Override
                    public void onPirButtonClick(View v, int index) {
                        listener.onCameraPirButtonClick(v, index);
                    }

                    @Override
                    public void onEditNameClick(View v, int index) {
                        listener.onCameraEditNameClick(v, index);
                    }
                });
            } else if (camera instanceof BinoItem) {
                ((BinoItem) camera).setListener(listener == null ? null : new BinoItem.EventListener() {
                    @Override
                    public void onPlayBtnClick(View v, int devId) {
                        // The BinoItem's devId is passed on in the index argument, so the receiver
                        // gets a device id here rather than a list position.
                        listener.onCameraPlayButtonClick(v, devId);
                    }

                    @Override
                    public void onEditNameClick(View v, int devId) {
                        listener.onCameraEditNameClick(v, devId);
                    }
                });
            }
        }
    }

    public View.OnClickListener getRfButtonListener() {
        return rfButtonListener;
    }

    public void setRfButtonListener(View.OnClickListener rfButtonListener) {
        this.rfButtonListener = rfButtonListener;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new DeviceItemHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.device_item;
    }
}
