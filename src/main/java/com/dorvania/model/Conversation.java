/*
 * Model of one conversation and its objects. Whether it counts as read combines the viewed flag
 * with an unread flag that is recomputed only when setConversationObjects runs. Identity in equals
 * is the id alone. The sync state is transient, so Java serialization skips it, and it starts as
 * UNSYNCED.
 */
package com.dorvania.model;

import android.support.annotation.NonNull;

import java.util.Date;
import java.util.List;

/** A Conversation in the Yubl model */
public class Conversation
{
	private String id;
	private String icon;
    private User recentUser;
    private Crowd crowd;
	private Date updatedAt;
	private boolean muted;
	private String name;
	private List<ConversationObject> conversationObjects;
    /**
     * Cached result of hasUnreadYubls, refreshed only in setConversationObjects; a later change to
     * a Yubl's read state does not reach it until the list is set again.
     */
    private boolean hasUnreadYubl = false;
    private boolean viewed;
    private int participantCount;
    private boolean left;
	private transient SyncState syncState;

	/**
	 * Starts UNSYNCED; every other field keeps its default until it is set.
	 */
	public Conversation( @NonNull String id )
	{
		this.id = id;
		this.syncState = SyncState.UNSYNCED;
	}

	/** The conversation's unique ID */
	public String getId()
	{
		return id;
	}

	/** The conversation name */
    public String getName()
    {
        return name;
    }

	public void setName( String name )
	{
		this.name = name;
	}

	public Date getUpdatedAt()
	{
		return updatedAt;
	}

	public void setUpdatedAt( Date date )
	{
		updatedAt = date;
	}

	/** Icon for the conversation */
	public String getIcon()
	{
		return icon;
	}

    /** Most recent user of the conversation */
    public User getRecentUser()
    {
        return recentUser;
    }

    public void setRecentUser( User recentUser )
    {
        this.recentUser = recentUser;
    }

    /** The users of the conversation. */
    public Crowd getCrowd()
    {
        return crowd;
    }

    public void setCrowd( Crowd crowd )
    {
        this.crowd = crowd;
    }

	/** Objects of this conversation */
	public List<ConversationObject> getConversationObjects()
	{
		return conversationObjects;
	}

	public void setConversationObjects( List<ConversationObject> conversationObjects )
	{
		this.conversationObjects = conversationObjects;
        // Must run after the list is assigned, because hasUnreadYubls reads the field.
        this.hasUnreadYubl = hasUnreadYubls();
	}

    /*
     * A conversation object is equal if it is an instance of Conversation and its id
     * equals the other's id
     * @return true if object and conversation are equal, otherwise false
     * @see java.lang.Object#equals(java.lang.Object)

     */
    @Override
    public boolean equals( Object another )
    {
        // Two conversations with the same non-null id are equal even if every other field differs;
        // with a null id this returns false for every object, itself included.
        return another instanceof Conversation
                && id != null
                && id.equals( ( (Conversation) another ).id );
    }

    public void setIcon( String icon )
    {
        this.icon = icon;
    }

    public void setViewed( boolean viewed )
    {
        this.viewed = viewed;
    }

    public boolean isViewed()
    {
        return viewed;
    }

    public void setLeft(boolean left)
    {
        this.left = left;
    }

    public boolean isLeft()
    {
        return left;
    }

    public void setMuted( boolean muted )
    {
        this.muted = muted;
    }

    public boolean isMuted()
    {
        return muted;
    }

    public boolean isRead()
    {
        // For example, viewed true with one unread Yubl at the last setConversationObjects gives
        // false.
        return viewed && !hasUnreadYubl;
    }

    public void setParticipantCount( int participantCount )
    {
        this.participantCount = participantCount;
    }

    public int getParticipantCount()
    {
        return participantCount;
    }

    private boolean hasUnreadYubls()
    {
        // A null or empty list counts as having no unread Yubls.
        if ( conversationObjects == null || conversationObjects.size() == 0 )
        {
            return false ;
        }
        // Only Yubl entries are checked, and the first unread one ends the scan.
        for ( ConversationObject conversationObject : conversationObjects )
        {
            if ( conversationObject instanceof Yubl )
            {
                Yubl yubl = ( Yubl ) conversationObject ;
                if ( !yubl.isRead() )
                {
                    return true ;
                }
            }
        }
        return false;
    }

	/** The item's sync state. Non persistent */
	@NonNull
	public SyncState getSyncState()
	{
		return syncState;
	}

	public void setSyncState( @NonNull SyncState syncState )
	{
		this.syncState = syncState;
	}

    @Override
    public String toString() {
        // Falls back from name to id, then to Object's default text.
        if (name != null) {
            return name;
        } else if (id != null) {
            return id;
        } else {
            return super.toString();
        }
    }
}
