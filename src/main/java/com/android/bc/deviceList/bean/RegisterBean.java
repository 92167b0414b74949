/*
 * List entry for one product registration row. It keeps its row number, a RegisterHolder notifier,
 * the list of rows it belongs to, and flags for showing a delete control and for whether a submit
 * has happened. obtainViewHolder inflates register_product into a RegisterHolder. Public fields
 * hold two EditTexts, the platform text, a fragment and a product list, which other code assigns
 * after construction.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.SelectProductFragment;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.RegisterHolder;

import java.util.ArrayList;

public class RegisterBean implements Viewable {
    private int number;
    private RegisterHolder.InvalidNotifier invalidNotifier;
    /**
     * The list is kept by reference rather than copied, so changes made by its owner are visible
     * through getRegisters.
     */
    private ArrayList<RegisterBean> registers;
    private boolean showDelete;
    public  EditText orderEdt;
    public  EditText platformEdt;
    public  String platform;
    public  BCFragment fragment;
    public  ArrayList<SelectProductFragment.ProductInfoBean> productList;
    private boolean afterSubmit;
    /**
     * showDelete and afterSubmit start false, and every public field starts null until other code
     * assigns it.
     */
    public RegisterBean(int number, RegisterHolder.InvalidNotifier notifier, ArrayList<RegisterBean> registers) {
        this.number = number;
        this.invalidNotifier = notifier;
        this.registers = registers;
    }

    @Override
    public AbsViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView =
            LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        if (itemView == null)
            return null;
        else return new RegisterHolder(itemView);
    }

    @Override
    public int layoutID() {
       return R.layout.register_product;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public RegisterHolder.InvalidNotifier getInvalidNotifier() {
        return invalidNotifier;
    }

    public boolean getShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean isShowDelete) {
        this.showDelete = isShowDelete;
    }

    public ArrayList<RegisterBean> getRegisters() {
        return registers;
    }

    public boolean isAfterSubmit() {
        return afterSubmit;
    }

    public void setAfterSubmit(boolean afterSubmit) {
        this.afterSubmit = afterSubmit;
    }
}
