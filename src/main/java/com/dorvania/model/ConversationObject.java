package com.dorvania.model;

/**
 * An item of a conversation. Its type is one of the ConversationObjectTypeConstants values, such
 * as "yubl" or "element".
 */
public abstract class ConversationObject {

    private String id;
    private String type;

    protected ConversationObject() {
    }

    protected ConversationObject(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The id of the user who created this object, or null when unknown */
    public abstract String getCreatorId();

    /**
     * Equality is by id alone, as for Conversation. An object with a null id equals nothing, not
     * even itself.
     */
    @Override
    public boolean equals(Object another) {
        return another instanceof ConversationObject
                && id != null
                && id.equals(((ConversationObject) another).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
