package com.android.bc.remoteConfig.RemoteConfigList.Holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListAbstractModel;

/**
 * Holder of one row of the remote config list; binds the row's model to its views.
 */
public abstract class RemoteListAbstractHolder<T extends RemoteListAbstractModel> extends RecyclerView.ViewHolder {
    // The whole row, which takes the row's clicks.
    protected View mContentView;

    public RemoteListAbstractHolder(View itemView) {
        super(itemView);
        mContentView = itemView;
    }

    public abstract void initHolder(T itemModel);
}
