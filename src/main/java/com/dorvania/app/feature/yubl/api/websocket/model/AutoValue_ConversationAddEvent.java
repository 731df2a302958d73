/*
 * Immutable value pairing a conversation id with the id in added_by, both required to be non-null.
 * Equality and hashing use both fields, so two instances built from the same pair are
 * interchangeable as set members or map keys.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_ConversationAddEvent extends ConversationAddEvent {
  private final String conversation_id;

  private final String added_by;

  AutoValue_ConversationAddEvent(
      String conversation_id,
      String added_by) {
    // Each argument is checked just before it is stored, so if both are null the exception names
    // conversation_id, the first in parameter order.
    if (conversation_id == null) {
      throw new NullPointerException("Null conversation_id");
    }
    this.conversation_id = conversation_id;
    if (added_by == null) {
      throw new NullPointerException("Null added_by");
    }
    this.added_by = added_by;
  }

  @NonNull
  @Override
  public String conversation_id() {
    return conversation_id;
  }

  @NonNull
  @Override
  public String added_by() {
    return added_by;
  }

  @Override
  public String toString() {
    return "ConversationAddEvent{"
         + "conversation_id=" + conversation_id + ", "
         + "added_by=" + added_by
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any ConversationAddEvent, not only this class, and reads the other side through its
    // accessors.
    if (o instanceof ConversationAddEvent) {
      ConversationAddEvent that = (ConversationAddEvent) o;
      return (this.conversation_id.equals(that.conversation_id()))
           && (this.added_by.equals(that.added_by()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Start at 1, then for each field in order multiply by 1000003 and XOR in its hash; reordering
    // fields changes every hash.
    int h = 1;
    h *= 1000003;
    h ^= this.conversation_id.hashCode();
    h *= 1000003;
    h ^= this.added_by.hashCode();
    return h;
  }

}
