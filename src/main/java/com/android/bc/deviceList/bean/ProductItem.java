/*
 * Holds one account device as a row of the product list. The constructor fixes its identity and
 * flags; the selection, the recorder sub-model, the chosen product id and the model's product list
 * are set later through setters. obtainViewHolder inflates product_item and wraps it in a
 * ProductHolder.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.ProductHolder;

import org.json.JSONArray;
/**
 * A device of the account that can be registered as a product. For recorders the sub-model may have
 * to be chosen from the product list of its model (products); id is the chosen product's id.
 */
public class ProductItem implements Viewable {
    /**
     * Stored as given and only read back through getImDevice; nothing here changes it after
     * construction.
     */
    private String imDevice;
    private String name;
    private boolean isInOtherOrder;
    private String model;
    private String uid;
    /**
     * The only constructor value that can change later, through setSelect, so a list can toggle
     * the row in place.
     */
    private boolean isSelect;
    private boolean isNVR;
    /**
     * nvrModel, id and products are not set by the constructor. They stay null until their setters
     * run, so any reader must handle null.
     */
    private String nvrModel;
    private String id;
    private JSONArray products;

    public ProductItem(String imDevice, String name, boolean isInOtherOrder, String model, String uid,
                       boolean isSelect, boolean isNVR) {
        this.imDevice = imDevice;
        this.name = name;
        this.isInOtherOrder = isInOtherOrder;
        this.model = model;
        this.uid = uid;
        this.isSelect = isSelect;
        this.isNVR = isNVR;
    }

    public String getImDevice() {
        return imDevice;
    }

    public String getName() {
        return name;
    }

    public boolean isInOtherOrder() {
        return isInOtherOrder;
    }

    public String getModel() {
        return model;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Returns the isNVR flag fixed by the constructor; unlike the sub-model and id, there is no
     * setter for it.
     */
    public boolean getNVR() {
        return isNVR;
    }

    public String getNVRModel() {
        return nvrModel;
    }

    public void setNVRModel(String nvrModel) {
        this.nvrModel = nvrModel;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public JSONArray getProducts() {
        return products;
    }

    public void setProducts(JSONArray products) {
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        // attachToRoot is false because RecyclerView attaches item views itself. Passing parent
        // still gives the view the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new ProductHolder(itemView);
    }

    @Override
    public int layoutID() {
        // The same id is the layout that obtainViewHolder inflates, so the two stay in step.
        return R.layout.product_item;
    }
}
