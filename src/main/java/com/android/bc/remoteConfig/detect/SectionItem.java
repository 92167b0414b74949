/*
 * Row model for one sensitivity time period, holding its times, value and priority. It creates a
 * SectionHolder from the section_item layout. After construction, only the enable flag can change,
 * and it controls whether the row is drawn greyed.
 */
package com.android.bc.remoteConfig.detect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.AbsViewHolder;

class SectionItem implements Viewable, Comparable<SectionItem> {
    /**
     * All four times are -1 for the other-time row.
     */
    private int startHour, startMin, endHour, endMin, sensitivity;
    /**
     * Starts enabled; the fragment disables only the other-time row, when the day is fully
     * covered.
     */
    private boolean enable = true;
    private byte priority;
    public SectionItem(int startHour, int startMin, int endHour, int endMin, int sensitivity, byte priority) {
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
        this.sensitivity = sensitivity;
        this.priority = priority;
    }

    @Override
    public int layoutID() {
        return R.layout.section_item;
    }

    @Override
    public AbsViewHolder obtainViewHolder(ViewGroup parent, boolean isVertical) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(layoutID(), parent, false);
        // No holder is returned if inflation yields no view.
        if(view == null) {
            return null;
        }
        return new SectionHolder(view);
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public int getEndMin() {
        return endMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public int getStartHour() {
        return startHour;
    }

    @Override
    public int compareTo(SectionItem o) {
        // Orders by descending priority; for example, this at 3 against o at 5 gives 2, so this
        // sorts after o. Bytes widen to int, so the subtraction cannot overflow.
        return o.priority - this.priority;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
