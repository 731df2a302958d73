/*
 * Holds one yubl: its identity, creator, timestamps, sharing details, background, sync state and
 * an ordered list of elements. Builder.build first fills in defaults for the sync state,
 * timestamp, createdAt and background, then calls the private constructor, which rejects a missing
 * type, id or creator. Equality and hashing use only the id. The built yubl keeps the same element
 * list object as its builder, so addElement calls made after build also show up through
 * elements().
 */
package com.dorvania.model;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a yubl which can be viewed by the user and contains
 * elements within it.
 */
public final class ImmutableYubl {

    /**
     * Package-private, so only code in this package can build a yubl through Builder.type.
     */
    enum Type {
        FULL,
        SINGLE
    }

    private final Type type;
    private final String id;
    private final String conversationId;
    private final long timestamp;
    private final long createdAt;
    private final String thumbUrl;
    private final User creator;
    private final YublBackground background;
    private final String state;
    private final boolean isRead;
    /**
     * These three are boxed so they can stay null when never set. The primitive fields default to
     * 0 or false instead.
     */
    private final Integer shareCount;
    private final Boolean sharedByMe;
    private final User sharedBy;
    private final long sharedAt;
    private final List<YublElement> elements;
    private final SyncState syncState;

    /**
     * Only build reaches this constructor, so the defaults are already applied. A null or empty
     * id, a null type or a null creator throws IllegalArgumentException.
     */
    private ImmutableYubl(Builder builder) {
        if (builder.type == null) {
            throw new IllegalArgumentException("Yubl is missing 'type'");
        }

        if (builder.id == null || builder.id.isEmpty()) {
            throw new IllegalArgumentException("Yubl is missing 'id'");
        }

        if (builder.creator == null) {
            throw new IllegalArgumentException("Yubl is missing 'creator'");
        }

        this.type = builder.type;
        this.id = builder.id;
        this.conversationId = builder.conversationId;
        this.timestamp = builder.timestamp;
        this.createdAt = builder.createdAt;
        this.thumbUrl = builder.thumbUrl;
        this.creator = builder.creator;
        this.background = builder.background;
        this.state = builder.state;
        this.isRead = builder.isRead;
        this.shareCount = builder.shareCount;
        this.sharedByMe = builder.sharedByMe;
        this.sharedBy = builder.sharedBy;
        this.sharedAt = builder.sharedAt;
        // The list is not copied; the yubl and its builder share it.
        this.elements = builder.elements;
        this.syncState = builder.syncState;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getConversationId() {
        return conversationId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Nullable
    public String getThumbUrl() {
        return thumbUrl;
    }

    @NonNull
    public User getCreator() {
        return creator;
    }

    /**
     * Never null after build, because build supplies a transparent background when none was set.
     */
    @NonNull
    public YublBackground getBackground() {
        return background;
    }

    @Nullable
    public String getState() {
        return state;
    }

    public boolean isRead() {
        return isRead;
    }

    @Nullable
    public Integer getShareCount() {
        return shareCount;
    }

    @Nullable
    public Boolean getSharedByMe() {
        return sharedByMe;
    }

    @Nullable
    public User getSharedBy() {
        return sharedBy;
    }

    public long getSharedAt() {
        return sharedAt;
    }

    /**
     * The elements list is never null, because the Builder constructor always creates it.
     */
    public boolean hasElements() {
        return !elements.isEmpty();
    }

    public int getElementsCount() {
        return elements.size();
    }

    @NonNull
    public Iterator<YublElement> elements() {
        return elements.iterator();
    }

    @NonNull
    public SyncState getSyncState() {
        // Non-null after build, which defaults a missing sync state to UNSYNCED.
        return syncState;
    }

    @Override
    public boolean equals(Object o) {
        // Two yubls with the same id are equal even if their other fields differ, and hashCode
        // below agrees by hashing only the id.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImmutableYubl yubl = (ImmutableYubl) o;

        return id.equals(yubl.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // For example, a FULL yubl with id "abc" prints as "FULL/abc".
        return this.type + "/" + this.id;
    }

    public static final class Builder {

        private Type type;
        private String id;
        private String conversationId;
        private long timestamp;
        private long createdAt;
        private String thumbUrl;
        private User creator;
        private YublBackground background;
        private String state;
        private boolean isRead;
        private Integer shareCount;
        private Boolean sharedByMe;
        private User sharedBy;
        private long sharedAt;
        private List<YublElement> elements;
        private SyncState syncState;

        /**
         * Creating the list here lets addElement append without a null check.
         */
        public Builder() {
            this.elements = new ArrayList<>();
        }

        public Builder id(@NonNull String id) {
            this.id = id;
            return this;
        }

        public Builder type(@NonNull Type type) {
            this.type = type;
            return this;
        }

        public Builder conversationId(@NonNull String id) {
            this.conversationId = id;
            return this;
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder createdAt(long createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public Builder thumbUrl(@NonNull String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Builder creator(@NonNull User creator) {
            this.creator = creator;
            return this;
        }

        public Builder background(@NonNull YublBackground background) {
            this.background = background;
            return this;
        }

        public Builder state(@NonNull String state) {
            this.state = state;
            return this;
        }

        public Builder isRead(boolean isRead) {
            this.isRead = isRead;
            return this;
        }

        public Builder shareCount(@Nullable Integer shareCount) {
            this.shareCount = shareCount;
            return this;
        }

        public Builder sharedByMe(@Nullable Boolean sharedByMe) {
            this.sharedByMe = sharedByMe;
            return this;
        }

        public Builder sharedBy(@Nullable User sharedBy) {
            this.sharedBy = sharedBy;
            return this;
        }

        public Builder sharedAt(long sharedAt) {
            this.sharedAt = sharedAt;
            return this;
        }

        public Builder addElement(@NonNull YublElement element) {
            this.elements.add(element);
            return this;
        }

        public Builder syncState(@NonNull SyncState syncState) {
            this.syncState = syncState;
            return this;
        }

        /**
         * The defaults are written into the builder's own fields. Reusing the builder therefore
         * keeps the first build's timestamp instead of taking a new one.
         */
        @NonNull
        public ImmutableYubl build() throws IllegalArgumentException {
            if (syncState == null) {
                syncState = SyncState.UNSYNCED;
            }

            // 0 means unset, so an explicit timestamp of 0 becomes the current time.
            if (timestamp == 0) {
                timestamp = System.currentTimeMillis();
            }

            // This must run after the timestamp default. Otherwise an unset createdAt would copy 0
            // instead of the new timestamp. For example, with neither set and the clock at 1000,
            // both become 1000.
            if (createdAt == 0) {
                createdAt = timestamp;
            }

            // The default background is a YublBackground with a transparent color.
            if (background == null) {
                background = new YublBackground.Builder()
                        .color(Color.TRANSPARENT)
                        .build();
            }

            return new ImmutableYubl(this);
        }
    }


}
