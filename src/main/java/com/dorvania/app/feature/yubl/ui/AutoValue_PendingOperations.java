/*
 * Immutable holder of a map from id to pending-operation count, built only through its nested
 * Builder. Equality and hashing delegate to the map, so two instances are equal when their maps
 * hold the same entries.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.NonNull;

import java.util.Map;

final class AutoValue_PendingOperations extends PendingOperations {

  private final Map<String, Integer> idToPendingOperations;

  private AutoValue_PendingOperations(
      Map<String, Integer> idToPendingOperations) {
    // doBuild already rejects a null map, so this check only guards direct use of the private
    // constructor.
    if (idToPendingOperations == null) {
      throw new NullPointerException("Null idToPendingOperations");
    }
    this.idToPendingOperations = idToPendingOperations;
  }

  @NonNull
  @Override
  protected Map<String, Integer> idToPendingOperations() {
    // Returns the stored map itself, so any change to that map shows through this object,
    // including in its equals and hashCode.
    return idToPendingOperations;
  }

  @Override
  public String toString() {
    return "PendingOperations{"
        + "idToPendingOperations=" + idToPendingOperations
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PendingOperations) {
      PendingOperations that = (PendingOperations) o;
      return (this.idToPendingOperations.equals(that.idToPendingOperations()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= idToPendingOperations.hashCode();
    return h;
  }

  static final class Builder extends PendingOperations.Builder {
    private Map<String, Integer> idToPendingOperations;
    Builder() {
    }
    /**
     * Copies the reference to source's map, not its entries, so the new builder and source share
     * one map.
     */
    Builder(PendingOperations source) {
      this.idToPendingOperations = source.idToPendingOperations();
    }
    @Override
    public PendingOperations.Builder idToPendingOperations(Map<String, Integer> idToPendingOperations) {
      this.idToPendingOperations = idToPendingOperations;
      return this;
    }
    @Override
    public PendingOperations doBuild() {
      // Missing names are collected first so that one exception lists them all, e.g. "Missing
      // required properties: idToPendingOperations".
      String missing = "";
      if (this.idToPendingOperations == null) {
        missing += " idToPendingOperations";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PendingOperations(
          this.idToPendingOperations);
    }
  }

}
