/*
 * Holds one scene option as an icon and a title, both fixed at construction. obtainViewHolder
 * builds a SceneHolder from scene_item.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.SceneHolder;

/**
 * A scene to choose from: icon and title.
 */
public class SceneItem implements Viewable {
    /**
     * Returned unchanged by getIconRes; neither field has a setter, so a changed scene needs a new
     * item.
     */
    private int iconRes;
    private String title;

    public SceneItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // attachToRoot is false because RecyclerView attaches the view itself.
        return new SceneHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.scene_item;
    }
}
