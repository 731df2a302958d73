/*
 * Immutable Parcelable value holding the list of SaveStateEntry records for a ViewStack. It
 * compares by list content, writes the list with Parcel.writeValue and reads it back with
 * readValue using this class's loader. CREATOR rebuilds instances through the private Parcel
 * constructor, which forwards to the main constructor, so a null list read back still fails.
 */
package com.jaltavex.defrag;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class AutoParcel_ViewStack_SaveState extends ViewStack.SaveState {

  /**
   * Passed to readValue so it can find this package's own entry classes when restoring the list.
   */
  private static final ClassLoader CL = AutoParcel_ViewStack_SaveState.class.getClassLoader();

  private final List<ViewStack.SaveStateEntry> stack;

  AutoParcel_ViewStack_SaveState(
      List<ViewStack.SaveStateEntry> stack) {
    // Rejecting null here lets equals, hashCode and toString use stack without further checks.
    if (stack == null) {
      throw new NullPointerException("Null stack");
    }
    this.stack = stack;
  }

  @NonNull
  @Override
  List<ViewStack.SaveStateEntry> stack() {
    return stack;
  }

  @Override
  public String toString() {
    return "SaveState{"
        + "stack=" + stack
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ViewStack.SaveState, not only this class, and compares through its stack
    // accessor.
    if (o instanceof ViewStack.SaveState) {
      ViewStack.SaveState that = (ViewStack.SaveState) o;
        return (this.stack.equals(that.stack()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: an empty list hashes to 1, so h is 1 * 1000003 = 1000003, then 1000003 ^ 1 =
    // 1000002.
    int h = 1;
    h *= 1000003;
    h ^= stack.hashCode();
    return h;
  }

  public static final Parcelable.Creator<AutoParcel_ViewStack_SaveState> CREATOR =
      new Parcelable.Creator<AutoParcel_ViewStack_SaveState>() {
        @Override
        public AutoParcel_ViewStack_SaveState createFromParcel(Parcel in) {
          return new AutoParcel_ViewStack_SaveState(in);
        }

        @Override
        public AutoParcel_ViewStack_SaveState[] newArray(int size) {
          return new AutoParcel_ViewStack_SaveState[size];
        }
  };

  private AutoParcel_ViewStack_SaveState(Parcel in) {
    // The value read back is cast to the list type. If it is null, the main constructor throws
    // NullPointerException.
    this(
        (List<ViewStack.SaveStateEntry>) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue records the value's type along with it, so readValue in the Parcel constructor
    // can rebuild a list of the same entries.
    dest.writeValue(stack);
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
