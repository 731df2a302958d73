/*
 * Describes one local file for upload: its owner, file type, MIME type, local URI and creation
 * time, plus a content MD5, upload URL and download URL that callers fill in later through
 * setters. The public constructors derive the id from the local URI and stamp the current time.
 * Builder checks the required fields before it calls them. writeToParcel and CREATOR must handle
 * the nine fields in the same order: the six constructor fields first, then the three mutable
 * ones.
 */
package com.dorvania.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class FileWrapper implements Parcelable {

    private final String id;
    private final String ownerId;
    private final String fileType;
    private final String mimeType;
    private final String localUri;
    private final long createdAt;
    /**
     * These three start as null and are the only fields that can change after construction; the
     * setters accept any value without checks.
     */
    private String contentMD5;
    private String uploadUrl;
    private String downloadUrl;

    public FileWrapper(String fileType, String mimeType, String localUri) {
        this(null, fileType, mimeType, localUri);
    }

    public FileWrapper(String ownerId, String fileType, String mimeType, String localUri) {
        // The id is the hex form of localUri.hashCode(), so two wrappers for the same URI get the
        // same id. Integer.toHexString treats the int as unsigned: a hash of 255 gives "ff", and a
        // negative hash gives eight hex digits. A null localUri throws NullPointerException here,
        // on both public constructors.
        this(Integer.toHexString(localUri.hashCode()), ownerId, fileType, mimeType, localUri, System.currentTimeMillis());
    }

    /**
     * Takes id and createdAt as given rather than deriving them, so CREATOR can rebuild a
     * parcelled copy with its original id and timestamp.
     */
    private FileWrapper(String id, String ownerId, String fileType, String mimeType, String localUri, long createdAt) {
        this.id = id;
        this.ownerId = ownerId;
        this.fileType = fileType;
        this.mimeType = mimeType;
        this.localUri = localUri;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLocalUri() {
        return localUri;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getContentMD5() {
        return this.contentMD5;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    public String getUploadUrl() {
        return this.uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract that createFromParcel reads back, so adding or
        // reordering a field means changing both places.
        dest.writeString(this.id);
        dest.writeString(this.ownerId);
        dest.writeString(this.fileType);
        dest.writeString(this.mimeType);
        dest.writeString(this.localUri);
        dest.writeLong(this.createdAt);
        dest.writeString(this.contentMD5);
        dest.writeString(this.uploadUrl);
        dest.writeString(this.downloadUrl);
    }

    public static final Creator<FileWrapper> CREATOR = new Creator<FileWrapper>() {
        @Override
        public FileWrapper createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads consume id, ownerId,
            // fileType, mimeType, localUri and then createdAt, matching the write order.
            FileWrapper wrapper = new FileWrapper(source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readLong());

            // The three mutable fields come after createdAt in the parcel and are restored through
            // the setters.
            wrapper.setContentMD5(source.readString());
            wrapper.setUploadUrl(source.readString());
            wrapper.setDownloadUrl(source.readString());
            
            return wrapper;
        }

        @Override
        public FileWrapper[] newArray(int size) {
            return new FileWrapper[size];
        }
    };

    public static class Builder {

        /**
         * ownerId may stay null; build passes it through unchecked.
         */
        private String ownerId, fileType, mimeType, localUri;

        public Builder(@NonNull String localUri) {
            this.localUri = localUri;
        }

        public Builder ownerId(@NonNull String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public Builder fileType(@NonNull String fileType) {
            this.fileType = fileType;
            return this;
        }

        /**
         * Stores the argument's toString() result, so the built wrapper only ever holds strings.
         */
        public Builder fileType(@NonNull FileType fileType) {
            this.fileType = fileType.toString();
            return this;
        }

        public Builder mimeType(@NonNull String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder mimeType(@NonNull MimeType mimeType) {
            this.mimeType = mimeType.toString();
            return this;
        }

        @NonNull
        public FileWrapper build() {
            // TextUtils.isEmpty is true for both null and "", so fileType, mimeType and localUri
            // must each be non-empty, while ownerId is optional.
            if (TextUtils.isEmpty(fileType) || TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(localUri)) {
                throw new IllegalArgumentException("FileWrapper cannot be built, either fileType, mimeType or localUri is missing");
            }

            // Goes through the four-argument constructor, so the id and createdAt are computed
            // when build is called, not when the Builder is created.
            return new FileWrapper(ownerId, fileType, mimeType, localUri);
        }
    }
}
