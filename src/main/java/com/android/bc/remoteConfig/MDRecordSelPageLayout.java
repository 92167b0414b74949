/*
 * Builds a list page backed by RemoteMDRecordingAdapter for the current global channel. Each
 * constructor inflates the content into the base page's content area, sets the title and hides the
 * under-bar. It also creates the adapter with the channel from GlobalAppManager and installs an
 * item click listener. That listener forwards the clicked position to the optional
 * MDRecordSelPageDelegate; clicks with no delegate set are logged and dropped.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.component.BasePageLayout;
import com.android.bc.global.GlobalAppManager;

public class MDRecordSelPageLayout extends BasePageLayout {

    private static final String TAG = "MDRecordSelPageLayout";

    /**
     * Cached from getContext and used to build the adapter.
     */
    private Context mContext;

    private MDRecordSelPageDelegate mMDRecordSelPageDelegate;

    private RemoteMDRecordingAdapter mRemoteMDRecordingAdapter;

    /**
     * Receives the raw list position of a clicked row.
     */
    public interface MDRecordSelPageDelegate {
        void listViewItemClick(int index);
    }

    public MDRecordSelPageLayout(Context context) {
        super(context);
        findViews();
    }

    public MDRecordSelPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
    }

    public MDRecordSelPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        findViews();
    }

    /**
     * Uses mLayoutInflater, mContentLayout, mNavigationBar, mUnderBarLayout and mListView from
     * BasePageLayout. These must be ready once the super constructor returns, since every
     * constructor calls this straight after it.
     */
    private void findViews() {
        mContext = getContext();
        // Inflated with no parent and attach=false, so it is added explicitly below with
        // match-parent params.
        mInflateLayout = mLayoutInflater.inflate(R.layout.md_record_fragment_content, null,false);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentLayout.addView(mInflateLayout,layoutParam);

        mListView = (ListView) mInflateLayout.findViewById(R.id.remote_md_recording_sel_listview);
        mNavigationBar.setTitle(R.string.motion_triggered_page_titile);
        mNavigationBar.getLeftButton().setVisibility(VISIBLE);
        mUnderBarLayout.setVisibility(GONE);

        mRemoteMDRecordingAdapter = new RemoteMDRecordingAdapter(mContext);

        // The channel is read once, when the page is built.
        mRemoteMDRecordingAdapter.setSelChannel(GlobalAppManager.getInstance().getCurrentGlobalChannel());

        mListView.setAdapter(mRemoteMDRecordingAdapter);

        // A null divider removes the lines between rows.
        mListView.setDivider(null);

        setListener();
    }

    public void setListener() {
        mListView.setOnItemClickListener(new ListViewItemClick());
    }

    /**
     * The adapter is always notified. The delegate check only logs and does not stop the refresh.
     */
    public void refreshView(){
        mRemoteMDRecordingAdapter.notifyDataSetChanged();
        if (mMDRecordSelPageDelegate == null) {
            Log.e(TAG, "(refreshView) --- mMDRecordSelPageDelegate is null");
            return;
        }

    }

    public MDRecordSelPageDelegate getMDRecordSelPageDelegate() {
        return mMDRecordSelPageDelegate;
    }

    /**
     * Setting a delegate also refreshes the list.
     */
    public void setMDRecordSelPageDelegate(MDRecordSelPageDelegate mMDRecordSelPageDelegate) {
        this.mMDRecordSelPageDelegate = mMDRecordSelPageDelegate;
        refreshView();
    }

    public RemoteMDRecordingAdapter getRemoteMDRecordingAdapter() {
        return mRemoteMDRecordingAdapter;
    }

    public void setRemoteMDRecordingAdapter(RemoteMDRecordingAdapter mRemoteMDRecordingAdapter) {
        this.mRemoteMDRecordingAdapter = mRemoteMDRecordingAdapter;
    }

    private class ListViewItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click with no delegate is logged and ignored.
            if (mMDRecordSelPageDelegate == null) {
                Log.e(TAG, "(onClick) --- mMDRecordSelPageDelegate is null");
                return;
            }

            mMDRecordSelPageDelegate.listViewItemClick(position);

        }
    }
}
