/*
 * Receives each DataChanges batch through its one callback, onDataChanges.
 */
package com.dorvania.model.internal;

import android.support.annotation.NonNull;

public interface DataAccessLayerListener
{
	void onDataChanges(@NonNull DataChanges changes);
}
