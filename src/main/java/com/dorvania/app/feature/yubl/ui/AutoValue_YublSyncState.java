/*
 * Immutable pairing of a YublState, held as serverState, with a map from id to PendingOperations,
 * created only through its nested Builder. Builder.build rejects unset parts with
 * IllegalStateException before the private constructor applies its own null checks. Equality goes
 * deep: serverState is compared through YublState.equals and the map by its entries, whose values
 * compare through PendingOperations.equals.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.NonNull;

import java.util.Map;

final class AutoValue_YublSyncState extends YublSyncState {

  private final YublState serverState;
  private final Map<String, PendingOperations> idToPendingOperations;

  private AutoValue_YublSyncState(
      YublState serverState,
      Map<String, PendingOperations> idToPendingOperations) {
    // Null checks run in field order, so when both parts are null the exception names serverState.
    if (serverState == null) {
      throw new NullPointerException("Null serverState");
    }
    this.serverState = serverState;
    if (idToPendingOperations == null) {
      throw new NullPointerException("Null idToPendingOperations");
    }
    this.idToPendingOperations = idToPendingOperations;
  }

  @NonNull
  @Override
  YublState serverState() {
    return serverState;
  }

  @NonNull
  @Override
  Map<String, PendingOperations> idToPendingOperations() {
    // The map is returned exactly as it is held, so it stays shared with whoever passed it to the
    // builder.
    return idToPendingOperations;
  }

  @Override
  public String toString() {
    return "YublSyncState{"
        + "serverState=" + serverState + ", "
        + "idToPendingOperations=" + idToPendingOperations
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof YublSyncState) {
      YublSyncState that = (YublSyncState) o;
      return (this.serverState.equals(that.serverState()))
           && (this.idToPendingOperations.equals(that.idToPendingOperations()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // serverState's hash folds in all four YublState parts, so this hash changes when any of them
    // does.
    h ^= serverState.hashCode();
    h *= 1000003;
    h ^= idToPendingOperations.hashCode();
    return h;
  }

  static final class Builder extends YublSyncState.Builder {
    private YublState serverState;
    private Map<String, PendingOperations> idToPendingOperations;
    Builder() {
    }
    /**
     * Copies both references from source, so a rebuilt state shares its YublState and its map with
     * the original until one of them is replaced.
     */
    Builder(YublSyncState source) {
      this.serverState = source.serverState();
      this.idToPendingOperations = source.idToPendingOperations();
    }
    @Override
    public YublSyncState.Builder serverState(YublState serverState) {
      this.serverState = serverState;
      return this;
    }
    @Override
    public YublSyncState.Builder idToPendingOperations(Map<String, PendingOperations> idToPendingOperations) {
      this.idToPendingOperations = idToPendingOperations;
      return this;
    }
    @Override
    public YublSyncState build() {
      // Example: a builder with only serverState set fails with "Missing required properties:
      // idToPendingOperations".
      String missing = "";
      if (this.serverState == null) {
        missing += " serverState";
      }
      if (this.idToPendingOperations == null) {
        missing += " idToPendingOperations";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_YublSyncState(
          this.serverState,
          this.idToPendingOperations);
    }
  }

}
