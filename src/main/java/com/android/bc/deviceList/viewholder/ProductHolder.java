/*
 * Binds one ProductItem to a selectable product row and turns taps into either a selection toggle
 * or an NVR model choice. bindViewData stores the item in data, and onClick and the dialog
 * callback later read and write it, so clicks always act on the last bound item. The row, the
 * model label and the sub-model icon share one listener, and onClick tells them apart. For an NVR
 * that has a product list but no chosen model, a row tap opens NVRModelDialog instead of toggling.
 * The dialog's callback writes the model, id and selection back into the item and updates the row
 * in place.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.NVRModelDialog;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.ProductItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ProductHolder extends AbsViewHolder<ProductItem> implements View.OnClickListener {

    /**
     * Every NVR row shares these options: a generic device picture stands in for an empty or
     * failed URI, and a separate image shows while loading. Images are subsampled by powers of
     * two, decoded as RGB_565 and cached in memory and on disk.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION_NVR = new DisplayImageOptions
            .Builder()
            .showImageForEmptyUri(R.drawable.nvr_dvr_common_device_pic)
            .showImageOnFail(R.drawable.nvr_dvr_common_device_pic)
            .showImageOnLoading(R.drawable.nvr_loading_img)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * These options decode and cache images like the NVR options, but one placeholder image serves
     * for empty, failed and in-progress loads.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION_IPC = new DisplayImageOptions
            .Builder()
            .showImageForEmptyUri(R.drawable.ipc_loading_img)
            .showImageOnFail(R.drawable.ipc_loading_img)
            .showImageOnLoading(R.drawable.ipc_loading_img)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private ImageView  imDevice;
    private TextView   tvInOtherOrder;
    private TextView   tvName;
    private TextView   tvModel;
    private TextView   tvUid;
    private ImageView  imSelect;
    private final View imSubModel;
    private       ProductItem data;

    public ProductHolder(View itemView) {
        super(itemView);
        imDevice = itemView.findViewById(R.id.im_device);
        tvName = itemView.findViewById(R.id.tv_name);
        tvInOtherOrder = itemView.findViewById(R.id.tv_in_other_order);
        tvModel = itemView.findViewById(R.id.tv_model);
        tvUid = itemView.findViewById(R.id.tv_uid);
        imSelect = itemView.findViewById(R.id.im_select);
        imSubModel = itemView.findViewById(R.id.im_sub_model);

        imSubModel.setOnClickListener(this);
        tvModel.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindViewData(ProductItem data) {
        this.data = data;
        tvName.setText(data.getName());
        tvInOtherOrder.setVisibility(data.isInOtherOrder() ? View.VISIBLE : View.GONE);

        // An NVR with a chosen model shows it, and an NVR without one hides the label. A non-NVR
        // shows its own model.
        if (data.getNVR() && !TextUtils.isEmpty(data.getNVRModel())) {
            tvModel.setVisibility(View.VISIBLE);
            tvModel.setText(data.getNVRModel());
        } else if (!data.getNVR()) {
            tvModel.setVisibility(View.VISIBLE);
            tvModel.setText(data.getModel());
        } else {
            tvModel.setVisibility(View.GONE);
        }

        tvUid.setText(data.getUid());
        imSelect.setSelected(data.isSelect());

        // The sub-model icon shows only for an NVR that has a product list and an already chosen
        // model. Before a model is chosen, the row tap itself opens the model dialog.
        imSubModel.setVisibility(data.getNVR() && data.getProducts() != null && !TextUtils.isEmpty(data.getNVRModel()) ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayImage(data
                .getImDevice(), imDevice, data.getNVR() ? DISPLAY_IMAGE_OPTION_NVR :
                DISPLAY_IMAGE_OPTION_IPC, null);
    }

    @Override
    public void bindViewData(ProductItem data, Payload payload) {
    }

    @Override
    public void onViewDetachedFromWindow(ProductItem data) {

    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            if (data.getNVR()) {// we need select module if nvr has many module
                // An NVR with a chosen model, or with no product list to choose from, toggles like
                // any other row.
                if (TextUtils.isEmpty(data.getNVRModel()) && data.getProducts() != null) {
                    goToSelectNvrModelPage(v);
                } else {
                    // The icon's selected state is flipped first and then copied into the item, so
                    // the view and the item hold the same value.
                    imSelect.setSelected(!imSelect.isSelected());
                    data.setSelect(imSelect.isSelected());
                }
            } else {
                imSelect.setSelected(!imSelect.isSelected());
                data.setSelect(imSelect.isSelected());
            }
        } else if (v == imSubModel) {
            goToSelectNvrModelPage(v);
        } else if (v.getId() == R.id.tv_model) {
            // The label opens the dialog only while the sub-model icon is visible, which means an
            // NVR with a chosen model and a product list.
            if (imSubModel.getVisibility() == View.VISIBLE) {
                goToSelectNvrModelPage(v);
            }
        }
    }

    private void goToSelectNvrModelPage(View v) {
        NVRModelDialog dialog = new NVRModelDialog(v.getContext(), data.getProducts(), (model, id) -> {
            data.setNVRModel(model);
            data.setID(id);
            // Any pick, even an empty model, marks the item selected. An empty model also hides
            // both the sub-model icon and the label.
            data.setSelect(true);
            imSubModel.setVisibility(TextUtils.isEmpty(model) ? View.GONE : View.VISIBLE);
            tvModel.setVisibility(TextUtils.isEmpty(model) ? View.GONE : View.VISIBLE);
            imSelect.setSelected(data.isSelect());
            tvModel.setText(model);

            // The picture path is built from the chosen model name and loaded with the NVR
            // options.
            String imp = "%s/app/nvr-product-images/%s/light_off.png";
            ImageLoader.getInstance().displayImage(String.format(imp, "", model), imDevice, DISPLAY_IMAGE_OPTION_NVR, null);
        });
        dialog.show();
    }
}
