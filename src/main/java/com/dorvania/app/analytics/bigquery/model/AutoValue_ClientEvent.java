/*
 * Immutable ClientEvent value with two required strings and nine nullable fields, plus the Builder
 * that ClientEvent.builder() hands out. Callers set fields through the Builder's chained setters.
 * build() then checks the two required values and passes all eleven to the private constructor.
 * equals, hashCode and toString cover every field and treat two nulls as equal, so two events with
 * the same values compare equal even when different ClientEvent subclasses hold them.
 */
package com.dorvania.app.analytics.bigquery.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_ClientEvent extends ClientEvent {

  /**
   * Only eventType and timestamp are guaranteed non-null; the other nine may be null.
   */
  private final String eventType;
  private final String timestamp;
  private final String start;
  private final String end;
  private final String feedType;
  private final Boolean canceled;
  private final String origin;
  private final Integer numberOfContacts;
  private final String photoOrigin;
  private final String userId;
  private final String username;

  /**
   * Reached only through Builder.build(), which already rejects a null eventType or timestamp, so
   * the NullPointerException checks below are a second guard on the same rule.
   */
  private AutoValue_ClientEvent(
      String eventType,
      String timestamp,
      @Nullable String start,
      @Nullable String end,
      @Nullable String feedType,
      @Nullable Boolean canceled,
      @Nullable String origin,
      @Nullable Integer numberOfContacts,
      @Nullable String photoOrigin,
      @Nullable String userId,
      @Nullable String username) {
    if (eventType == null) {
      throw new NullPointerException("Null eventType");
    }
    this.eventType = eventType;
    if (timestamp == null) {
      throw new NullPointerException("Null timestamp");
    }
    this.timestamp = timestamp;
    // The remaining nine fields are stored as given, null included, and no format check is made on
    // any string here, including the time values.
    this.start = start;
    this.end = end;
    this.feedType = feedType;
    this.canceled = canceled;
    this.origin = origin;
    this.numberOfContacts = numberOfContacts;
    this.photoOrigin = photoOrigin;
    this.userId = userId;
    this.username = username;
  }

  @NonNull
  @Override
  String eventType() {
    return eventType;
  }

  @NonNull
  @Override
  String timestamp() {
    return timestamp;
  }

  @Nullable
  @Override
  String start() {
    return start;
  }

  @Nullable
  @Override
  String end() {
    return end;
  }

  @Nullable
  @Override
  String feedType() {
    return feedType;
  }

  @Nullable
  @Override
  Boolean canceled() {
    return canceled;
  }

  @Nullable
  @Override
  String origin() {
    return origin;
  }

  @Nullable
  @Override
  Integer numberOfContacts() {
    return numberOfContacts;
  }

  @Nullable
  @Override
  String photoOrigin() {
    return photoOrigin;
  }

  @Nullable
  @Override
  String userId() {
    return userId;
  }

  @Nullable
  @Override
  String username() {
    return username;
  }

  @Override
  public String toString() {
    // Every field is printed, including userId and username, and a null field shows as the text
    // null.
    return "ClientEvent{"
        + "eventType=" + eventType + ", "
        + "timestamp=" + timestamp + ", "
        + "start=" + start + ", "
        + "end=" + end + ", "
        + "feedType=" + feedType + ", "
        + "canceled=" + canceled + ", "
        + "origin=" + origin + ", "
        + "numberOfContacts=" + numberOfContacts + ", "
        + "photoOrigin=" + photoOrigin + ", "
        + "userId=" + userId + ", "
        + "username=" + username
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if ((o instanceof ClientEvent) == false) {
      return false;
    }
    ClientEvent that = (ClientEvent) o;
    // eventType and timestamp are compared directly because the constructor forbids null for them.
    // Each nullable field uses a null-aware test, so null matches only null. Values are read
    // through the other object's accessors, so any ClientEvent subclass can compare equal.
    return this.eventType.equals(that.eventType())
         && this.timestamp.equals(that.timestamp())
         && (this.start == null ? that.start() == null : this.start.equals(that.start()))
         && (this.end == null ? that.end() == null : this.end.equals(that.end()))
         && (this.feedType == null ? that.feedType() == null : this.feedType.equals(that.feedType()))
         && (this.canceled == null ? that.canceled() == null : this.canceled.equals(that.canceled()))
         && (this.origin == null ? that.origin() == null : this.origin.equals(that.origin()))
         && (this.numberOfContacts == null ? that.numberOfContacts() == null : this.numberOfContacts.equals(that.numberOfContacts()))
         && (this.photoOrigin == null ? that.photoOrigin() == null : this.photoOrigin.equals(that.photoOrigin()))
         && (this.userId == null ? that.userId() == null : this.userId.equals(that.userId()))
         && (this.username == null ? that.username() == null : this.username.equals(that.username()));
  }

  @Override
  public int hashCode() {
    // Multiply by 1000003, then XOR in the next field's hash, in declaration order; a null field
    // contributes 0, so it still shifts the result through the following multiplies.
    int h = 1;
    h *= 1000003;
    h ^= this.eventType.hashCode();
    h *= 1000003;
    h ^= this.timestamp.hashCode();
    h *= 1000003;
    h ^= (this.start == null) ? 0 : this.start.hashCode();
    h *= 1000003;
    h ^= (this.end == null) ? 0 : this.end.hashCode();
    h *= 1000003;
    h ^= (this.feedType == null) ? 0 : this.feedType.hashCode();
    h *= 1000003;
    h ^= (this.canceled == null) ? 0 : this.canceled.hashCode();
    h *= 1000003;
    h ^= (this.origin == null) ? 0 : this.origin.hashCode();
    h *= 1000003;
    h ^= (this.numberOfContacts == null) ? 0 : this.numberOfContacts.hashCode();
    h *= 1000003;
    h ^= (this.photoOrigin == null) ? 0 : this.photoOrigin.hashCode();
    h *= 1000003;
    h ^= (this.userId == null) ? 0 : this.userId.hashCode();
    h *= 1000003;
    h ^= (this.username == null) ? 0 : this.username.hashCode();
    return h;
  }

  /**
   * Mutable accumulator with one slot per ClientEvent field; setters store values without checks
   * and build() validates them. A Builder can be reused, because each call to build() makes a new
   * event from the current slots.
   */
  static final class Builder extends ClientEvent.Builder {
    private String eventType;
    private String timestamp;
    private String start;
    private String end;
    private String feedType;
    private Boolean canceled;
    private String origin;
    private Integer numberOfContacts;
    private String photoOrigin;
    private String userId;
    private String username;
    Builder() {
    }
    /**
     * Copies every accessor value from an existing event, so changing a few fields and calling
     * build() yields a modified copy while the source stays as it was.
     */
    Builder(ClientEvent source) {
      this.eventType = source.eventType();
      this.timestamp = source.timestamp();
      this.start = source.start();
      this.end = source.end();
      this.feedType = source.feedType();
      this.canceled = source.canceled();
      this.origin = source.origin();
      this.numberOfContacts = source.numberOfContacts();
      this.photoOrigin = source.photoOrigin();
      this.userId = source.userId();
      this.username = source.username();
    }
    @Override
    public ClientEvent.Builder eventType(String eventType) {
      // Each setter returns this so calls chain; a null passed to a required setter is accepted
      // here and caught only by build().
      this.eventType = eventType;
      return this;
    }
    @Override
    public ClientEvent.Builder timestamp(String timestamp) {
      this.timestamp = timestamp;
      return this;
    }
    @Override
    public ClientEvent.Builder start(@Nullable String start) {
      this.start = start;
      return this;
    }
    @Override
    public ClientEvent.Builder end(@Nullable String end) {
      this.end = end;
      return this;
    }
    @Override
    public ClientEvent.Builder feedType(@Nullable String feedType) {
      this.feedType = feedType;
      return this;
    }
    @Override
    public ClientEvent.Builder canceled(@Nullable Boolean canceled) {
      this.canceled = canceled;
      return this;
    }
    @Override
    public ClientEvent.Builder origin(@Nullable String origin) {
      this.origin = origin;
      return this;
    }
    @Override
    public ClientEvent.Builder numberOfContacts(@Nullable Integer numberOfContacts) {
      this.numberOfContacts = numberOfContacts;
      return this;
    }
    @Override
    public ClientEvent.Builder photoOrigin(@Nullable String photoOrigin) {
      this.photoOrigin = photoOrigin;
      return this;
    }
    @Override
    public ClientEvent.Builder userId(@Nullable String userId) {
      this.userId = userId;
      return this;
    }
    @Override
    public ClientEvent.Builder username(@Nullable String username) {
      this.username = username;
      return this;
    }
    @Override
    public ClientEvent build() {
      // Collects every missing required name before throwing, so one exception reports all gaps:
      // with neither eventType nor timestamp set the message is "Missing required properties:
      // eventType timestamp".
      String missing = "";
      if (this.eventType == null) {
        missing += " eventType";
      }
      if (this.timestamp == null) {
        missing += " timestamp";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ClientEvent(
          this.eventType,
          this.timestamp,
          this.start,
          this.end,
          this.feedType,
          this.canceled,
          this.origin,
          this.numberOfContacts,
          this.photoOrigin,
          this.userId,
          this.username);
    }
  }

}
