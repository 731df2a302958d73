package com.dorvania.model;

import android.support.annotation.NonNull;

import java.util.Date;

/**
 * A Yubl in the Yubl model. The fields that are not transient are posted, snake-cased, as the
 * yubl of a new Yubl.
 */
public class Yubl extends ConversationObject
{
    private int version;
    private String thumbUrl;
    private Background background;
    private Elements elements = new Elements();
    private String state;
    private Date createdAt;
    private Date timestamp;
    private User creator;
    private String conversationId;
    /**
     * The share fields stay null until set, so a missing value can be told from false or 0.
     */
    private Integer shareCount;
    private Boolean sharedByMe;
    private User sharedBy;
    private Date sharedAt;
    /**
     * Transient, so the fields below are left out of serialization. Every constructed yubl starts
     * unread and UNSYNCED.
     */
    private transient boolean read;
    private transient SyncState syncState = SyncState.UNSYNCED;

    /**
     * A "yubl" whose id stays null until set (a decoder fills it from the summary).
     */
    public Yubl()
    {
        super("yubl", null);
    }

    public Yubl( String type, String id )
    {
        super(type, id);
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion( int version )
    {
        this.version = version;
    }

    public String getThumbUrl()
    {
        return thumbUrl;
    }

    public void setThumbUrl( String thumbUrl )
    {
        this.thumbUrl = thumbUrl;
    }

    public Background getBackground()
    {
        return background;
    }

    public void setBackground( Background background )
    {
        this.background = background;
    }

    /** The live element list; it is never null. */
    @NonNull
    public Elements elements()
    {
        return elements;
    }

    public String getState()
    {
        return state;
    }

    public void setState( String state )
    {
        this.state = state;
    }

    public Date getCreatedAt()
    {
        return createdAt;
    }

    public void setCreatedAt( Date createdAt )
    {
        this.createdAt = createdAt;
    }

    /**
     * The timestamp, or the creation date when no timestamp was set.
     */
    public Date getTimestamp()
    {
        return timestamp != null ? timestamp : createdAt;
    }

    /**
     * The timestamp as set, without the fallback of getTimestamp; null when it was never set.
     */
    public Date getActualTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp( Date timestamp )
    {
        this.timestamp = timestamp;
    }

    public User getCreator()
    {
        return creator;
    }

    public void setCreator( User creator )
    {
        this.creator = creator;
    }

    @Override
    public String getCreatorId()
    {
        return creator != null ? creator.getId() : null;
    }

    /** The id of the conversation or channel holding this yubl */
    public String getConversationId()
    {
        return conversationId;
    }

    public void setConversationId( String conversationId )
    {
        this.conversationId = conversationId;
    }

    public Integer getShareCount()
    {
        return shareCount;
    }

    public void setShareCount( Integer shareCount )
    {
        this.shareCount = shareCount;
    }

    public Boolean getSharedByMe()
    {
        return sharedByMe;
    }

    public void setSharedByMe( Boolean sharedByMe )
    {
        this.sharedByMe = sharedByMe;
    }

    public User getSharedBy()
    {
        return sharedBy;
    }

    public void setSharedBy( User sharedBy )
    {
        this.sharedBy = sharedBy;
    }

    public Date getSharedAt()
    {
        return sharedAt;
    }

    public void setSharedAt( Date sharedAt )
    {
        this.sharedAt = sharedAt;
    }

    public boolean isRead()
    {
        return read;
    }

    public void setRead( boolean read )
    {
        this.read = read;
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
}
