/*
 * Records, for each element id, a bit mask of pending selection and count changes, and replays
 * them onto a YublState. The builder methods fold each new operation into that id's mask in a
 * HashMap, clearing the opposite bit, so the latest of select or unselect and the latest of
 * increment or decrement wins. build hands the map to the generated AutoValue builder. execute
 * later applies the masks to a copy obtained through modify and leaves ids without a mask
 * unchanged.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@AutoValue
abstract class PendingOperations {

  // Bit positions in an element's operation mask; NO_OPERATIONS is the empty mask.
  private static final int DECREMENT = 3;
  private static final int INCREMENT = 2;
  private static final int NO_OPERATIONS = 0;
  private static final int SELECT = 0;
  private static final int UNSELECT = 1;

  @NonNull
  static Builder builder() {
    return new AutoValue_PendingOperations.Builder();
  }

  @NonNull
  static PendingOperations newInstance() {
    // An instance with no masks, so execute applies no operations.
    return builder(Collections.<String, Integer>emptyMap()).build();
  }

  @NonNull
  private static Builder builder(@NonNull Map<String, Integer> pendingOperations) {
    Builder builder = new AutoValue_PendingOperations.Builder();
    // Copies the given entries into the builder's own map, so later builder calls edit that map
    // and not the argument.
    builder.pendingOperations.putAll(pendingOperations);
    return builder;
  }

  private static int remove(int bitField, int bit) {
    // Clears one bit: remove(5, 2) turns 0b0101 into 0b0001.
    return bitField & ~(1 << bit);
  }

  private static int add(int bitField, int bit) {
    return bitField | (1 << bit);
  }

  private static boolean contains(int bitField, int bit) {
    // A nonzero test. Only bits 0 to 3 are used, so the result is never negative.
    return (bitField & (1 << bit)) > 0;
  }

  @NonNull
  protected abstract Map<String, Integer> idToPendingOperations();

  /**
   * Applies each element's mask to a copy of state, and ids not in the map stay unchanged. Counts
   * are read from the original state, so each element moves by at most one per call: count 5 with
   * INCREMENT becomes 6. A count moves only where the selection changes, so a state that already
   * holds the operations, such as metadata fetched after the server took them, is left as it is.
   */
  @NonNull
  YublState execute(@NonNull YublState state) {
    YublState.Builder modifier = state.modify();
    for (Map.Entry<String, Integer> entry : idToPendingOperations().entrySet()) {
      String elementId = entry.getKey();
      int operationMask = entry.getValue();
      // SELECT is tested first, so a mask holding both selection bits would select.
      if (contains(operationMask, SELECT)) {
        modifier.setSelected(elementId, true);
      } else if (contains(operationMask, UNSELECT)) {
        modifier.setSelected(elementId, false);
      }
      // The selection test reads the original state, not the modifier, so it sees the value from
      // before this mask's selection change.
      if (contains(operationMask, INCREMENT) && !state.isSelected(elementId)) {
        int count = state.getCount(elementId) + 1;
        modifier.setCount(elementId, count);
      } else if (contains(operationMask, DECREMENT) && state.isSelected(elementId)) {
        int count = state.getCount(elementId) - 1;
        modifier.setCount(elementId, count);
      }
    }
    return modifier.build();
  }

  @IntDef(flag = true,
      value = {
          SELECT,
          UNSELECT,
          INCREMENT,
          DECREMENT,
      })
  @Retention(RetentionPolicy.SOURCE)
  @interface Operation {

  }

  @AutoValue.Builder
  abstract static class Builder {

    /**
     * Accumulated masks keyed by element id. An absent id means no pending operations.
     */
    private final Map<String, Integer> pendingOperations = new HashMap<>();

    @NonNull
    PendingOperations build() {
      // Passes this map object itself to the generated property setter, then builds.
      return idToPendingOperations(pendingOperations).doBuild();
    }

    @NonNull
    Builder selectElement(@NonNull String elementId) {
      int operations = getOperationsForId(elementId);
      // Unselect then select on one id: mask 2 loses bit 1, giving 0, then gains bit 0, giving 1.
      operations = remove(operations, UNSELECT);
      operations = add(operations, SELECT);
      pendingOperations.put(elementId, operations);
      return this;
    }

    @NonNull
    Builder unselectElement(@NonNull String elementId) {
      int operations = getOperationsForId(elementId);
      operations = remove(operations, SELECT);
      operations = add(operations, UNSELECT);
      pendingOperations.put(elementId, operations);
      return this;
    }

    @NonNull
    Builder incrementElement(@NonNull String elementId) {
      int operations = getOperationsForId(elementId);
      // Opposing count operations replace each other and do not cancel: increment then decrement
      // leaves mask 8, not 0.
      operations = remove(operations, DECREMENT);
      operations = add(operations, INCREMENT);
      pendingOperations.put(elementId, operations);
      return this;
    }

    @NonNull
    Builder decrementElement(@NonNull String elementId) {
      int operations = getOperationsForId(elementId);
      operations = remove(operations, INCREMENT);
      operations = add(operations, DECREMENT);
      pendingOperations.put(elementId, operations);
      return this;
    }

    private int getOperationsForId(@NonNull String elementId) {
      Integer operations = pendingOperations.get(elementId);
      // A missing id starts from the empty mask.
      return (operations == null) ? NO_OPERATIONS : operations;
    }

    /**
     * Implemented by the AutoValue-generated builder. Called only from build.
     */
    protected abstract PendingOperations doBuild();

    protected abstract Builder idToPendingOperations(Map<String, Integer> idToPendingOperations);
  }
}
