/*
 * Shows a read-only diagnostics text for the app's connection state. findViews binds the views and
 * the back button in onActivityCreated. refreshItems runs on every onResume and rebuilds one
 * string into a single TextView. That string holds P2P debug data from three native calls, the
 * push token, network state, local IP, app uptime and background count. getJson separately builds
 * a JSON summary of how many devices of each model the user can administer; it does not feed the
 * displayed text.
 */
package com.android.bc.sysconfig.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.P2PDebugInfo;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;
import com.android.bc.util.smartConfig.NetworkUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diagnose fragment.
 */
public class DiagnoseFragment extends BCFragment {
    private static final String TAG = "DiagnoseFragment";

    private BCNavigationBar mBCNavigationBar;
    protected ImageView mLeftButton;

    private TextView mDiagnoseInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sys_diagnose_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
    }

    /**
     * Reads from getView(), so it only works after onCreateView has returned the inflated layout,
     * which is why it runs from onActivityCreated. The title and hidden right button are set here
     * once; the text itself is filled later by refreshItems.
     */
    public void findViews() {
        mBCNavigationBar = (BCNavigationBar) getView().findViewById(R.id.remote_diagnose_navigation_bar);
        mDiagnoseInfoText = (TextView) getView().findViewById(R.id.diagnose_info);
        mLeftButton = mBCNavigationBar.getLeftButton();
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mBCNavigationBar.setTitle(R.string.settings_help_system_status_item_label);
        setListener();
    }

    @Override
    public void onResume() {
        // Rebuilding before super.onResume means the text, including uptime and logs, is refreshed
        // every time the screen returns to the foreground, not only on first display.
        refreshItems();
        super.onResume();
    }

    private void setListener() {
        mLeftButton.setOnClickListener(view -> onBackPressed());
    }

    private void refreshItems() {
        Log.d("DiagnoseFragment", "(refreshItems) --- ");
        // Both getContext() and the text view need the fragment to be attached; when it is not,
        // the method leaves the screen unchanged.
        if (!isAdded()) {
            return;
        }
        // One P2PDebugInfo object is filled by three native calls in turn, and each call's fields
        // are read only when that call returns 0.
        P2PDebugInfo p2pDebugInfo = new P2PDebugInfo();

        String v6Check = "";
        String p2pVersion = "";
        // On a nonzero result v6Check and p2pVersion stay empty, so the summary still prints its
        // "C" marker with nothing after it.
        if (JniAPI.nativeGetP2PDebug(p2pDebugInfo) == 0) {
            v6Check += p2pDebugInfo.getV6Check();
            p2pVersion = p2pDebugInfo.getVersion();
        }

        String logsDetail = "";
        if (JniAPI.nativeGetP2PLogs(p2pDebugInfo) == 0) {
            // Each log entry is followed by a newline, so entries "a" and "b" give "a\nb\n".
            for (int i = 0; i < p2pDebugInfo.getLogs().size(); i++) {
                logsDetail += p2pDebugInfo.getLogs().get(i) + "\n";
            }
        }

        String songP2PDetail = "";
        if (JniAPI.nativeGetSongP2PGetDetail(p2pDebugInfo) == 0) {
            songP2PDetail = p2pDebugInfo.getSongP2pDetail();
        }

        String pushToken = PushManager.getPushAdapter().getToken(getContext());

        Calendar current = Calendar.getInstance();
        Calendar startTime = GlobalApplication.getInstance().getApplicationStartTime();
        // Whole seconds since the application start time, with the fraction dropped by integer
        // division: a 125,900 ms difference gives 125.
        int usedTime = (int)((current.getTimeInMillis() - startTime.getTimeInMillis()) / 1000);

        // Layout: a bracketed line of UTC time, network state, local IP, P2P version, "C" plus the
        // v6 check, "L" plus uptime seconds and "B" plus background count. The logs, the detail
        // text and the push token follow it.
        String info = "[" + Utility.getUTCTimeStr()
                    + "," + Utility.getNetworkState(getContext())
                    + ", " + NetworkUtil.getLocalIpAddress()
                    + ", " + p2pVersion
                    + ", C" + v6Check
                    + ", L" + usedTime
                    + ", B" + GlobalApplication.getInstance().getGoToBackgroundTimes()
                    + "]" + "\n\nConnection Details:\n" + logsDetail
                    + "\n" + songP2PDetail + "\n token:" + pushToken;

        try{
            // The host is taken from the account API URL by removing the scheme prefix and the
            // "/v1.0" segment. Only its MD5 is shown. Any exception just skips this "API" line and
            // the rest of the text is still displayed.
            String host = BaseRequest.URL_ACCOUNT_API.replace("https://", "")
                    .replace("/v1.0", "");
            info += "\n API:" + Utility.getMD5(host);
        } catch (Exception e) {
        }
        mDiagnoseInfoText.setText(info);
    }

    /**
     * Counts devices by model name, counting only those that have ability data, admin permission
     * and a non-empty model name. Three such devices of models X, X and Y give models [{model_name
     * X, qty "2"}, {model_name Y, qty "1"}]. qty is written as a string, and the model order
     * follows HashMap iteration, so it is not fixed. Returns null if building the JSON throws.
     */
    protected String getJson() {
        try {
            JSONObject json = new JSONObject();
            JSONArray models = new JSONArray();
            json.put("key", GlobalApplication.getInstance().get32SerialNumber());
            json.put("models", models);
            HashMap<String,Integer> map = new HashMap<String,Integer>();
            List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
            for (int i = 0; i < deviceList.size(); i++) {
                Device device = deviceList.get(i);
                String modelName = device.getModelName();
                if(device.isHasAbilityData() && device.getHasAdminPermission() && !TextUtils.isEmpty(modelName)){
                    // The first device of a model starts its count at 1; each later one adds 1 to
                    // the stored count.
                    if(map.get(modelName)==null){
                        map.put(modelName,1);
                    }
                    else {
                        int count = map.get(modelName)+1;
                        map.put(modelName,count);
                    }
                }
            }
            for (Map.Entry<String,Integer> entry : map.entrySet()){
                JSONObject modelItem = new JSONObject();
                modelItem.put("model_name",entry.getKey());
                modelItem.put("qty",entry.getValue().toString());
                models.put(modelItem);
            }
            return json.toString();
        } catch (JSONException jsonError) {
            jsonError.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
