/*
 * Contract for turning a model value into JSON text; encoding may throw.
 */
package com.dorvania.model.internal.adapter.encoder;

public interface JsonEncoder<T> {
    public String encode(T object) throws Exception;
}
