/*
 * Immutable InstallData value of two required strings, campaign and media, created through
 * InstallData.newInstance, with value equality and a hash built from both.
 */
package com.dorvania.app.analytics.bigquery.model;

import android.support.annotation.NonNull;

final class AutoValue_InstallData extends InstallData {

  private final String campaign;
  private final String media;

  AutoValue_InstallData(
      String campaign,
      String media) {
    // campaign is checked before media, so when both are null the NullPointerException names only
    // campaign.
    if (campaign == null) {
      throw new NullPointerException("Null campaign");
    }
    this.campaign = campaign;
    if (media == null) {
      throw new NullPointerException("Null media");
    }
    this.media = media;
  }

  @NonNull
  @Override
  String campaign() {
    return campaign;
  }

  @NonNull
  @Override
  String media() {
    return media;
  }

  @Override
  public String toString() {
    return "InstallData{"
        + "campaign=" + campaign + ", "
        + "media=" + media
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if ((o instanceof InstallData) == false) {
      return false;
    }
    InstallData that = (InstallData) o;
    return this.campaign.equals(that.campaign())
         && this.media.equals(that.media());
  }

  @Override
  public int hashCode() {
    // Swapping campaign and media gives a different hash, because the first value is multiplied by
    // 1000003 before the second is mixed in.
    int h = 1;
    h *= 1000003;
    h ^= this.campaign.hashCode();
    h *= 1000003;
    h ^= this.media.hashCode();
    return h;
  }

}
