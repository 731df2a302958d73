/*
 * Immutable value for a new conversation event that holds a conversation id, the id in added_by,
 * and a list of user ids, each required to be non-null. All three fields decide equals and
 * hashCode, and the list counts by its contents in order.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import java.util.List;

final class AutoValue_ConversationNewEvent extends ConversationNewEvent {
  private final String conversation_id;

  private final String added_by;

  private final List<String> users;

  AutoValue_ConversationNewEvent(
      String conversation_id,
      String added_by,
      List<String> users) {
    // Arguments are validated in declaration order, so the first null one is the one named in the
    // exception.
    if (conversation_id == null) {
      throw new NullPointerException("Null conversation_id");
    }
    this.conversation_id = conversation_id;
    if (added_by == null) {
      throw new NullPointerException("Null added_by");
    }
    this.added_by = added_by;
    if (users == null) {
      throw new NullPointerException("Null users");
    }
    // The caller's list reference is held directly and handed back by users(), so mutating it
    // afterward changes this value too.
    this.users = users;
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

  @NonNull
  @Override
  public List<String> users() {
    return users;
  }

  @Override
  public String toString() {
    return "ConversationNewEvent{"
         + "conversation_id=" + conversation_id + ", "
         + "added_by=" + added_by + ", "
         + "users=" + users
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ConversationNewEvent can be equal to this one; the comparison short-circuits on the
    // first field that differs.
    if (o instanceof ConversationNewEvent) {
      ConversationNewEvent that = (ConversationNewEvent) o;
      return (this.conversation_id.equals(that.conversation_id()))
           && (this.added_by.equals(that.added_by()))
           && (this.users.equals(that.users()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Begin at 1, and for each field multiply by 1000003 and then XOR in its hash, in the order
    // id, added_by, users.
    int h = 1;
    h *= 1000003;
    h ^= this.conversation_id.hashCode();
    h *= 1000003;
    h ^= this.added_by.hashCode();
    h *= 1000003;
    h ^= this.users.hashCode();
    return h;
  }

}
