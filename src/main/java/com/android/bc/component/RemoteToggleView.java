package com.android.bc.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

/**
 * Settings row with a label, an optional explanation, a switch image, a divider and a loading
 * indicator.
 */
public class RemoteToggleView extends FrameLayout {

    private ImageView mImRemoteToggle;
    private TextView mTvRemoteToggle;
    private View mVRemoteToggleLine;
    private LoadingImage mLoadView;
    private TextView mExplainTv;

    public interface OnToggleItemClickListener {
        void onItemClick(View view, boolean isOnToggle);
    }

    public RemoteToggleView(Context context) {
        super(context);
        init(context);
    }

    public RemoteToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Attached to this view, so the returned root is this FrameLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.toggle_item,this,true);
        mTvRemoteToggle = root.findViewById(R.id.tv_remote_toggle);
        mExplainTv = root.findViewById(R.id.tv_explain);
        mImRemoteToggle = root.findViewById(R.id.im_remote_toggle);
        mVRemoteToggleLine = root.findViewById(R.id.v_remote_toggle_line);
        mLoadView = root.findViewById(R.id.load_view);
    }

    /**
     * Set the data of the item.
     * @param strId the string resource id
     * @param isOnToggle the switch is open or not
     * @param isBottomItem the item should only show the line or not
     */
    public void setData(int strId, boolean isOnToggle, boolean isBottomItem){
        mTvRemoteToggle.setText(strId);
        setIsToggleOn(isOnToggle);
        setIsBottomItem(isBottomItem);
    }

    /**
     * Set the data of the item.
     * @param str the string
     * @param isOnToggle the switch is open or not
     * @param isBottomItem the item should only show the line or not
     */
    public void setData(String str, boolean isOnToggle, boolean isBottomItem,String explain){
        mTvRemoteToggle.setText(str);
        setIsToggleOn(isOnToggle);
        setIsBottomItem(isBottomItem);
        if (TextUtils.isEmpty(explain)) {
            mExplainTv.setVisibility(GONE);
        } else {
            mExplainTv.setVisibility(VISIBLE);
            mExplainTv.setText(explain);
        }

    }

    /**
     * Set the switch is open or not
     * @param isToggleOn the switch is open or not
     */
    public void setIsToggleOn(boolean isToggleOn){
        // The selected flag is the only stored toggle state, so the flag and the image are always
        // set together here.
        mImRemoteToggle.setSelected(isToggleOn);
        mImRemoteToggle.setImageResource(isToggleOn ? R.drawable.switch_on : R.drawable.switch_off);
    }

    /**
     * Set whether the item shows the line
     * @param isBottomItem whether the item shows the line
     */
    public void setIsBottomItem(boolean isBottomItem){
        // The bottom row paints its divider in the card background colour so no line shows. Other
        // rows get the divider drawable.
        mVRemoteToggleLine.setBackgroundResource(isBottomItem?
                R.color.card_color_background:R.drawable.divide_line_setting);
    }
    /**
     * Get whether the switch is open or not
     * @return whether the switch is open or not
     */
    public boolean getIsToggleOn(){
        return mImRemoteToggle.isSelected();
    }

    /**
     * Set click listener
     * @param onToggleItemClickListener click listener
     */
    public void setOnToggleItemClickListener(OnToggleItemClickListener onToggleItemClickListener) {
        // A null listener is logged and ignored, so any listener set earlier stays attached.
        if(onToggleItemClickListener == null){
            Log.e(getClass().getName(),"(setOnToggleItemClickListener) --- onToggleItemClickListener is null");
            return;
        }
        // Only this image takes clicks. A click flips the switch before the listener hears the new
        // state.
        mImRemoteToggle.setOnClickListener(v -> {
            if (onToggleItemClickListener != null) {

                boolean toggleStatus = switchToggle();
                onToggleItemClickListener.onItemClick(v, toggleStatus);
            }
        });
    }

    /**
     * Switch the status of the button and return to the current status
     * @return whether the current button is open or not
     */
    public boolean switchToggle(){
        // Flips the state first and then returns the new value. A caller that rejects the change
        // must call setIsToggleOn to restore it.
        setIsToggleOn(!mImRemoteToggle.isSelected());

        return mImRemoteToggle.isSelected();
    }


    /**
     * Set the loading mode. If it is loading mode, the switch button will not respond.
     * @param isLoading whether it is loading mode
     */
    public void setIsLoading(boolean isLoading){
        // Disabling the image stops clicks, so the switch cannot flip while loading.
        mImRemoteToggle.setEnabled(!isLoading);
        if(isLoading){
            mLoadView.setVisibility(VISIBLE);
            mLoadView.startAnimation();
        }else{
            mLoadView.setVisibility(GONE);
            mLoadView.stopAnimation();
        }
    }

}
