/*
 * Builds, in code, a vertical page with a navigation bar on top and a list of names below it,
 * where one name can be marked as picked. Callers feed it through refreshListData or refreshSel;
 * each stores the new data and asks the inner adapter to redraw. Taps on the bar's left button and
 * on list rows go to the delegate, if one is set, and the page itself does nothing with them. The
 * page keeps its own copy of the names, so later changes to the caller's list don't show until
 * refreshListData runs again.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Page listing names to pick one from (for example the channels of a recorder), the picked one
 * marked.
 */
public class RemotePositionSelPage extends LinearLayout {
    private static final String TAG = "RemotePositionSelPage";

    /**
     * Receives the page's taps: the bar's left button and the position of a tapped row.
     */
    public interface IPositionPageDelegate {
        void leftClick();

        void listItemClick(View view, int position);
    }

    private final BCNavigationBar mNavigationBar;
    private final ListView mListView;
    private final List<String> mNames = new ArrayList<>();
    private final NameAdapter mAdapter = new NameAdapter();
    /**
     * Index of the marked row; -1, or any index outside the list, marks no row.
     */
    private int mSelIndex = -1;
    private IPositionPageDelegate mDelegate;

    public RemotePositionSelPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Being clickable, the page takes taps on its empty area so they don't reach views lying
        // beneath it.
        setClickable(true);
        setBackgroundColor(Utility.getResColor(R.color.common_page_gray_bg));
        mNavigationBar = new BCNavigationBar(context);
        addView(mNavigationBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mNavigationBar.hideRightButton();
        mNavigationBar.setLeftClickListener(v -> {
            if (mDelegate != null) {
                mDelegate.leftClick();
            }
        });
        mListView = new ListView(context);
        mListView.setDivider(null);
        mListView.setPadding(0, Utility.dip2px(10), 0, 0);
        mListView.setClipToPadding(false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mDelegate != null) {
                mDelegate.listItemClick(view, position);
            }
        });
        // A height of 0 with weight 1 lets the list fill all the height left under the bar.
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setDelegate(IPositionPageDelegate delegate) {
        mDelegate = delegate;
    }

    public BCNavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    /**
     * Replaces the names with a copy of names, and null empties the list; selIndex is stored as
     * given, without a range check.
     */
    public void refreshListData(List<String> names, int selIndex) {
        mNames.clear();
        if (names != null) {
            mNames.addAll(names);
        }
        mSelIndex = selIndex;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the mark and keeps the names, for example from row 0 to row 2 after a tap on row 2.
     */
    public void refreshSel(int selIndex) {
        mSelIndex = selIndex;
        mAdapter.notifyDataSetChanged();
    }

    private class NameAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when it is a RemoteItemLayout, and otherwise builds a new one.
            RemoteItemLayout itemLayout = convertView instanceof RemoteItemLayout
                    ? (RemoteItemLayout) convertView : new RemoteItemLayout(getContext());
            itemLayout.setSelModeWithParams(mNames.get(position), position == mSelIndex);
            // Only the last row gets the bottom divider style: with 3 names, row 2 is bottom and
            // rows 0 and 1 are middle.
            itemLayout.setDiverMode(position == mNames.size() - 1 ? RemoteItemLayout.DIVER_MODE_BOTTOM
                    : RemoteItemLayout.DIVER_MODE_MIDDLE);
            // Taps go to the list's item listener.
            itemLayout.setClickable(false);
            return itemLayout;
        }
    }
}
