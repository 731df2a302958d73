/*
 * Immutable user profile with nine required properties (six strings, a ShareUserRelationship and
 * two flags), plus a Builder. The constructor is private and is reached here only through
 * Builder.build(). Callers fill a builder, from scratch or as a copy of an existing Profile.
 * build() checks that every property was set before it constructs the value. equals, hashCode and
 * toString cover all nine fields.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

import com.dorvania.app.feature.shares.api.model.ShareUserRelationship;

final class AutoValue_Profile extends Profile {

  private final String id;

  private final String profileImage;

  private final String username;

  private final String firstName;

  private final String lastName;

  private final String type;

  private final ShareUserRelationship relationship;

  private final boolean isVerified;

  private final boolean isPrivate;

  /**
   * Rejects any null reference field with a NullPointerException that names it; the two booleans
   * are primitives and need no check.
   */
  private AutoValue_Profile(
      String id,
      String profileImage,
      String username,
      String firstName,
      String lastName,
      String type,
      ShareUserRelationship relationship,
      boolean isVerified,
      boolean isPrivate) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (profileImage == null) {
      throw new NullPointerException("Null profileImage");
    }
    this.profileImage = profileImage;
    if (username == null) {
      throw new NullPointerException("Null username");
    }
    this.username = username;
    if (firstName == null) {
      throw new NullPointerException("Null firstName");
    }
    this.firstName = firstName;
    if (lastName == null) {
      throw new NullPointerException("Null lastName");
    }
    this.lastName = lastName;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (relationship == null) {
      throw new NullPointerException("Null relationship");
    }
    this.relationship = relationship;
    this.isVerified = isVerified;
    this.isPrivate = isPrivate;
  }

  @NonNull
  @Override
  public String id() {
    return id;
  }

  @NonNull
  @Override
  public String profileImage() {
    return profileImage;
  }

  @NonNull
  @Override
  public String username() {
    return username;
  }

  @NonNull
  @Override
  public String firstName() {
    return firstName;
  }

  @NonNull
  @Override
  public String lastName() {
    return lastName;
  }

  @NonNull
  @Override
  public String type() {
    return type;
  }

  @NonNull
  @Override
  public ShareUserRelationship relationship() {
    return relationship;
  }

  @Override
  public boolean isVerified() {
    return isVerified;
  }

  @Override
  public boolean isPrivate() {
    return isPrivate;
  }

  @Override
  public String toString() {
    // Prints every field in declaration order; relationship uses its own toString.
    return "Profile{"
        + "id=" + id + ", "
        + "profileImage=" + profileImage + ", "
        + "username=" + username + ", "
        + "firstName=" + firstName + ", "
        + "lastName=" + lastName + ", "
        + "type=" + type + ", "
        + "relationship=" + relationship + ", "
        + "isVerified=" + isVerified + ", "
        + "isPrivate=" + isPrivate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Profile and reads its values through accessors, so an instance of another
    // Profile subclass with the same values compares equal.
    if (o instanceof Profile) {
      Profile that = (Profile) o;
      // Every field is non-null by construction, so each reference is compared with equals without
      // null guards; relationship relies on ShareUserRelationship.equals.
      return (this.id.equals(that.id()))
          && (this.profileImage.equals(that.profileImage()))
          && (this.username.equals(that.username()))
          && (this.firstName.equals(that.firstName()))
          && (this.lastName.equals(that.lastName()))
          && (this.type.equals(that.type()))
          && (this.relationship.equals(that.relationship()))
          && (this.isVerified == that.isVerified())
          && (this.isPrivate == that.isPrivate());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same field order as equals: multiply by 1000003, then XOR in the next field's hash. The
    // booleans add 1231 for true and 1237 for false.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.profileImage.hashCode();
    h *= 1000003;
    h ^= this.username.hashCode();
    h *= 1000003;
    h ^= this.firstName.hashCode();
    h *= 1000003;
    h ^= this.lastName.hashCode();
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.relationship.hashCode();
    h *= 1000003;
    h ^= this.isVerified ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isPrivate ? 1231 : 1237;
    return h;
  }

  /**
   * Mutable, unchecked holder: the setters accept any value, including null, and return this for
   * chaining. Nothing is validated until build().
   */
  static final class Builder extends Profile.Builder {
    private String id;
    private String profileImage;
    private String username;
    private String firstName;
    private String lastName;
    private String type;
    private ShareUserRelationship relationship;
    /**
     * Boxed Boolean, so an unset flag stays null and build() can tell it apart from an explicit
     * false.
     */
    private Boolean isVerified;
    private Boolean isPrivate;
    Builder() {
    }
    /**
     * Copies every property of source, so calling build() with no further changes yields a Profile
     * equal to source. A null source throws on the first accessor call.
     */
    Builder(Profile source) {
      this.id = source.id();
      this.profileImage = source.profileImage();
      this.username = source.username();
      this.firstName = source.firstName();
      this.lastName = source.lastName();
      this.type = source.type();
      this.relationship = source.relationship();
      // Autoboxes the primitive flag, so the copied builder counts it as set.
      this.isVerified = source.isVerified();
      this.isPrivate = source.isPrivate();
    }
    @Override
    public Profile.Builder id(String id) {
      // Setting the same property twice keeps the last value.
      this.id = id;
      return this;
    }
    @Override
    public Profile.Builder profileImage(String profileImage) {
      this.profileImage = profileImage;
      return this;
    }
    @Override
    public Profile.Builder username(String username) {
      this.username = username;
      return this;
    }
    @Override
    public Profile.Builder firstName(String firstName) {
      this.firstName = firstName;
      return this;
    }
    @Override
    public Profile.Builder lastName(String lastName) {
      this.lastName = lastName;
      return this;
    }
    @Override
    public Profile.Builder type(String type) {
      this.type = type;
      return this;
    }
    @Override
    public Profile.Builder relationship(ShareUserRelationship relationship) {
      this.relationship = relationship;
      return this;
    }
    @Override
    public Profile.Builder isVerified(boolean isVerified) {
      this.isVerified = isVerified;
      return this;
    }
    @Override
    public Profile.Builder isPrivate(boolean isPrivate) {
      this.isPrivate = isPrivate;
      return this;
    }
    @Override
    public Profile build() {
      // Collects every unset property instead of stopping at the first one. With id and type
      // unset, missing becomes " id type" and the message reads "Missing required properties: id
      // type".
      String missing = "";
      if (id == null) {
        missing += " id";
      }
      if (profileImage == null) {
        missing += " profileImage";
      }
      if (username == null) {
        missing += " username";
      }
      if (firstName == null) {
        missing += " firstName";
      }
      if (lastName == null) {
        missing += " lastName";
      }
      if (type == null) {
        missing += " type";
      }
      if (relationship == null) {
        missing += " relationship";
      }
      if (isVerified == null) {
        missing += " isVerified";
      }
      if (isPrivate == null) {
        missing += " isPrivate";
      }
      // An empty result means all nine were set. Only then are the Boolean fields unboxed, so the
      // constructor call cannot hit a null flag.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Arguments must stay in the constructor's parameter order; several neighbours share the
      // String type, so a swap would still compile.
      return new AutoValue_Profile(
          this.id,
          this.profileImage,
          this.username,
          this.firstName,
          this.lastName,
          this.type,
          this.relationship,
          this.isVerified,
          this.isPrivate);
    }
  }

}
