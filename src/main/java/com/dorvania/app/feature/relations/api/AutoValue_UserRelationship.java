/*
 * Immutable value implementation of UserRelationship that stores nine properties, rejects null
 * required strings, and defines value equality, hashing and a readable toString over all of them.
 * The private constructor is reached through the nested Builder, whose build() reports every unset
 * required property at once before constructing. A second Builder constructor seeds every field
 * from an existing UserRelationship.
 */
package com.dorvania.app.feature.relations.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_UserRelationship extends UserRelationship {

  private final String userId;
  private final String username;
  private final String firstName;
  private final String lastName;
  private final String profileImage;
  private final String timestamp;
  private final int relationship;
  private final boolean hasRequestToFollowYou;
  private final boolean hasPendingRequest;

  /**
   * Five strings are required; profileImage alone may be null, and the three primitives cannot be.
   * Checks run in declaration order, so with userId and username both null the exception names
   * only userId.
   */
  private AutoValue_UserRelationship(
      String userId,
      String username,
      String firstName,
      String lastName,
      @Nullable String profileImage,
      String timestamp,
      int relationship,
      boolean hasRequestToFollowYou,
      boolean hasPendingRequest) {
    if (userId == null) {
      throw new NullPointerException("Null userId");
    }
    this.userId = userId;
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
    // Stored without a check because profileImage is the one optional property.
    this.profileImage = profileImage;
    if (timestamp == null) {
      throw new NullPointerException("Null timestamp");
    }
    this.timestamp = timestamp;
    this.relationship = relationship;
    this.hasRequestToFollowYou = hasRequestToFollowYou;
    this.hasPendingRequest = hasPendingRequest;
  }

  @NonNull
  @Override
  public String userId() {
    return userId;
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

  @Nullable
  @Override
  public String profileImage() {
    return profileImage;
  }

  @NonNull
  @Override
  public String timestamp() {
    return timestamp;
  }

  @NonNull
  @Override
  public int relationship() {
    return relationship;
  }

  @Override
  public boolean hasRequestToFollowYou() {
    return hasRequestToFollowYou;
  }

  @Override
  public boolean hasPendingRequest() {
    return hasPendingRequest;
  }

  @Override
  public String toString() {
    // Builds the text field by field in declaration order; a null profileImage prints as "null"
    // through string concatenation.
    return "UserRelationship{"
        + "userId=" + userId + ", "
        + "username=" + username + ", "
        + "firstName=" + firstName + ", "
        + "lastName=" + lastName + ", "
        + "profileImage=" + profileImage + ", "
        + "timestamp=" + timestamp + ", "
        + "relationship=" + relationship + ", "
        + "hasRequestToFollowYou=" + hasRequestToFollowYou + ", "
        + "hasPendingRequest=" + hasPendingRequest
        + "}";
  }

  /**
   * Accepts any UserRelationship, not just this class, and reads the other side through its
   * accessors, so another subclass with the same values compares equal. profileImage is the only
   * field compared null-safely; the others were checked non-null at construction.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserRelationship) {
      UserRelationship that = (UserRelationship) o;
      return (this.userId.equals(that.userId()))
           && (this.username.equals(that.username()))
           && (this.firstName.equals(that.firstName()))
           && (this.lastName.equals(that.lastName()))
           && (this.profileImage == null ? that.profileImage() == null : this.profileImage.equals(that.profileImage()))
           && (this.timestamp.equals(that.timestamp()))
           && (this.relationship == that.relationship())
           && (this.hasRequestToFollowYou == that.hasRequestToFollowYou())
           && (this.hasPendingRequest == that.hasPendingRequest());
    }
    return false;
  }

  /**
   * Folds each field in by multiplying by 1000003 and XORing its hash, letting int overflow wrap.
   * A null profileImage contributes 0 and booleans contribute 1231 or 1237, the values
   * Boolean.hashCode uses, so equal objects hash alike.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= userId.hashCode();
    h *= 1000003;
    h ^= username.hashCode();
    h *= 1000003;
    h ^= firstName.hashCode();
    h *= 1000003;
    h ^= lastName.hashCode();
    h *= 1000003;
    h ^= (profileImage == null) ? 0 : profileImage.hashCode();
    h *= 1000003;
    h ^= timestamp.hashCode();
    h *= 1000003;
    // The int is XORed in directly; for example relationship 2 flips bit 1 of the running value.
    h ^= relationship;
    h *= 1000003;
    h ^= hasRequestToFollowYou ? 1231 : 1237;
    h *= 1000003;
    h ^= hasPendingRequest ? 1231 : 1237;
    return h;
  }

  /**
   * Holds the primitives in boxed form so null can mean never set, which build() relies on to tell
   * an unset relationship from 0 or an unset flag from false.
   */
  static final class Builder extends UserRelationship.Builder {
    private String userId;
    private String username;
    private String firstName;
    private String lastName;
    private String profileImage;
    private String timestamp;
    private Integer relationship;
    private Boolean hasRequestToFollowYou;
    private Boolean hasPendingRequest;
    Builder() {
    }
    /**
     * Copies every property from source, so a builder seeded from a built instance can be built
     * again with no further setters.
     */
    Builder(UserRelationship source) {
      this.userId = source.userId();
      this.username = source.username();
      this.firstName = source.firstName();
      this.lastName = source.lastName();
      this.profileImage = source.profileImage();
      this.timestamp = source.timestamp();
      this.relationship = source.relationship();
      this.hasRequestToFollowYou = source.hasRequestToFollowYou();
      this.hasPendingRequest = source.hasPendingRequest();
    }
    @Override
    public UserRelationship.Builder userId(String userId) {
      this.userId = userId;
      return this;
    }
    @Override
    public UserRelationship.Builder username(String username) {
      this.username = username;
      return this;
    }
    @Override
    public UserRelationship.Builder firstName(String firstName) {
      this.firstName = firstName;
      return this;
    }
    @Override
    public UserRelationship.Builder lastName(String lastName) {
      this.lastName = lastName;
      return this;
    }
    @Override
    public UserRelationship.Builder profileImage(@Nullable String profileImage) {
      this.profileImage = profileImage;
      return this;
    }
    @Override
    public UserRelationship.Builder timestamp(String timestamp) {
      this.timestamp = timestamp;
      return this;
    }
    @Override
    public UserRelationship.Builder relationship(int relationship) {
      this.relationship = relationship;
      return this;
    }
    @Override
    public UserRelationship.Builder hasRequestToFollowYou(boolean hasRequestToFollowYou) {
      this.hasRequestToFollowYou = hasRequestToFollowYou;
      return this;
    }
    @Override
    public UserRelationship.Builder hasPendingRequest(boolean hasPendingRequest) {
      this.hasPendingRequest = hasPendingRequest;
      return this;
    }
    @Override
    public UserRelationship build() {
      // Collects each unset required property into one message; for example, with only userId and
      // timestamp missing it throws "Missing required properties: userId timestamp". profileImage
      // is never checked, so leaving it unset yields null.
      String missing = "";
      if (this.userId == null) {
        missing += " userId";
      }
      if (this.username == null) {
        missing += " username";
      }
      if (this.firstName == null) {
        missing += " firstName";
      }
      if (this.lastName == null) {
        missing += " lastName";
      }
      if (this.timestamp == null) {
        missing += " timestamp";
      }
      if (this.relationship == null) {
        missing += " relationship";
      }
      if (this.hasRequestToFollowYou == null) {
        missing += " hasRequestToFollowYou";
      }
      if (this.hasPendingRequest == null) {
        missing += " hasPendingRequest";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The checks above guarantee the boxed values are non-null here, so unboxing them into the
      // constructor cannot throw.
      return new AutoValue_UserRelationship(
          this.userId,
          this.username,
          this.firstName,
          this.lastName,
          this.profileImage,
          this.timestamp,
          this.relationship,
          this.hasRequestToFollowYou,
          this.hasPendingRequest);
    }
  }

}
