package com.dorvania.framework.interfaces;

/**
 * Unlike Object.clone, this declares a public, typed clone for implementers.
 */
public interface Cloneable<Type> {
    /**
     * @return a copy of "this"
     * @throws CloneNotSupportedException
     */
    Type clone() throws CloneNotSupportedException;
}
