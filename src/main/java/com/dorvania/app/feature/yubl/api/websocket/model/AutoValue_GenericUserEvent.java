/*
 * Immutable value carrying only a required user id, which alone decides equality and hashing.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_GenericUserEvent extends GenericUserEvent {
  private final String user_id;

  AutoValue_GenericUserEvent(
      String user_id) {
    if (user_id == null) {
      throw new NullPointerException("Null user_id");
    }
    this.user_id = user_id;
  }

  @NonNull
  @Override
  public String user_id() {
    return user_id;
  }

  @Override
  public String toString() {
    return "GenericUserEvent{"
         + "user_id=" + user_id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any GenericUserEvent with an equal user id matches.
    if (o instanceof GenericUserEvent) {
      GenericUserEvent that = (GenericUserEvent) o;
      return (this.user_id.equals(that.user_id()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Yields 1000003 XOR the id's hash; for example, a hash of 97 gives 999970.
    int h = 1;
    h *= 1000003;
    h ^= this.user_id.hashCode();
    return h;
  }

}
