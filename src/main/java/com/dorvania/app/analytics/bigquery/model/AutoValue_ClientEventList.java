/*
 * Immutable ClientEventList value holding a required event list and optional push notification and
 * install data, together with its Builder. The Builder gathers the three values, build() rejects a
 * missing list, and the private constructor stores them. equals and hashCode then treat two values
 * as equal when they hold the same events in the same order and equal optional parts.
 */
package com.dorvania.app.analytics.bigquery.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

final class AutoValue_ClientEventList extends ClientEventList {

  private final List<ClientEvent> events;
  private final PushNotificationData pushNotification;
  private final InstallData installData;

  private AutoValue_ClientEventList(
      List<ClientEvent> events,
      @Nullable PushNotificationData pushNotification,
      @Nullable InstallData installData) {
    if (events == null) {
      throw new NullPointerException("Null events");
    }
    // The list reference is kept as given, so equals, hashCode and toString reflect whatever the
    // list holds when they run.
    this.events = events;
    this.pushNotification = pushNotification;
    this.installData = installData;
  }

  @NonNull
  @Override
  public List<ClientEvent> events() {
    return events;
  }

  @Nullable
  @Override
  public PushNotificationData pushNotification() {
    return pushNotification;
  }

  @Nullable
  @Override
  public InstallData installData() {
    return installData;
  }

  @Override
  public String toString() {
    return "ClientEventList{"
        + "events=" + events + ", "
        + "pushNotification=" + pushNotification + ", "
        + "installData=" + installData
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if ((o instanceof ClientEventList) == false) {
      return false;
    }
    ClientEventList that = (ClientEventList) o;
    // List.equals compares element by element in order, delegating to ClientEvent.equals; an empty
    // list equals any other empty list.
    return this.events.equals(that.events())
         && (this.pushNotification == null ? that.pushNotification() == null : this.pushNotification.equals(that.pushNotification()))
         && (this.installData == null ? that.installData() == null : this.installData.equals(that.installData()));
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.events.hashCode();
    h *= 1000003;
    // A null optional part adds 0 before the next multiply.
    h ^= (this.pushNotification == null) ? 0 : this.pushNotification.hashCode();
    h *= 1000003;
    h ^= (this.installData == null) ? 0 : this.installData.hashCode();
    return h;
  }

  static final class Builder extends ClientEventList.Builder {
    private List<ClientEvent> events;
    private PushNotificationData pushNotification;
    private InstallData installData;
    Builder() {
    }
    /**
     * Starts from an existing value's three parts and shares the same list object.
     */
    Builder(ClientEventList source) {
      this.events = source.events();
      this.pushNotification = source.pushNotification();
      this.installData = source.installData();
    }
    @Override
    public ClientEventList.Builder events(List<ClientEvent> events) {
      this.events = events;
      return this;
    }
    @Override
    public ClientEventList.Builder pushNotification(@Nullable PushNotificationData pushNotification) {
      this.pushNotification = pushNotification;
      return this;
    }
    @Override
    public ClientEventList.Builder installData(@Nullable InstallData installData) {
      this.installData = installData;
      return this;
    }
    @Override
    public ClientEventList build() {
      // An unset events list fails with "Missing required properties: events"; an empty list
      // passes, so a value with zero events can be built.
      String missing = "";
      if (this.events == null) {
        missing += " events";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ClientEventList(
          this.events,
          this.pushNotification,
          this.installData);
    }
  }

}
