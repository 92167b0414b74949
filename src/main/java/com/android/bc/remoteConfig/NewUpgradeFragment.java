/*
 * Finds out whether a newer firmware exists for the selected device and lets the user start the
 * upgrade. Each time the page becomes visible it sends a GetLatestRomRequest with the device uid,
 * its current firmware version and a flag taken from mIsUrgent. The JSON answer comes back in
 * onConfirm, which parses it with Gson, keeps the version, download URL and change log, and shows
 * either the "no upgrade" panel or the "upgrade available" panel. Failures and parse errors go to
 * onReject, which only sets load mode -1. The upgrade button opens the urgent upload page when the
 * URGENT argument was set; otherwise it asks for confirmation in a dialog and then opens the user
 * upload page with the URL, version and device in its arguments.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.List;

public class NewUpgradeFragment extends BaseRemoteLoadFragment implements BaseRequest.Delegate, View.OnClickListener
{
    private LinearLayout llNoUpgrade;
    private View frToUpgrade;

    private TextView tvVersion;

    private View tvLog;
    private TextView tvLogDetail;

    /**
     * Only overwritten when a response carries a non-empty version, so an empty version keeps the
     * value from an earlier response.
     */
    private String mVersion;
    private String mUrl;
    private String mChangeLog;

    /**
     * Comes from the URGENT argument. It picks the request flag (0 when urgent, 1 otherwise) and
     * which upload page the button opens.
     */
    private boolean mIsUrgent;

    @Override
    protected void findContainerChildViews()
    {
        View pView = getView();
        // With no root view yet, the method returns and every view field here stays unassigned.
        if(pView == null) return;

        frToUpgrade = pView.findViewById(R.id.fr_to_upgrade);
        tvVersion = pView.findViewById(R.id.tv_version);
        llNoUpgrade = pView.findViewById(R.id.ll_no_upgrade);
        tvLog = pView.findViewById(R.id.tv_log);
        tvLogDetail = pView.findViewById(R.id.tv_log_detail);

        // Only the upgrade button gets this fragment as its click listener, so onClick handles
        // only that button.
        pView.findViewById(R.id.tv_upgrade).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initData();
        findView();
        setListener();

        // With no arguments, or no URGENT key, mIsUrgent stays false, since Bundle.getBoolean
        // returns false for a missing key.
        Bundle data = getArguments();
        if(data != null && data.getBoolean("URGENT"))
        {
            mIsUrgent = true;
        }
    }

    @Override
    protected void onFragmentVisible()
    {
        // The request is sent again on every visit, so the panels show the latest answer.
        callGetDataOnEnterPage();
    }

    @Override
    protected void callGetDataOnEnterPage()
    {
        // Three load modes are used here: 0 while the request runs, 1 once a response arrives, and
        // -1 on failure.
        setLoadMode(0);
        // The third argument is 0 for an urgent check and 1 for a normal one.
        new GetLatestRomRequest(mSelGlobalDevice.getDeviceUid(), mSelGlobalDevice.getFirmwareVer(), mIsUrgent?0:1).request(this);
    }

    @Override
    protected int getContainerLayoutRes()
    {
        return R.layout.new_upgrade_fragment;
    }

    @Override
    protected int getTitleTextRes()
    {
        return R.string.common_view_upgrade_button;
    }
    @Override
    protected void removeCallbacksOnDestroy()
    {

    }

    @Override
    protected void refreshDataAndItems()
    {

    }
    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden)
    {
        return false;
    }

    @Override
    protected void onTitleRightButtonClick()
    {

    }
    @Override
    public void onConfirm(String data)
    {
        // Set before parsing, so a bad payload briefly shows 1, and then onReject switches it to
        // -1.
        setLoadMode(1);

        try
        {
            GetLatestRomRequest.Bean bean = new Gson().fromJson(data, GetLatestRomRequest.Bean.class);
            // Gson returns null for null or empty input, and that case is treated as a data error.
            if(bean == null)
            {
                onReject(-1, "data error");
                return;
            }

            // A needupdate of 0 means no update. Any other value goes on to the file list.
            if(bean.getNeedupdate() == 0)
            {
                noUpgrade();
                return;
            }

            List<GetLatestRomRequest.Bean.FilesBean> files = bean.getFiles();
            if(files == null || files.size() == 0)
            {
                noUpgrade();
                return;
            }

            // Only the first file's URL is kept, even when several files are listed.
            GetLatestRomRequest.Bean.FilesBean file = files.get(0);
            if(!TextUtils.isEmpty(bean.getVersion()))
            {
                mVersion = bean.getVersion();
            }
            mUrl = file.getUrl();
            mChangeLog = bean.getChangelog();

            showUpgrade();
        }
        catch (Exception e)
        {
            // Any exception, including malformed JSON, ends in load mode -1.
            onReject(-1, e.getMessage());
        }
    }

    private void showUpgrade()
    {
        llNoUpgrade.setVisibility(View.GONE);
        frToUpgrade.setVisibility(View.VISIBLE);

        tvVersion.setText(mVersion);

        if(TextUtils.isEmpty(mChangeLog))
        {
            tvLog.setVisibility(View.GONE);
            tvLogDetail.setVisibility(View.GONE);
        }
        else
        {
            tvLogDetail.setVisibility(View.VISIBLE);
            tvLog.setVisibility(View.VISIBLE);
            // The change log is rendered as HTML, and LinkMovementMethod makes its links tappable.
            tvLogDetail.setText(Html.fromHtml(mChangeLog));

            tvLogDetail.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void noUpgrade()
    {
        llNoUpgrade.setVisibility(View.VISIBLE);
        frToUpgrade.setVisibility(View.GONE);
    }

    @Override
    public void onReject(int code, String msg)
    {
        // The code and message are ignored. Only the load mode changes.
        setLoadMode(-1);
    }

    @Override
    public void onClick(View v)
    {
        // The urgent path skips the confirmation dialog.
        if(mIsUrgent)
        {
            goToSubFragment(new UrgentUploadUpgradeFragment());
            return;
        }

        new BCDialogBuilder(getContext())
                .setTitle(R.string.common_view_upgrade_button)
                .setMessage(Utility.getResString(R.string.common_new_firmware_update_warning))
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .setPositiveButton(R.string.common_view_upgrade_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Built when the user confirms, so it carries mUrl and mVersion as they
                        // stand at that moment.
                        UserUploadUpgradeFragment fragment = new UserUploadUpgradeFragment();
                        Bundle data = new Bundle();
                        data.putString("DOWNLOAD_PKG_URL", mUrl);
                        data.putString("TARGET_VER", mVersion);
                        data.putParcelable("DEVICE_OBJ", mSelGlobalDevice);
                        fragment.setArguments(data);
                        goToSubFragment(fragment);
                    }
                })
                .show();

    }
}
