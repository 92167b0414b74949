/*
 * Lists only the entries of a bind-info list whose status equals BIND, and maps each adapter
 * position to the matching bound entry. Tapping a row's right image reports that entry's index in
 * the full list to an UnbindDelegate. The delegate is also told when no bound entries remain. The
 * list and the device are supplied through setters after construction.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class UnbindRecyclerViewAdapter
        extends RecyclerView.Adapter<UnbindRecyclerViewAdapter.ViewHolder> {

    /**
     * These are the status values compared against getiBindStatus(). Only entries equal to BIND
     * are counted or shown.
     */
    private static final int NOBIND = 0;
    private static final int BIND = 1;

    /**
     * Starts as an empty list so that getItemCount and getBoundInfo work before setBaseBindInfo is
     * called.
     */
    private BaseBindInfoList baseBindInfo = new BaseBindInfoList();
    private Device mSelBase;
    private Context mContext;
    /**
     * This is a public field that callers assign directly. Each use checks it for null.
     */
    public UnbindDelegate delegate;
    private ICallbackDelegate unbindCallbackDelegate;

    public UnbindRecyclerViewAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unbind_recyclerview_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The title and click listener are set only for a bound entry found at this position.
        if (getBoundInfo(position).getiBindStatus() == BIND) {
            holder.title.setText(getBoundInfo(position).getcDevName());
            holder.rightImageView.setOnClickListener(v -> {
                if (delegate != null) {
                    // getAdapterPosition() is read at click time, so the index follows rows
                    // shifted by earlier removals. The delegate gets the entry's bind-list index.
                    delegate.onRightButtonClick(baseBindInfo.getBindInfoList()
                            .indexOf(getBoundInfo(holder.getAdapterPosition())));
                }
            });
        }
    }

    /**
     * Walks the full list and counts down position on bound entries only. The comparison happens
     * before the decrement. For [bound A, unbound B, bound C] and position 1: A fails 1==0 and
     * drops position to 0, B is skipped without touching it, and C matches 0==0. A position at or
     * beyond the bound count returns null.
     */
    private BaseBindInfo getBoundInfo(int position) {
        for (Object item : baseBindInfo.getBindInfoList()) {
            BaseBindInfo info = (BaseBindInfo) item;
            if (info.getiBindStatus() == BIND && position-- == 0) {
                return info;
            }
        }
        return null;
    }

    private void showDialog(ViewHolder holder, int position) {
        BCDialogBuilder builder = new BCDialogBuilder(mContext);
        builder.setTitle(R.string.common_unbind);
        builder.setMessage(R.string.camera_manager_page_tip);
        builder.setPositiveButton("OK", (dialog, which) -> {
            holder.showLoadDataView(true);
            unbindFromBase(position, holder);
        });

        builder.setNegativeButton("CANCEL", null);

        builder.show();
    }

    private void unbindFromBase(int position, ViewHolder holder) {
        String uid = baseBindInfo.getBindInfoList().get(position).getcUID();
        String cameraName = baseBindInfo.getBindInfoList().get(position).getcDevName();
        String username = mSelBase.getUserName();
        String password = mSelBase.getPassword();
        int ret = mSelBase.remoteUnBind(position, cameraName, uid, username, password);
        Log.d(getClass().toString(), "send unBind " + position + "");
        if (ret == -1) {
            showToast();
            holder.showLoadDataView(false);
        } else {
            // Each unbind gets its own callback, holding its own position and row.
            unbindCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void resultCallback(Object sender, BC_RSP_CODE msg, Bundle bundle) {
                    if (BC_RSP_CODE.E_BC_RSP_OK == msg) {
                        baseBindInfo.getBindInfoList().remove(position);
                        notifyItemRemoved(position);
                    } else {
                        showToast();
                        holder.showLoadDataView(false);
                    }

                }
            };
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_NAS_UNBIND, position, mSelBase, unbindCallbackDelegate);
        }
    }

    private void showToast() {
        BCToast.showToast(mContext, R.string.common_unbind_failed);
    }

    // Only bound entries are shown
    @Override
    public int getItemCount() {
        // Starts from the full size and subtracts one for each entry that is not bound. For
        // [bound, unbound, bound] the count is 3 − 1 = 2.
        int count = baseBindInfo.getBindInfoList().size();
        for (int i = 0; i < baseBindInfo.getBindInfoList().size(); i++) {
            if (baseBindInfo.getBindInfoList().get(i).getiBindStatus() != BIND) {
                count--;
            }
        }
        // onNoDevice fires on every call that counts zero. RecyclerView may call getItemCount many
        // times, so the delegate can hear this more than once.
        if (count == 0) {
            if (delegate != null) {
                delegate.onNoDevice();
            }

        }
        return count;
    }

    /**
     * Caches one row's views. The right image and the loading image share one slot, and only one
     * of them is shown at a time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView leftImageView;
        private TextView title;
        private ImageView rightImageView;
        private LinearLayout layout;
        private LoadingImage mLoadImage;

        public ViewHolder(View view) {
            super(view);
            leftImageView = view.findViewById(R.id.base_camera_list_item_left_image);
            title = view.findViewById(R.id.base_carmera_list_item_tile);
            rightImageView = view.findViewById(R.id.base_camera_list_item_right_image);
            layout = view.findViewById(R.id.base_camera_list_layout);
            mLoadImage = view.findViewById(R.id.base_unbind_loadImage);
        }

        /**
         * Showing the loading state hides the right image and starts the animation. Hiding it
         * stops the animation and brings the image back.
         */
        public void showLoadDataView(boolean isShowLoading) {
            if (isShowLoading) {
                rightImageView.setVisibility(View.GONE);
                mLoadImage.startAnimation();
                mLoadImage.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setVisibility(View.VISIBLE);
                mLoadImage.stopAnimation();
                mLoadImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the list reference without notifying the adapter, so rows refresh only on a later
     * notify or layout.
     */
    public void setBaseBindInfo(BaseBindInfoList baseBindInfo) {
        this.baseBindInfo = baseBindInfo;
    }

    /**
     * Supplies the device whose credentials and unbind call this adapter uses.
     */
    public void setSelBase(Device mSelBase) {
        this.mSelBase = mSelBase;
    }

    public interface UnbindDelegate {
        void onRightButtonClick(int position);

        void onNoDevice();
    }
}
