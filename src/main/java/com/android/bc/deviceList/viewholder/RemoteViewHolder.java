/*
 * Base RecyclerView holder for the remote-settings rows. Each subclass binds one item type in
 * bindViewData, and the adapter can give each holder an item-event listener and a focus listener.
 * These are kept in protected fields for subclasses to read when they bind or handle clicks. Both
 * start out null.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.deviceList.OnFocusChangeListener;
import com.android.bc.deviceList.OnItemEventListener;

public abstract class RemoteViewHolder<T> extends RecyclerView.ViewHolder {

    protected OnItemEventListener mListener;
    protected OnFocusChangeListener mFocusChangeListener;

    public RemoteViewHolder(View itemView) {
        super(itemView);

    }

    public void setOnItemEventListener(OnItemEventListener listener) {
        mListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        mFocusChangeListener = focusChangeListener;
    }

    public abstract void bindViewData(T data);

}
