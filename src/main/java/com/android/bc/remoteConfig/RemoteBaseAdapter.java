/*
 * Base list adapter for remote-config pages whose lists mix normal rows with blank spacer rows.
 * Subclasses set the row count through setItemCount and supply the row views and view types; blank
 * rows (type 0) are reported as disabled. The constructor reads the edit channel and edit device
 * from GlobalAppManager, along with the blank-row height from a dimension. Helpers hide or show a
 * row's first child, route an EditText's focus changes to a delegate, and map list positions to
 * indices among the normal rows.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class RemoteBaseAdapter  extends BaseAdapter {
    /**
     * Rows of this view type are disabled through isEnabled, so they cannot be selected.
     */
    public final static int BLANK_ITEM_TYPE = 0;
    public final static int NORMAL_ITEM_TYPE = 1;

    protected class RemoteItemHolder{
        public RemoteItemLayout remoteItemLayout;
    }

    protected class BlankHolder{
        public RelativeLayout blankLayout;
    }

    public interface RemoteBaseDelegate{
        public void requestFocusAfterDescendants();

        public void requestFocusBeforeDescendants();
    }
    private static final String TAG = "RemoteBaseAdapter";

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected RemoteBaseDelegate mRemoteBaseDelegate;
    protected Channel mSelChannel;
    /**
     * Height in pixels read from a dimension resource.
     */
    protected int mBlankLayoutHeight;
    protected Device mDevice;

    //number of all items
    protected int mTotalItemCount;
    //positions of blank items
    protected int[] mDividerPositions;

    public RemoteBaseAdapter(Context context){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mSelChannel = GlobalAppManager.getInstance().getEditChannel();
        mBlankLayoutHeight = (int) mContext.getResources().getDimension(R.dimen.remote_config_item_small_margin_top);
        // If the edit channel is missing, the constructor returns before mDevice is read, leaving
        // it null.
        if(mSelChannel == null){
            Utility.showErrorTag();
            return;
        }

        mDevice = GlobalAppManager.getInstance().getEditDevice();
        if(mDevice == null){
            Utility.showErrorTag();
            return;
        }
    }

    @Override
    public int getCount() {
        return mTotalItemCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != BLANK_ITEM_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView check isEnabled for each row instead of treating every
        // row as enabled.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void setItemCount(int totalCount)
    {
        mTotalItemCount = totalCount;
    }

    /**
     * hide the normal item by hiding its first child
     * @param remoteItemLayout remote item layout
     */
    public void hideNormalItem(RemoteItemLayout remoteItemLayout){
        if(remoteItemLayout == null){
            Log.e(TAG, "(hideItem) --- is null");
            return;
        }
        // Only the first child is hidden; the row itself stays in the list and keeps its position.
        remoteItemLayout.getChildAt(0).setVisibility(View.GONE);
    }

    /**
     * show the normal item again by making its first child visible
     * @param remoteItemLayout remote item layout
     */
    public void setNormalItemVisible(RemoteItemLayout remoteItemLayout){
        if(remoteItemLayout == null){
            Log.e(TAG, "(hideItem) --- is null");
            return;
        }
        // Visibility is changed only when the child is not already visible.
        if(remoteItemLayout.getChildAt(0).getVisibility() != View.VISIBLE){
            remoteItemLayout.getChildAt(0).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the descendant focus of the list when the item's EditText gains or loses focus.
     *
     * @param remoteItemLayout
     * @return is successful
     */
    public boolean requestEditTextFocusInListView(RemoteItemLayout remoteItemLayout)
    {
        // Nothing is attached, and false is returned, unless both the layout and the delegate are
        // set.
        if(remoteItemLayout != null && mRemoteBaseDelegate != null)
        {
            // Gaining focus calls the delegate's after-descendants method and losing focus calls
            // its before-descendants method, so the list's focus mode follows the EditText.
            remoteItemLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus){
                        mRemoteBaseDelegate.requestFocusAfterDescendants();
                    }else{
                        mRemoteBaseDelegate.requestFocusBeforeDescendants();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Converts a list position into the index among normal items by skipping the blank items before it
     * @param position     The position came from the system.
     * @param normalItemPositions The positions of the blank items
     * @return The index among normal items.
     */
    public int getNormalItemPosition(int position, int[] normalItemPositions)
    {
        // The blank positions must be in ascending order. Example with blanks {0, 3, 7}: position
        // 2 lies between 0 and 3 and gives 2−1=1; position 5 lies between 3 and 7 and gives 5−2=3;
        // position 9 is past 7 and gives 9−3=6. A blank position itself matches no case and gives
        // 0.
        int absolutePosition = 0;

        // An empty array returns the position unchanged; this also prevents the reads of the first
        // and last entries below.
        if(normalItemPositions.length == 0){
            return position;
        }

        for(int i = 0; i < normalItemPositions.length-1; i++ )
        {
            if (position > normalItemPositions[i] && position < normalItemPositions[i+1])
            {
                absolutePosition = position - (i+1);
            }
        }

        if(position > normalItemPositions[normalItemPositions.length-1])
        {
            absolutePosition = position - normalItemPositions.length;
        }

        if(position < normalItemPositions[0])
            absolutePosition = position;

        return absolutePosition;
    }

    public RemoteBaseDelegate getRemoteBaseDelegate() {
        return mRemoteBaseDelegate;
    }

    public void setRemoteBaseDelegate(RemoteBaseDelegate remoteBaseDelegate) {
        mRemoteBaseDelegate = remoteBaseDelegate;
    }

    public String getResourceString(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * Reads GlobalAppManager on each call, unlike mDevice and mSelChannel, which are captured once
     * in the constructor.
     */
    public Device getTmpDevice() {
        return GlobalAppManager.getInstance().getEditDevice();
    }

    public Channel getTempChannel() {
        return GlobalAppManager.getInstance().getEditChannel();
    }
}
