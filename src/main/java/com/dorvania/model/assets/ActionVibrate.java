/*
 * Data-free vibrate action; the protected constructor limits creation to the package and
 * subclasses.
 */
package com.dorvania.model.assets;

public class ActionVibrate extends Action {
    protected ActionVibrate() {
        super(Type.VIBRATE);
    }
}
