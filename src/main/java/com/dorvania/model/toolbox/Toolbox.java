/*
 * Supplies random UUID strings used as fresh yubl and element ids.
 */
package com.dorvania.model.toolbox;

import java.util.UUID;

public class Toolbox {

    private Toolbox() {

    }

    public static String UUID() {
        return UUID.randomUUID().toString();
    }
}
