/*
 * Mutable pairing of a Yubl with a list of asset strings. The list reference is stored as given,
 * without a copy.
 */
package com.dorvania.model;

import java.util.List;

public class YublStash {

    private Yubl yubl;
    private List<String> assets;

    public YublStash(Yubl yubl, List<String> assets) {
        this.yubl = yubl;
        this.assets = assets;
    }

    public Yubl getYubl() {
        return yubl;
    }

    public void setYubl(Yubl yubl) {
        this.yubl = yubl;
    }

    public List<String> getAssets() {
        return assets;
    }

    public void setAssets(List<String> assets) {
        this.assets = assets;
    }
}
