/*
 * Contract for fragments that supply their own display title string.
 */
package com.dorvania.app.settings;

public interface FragmentWithTitle {

    String getTitle();
}
