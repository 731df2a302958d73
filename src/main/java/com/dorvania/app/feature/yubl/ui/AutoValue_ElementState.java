/*
 * Immutable value implementation of ElementState with value-based equals and hashCode; it stores
 * count exactly as given, so the non-negative rule is enforced in ElementState.newInstance.
 */
package com.dorvania.app.feature.yubl.ui;

final class AutoValue_ElementState extends ElementState {

  private final boolean selected;
  private final int count;

  AutoValue_ElementState(
      boolean selected,
      int count) {
    this.selected = selected;
    this.count = count;
  }

  @Override
  boolean selected() {
    return selected;
  }

  @Override
  int count() {
    return count;
  }

  @Override
  public String toString() {
    return "ElementState{"
        + "selected=" + selected + ", "
        + "count=" + count
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Comparing through that's accessors lets this equal any ElementState implementation whose two
    // fields match.
    if (o instanceof ElementState) {
      ElementState that = (ElementState) o;
      return (this.selected == that.selected())
           && (this.count == that.count());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // The boolean is folded in as 1231 or 1237, the same values Boolean.hashCode uses.
    h ^= selected ? 1231 : 1237;
    h *= 1000003;
    h ^= count;
    return h;
  }

}
