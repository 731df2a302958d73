package com.dorvania.model;

import java.util.ArrayList;

public class Elements extends ArrayList<Element>
{
	public Elements()
	{
		super();
	}

	/**
	 * Constructs an empty list with the specified initial capacity.
	 *
	 * @param capacity the initial capacity of the list. @throws IllegalArgumentException if the
	 *                 specified initial capacity is negative.
	 */
	public Elements( int capacity )
	{
		super(capacity);
	}

	/**
	 * Replaces an equal element in place, or appends it. A null element is ignored.
	 */
	public void put( Element element )
	{
		if ( element != null )
		{
			final int i = indexOf(element);
			
			if ( i != -1 )
			{
				set( i, element ); // update existing
			}
			else
			{
				add(element);
			}
		}
	}

	/**
	 * Expects every element to have a non-null id. A null id returns null.
	 */
	public Element get( String id )
	{
		if ( id != null )
		{
			for (Element element : this)
			{
				if (element.getId().equals(id))
				{
					return element;
				}
			}
		}
		
		return null;
	}

	public void remove( String id )
	{
		// Removing during the for-each is only safe because the loop breaks right after. Only the
		// first match is removed.
		for (Element element : this)
		{
			if (element.getId().equals(id))
			{
				remove(element);
				break;
			}
		}
	}
}
