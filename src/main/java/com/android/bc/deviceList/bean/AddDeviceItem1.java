/*
 * Holds one addable device row and picks its look from isBaseStyle. layoutID and obtainViewHolder
 * both branch on that flag: a base-style row inflates add_device_item1_base and gets an
 * AddDeviceHolder1Base, and any other row inflates add_device_item1 and gets an AddDeviceHolder1.
 * The flag is set only through the three-argument constructor and has no setter, so the layout and
 * the holder type stay matched for the row's lifetime. The error text, button name and click
 * listener start null and are filled in through setters.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AddDeviceHolder1;
import com.android.bc.deviceList.viewholder.AddDeviceHolder1Base;
/**
 * Row of a device that can be added (to the account or to a base station). addStatus: 0 can be
 * added, 1 being processed elsewhere, 2 added, 3 needs upgrade, 4 adding.
 */
public class AddDeviceItem1 implements Viewable {
    private String name;
    private int addStatus;
    private String error;
    private String btnName;
    private View.OnClickListener lisenter;
    /**
     * Rows in the base station pages use the gradient button style of AddDeviceHolder1Base.
     */
    private boolean isBaseStyle;

    /**
     * Leaves isBaseStyle false, so the row uses the plain layout and an AddDeviceHolder1.
     */
    public AddDeviceItem1(String name, int addStatus) {
        this.name = name;
        this.addStatus = addStatus;
    }

    public AddDeviceItem1(String name, int addStatus, boolean isBaseStyle) {
        this.name = name;
        this.addStatus = addStatus;
        this.isBaseStyle = isBaseStyle;
    }

    public String getName() {
        return name;
    }

    public int getAddStatus() {
        return addStatus;
    }

    public void setAddStatus(int addStatus) {
        this.addStatus = addStatus;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getBtnName() {
        return btnName;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public View.OnClickListener getLisenter() {
        return lisenter;
    }

    public void setListener(View.OnClickListener lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        // layoutID() applies the same isBaseStyle test, so the inflated layout is the one that the
        // chosen holder below is built over.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        if (isBaseStyle) {
            return new AddDeviceHolder1Base(itemView);
        }
        return new AddDeviceHolder1(itemView);
    }

    @Override
    public int layoutID() {
        return isBaseStyle ? R.layout.add_device_item1_base : R.layout.add_device_item1;
    }
}
