/*
 * Stateless value, so every LogoutEvent equals every other one.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

final class AutoValue_LogoutEvent extends LogoutEvent {

  AutoValue_LogoutEvent() {
  }

  @Override
  public String toString() {
    return "LogoutEvent{"
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // With no fields to compare, the type check alone decides.
    if (o instanceof LogoutEvent) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A constant 1 keeps the hash consistent with equals, since all instances are equal.
    int h = 1;
    return h;
  }

}
