/*
 * Shows the account's device list as RecyclerView rows in one of two fixed modes. Current devices
 * show an edit icon, and tapping a row hands its uid and title to a delegate. Historical devices
 * show a delete button that spins while a DeleteDeviceRequest runs on a worker thread. A
 * successful result is posted through the handler, which removes the row from the list shared with
 * the caller. When the last historical row is gone, the history section is hidden instead.
 */
package com.android.bc.account.BasicPlan;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.account.DeleteDeviceRequest;
import com.android.bc.account.bean.UserDeviceListItemInfo;

import java.util.ArrayList;
import java.util.List;

public class LimitedCameraRecyclerViewAdapter extends RecyclerView.Adapter<LimitedCameraRecyclerViewAdapter.ViewHolder> {

    /**
     * Assigned by reference in the constructors, so a removal made here also shrinks the caller's
     * list. Bound positions index into this list.
     */
    List<UserDeviceListItemInfo> userDeviceList = new ArrayList<>();
    /**
     * Successful deletes are posted through it, so the list edit and the notify calls run on this
     * handler's looper thread.
     */
    Handler handler;
    public GoToDeviceDetailFragmentDelegate delegate;
    /**
     * Fixed for the adapter's lifetime. False binds editable current devices, and true binds
     * deletable historical ones.
     */
    private boolean IsHistoricalDevices;
    // Hidden once the last historical device has been deleted
    LinearLayout HistroyLinearLayout;
    private Context context;
    /**
     * Each delete callback checks it first and drops the result once the fragment reports it is
     * detached.
     */
    Fragment fragment;

    public LimitedCameraRecyclerViewAdapter(List<UserDeviceListItemInfo> userDeviceList,
                                            boolean IsHistoricalDevices,
                                            Context context,
                                            Handler handler) {
        this.handler = handler;
        this.IsHistoricalDevices = IsHistoricalDevices;
        this.context = context;
        this.userDeviceList = userDeviceList;
        // The four-argument form has no history section to hide.
        this.HistroyLinearLayout = null;
    }

    public LimitedCameraRecyclerViewAdapter(List<UserDeviceListItemInfo> userDeviceList,
                                            boolean IsHistoricalDevices,
                                            Context context,
                                            Handler handler,
                                            LinearLayout HistroyLinearLayout,
                                            Fragment fragment) {
        this.handler = handler;
        this.IsHistoricalDevices = IsHistoricalDevices;
        this.context = context;
        this.userDeviceList = userDeviceList;
        this.HistroyLinearLayout = HistroyLinearLayout;
        this.fragment = fragment;
    }

    /**
     * Leaves the list empty and the handler, context and fragment null, so getItemCount reports
     * zero rows.
     */
    public LimitedCameraRecyclerViewAdapter() {

    }


    @NonNull
    @Override
    public LimitedCameraRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.basic_plan_card_recyclerview_items, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LimitedCameraRecyclerViewAdapter.ViewHolder viewHolder, int position) {
        // Each mode sets a listener on a different view: the whole row for current devices, and
        // only the right icon for historical ones.
        if (IsHistoricalDevices == false) {
            viewHolder.RightImageView.setImageResource(R.drawable.cloud_adddevice_deviceedit);
            final UserDeviceListItemInfo userdeviceinfo = userDeviceList.get(position);
            viewHolder.LimitedCameraName.setText(userdeviceinfo.title);
            // The item is captured at bind time. The public delegate field is read on every tap,
            // so it has to be assigned before rows are clicked.
            viewHolder.RecyclerViewItems.setOnClickListener(view -> {
                delegate.GoToDeviceDetailFragment(userdeviceinfo.uid, userdeviceinfo.title);
            });
        } else {
            viewHolder.LimitedCameraName.setText(userDeviceList.get(position).title);
            viewHolder.RightImageView.setImageResource(R.drawable.cloud_adddevice_deletebutton);
            viewHolder.RightImageView.setOnClickListener(view -> {
                // Disabling the icon stops repeat taps from sending duplicate deletes. Only the
                // reject path turns it back on; on success the row itself goes away.
                view.setClickable(false);
                deleteDevice(context, position, view);
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (userDeviceList == null) {
            return 0;
        }
        return userDeviceList.size();
    }

    /**
     * Shows a spinning wait icon, then sends the delete from a new thread. The uid is read before
     * that thread starts.
     */
    public void deleteDevice(Context context, int position, View view) {
        final ImageView deleteIcon = (ImageView) view;
        deleteIcon.setImageResource(R.drawable.cloud_adddevice_delete_waitng_button);
        Animation RotateAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.picture_rotating);
        LinearInterpolator lin = new LinearInterpolator();
        RotateAnimation.setInterpolator(lin);
        deleteIcon.startAnimation(RotateAnimation);
        final UserDeviceListItemInfo item = userDeviceList.get(position);
        // Only the request is created on the new thread. The view changes above already ran on the
        // thread that handled the click.
        new Thread(() -> {
            final DeleteDeviceRequest request =
                new DeleteDeviceRequest(new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String s) {
                        if (fragment.isDetached()) {
                            return;
                        }
                        handler.post(() -> {
                            deleteIcon.clearAnimation();
                            // The row is looked up again by object rather than by its bound
                            // position, because earlier deletes may have shifted it. An index
                            // below zero means the item is already gone, so nothing changes.
                            final int index = userDeviceList.indexOf(item);
                            if (index < 0) {
                                return;
                            }
                            userDeviceList.remove(index);
                            if (userDeviceList.size() > 0) {
                                notifyItemRemoved(index);
                                // This rebinds every row, so the position each delete listener
                                // captured matches the shortened list. With 3 rows and row 0
                                // deleted, the old row 2 rebinds as position 1.
                                notifyDataSetChanged();
                            } else {
                                HistroyLinearLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onReject(int code, String message) {
                        if (fragment.isDetached()) {
                            return;
                        }
                        // Restores the idle delete icon and makes it tappable again, so the user
                        // can retry.
                        deleteIcon.setClickable(true);
                        deleteIcon.clearAnimation();
                        deleteIcon.setImageResource(R.drawable.cloud_adddevice_deletebutton);
                    }
                }, item.uid);
            request.sendRequestAsync();
        }).start();
    }

    /**
     * Looks up the row's views once when it is inflated. Bind calls then only set text, images and
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView LimitedCameraName;

        ImageView RightImageView;

        LinearLayout RecyclerViewItems;

        ImageView rightWarnImageView;

        public ViewHolder(View viewitem) {
            super(viewitem);
            LimitedCameraName = viewitem.findViewById(R.id.LimitedCameraName);
            RightImageView = viewitem.findViewById(R.id.Right_ImageView);
            RecyclerViewItems = viewitem.findViewById(R.id.RecyclerViewItems);
            rightWarnImageView = viewitem.findViewById(R.id.Right_WarnImageView);
        }

        /**
         * GONE rather than INVISIBLE, so the hidden warning icon takes no space in the row.
         */
        private void setWarnImageViewVisiable(boolean isWarn) {
            if (isWarn) {
                rightWarnImageView.setVisibility(View.VISIBLE);
            } else {
                rightWarnImageView.setVisibility(View.GONE);
            }
        }
    }

    interface GoToDeviceDetailFragmentDelegate {
        /**
         * Current-device rows pass the item's uid as devicekey and its title as devicename.
         */
        void GoToDeviceDetailFragment(String devicekey, String devicename);

    }
}
