/*
 * Builds in code the layout shared by the list pages: a navigation bar on top, then a frame in
 * which a scrolling column of rows lies under a full-size white load view. The views are exposed
 * as final fields for the owning fragment to fill. The rows stay hidden until the fragment sets
 * the load view to GONE.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

/**
 * The page that several settings pages build in code: a navigation bar over a scrolling list of rows, with a
 * load view covering the list until its data comes.
 */
final class SettingsListPage {
    final LinearLayout root;
    final BCNavigationBar navigationBar;
    final LinearLayout itemContainer;
    final LoadDataView loadDataView;

    SettingsListPage(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // A clickable root consumes taps on empty areas, so they do not reach the page beneath.
        root.setClickable(true);
        root.setBackgroundColor(Utility.getResColor(R.color.common_page_gray_bg));
        navigationBar = new BCNavigationBar(context);
        root.addView(navigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout body = new FrameLayout(context);
        // Zero height with weight 1 gives the body all the height below the navigation bar.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ScrollView scrollView = new ScrollView(context);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        itemContainer.setPadding(0, Utility.dip2px(10), 0, 0);
        scrollView.addView(itemContainer);
        body.addView(scrollView);
        loadDataView = new LoadDataView(context);
        loadDataView.setBackgroundColor(Utility.getResColor(R.color.white));
        // It is added after the scroll view, so it draws on top and covers the rows for as long as
        // it is visible.
        body.addView(loadDataView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
