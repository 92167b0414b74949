package com.android.bc.player;

import android.graphics.Bitmap;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class GetSdCardSlotImageUrl {

    /**
     * get the sd card slot image URL
     */
    public static String getImageUrl(Device dev) {
        // The model name is concatenated as is, so a null name would put the text "null" into the
        // path.
        return "https://cdn.vendor.example/app/model-images/" + dev.getModelNameForImageUrl() + "/sd_card_slot.png";
    }

    /**
     * get the default display options to retrieve the sd card slot image from the internet and display on ImageView
     */
    public static DisplayImageOptions getImageOption(){
        // An empty URI or a failed download both show the bundled slot drawable. RGB_565 drops
        // alpha and uses half the memory of ARGB_8888. The previous image is kept until the new
        // one arrives.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.sd_card_slot)
                .showImageOnFail(R.drawable.sd_card_slot)
                .showImageOnLoading(R.drawable.ipc_loading_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

}
