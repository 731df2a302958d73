/*
 * List of users that updates in place. put replaces an equal user already present or appends a new
 * one, and lookups by id or by position return null when nothing matches.
 */
package com.dorvania.model;

import java.util.ArrayList;
import java.util.List;

public class Crowd extends ArrayList<User>
{
    public Crowd()
    {
        this( null );
    }

    public Crowd( List<User> users )
    {
        // A null or empty list gives an empty crowd.
        if ( users != null && !users.isEmpty() )
        {
            addAll(users);
        }
    }

	public void put( User user )
	{
		if ( user != null )
		{
            // indexOf relies on User.equals, so that method decides what counts as the same user.
            int i = indexOf(user);
            if (i != -1)
            {
                set( i, user ); // update existing
            }
            else
            {
                add(user);
            }
		}
	}

    public User get( String id )
    {
        if (id != null) {
            for ( User user : this )
            {
                if ( user.getId().equals(id) )
                {
                    return user;
                }
            }
        }
        return null;
    }

    @Override
	public User get( int position )
	{
		// Out-of-range positions, negatives included, give null instead of throwing
		// IndexOutOfBoundsException.
		return ( position > -1 && position < size() ) ? super.get(position) : null;
	}
}
