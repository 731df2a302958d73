/*
 * Immutable value for a conversation leave event that holds a conversation id and a list of user
 * ids, both required to be non-null. Both fields take part in equals and hashCode, and the list
 * compares by contents in order.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

import java.util.List;

final class AutoValue_ConversationLeaveEvent extends ConversationLeaveEvent {
  private final String conversation_id;

  private final List<String> users;

  AutoValue_ConversationLeaveEvent(
      String conversation_id,
      List<String> users) {
    // Checks happen in parameter order, so the exception message names the first null argument.
    if (conversation_id == null) {
      throw new NullPointerException("Null conversation_id");
    }
    this.conversation_id = conversation_id;
    if (users == null) {
      throw new NullPointerException("Null users");
    }
    // The list is kept by reference and returned as is, so later changes to it show through
    // users(), equals and hashCode.
    this.users = users;
  }

  @NonNull
  @Override
  public String conversation_id() {
    return conversation_id;
  }

  @NonNull
  @Override
  public List<String> users() {
    return users;
  }

  @Override
  public String toString() {
    return "ConversationLeaveEvent{"
         + "conversation_id=" + conversation_id + ", "
         + "users=" + users
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConversationLeaveEvent) {
      ConversationLeaveEvent that = (ConversationLeaveEvent) o;
      return (this.conversation_id.equals(that.conversation_id()))
           && (this.users.equals(that.users()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiply-then-XOR over the id hash and then the list hash, starting from 1.
    int h = 1;
    h *= 1000003;
    h ^= this.conversation_id.hashCode();
    h *= 1000003;
    h ^= this.users.hashCode();
    return h;
  }

}
