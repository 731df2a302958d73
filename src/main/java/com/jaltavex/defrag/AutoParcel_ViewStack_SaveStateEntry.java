/*
 * Immutable Parcelable value for one ViewStack entry: a layout resource id plus optional
 * Serializable parameters. Equality and hashing cover both fields and handle null parameters. The
 * parcel form writes layout, then parameters, with writeValue, and the private Parcel constructor
 * reads them back in that order.
 */
package com.jaltavex.defrag;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import java.io.Serializable;

final class AutoParcel_ViewStack_SaveStateEntry extends ViewStack.SaveStateEntry {

  private static final ClassLoader CL = AutoParcel_ViewStack_SaveStateEntry.class.getClassLoader();

  private final int layout;
  private final Serializable parameters;

  AutoParcel_ViewStack_SaveStateEntry(
      int layout,
      Serializable parameters) {
    this.layout = layout;
    // No null check here; null parameters are allowed and handled in equals, hashCode and
    // toString.
    this.parameters = parameters;
  }

  @LayoutRes
  @Override
  int layout() {
    return layout;
  }

  @Nullable
  @Override
  Serializable parameters() {
    return parameters;
  }

  @Override
  public String toString() {
    return "SaveStateEntry{"
        + "layout=" + layout + ", "
        + "parameters=" + parameters
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ViewStack.SaveStateEntry) {
      ViewStack.SaveStateEntry that = (ViewStack.SaveStateEntry) o;
        // Entries match when the layouts are equal and the parameters are either both null or
        // equal by equals.
        return (this.layout == that.layout())
         && (parameters == null ? that.parameters() == null : parameters.equals(that.parameters()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example with layout 5 and null parameters: h becomes 1000003, XOR 5 gives 1000006,
    // multiplying by 1000003 wraps around int range, and XOR 0 leaves that value.
    int h = 1;
    h *= 1000003;
    h ^= this.layout;
    h *= 1000003;
    h ^= (parameters == null) ? 0 : parameters.hashCode();
    return h;
  }

  public static final Parcelable.Creator<AutoParcel_ViewStack_SaveStateEntry> CREATOR =
      new Parcelable.Creator<AutoParcel_ViewStack_SaveStateEntry>() {
        @Override
        public AutoParcel_ViewStack_SaveStateEntry createFromParcel(Parcel in) {
          return new AutoParcel_ViewStack_SaveStateEntry(in);
        }

        @Override
        public AutoParcel_ViewStack_SaveStateEntry[] newArray(int size) {
          return new AutoParcel_ViewStack_SaveStateEntry[size];
        }
  };

  private AutoParcel_ViewStack_SaveStateEntry(Parcel in) {
    // Reads must follow the write order: layout first, then parameters. The layout comes back
    // boxed as Integer, so a null read would throw on unboxing.
    this(
        (Integer) in.readValue(CL),
        (Serializable) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(layout);
    // writeValue accepts both null and Serializable values, so absent parameters need no special
    // case.
    dest.writeValue(parameters);
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
