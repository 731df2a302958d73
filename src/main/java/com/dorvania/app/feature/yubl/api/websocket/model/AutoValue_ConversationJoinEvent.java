/*
 * Immutable value for a conversation join event that holds a conversation id, the id in added_by,
 * and a list of user ids, none of which may be null. equals and hashCode use all three fields, and
 * the list is compared and hashed by its own equals and hashCode, so element order and contents
 * both count.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import java.util.List;

final class AutoValue_ConversationJoinEvent extends ConversationJoinEvent {
  private final String conversation_id;

  private final String added_by;

  private final List<String> users;

  AutoValue_ConversationJoinEvent(
      String conversation_id,
      String added_by,
      List<String> users) {
    // Checks run in parameter order, so when several arguments are null the exception names the
    // first one.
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
    // The list reference is stored and later returned unchanged, so if a caller later alters that
    // list, this value's equality and hash change with it.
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
    return "ConversationJoinEvent{"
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
    // Any ConversationJoinEvent can match; the fields are compared in order and the comparison
    // stops at the first mismatch.
    if (o instanceof ConversationJoinEvent) {
      ConversationJoinEvent that = (ConversationJoinEvent) o;
      return (this.conversation_id.equals(that.conversation_id()))
           && (this.added_by.equals(that.added_by()))
           && (this.users.equals(that.users()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each of the three fields is mixed in by multiplying by 1000003 and then
    // XORing in that field's hash.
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
