/*
 * Immutable holder for the two counts of a BigQueryResponse, with value equality, a readable
 * toString and a hash that mixes both counts in a fixed order.
 */
package com.dorvania.app.analytics.bigquery.model;

final class AutoValue_BigQueryResponse extends BigQueryResponse {

  private final int errorsCount;
  private final int eventsCount;

  AutoValue_BigQueryResponse(
      int errorsCount,
      int eventsCount) {
    this.errorsCount = errorsCount;
    this.eventsCount = eventsCount;
  }

  @Override
  public int errorsCount() {
    return errorsCount;
  }

  @Override
  public int eventsCount() {
    return eventsCount;
  }

  @Override
  public String toString() {
    return "BigQueryResponse{"
        + "errorsCount=" + errorsCount + ", "
        + "eventsCount=" + eventsCount
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if ((o instanceof BigQueryResponse) == false) {
      return false;
    }
    BigQueryResponse that = (BigQueryResponse) o;
    return (this.errorsCount == that.errorsCount())
         && (this.eventsCount == that.eventsCount());
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 with int wraparound, then XORs in a count, so order matters:
    // counts (0, 2) hash to -721379957 but (2, 0) hash to -723379965.
    int h = 1;
    h *= 1000003;
    h ^= this.errorsCount;
    h *= 1000003;
    h ^= this.eventsCount;
    return h;
  }

}
