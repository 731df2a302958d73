/*
 * Immutable value of four required string ids: yubl_id, element_id, user_id and creator_id. The
 * constructor rejects any null, and equals and hashCode use all four fields in that fixed order.
 * The accessors are protected, so only subclasses and code in the same package can read them.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

final class AutoValue_MultipleLocationDeleteEvent extends MultipleLocationDeleteEvent {
  private final String yubl_id;

  private final String element_id;

  private final String user_id;

  private final String creator_id;

  AutoValue_MultipleLocationDeleteEvent(
      String yubl_id,
      String element_id,
      String user_id,
      String creator_id) {
    // The checks follow parameter order, so when several arguments are null the exception names
    // yubl_id before element_id, then user_id, then creator_id.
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
  public String toString() {
    return "MultipleLocationDeleteEvent{"
         + "yubl_id=" + yubl_id + ", "
         + "element_id=" + element_id + ", "
         + "user_id=" + user_id + ", "
         + "creator_id=" + creator_id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any MultipleLocationDeleteEvent, reading its fields through the protected accessors,
    // which this package can reach. The comparison stops at the first unequal field.
    if (o instanceof MultipleLocationDeleteEvent) {
      MultipleLocationDeleteEvent that = (MultipleLocationDeleteEvent) o;
      return (this.yubl_id.equals(that.yubl_id()))
           && (this.element_id.equals(that.element_id()))
           && (this.user_id.equals(that.user_id()))
           && (this.creator_id.equals(that.creator_id()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each of the four fields is mixed in by multiplying by 1000003 and then
    // XORing in its hash. The int arithmetic may overflow and wrap, which Java allows without
    // error.
    int h = 1;
    h *= 1000003;
    h ^= this.yubl_id.hashCode();
    h *= 1000003;
    h ^= this.element_id.hashCode();
    h *= 1000003;
    h ^= this.user_id.hashCode();
    h *= 1000003;
    h ^= this.creator_id.hashCode();
    return h;
  }

}
