/*
 * Immutable value implementation of YublState holding four required parts: an element-to-type map,
 * a channel string, an element-to-state map and the Yubl. Instances come only from the nested
 * Builder, whose doBuild checks that every part is set before calling the private constructor,
 * which checks again. Equality and hashing combine all four parts, so two states are equal only
 * when both maps, the channel and the yubl are each equal.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.NonNull;

import com.dorvania.app.views.yubl.model.Yubl;

import java.util.Map;

final class AutoValue_YublState extends YublState {

  private final Map<String, YublElementType> elementToType;
  private final String channel;
  private final Map<String, ElementState> elementToState;
  private final Yubl yubl;

  private AutoValue_YublState(
      Map<String, YublElementType> elementToType,
      String channel,
      Map<String, ElementState> elementToState,
      Yubl yubl) {
    // Checks run in field order, so with several nulls the NullPointerException names the first
    // one, for example elementToType before yubl.
    if (elementToType == null) {
      throw new NullPointerException("Null elementToType");
    }
    this.elementToType = elementToType;
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    if (elementToState == null) {
      throw new NullPointerException("Null elementToState");
    }
    this.elementToState = elementToState;
    if (yubl == null) {
      throw new NullPointerException("Null yubl");
    }
    this.yubl = yubl;
  }

  @NonNull
  @Override
  public Map<String, YublElementType> elementToType() {
    // Returns the map reference held here without copying it, so callers share it with this state.
    return elementToType;
  }

  @NonNull
  @Override
  public String channel() {
    return channel;
  }

  @NonNull
  @Override
  protected Map<String, ElementState> elementToState() {
    return elementToState;
  }

  @NonNull
  @Override
  protected Yubl yubl() {
    return yubl;
  }

  @Override
  public String toString() {
    return "YublState{"
        + "elementToType=" + elementToType + ", "
        + "channel=" + channel + ", "
        + "elementToState=" + elementToState + ", "
        + "yubl=" + yubl
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof YublState) {
      YublState that = (YublState) o;
      // Uses that's accessors, including the protected ones, so any YublState implementation is
      // compared by content.
      return (this.elementToType.equals(that.elementToType()))
           && (this.channel.equals(that.channel()))
           && (this.elementToState.equals(that.elementToState()))
           && (this.yubl.equals(that.yubl()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is multiplied in and then XORed in the same order that equals checks them, so
    // equal states give equal hashes.
    int h = 1;
    h *= 1000003;
    h ^= elementToType.hashCode();
    h *= 1000003;
    h ^= channel.hashCode();
    h *= 1000003;
    h ^= elementToState.hashCode();
    h *= 1000003;
    h ^= yubl.hashCode();
    return h;
  }

  static final class Builder extends YublState.Builder {
    private Map<String, YublElementType> elementToType;
    private String channel;
    private Map<String, ElementState> elementToState;
    private Yubl yubl;
    Builder() {
    }
    /**
     * Starting from an existing state lets a caller replace one property and rebuild; the maps and
     * yubl are shared by reference, not copied.
     */
    Builder(YublState source) {
      this.elementToType = source.elementToType();
      this.channel = source.channel();
      this.elementToState = source.elementToState();
      this.yubl = source.yubl();
    }
    @Override
    public YublState.Builder elementToType(Map<String, YublElementType> elementToType) {
      this.elementToType = elementToType;
      return this;
    }
    @Override
    public YublState.Builder channel(String channel) {
      this.channel = channel;
      return this;
    }
    @Override
    public YublState.Builder elementToState(Map<String, ElementState> elementToState) {
      this.elementToState = elementToState;
      return this;
    }
    @Override
    public YublState.Builder yubl(Yubl yubl) {
      this.yubl = yubl;
      return this;
    }
    @Override
    public YublState doBuild() {
      // Example: with channel and yubl unset, the message is "Missing required properties: channel
      // yubl", with each name preceded by a space.
      String missing = "";
      if (this.elementToType == null) {
        missing += " elementToType";
      }
      if (this.channel == null) {
        missing += " channel";
      }
      if (this.elementToState == null) {
        missing += " elementToState";
      }
      if (this.yubl == null) {
        missing += " yubl";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_YublState(
          this.elementToType,
          this.channel,
          this.elementToState,
          this.yubl);
    }
  }

}
