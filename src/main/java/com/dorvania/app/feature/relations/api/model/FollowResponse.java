package com.dorvania.app.feature.relations.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

/**
 * Reply to the follow calls: {"status":"ok"} or, for a private user, {"status":"pending approval"}.
 */
@AutoGson
public abstract class FollowResponse {

    private static final String STATUS_OK = "ok";
    private static final String STATUS_PENDING_APPROVAL = "pending approval";

    @NonNull public abstract String status();

    /**
     * Case-insensitive match on "ok".
     */
    public boolean isSuccess() {
        return STATUS_OK.equalsIgnoreCase(status());
    }

    /**
     * Case-insensitive match on "pending approval".
     */
    public boolean isPendingApproval() {
        return STATUS_PENDING_APPROVAL.equalsIgnoreCase(status());
    }
}
