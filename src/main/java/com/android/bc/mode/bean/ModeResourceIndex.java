package com.android.bc.mode.bean;

import com.android.bc.R;

/**
 * The icons a mode can have; a mode stores the index of its icon in this array. The order matches
 * the icon buttons of the edit page (home, rest, work, night, store, travel, camp, pet, hill,
 * common).
 */
public class ModeResourceIndex {
    public static final int[] modeImageResources = {
            R.drawable.mode_icon_home,
            R.drawable.mode_icon_rest,
            R.drawable.mode_icon_work,
            R.drawable.mode_icon_night,
            R.drawable.mode_icon_store,
            R.drawable.mode_icon_travel,
            R.drawable.mode_icon_camp,
            R.drawable.mode_icon_pet,
            R.drawable.mode_icon_hill,
            R.drawable.mode_icon_common,
    };

    private ModeResourceIndex() {
    }
}
