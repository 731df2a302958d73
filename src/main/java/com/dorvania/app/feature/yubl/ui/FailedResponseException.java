/*
 * Checked exception keeping the raw response text, which the exception message also shows after
 * "Failed response : ".
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.NonNull;

class FailedResponseException extends Exception {

    private final String response;

    FailedResponseException(@NonNull String response) {
        super("Failed response : " + response);
        this.response = response;
    }

    @NonNull
    public String response() {
        return response;
    }

}
