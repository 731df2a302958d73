/*
 * Common contract for turning a JSON string into a T, with any failure thrown to the caller.
 */
package com.dorvania.model.internal.adapter.decoder;

public interface JsonDecoder<T> {

  T decode(String json) throws Exception;
}
