/*
 * Immutable value carrying only a required conversation id, which alone decides equality and
 * hashing.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_ConversationUpdateEvent extends ConversationUpdateEvent {
  private final String conversation_id;

  AutoValue_ConversationUpdateEvent(
      String conversation_id) {
    if (conversation_id == null) {
      throw new NullPointerException("Null conversation_id");
    }
    this.conversation_id = conversation_id;
  }

  @NonNull
  @Override
  public String conversation_id() {
    return conversation_id;
  }

  @Override
  public String toString() {
    return "ConversationUpdateEvent{"
         + "conversation_id=" + conversation_id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ConversationUpdateEvent with an equal id matches.
    if (o instanceof ConversationUpdateEvent) {
      ConversationUpdateEvent that = (ConversationUpdateEvent) o;
      return (this.conversation_id.equals(that.conversation_id()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the result is 1000003 XOR the id's hash; an id whose hash is 97 gives 1000003
    // ^ 97 = 999970.
    int h = 1;
    h *= 1000003;
    h ^= this.conversation_id.hashCode();
    return h;
  }

}
