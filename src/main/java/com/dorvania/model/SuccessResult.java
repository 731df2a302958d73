package com.dorvania.model;

/**
 * DataModel for a request whose response only reports success
 */
public class SuccessResult {
    /**
     * This is false until set.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
