/*
 * Wraps a list of packs together with a version string; the constructor takes only the list, so
 * version starts null.
 */
package com.dorvania.model.packs;

import java.util.List;

public class Packs {

    private String version;

    private List<Pack> packs;

    public Packs(List<Pack> packs) {
        this.packs = packs;
    }

    public String getVersion() {
        return version;
    }

    public List<Pack> getPacks() {
        return packs;
    }
}
