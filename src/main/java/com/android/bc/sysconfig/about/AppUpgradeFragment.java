/*
 * A fragment that shows the installed app version and checks in the background whether a newer one
 * exists. onActivityCreated caches the views, shows the version name, wires the buttons and starts
 * a VersionCheckerTask, and the page stays in LOADING mode while the task runs. When the task
 * finishes, onPostExecute stores in GlobalApplication whether an update exists, which the About
 * page reads for its red dot, and switches the page to NEED_UPDATE, NO_NEED_UPDATE or LOAD_FAILED.
 * The bottom button's tag holds the string id it displays, and the click handler uses that tag to
 * either open the store page or run the check again.
 */
package com.android.bc.sysconfig.about;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.VersionChecker;

public class AppUpgradeFragment extends BCFragment {

    private static final String TAG = "AppUpgradeFragment";

    /**
     * These are the four page states; setViewMode maps each one to the visibility of the spinner,
     * error image, tip text and bottom button.
     */
    enum VIEW_MODE{
        LOADING,
        NEED_UPDATE,
        NO_NEED_UPDATE,
        LOAD_FAILED,
        ;
    }

    private TextView mVersionTextView;
    private View mTipContainer;
    private TextView mTipTextView;
    private View mTipProgress;
    private View mTipErrorImage;
    private Button mBottomButton;

    /**
     * The task is reused while it is pending or running and replaced once it has finished, because
     * an AsyncTask can run only once.
     */
    private VersionCheckerTask mTask;

    public AppUpgradeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_upgrade_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // executeVersionCheck comes last because setViewMode needs the views that findViews has
        // cached.
        super.onActivityCreated(savedInstanceState);
        findViews();
        initViews();
        setListener();
        executeVersionCheck();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE);
        super.onDestroy();
    }

    private void findViews() {
        mVersionTextView = getView().findViewById(R.id.version_text);
        mTipContainer = getView().findViewById(R.id.tip_container);
        mTipTextView = getView().findViewById(R.id.tip_text);
        mTipProgress = getView().findViewById(R.id.tip_progress);
        mTipErrorImage  = getView().findViewById(R.id.tip_error_image);
        mBottomButton = getView().findViewById(R.id.bottom_button);

        BCNavigationBar navigationBar = getView().findViewById(R.id.navigation_bar);
        navigationBar.getLeftButton().setOnClickListener((v) -> {
            backToLastFragment();
        });
        navigationBar.hideRightButton();
    }

    public void initViews() {
        try{
            // If the package lookup throws, the version text is left blank.
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            mVersionTextView.setText(versionName);
        }catch (Exception e){
            e.printStackTrace();
            mVersionTextView.setText("");
        }
    }

    /**
     * On the first call mTask is null, so a new task is created; its status is PENDING, so it is
     * kept and executed. On a retry after a failed check the old task is FINISHED, so a new task
     * replaces it, because AsyncTask.execute throws IllegalStateException on a task that has
     * already run. A call while a check is RUNNING would throw as well; the retry button only
     * appears from onPostExecute, after the task has finished.
     */
    private void executeVersionCheck(){
        if(mTask == null){
            mTask = new VersionCheckerTask(getContext(),10000);
        }
        if (AsyncTask.Status.RUNNING != mTask.getStatus() && AsyncTask.Status.PENDING != mTask.getStatus() ) {
            mTask = new VersionCheckerTask(getContext(),10000);
        }
        mTask.execute();
        // LOADING is shown right after the task starts, and onPostExecute later replaces it on the
        // main thread.
        setViewMode(VIEW_MODE.LOADING);
    }

    /**
     * Sets up the navigation bar again the same way findViews does, then adds the bottom button
     * handler.
     */
    private void setListener() {
        BCNavigationBar navigationBar = getView().findViewById(R.id.navigation_bar);
        navigationBar.getLeftButton().setOnClickListener((v) -> {
            backToLastFragment();
        });
        navigationBar.hideRightButton();

        // setViewMode sets the tag to the button's string id. The update id opens the store
        // through VersionChecker.goToGooglePlay and the retry id reruns the check. With no Integer
        // tag, as before the first result, the click does nothing.
        mBottomButton.setOnClickListener((v) -> {
            Object tag = v.getTag();
            if (!(tag instanceof Integer)) {
                return ;
            }
            Integer texID = (Integer)tag;

            if (R.string.sidebar_about_app_version_page_update == texID) {
                VersionChecker.goToGooglePlay(getContext());
            }
            else if (R.string.common_dialog_retry_button == texID) {
                executeVersionCheck();
            }
        });
    }

    /**
     * Only NEED_UPDATE and LOAD_FAILED show the bottom button, and each of them also sets the tag
     * that tells the click handler which action the button stands for.
     */
    private void setViewMode(VIEW_MODE viewMode) {
        switch (viewMode) {
            case LOADING: {
                mTipProgress.setVisibility(View.VISIBLE);
                mTipErrorImage.setVisibility(View.INVISIBLE);
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.sidebar_about_app_version_page_getting_version_info);
                mBottomButton.setVisibility(View.INVISIBLE);
            }
            break;
            case NEED_UPDATE: {
                mTipProgress.setVisibility(View.INVISIBLE);
                mTipErrorImage.setVisibility(View.INVISIBLE);
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.common_new_version_available);
                mBottomButton.setVisibility(View.VISIBLE);
                mBottomButton.setTag(R.string.sidebar_about_app_version_page_update);
                mBottomButton.setText(R.string.sidebar_about_app_version_page_update);
            }
            break;
            case NO_NEED_UPDATE: {
                mTipProgress.setVisibility(View.INVISIBLE);
                mTipErrorImage.setVisibility(View.INVISIBLE);
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.common_most_current_version);
                mBottomButton.setVisibility(View.INVISIBLE);
            }
            break;
            case LOAD_FAILED: {
                mTipProgress.setVisibility(View.INVISIBLE);
                mTipErrorImage.setVisibility(View.VISIBLE);
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.sidebar_about_app_version_page_getting_version_info_failed);
                mBottomButton.setVisibility(View.VISIBLE);
                mBottomButton.setTag(R.string.common_dialog_retry_button);
                mBottomButton.setText(R.string.common_dialog_retry_button);
            }
            break;
            default:
                break;
        }
    }

    /**
     * An inner, non-static class, so onPostExecute can call setViewMode on this fragment. Its
     * Context and its timeout of 10000 come from executeVersionCheck.
     */
    class VersionCheckerTask extends AsyncTask<String, String, Integer> {
        private static final String TAG = "VersionChecker";

        private Context mContext;
        private int mTimeOut;

        public VersionCheckerTask(Context context, int timeout) {
            mContext = context;
            mTimeOut = timeout;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the main thread; the returned number decides the page state in
            // onPostExecute.
            int result = VersionChecker.isNeedUpdate(mContext, mTimeOut);

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Only a positive result sets the global flag to true. For example, 2 gives
            // NEED_UPDATE with the flag set; 0 or -1 give NO_NEED_UPDATE; -3 gives LOAD_FAILED
            // with the retry button. In every case other than a positive result the flag is set to
            // false.
            boolean needShowNewVersion = (result > 0);
            GlobalApplication.getInstance().setIsShowHasNewVersionInSettings(needShowNewVersion);

            // has new version
            if (result > 0) {
                setViewMode(VIEW_MODE.NEED_UPDATE);
            }
            // no new version
            else if (0 == result) {
                setViewMode(VIEW_MODE.NO_NEED_UPDATE);
            }
            // -1 is shown as no new version too
            else if (-1 == result) {
                setViewMode(VIEW_MODE.NO_NEED_UPDATE);
            }
            // error result
            else {
                setViewMode(VIEW_MODE.LOAD_FAILED);
            }
        }
    }
}
