/*
 * Shows the smart home devices as a row of cards, each with a name and a button that is open,
 * closed or loading. onBindViewHolder draws each row from its SmartHomeItemData and wires the
 * button to onButtonClick. onButtonClick marks that row loading in the model and passes its
 * position to the ButtonDelegate. The model list is shared with the caller through setModel and
 * getModel.
 */
package com.android.bc.account.view;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of the smart home page, side by side, each with its enable/disable button. A tap
 * only reports the row to the delegate; the page sets the row's state when the result is known.
 */
public class SmartHomeDeviceListAdapter extends RecyclerView.Adapter<SmartHomeDeviceListAdapter.ViewHolder> {
    private static final String TAG = "SmartHomeDeviceListAdapter";

    /**
     * Button states of a row.
     */
    public static final int BUTTON_STATE_OPEN = 1;
    public static final int BUTTON_STATE_CLOSED = 2;
    public static final int BUTTON_STATE_LOADING = 3;

    /**
     * With a space of 16 px, the first card gets 16 on the left and 8 on the right, and every
     * other card gets 8 on each side. The screen edge and each gap between two cards are then both
     * 16. An odd space such as 15 gives 7 + 7 through integer division.
     */
    public final RecyclerView.ItemDecoration mSpaceItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int space = (int) Utility.getResDimention(R.dimen.smart_home_device_item_space);
            outRect.left = parent.getChildAdapterPosition(view) == 0 ? space : space / 2;
            outRect.right = space / 2;
        }
    };

    private List<SmartHomeItemData> mModel = new ArrayList<>();
    private ButtonDelegate mDelegate;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.smart_home_device_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SmartHomeItemData data = mModel.get(position);
        holder.deviceName.setText(data.deviceName);
        // While loading, only the animation is shown, and the open or closed look is left as it
        // was. Any state other than BUTTON_STATE_OPEN draws as closed.
        if (data.buttonState == BUTTON_STATE_LOADING) {
            holder.openButton.startLoadingAnimation();
        } else {
            holder.openButton.stopLoadingAnimation();
            holder.openButton.setButtonState(data.buttonState == BUTTON_STATE_OPEN);
        }
        // Holders are recycled, so each bind replaces the button's delegate. The holder is
        // captured instead of the bind position, so a click reads the row's current position.
        holder.openButton.setDelegate(new SmartHomeDeviceOpenButton.ButtonDelegate() {
            @Override
            public void onOpen() {
                onButtonClick(holder, true);
            }

            @Override
            public void onClose() {
                onButtonClick(holder, false);
            }
        });
    }

    /**
     * The position is read at click time because rows may have moved since binding.
     * getAdapterPosition gives -1 when the holder is no longer bound to a row, and the click is
     * then dropped. The row is marked loading even when no delegate is set.
     */
    private void onButtonClick(ViewHolder holder, boolean isOpen) {
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= mModel.size()) {
            return;
        }
        mModel.get(position).buttonState = BUTTON_STATE_LOADING;
        if (mDelegate == null) {
            return;
        }
        if (isOpen) {
            mDelegate.onOpen(position);
        } else {
            mDelegate.onClose(position);
        }
    }

    @Override
    public int getItemCount() {
        return mModel == null ? 0 : mModel.size();
    }

    public void setModel(List<SmartHomeItemData> model) {
        // The given list is kept as it is, not copied, and a null list becomes an empty one.
        mModel = model == null ? new ArrayList<>() : model;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so edits made through it show only after the adapter is
     * notified.
     */
    public List<SmartHomeItemData> getModel() {
        return mModel;
    }

    public void setDelegate(ButtonDelegate delegate) {
        mDelegate = delegate;
    }

    public interface ButtonDelegate {
        void onOpen(int position);

        void onClose(int position);
    }

    /**
     * This class is inner, not static, so an instance needs an adapter, as in adapter.new
     * SmartHomeItemData(BUTTON_STATE_CLOSED, name, 1).
     */
    public class SmartHomeItemData {
        /**
         * One of BUTTON_STATE_OPEN, BUTTON_STATE_CLOSED and BUTTON_STATE_LOADING.
         */
        public int buttonState;
        public String deviceName;
        public int channelCount;

        public SmartHomeItemData(int buttonState, String deviceName, int channelCount) {
            this.buttonState = buttonState;
            this.deviceName = deviceName;
            this.channelCount = channelCount;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        SmartHomeDeviceOpenButton openButton;

        ViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.smart_home_device_name);
            openButton = itemView.findViewById(R.id.smart_home_device_open_button);
        }
    }
}
