/*
 * Queries the account API "/shop/plans/" path, optionally filtered by a status string such as the
 * three constants below. It sends no header map.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class GetPlanListRequest extends GetRequest {

    /**
     * These are the status filter values. A null status leaves the status parameter out entirely,
     * so no filter is applied.
     */
    public static final String ENABLED_PLAN = "enabled";
    public static final String DISABLED_PLAN = "disabled";
    public static final String ALL_PLAN = "all";

    private BaseRequest.Delegate mDelegate;

    private String status;

    public GetPlanListRequest(String planStatus, BaseRequest.Delegate delegate) {
        status = planStatus;
        mDelegate = delegate;
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> maps = new HashMap<>();

        // client_id is always sent and is read from string resources on each call. status is sent
        // only when it is non-null.
        maps.put("client_id", Utility.getResString(R.string.bc_client_id));
        if (status != null) {
            maps.put("status", status);
        }

        return maps;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected String getUrl() {
        return URL_ACCOUNT_API + "/shop/plans/";
    }
}
