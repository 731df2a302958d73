/*
 * Immutable value of five required string ids plus an int count. The constructor rejects any null
 * string, while count is a primitive, so it has no null check and may be zero or negative. All six
 * fields decide equals and hashCode. Every accessor except count() is protected.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_RadioDeleteEvent extends RadioDeleteEvent {
  private final String yubl_id;

  private final String element_id;

  private final String user_id;

  private final String creator_id;

  private final int count;

  private final String child_element_id;

  AutoValue_RadioDeleteEvent(
      String yubl_id,
      String element_id,
      String user_id,
      String creator_id,
      int count,
      String child_element_id) {
    // The string checks run in parameter order, so the exception names the first null string among
    // them.
    if (yubl_id == null) {
      throw new NullPointerException("Null yubl_id");
    }
    this.yubl_id = yubl_id;
    if (element_id == null) {
      throw new NullPointerException("Null element_id");
    }
    this.element_id = element_id;
    if (user_id == null) {
      throw new NullPointerException("Null user_id");
    }
    this.user_id = user_id;
    if (creator_id == null) {
      throw new NullPointerException("Null creator_id");
    }
    this.creator_id = creator_id;
    // count is a primitive and is stored without any check, so zero, negative values and
    // Integer.MIN_VALUE are all accepted.
    this.count = count;
    if (child_element_id == null) {
      throw new NullPointerException("Null child_element_id");
    }
    this.child_element_id = child_element_id;
  }

  @NonNull
  @Override
  protected String yubl_id() {
    return yubl_id;
  }

  @NonNull
  @Override
  protected String element_id() {
    return element_id;
  }

  @NonNull
  @Override
  protected String user_id() {
    return user_id;
  }

  @NonNull
  @Override
  protected String creator_id() {
    return creator_id;
  }

  @Override
  public int count() {
    return count;
  }

  @NonNull
  @Override
  protected String child_element_id() {
    return child_element_id;
  }

  @Override
  public String toString() {
    return "RadioDeleteEvent{"
         + "yubl_id=" + yubl_id + ", "
         + "element_id=" + element_id + ", "
         + "user_id=" + user_id + ", "
         + "creator_id=" + creator_id + ", "
         + "count=" + count + ", "
         + "child_element_id=" + child_element_id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any RadioDeleteEvent. count is compared with ==, and the strings are compared with
    // equals, in field order.
    if (o instanceof RadioDeleteEvent) {
      RadioDeleteEvent that = (RadioDeleteEvent) o;
      return (this.yubl_id.equals(that.yubl_id()))
           && (this.element_id.equals(that.element_id()))
           && (this.user_id.equals(that.user_id()))
           && (this.creator_id.equals(that.creator_id()))
           && (this.count == that.count())
           && (this.child_element_id.equals(that.child_element_id()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in a field's hash, in field order, starting
    // from 1.
    int h = 1;
    h *= 1000003;
    h ^= this.yubl_id.hashCode();
    h *= 1000003;
    h ^= this.element_id.hashCode();
    h *= 1000003;
    h ^= this.user_id.hashCode();
    h *= 1000003;
    h ^= this.creator_id.hashCode();
    h *= 1000003;
    // The int count is XORed in directly as its own hash; for example, a count of 3 flips only the
    // two lowest bits of the running value.
    h ^= this.count;
    h *= 1000003;
    h ^= this.child_element_id.hashCode();
    return h;
  }

}
