/*
 * Draw action that always reports the DRAW kind and holds one URI string.
 */
package com.dorvania.model.assets;

public class ActionDraw extends Action {

    private final String uri;

    public ActionDraw(String uri) {
        super(Type.DRAW);
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
