/*
 * Reads an element's property map and returns its id, Yubl id and type as strings, with an empty
 * string as the default.
 */
package com.dorvania.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dorvania.model.toolbox.PropertyUtils;

import java.util.Map;

public class ElementState extends State
{
	private static final String TAG = ElementState.class.getSimpleName();

	public ElementState( @NonNull Map<String, Property> properties )
	{
		super(properties);
	}

	public String getId()
	{
		final String id = PropertyUtils.asString(properties().get("id"), "");
		
		// A missing id is logged as an error but is still returned as an empty string.
		if ( id.isEmpty() )
		{
			Log.e( TAG, "No ID for element state." );
		}
		
		return id;
	}

	public String getYublId()
	{
		return PropertyUtils.asString(properties().get("yubl_id"), "");
	}

	public String getType()
	{
		return PropertyUtils.asString(properties().get("type"), "");
	}
}
