/*
 * Sound action that always reports the SOUND kind and holds one URI string.
 */
package com.dorvania.model.assets;

public class ActionSound extends Action {

    private final String uri;

    public ActionSound(String uri) {
        super(Type.SOUND);
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
