/*
 * Sends a JSON POST describing a smart upgrade of one device from a source version to a target
 * version, along with a date, a count flag and a type. All values and the delegate are fixed in
 * the constructor. getJson turns them into one flat JSON object on each call, and getDelegate
 * returns the stored delegate.
 */
package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

public class ReportSmartUpgradeSuccessRequest extends PostJsonRequest {
    private BaseRequest.Delegate delegate;

    private final String uid;
    private final String sourceVersion;
    private final String targetVersion;
    private final long date;
    private final boolean count;
    private final String type;

    public ReportSmartUpgradeSuccessRequest(String uid,
                                            String sourceVersion,
                                            String targetVersion,
                                            long date, boolean count, String type,
                                            BaseRequest.Delegate delegate) {

        this.uid = uid;
        this.sourceVersion = sourceVersion;
        this.targetVersion = targetVersion;
        this.date = date;
        this.count = count;
        this.type = type;
        this.delegate = delegate;
    }

    @Override
    protected String getJson() {
        // The keys match the field names, with date written as a JSON number and count as a JSON
        // boolean. For example:
        // {"uid":"A","sourceVersion":"1","targetVersion":"2","date":5,"count":true,"type":"t"}.
        // Gson writes a null string as JSON null.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", uid);
        jsonObject.addProperty("sourceVersion", sourceVersion);
        jsonObject.addProperty("targetVersion", targetVersion);
        jsonObject.addProperty("date", date);
        jsonObject.addProperty("count", count);
        jsonObject.addProperty("type", type);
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
