/*
 * Drives a ListView of settings rows grouped under section titles. A caller takes the builder,
 * calls initBuilder to clear the rows, then adds titles and rows in display order. Each build call
 * appends one ItemModel to the mItems list that the adapter methods read. The builder never calls
 * notifyDataSetChanged, so the list redraws only when something else asks it to. getView turns
 * title models into plain TextViews and other models into RemoteItemLayouts, and picks each row's
 * divider from the model that follows it.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * List of settings rows grouped in sections. Rows are built through its SectionListModelBuilder:
 * section titles, plain rows with an optional mark on the right, and rows opening a sub page.
 */
public class RemoteSectionListViewAdapter extends BaseAdapter {
    private static final String TAG = "RemoteSectionListViewAdapter";

    /**
     * These row kinds also serve as view types, so they must stay within 0..2 to match
     * getViewTypeCount.
     */
    private static final int TYPE_SECTION_TITLE = 0;
    private static final int TYPE_SIMPLE = 1;
    private static final int TYPE_GO_SUB = 2;

    private final Context mContext;
    private final ArrayList<ItemModel> mItems = new ArrayList<>();
    private final SectionListModelBuilder mBuilder = new SectionListModelBuilder();

    public RemoteSectionListViewAdapter(Context context) {
        mContext = context;
    }

    public SectionListModelBuilder getSectionListModelBuilder() {
        return mBuilder;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of row kinds, because ListView keeps a separate pool of recycled
        // views for each type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mType;
    }

    @Override
    public boolean isEnabled(int position) {
        // Titles are not enabled, so ListView shows no press state for them and reports no item
        // click on them.
        return mItems.get(position).mType != TYPE_SECTION_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemModel item = mItems.get(position);
        if (item.mType == TYPE_SECTION_TITLE) {
            // ListView recycles views only between rows of the same type, so a recycled view here
            // is a title TextView.
            TextView titleView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            titleView.setText(item.mTitle);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleView.setTextColor(Utility.getResColor(R.color.divider_424242));
            int padding = Utility.dip2px(15);
            // An empty title gets a top padding of 10dp instead of 15dp, so it acts as a short gap
            // between sections.
            titleView.setPadding(padding, TextUtils.isEmpty(item.mTitle) ? Utility.dip2px(10) : padding,
                    padding, Utility.dip2px(6));
            return titleView;
        }

        RemoteItemLayout itemLayout = convertView instanceof RemoteItemLayout
                ? (RemoteItemLayout) convertView : new RemoteItemLayout(mContext);
        if (item.mType == TYPE_GO_SUB) {
            itemLayout.setHasSubModeWithParams(item.mTitle, item.mValue);
        } else {
            itemLayout.setSysInfoModeWithParams(0, item.mTitle, item.mValue);
            // An icon resource of 0 means no mark, so only a non-zero resource is shown.
            if (item.mRightIconRes != 0) {
                itemLayout.getSelView().setImageResource(item.mRightIconRes);
                itemLayout.getSelView().setVisibility(View.VISIBLE);
            }
        }
        // A go-sub row with an icon is set up a second time through setSysInfoModeWithParams,
        // after setHasSubModeWithParams, so that its icon is applied.
        if (item.mIconRes != 0 && item.mType == TYPE_GO_SUB) {
            itemLayout.setSysInfoModeWithParams(item.mIconRes, item.mTitle, item.mValue);
        }
        // A row ends its section when it is the last row or the next model is a title. For titles
        // at 0 and 3 with rows at 1, 2 and 4, rows 2 and 4 get the bottom divider and row 1 gets
        // the middle one. The first check also keeps position + 1 in range.
        boolean isLastOfSection = position == mItems.size() - 1 || mItems.get(position + 1).mType == TYPE_SECTION_TITLE;
        itemLayout.setDiverMode(isLastOfSection ? RemoteItemLayout.DIVER_MODE_BOTTOM : RemoteItemLayout.DIVER_MODE_MIDDLE);
        // Clicks are handled by each row's own listener rather than the list's; a null listener
        // clears any listener left on a recycled view.
        itemLayout.setOnClickListener(item.mOnClickListener);
        return itemLayout;
    }

    /**
     * Holds the fixed description of one row, built only through SectionListModelBuilder.
     */
    private static class ItemModel {
        final int mType;
        final String mTag;
        final int mIconRes;
        final int mRightIconRes;
        final String mTitle;
        final String mValue;
        final String mExplain;
        final View.OnClickListener mOnClickListener;

        ItemModel(int type, String tag, int iconRes, int rightIconRes, String title, String value,
                  String explain, View.OnClickListener onClickListener) {
            mType = type;
            mTag = tag;
            mIconRes = iconRes;
            mRightIconRes = rightIconRes;
            mTitle = title;
            mValue = value;
            mExplain = explain;
            mOnClickListener = onClickListener;
        }
    }

    /**
     * Being an inner, non-static class, its methods append straight to the enclosing adapter's
     * mItems.
     */
    public class SectionListModelBuilder {
        // Clears the rows so the list can be built again from the top.
        public void initBuilder() {
            mItems.clear();
        }

        /**
         * A title row has no value and no listener; an empty title gives a short gap with no text.
         */
        public void buildSectionTitle(String tag, String title) {
            mItems.add(new ItemModel(TYPE_SECTION_TITLE, tag, 0, 0, title, null, null, null));
        }

        /**
         * A row with a title, an optional value and, when rightIconRes is not 0, a mark on the
         * right such as the check of the chosen row.
         */
        public void buildSimpleItem(String tag, int rightIconRes, String title, String value, String explain,
                                    View.OnClickListener onClickListener) {
            mItems.add(new ItemModel(TYPE_SIMPLE, tag, 0, rightIconRes, title, value, explain, onClickListener));
        }

        /**
         * A row with an arrow that opens a sub page; iconRes 0 means no icon.
         */
        public void buildGoSubItem(String tag, int iconRes, String title, String value, String explain,
                                   View.OnClickListener onClickListener) {
            mItems.add(new ItemModel(TYPE_GO_SUB, tag, iconRes, 0, title, value, explain, onClickListener));
        }
    }
}
