/*
 * Base view holder that stores an image view of type T and a sequence number. The number is
 * volatile, so a write on one thread is visible to other threads reading getSeq.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class TimeLapseBaseImageHolder<T extends ImageView> extends RecyclerView.ViewHolder {

    protected T mImageView;

    protected volatile int seq = 0;

    public TimeLapseBaseImageHolder(@NonNull View itemView) {
        super(itemView);
    }

    public int getSeq() {
        return seq;
    }

    public T getImageView() {
        return this.mImageView;
    }

}
