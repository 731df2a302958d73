package com.dorvania.framework.interfaces;

/**
 * Lets a view take part in back-press handling before the default behaviour.
 */
public interface ICanConsumeBackButton {

    /**
     * @return true if took care of hitting the back button, false if didn't consume the back press
     */
    boolean consumeBackButton();
}
