/*
 * Immutable body returned by the element write calls, holding a single required status string.
 * Equality and hashing depend on that string alone.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

final class AutoValue_StatusResponse extends StatusResponse {

    private final String status;

    /**
     * A null status is rejected with a NullPointerException, so status() never returns null.
     */
    AutoValue_StatusResponse(
            String status) {
        if (status == null) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
    }

    @NonNull
    @Override
    public String status() {
        return status;
    }

    @Override
    public String toString() {
        return "StatusResponse{"
                + "status=" + status
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StatusResponse) {
            StatusResponse that = (StatusResponse) o;
            return (this.status.equals(that.status()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Worked example: for status "ok", whose String hash is 3548, h is 1000003 XOR 3548, which
        // is 1003423.
        h ^= this.status.hashCode();
        return h;
    }

}
