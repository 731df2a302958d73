/*
 * Holds one immutable share user. The constructor validates and stores all sixteen values, the
 * accessors return them unchanged, and equals, hashCode and toString are computed from every
 * field. Only lastName, biography and profileImage may be null; a missing required field makes the
 * constructor throw a NullPointerException that names it. Equals and hashCode handle those three
 * nullable fields by treating two nulls as equal and a null as hash 0.
 */
package com.dorvania.app.feature.shares.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_ShareUser extends ShareUser {

  private final String id;
  private final String displayName;
  private final String username;
  private final String firstName;
  private final String lastName;
  private final String biography;
  private final String profileImage;
  private final int followers;
  private final int following;
  private final String type;
  private final boolean isVerified;
  private final String createdAt;
  private final boolean isPrivate;
  private final boolean isCurrentUser;
  private final boolean canChatWith;
  private final ShareUserRelationship relationship;

  AutoValue_ShareUser(
      String id,
      String displayName,
      String username,
      String firstName,
      @Nullable String lastName,
      @Nullable String biography,
      @Nullable String profileImage,
      int followers,
      int following,
      String type,
      boolean isVerified,
      String createdAt,
      boolean isPrivate,
      boolean isCurrentUser,
      boolean canChatWith,
      ShareUserRelationship relationship) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (displayName == null) {
      throw new NullPointerException("Null displayName");
    }
    this.displayName = displayName;
    if (username == null) {
      throw new NullPointerException("Null username");
    }
    this.username = username;
    if (firstName == null) {
      throw new NullPointerException("Null firstName");
    }
    this.firstName = firstName;
    this.lastName = lastName;
    this.biography = biography;
    this.profileImage = profileImage;
    this.followers = followers;
    this.following = following;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.isVerified = isVerified;
    if (createdAt == null) {
      throw new NullPointerException("Null createdAt");
    }
    this.createdAt = createdAt;
    this.isPrivate = isPrivate;
    this.isCurrentUser = isCurrentUser;
    this.canChatWith = canChatWith;
    if (relationship == null) {
      throw new NullPointerException("Null relationship");
    }
    this.relationship = relationship;
  }

  @NonNull
  @Override
  public String id() {
    return id;
  }

  @NonNull
  @Override
  public String displayName() {
    return displayName;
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

  @Nullable
  @Override
  public String lastName() {
    return lastName;
  }

  @Nullable
  @Override
  public String biography() {
    return biography;
  }

  @Nullable
  @Override
  public String profileImage() {
    return profileImage;
  }

  @Override
  public int followers() {
    return followers;
  }

  @Override
  public int following() {
    return following;
  }

  @NonNull
  @Override
  public String type() {
    return type;
  }

  @Override
  public boolean isVerified() {
    return isVerified;
  }

  @NonNull
  @Override
  public String createdAt() {
    return createdAt;
  }

  @Override
  public boolean isPrivate() {
    return isPrivate;
  }

  @Override
  public boolean isCurrentUser() {
    return isCurrentUser;
  }

  @Override
  public boolean canChatWith() {
    return canChatWith;
  }

  @NonNull
  @Override
  public ShareUserRelationship relationship() {
    return relationship;
  }

  @Override
  public String toString() {
    // Prints every field, with a null nullable field shown as the word null. The output is
    // labelled ShareUser rather than with this class's name.
    return "ShareUser{"
        + "id=" + id + ", "
        + "displayName=" + displayName + ", "
        + "username=" + username + ", "
        + "firstName=" + firstName + ", "
        + "lastName=" + lastName + ", "
        + "biography=" + biography + ", "
        + "profileImage=" + profileImage + ", "
        + "followers=" + followers + ", "
        + "following=" + following + ", "
        + "type=" + type + ", "
        + "isVerified=" + isVerified + ", "
        + "createdAt=" + createdAt + ", "
        + "isPrivate=" + isPrivate + ", "
        + "isCurrentUser=" + isCurrentUser + ", "
        + "canChatWith=" + canChatWith + ", "
        + "relationship=" + relationship
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ShareUser and reads the other side through its accessors rather than its fields.
    if (o instanceof ShareUser) {
      ShareUser that = (ShareUser) o;
      // Reference fields are compared with equals, the three nullable strings with a null-safe
      // test, and ints and booleans with ==. Relationship equality therefore depends on
      // ShareUserRelationship.equals.
      return (this.id.equals(that.id()))
           && (this.displayName.equals(that.displayName()))
           && (this.username.equals(that.username()))
           && (this.firstName.equals(that.firstName()))
           && ((this.lastName == null) ? (that.lastName() == null) : this.lastName.equals(that.lastName()))
           && ((this.biography == null) ? (that.biography() == null) : this.biography.equals(that.biography()))
           && ((this.profileImage == null) ? (that.profileImage() == null) : this.profileImage.equals(that.profileImage()))
           && (this.followers == that.followers())
           && (this.following == that.following())
           && (this.type.equals(that.type()))
           && (this.isVerified == that.isVerified())
           && (this.createdAt.equals(that.createdAt()))
           && (this.isPrivate == that.isPrivate())
           && (this.isCurrentUser == that.isCurrentUser())
           && (this.canChatWith == that.canChatWith())
           && (this.relationship.equals(that.relationship()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds each field in declaration order: multiply the running value by 1000003, then XOR in
    // the field's hash, letting int overflow wrap. Starting from h = 1, the first step gives
    // 1000003 before id's hash is mixed in.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.displayName.hashCode();
    h *= 1000003;
    h ^= this.username.hashCode();
    h *= 1000003;
    h ^= this.firstName.hashCode();
    h *= 1000003;
    // A null nullable field contributes 0, which matches equals treating two nulls as equal.
    h ^= (lastName == null) ? 0 : this.lastName.hashCode();
    h *= 1000003;
    h ^= (biography == null) ? 0 : this.biography.hashCode();
    h *= 1000003;
    h ^= (profileImage == null) ? 0 : this.profileImage.hashCode();
    h *= 1000003;
    // An int field is mixed in as its own value, so followers = 5 XORs 5 into h.
    h ^= this.followers;
    h *= 1000003;
    h ^= this.following;
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h ^= this.isVerified ? 1231 : 1237;
    h *= 1000003;
    h ^= this.createdAt.hashCode();
    h *= 1000003;
    h ^= this.isPrivate ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isCurrentUser ? 1231 : 1237;
    h *= 1000003;
    h ^= this.canChatWith ? 1231 : 1237;
    h *= 1000003;
    // No multiply follows this last step, so relationship's hash is XORed straight into the
    // result.
    h ^= this.relationship.hashCode();
    return h;
  }

}
