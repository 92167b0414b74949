/*
 * Sends a JSON POST recording that one device moved from a source version to a target version at a
 * given date. The constructor stores the four values and the delegate. getJson serialises them on
 * each call, getDelegate returns the stored delegate, and no header map is supplied.
 */
package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

public class ReportUpdateSuccessRequest extends PostJsonRequest {
    private BaseRequest.Delegate delegate;

    private final String uid;
    private final String sourceVersion;
    private final String targetVersion;
    private final long date;

    public ReportUpdateSuccessRequest(String uid,
                                      String sourceVersion,
                                      String targetVersion,
                                      long date,
                                      BaseRequest.Delegate delegate) {
        this.uid = uid;
        this.sourceVersion = sourceVersion;
        this.targetVersion = targetVersion;
        this.date = date;
        this.delegate = delegate;
    }

    @Override
    protected String getJson() {
        // Uses the same keys as the smart-upgrade report, minus count and type. For example:
        // {"uid":"A","sourceVersion":"1","targetVersion":"2","date":5}, where date stays a JSON
        // number.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", uid);
        jsonObject.addProperty("sourceVersion", sourceVersion);
        jsonObject.addProperty("targetVersion", targetVersion);
        jsonObject.addProperty("date", date);
        return jsonObject.toString();
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected String getUrl() {
        return "";
    }
}
