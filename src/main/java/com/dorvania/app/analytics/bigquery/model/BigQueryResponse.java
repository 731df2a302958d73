/*
 * Two integer counts, errors and events, read through abstract accessors.
 */
package com.dorvania.app.analytics.bigquery.model;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class BigQueryResponse {

  public abstract int errorsCount();

  public abstract int eventsCount();

}
