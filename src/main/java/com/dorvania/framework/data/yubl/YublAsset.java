/*
 * Mutable holder pairing an asset's file name with its type string; both stay null until set.
 */
package com.dorvania.framework.data.yubl;

public class YublAsset {

    private String mFilename;
    private String mType;

    public String getType() {
        return mType;
    }

    public void setType(final String pType) {
        mType = pType;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(final String pFilename) {
        mFilename = pFilename;
    }
}
