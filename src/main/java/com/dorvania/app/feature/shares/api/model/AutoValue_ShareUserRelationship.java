/*
 * Holds the two relationship strings, one for each direction between a user and the logged-in
 * user, and builds them through a nested Builder. builder() or copyBuilder() creates the Builder,
 * its setters record values, and build() checks that both are present before calling the
 * constructor. The constructor is private, so outside this class it is reached through the
 * Builder. Its own null checks repeat what build() already enforces.
 */
package com.dorvania.app.feature.shares.api.model;

import android.support.annotation.NonNull;

final class AutoValue_ShareUserRelationship extends ShareUserRelationship {

  private final String fromLoggedInUser;
  private final String toLoggedInUser;

  private AutoValue_ShareUserRelationship(
      String fromLoggedInUser,
      String toLoggedInUser) {
    if (fromLoggedInUser == null) {
      throw new NullPointerException("Null fromLoggedInUser");
    }
    this.fromLoggedInUser = fromLoggedInUser;
    if (toLoggedInUser == null) {
      throw new NullPointerException("Null toLoggedInUser");
    }
    this.toLoggedInUser = toLoggedInUser;
  }

  @NonNull
  @Override
  public String fromLoggedInUser() {
    return fromLoggedInUser;
  }

  @NonNull
  @Override
  public String toLoggedInUser() {
    return toLoggedInUser;
  }

  @Override
  public String toString() {
    return "ShareUserRelationship{"
        + "fromLoggedInUser=" + fromLoggedInUser + ", "
        + "toLoggedInUser=" + toLoggedInUser
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ShareUserRelationship) {
      ShareUserRelationship that = (ShareUserRelationship) o;
      return (this.fromLoggedInUser.equals(that.fromLoggedInUser()))
           && (this.toLoggedInUser.equals(that.toLoggedInUser()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.fromLoggedInUser.hashCode();
    h *= 1000003;
    h ^= this.toLoggedInUser.hashCode();
    return h;
  }

  static final class Builder extends ShareUserRelationship.Builder {
    private String fromLoggedInUser;
    private String toLoggedInUser;
    Builder() {
    }
    /**
     * Seeds the builder with an existing instance's values, so a caller can change one side and
     * build a new object.
     */
    Builder(ShareUserRelationship source) {
      this.fromLoggedInUser = source.fromLoggedInUser();
      this.toLoggedInUser = source.toLoggedInUser();
    }
    @Override
    public ShareUserRelationship.Builder fromLoggedInUser(String fromLoggedInUser) {
      // Setters accept null; the check is deferred to build().
      this.fromLoggedInUser = fromLoggedInUser;
      return this;
    }
    @Override
    public ShareUserRelationship.Builder toLoggedInUser(String toLoggedInUser) {
      this.toLoggedInUser = toLoggedInUser;
      return this;
    }
    @Override
    public ShareUserRelationship build() {
      // Collects the names of every unset property so that one exception lists them all. With both
      // unset, the message is "Missing required properties: fromLoggedInUser toLoggedInUser".
      String missing = "";
      if (fromLoggedInUser == null) {
        missing += " fromLoggedInUser";
      }
      if (toLoggedInUser == null) {
        missing += " toLoggedInUser";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ShareUserRelationship(
          this.fromLoggedInUser,
          this.toLoggedInUser);
    }
  }

}
