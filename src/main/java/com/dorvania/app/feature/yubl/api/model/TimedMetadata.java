/*
 * Base type for metadata that carries an update time string.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

public abstract class TimedMetadata {
    @NonNull public abstract String updated_at();
    /**
     * Alias that returns updated_at() unchanged.
     */
    @NonNull public String updatedAt() { return updated_at(); }
}
