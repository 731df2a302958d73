package com.dorvania.framework.exceptions;

/**
 * This is an exception for {@link com.dorvania.framework.interfaces.YublRenderCallback} onRenderFailed()
 */
public class YublRenderException extends Exception {
}
