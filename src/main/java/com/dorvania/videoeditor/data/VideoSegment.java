/*
 * Holds one media segment's duration, source URI, pixel offset, scale, rotation and a flag for
 * keeping the source file, and lets Android pass it between components as a Parcelable. The parcel
 * constructor reads values back in exactly the order writeToParcel writes them: duration, URI,
 * offset x and y, scale x and y, rotation, then the flag. Any change to one side must be matched
 * on the other.
 */
package com.dorvania.videoeditor.data;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoSegment implements Parcelable {

    public double duration;
    public String sourceUri;
    public Point offset;
    public PointF scale;
    public int rotation;
    public int timeStart;
    public boolean retainSourceFile;

    public VideoSegment() {
    }

    /**
     * Always allocates offset and scale, so a segment written with null ones comes back with
     * zero-valued ones instead of null.
     */
    protected VideoSegment(Parcel in) {
        this.duration = in.readDouble();
        this.sourceUri = in.readString();
        this.offset = new Point();
        this.offset.x = in.readInt();
        this.offset.y = in.readInt();
        this.scale = new PointF();
        this.scale.x = in.readFloat();
        this.scale.y = in.readFloat();
        this.rotation = in.readInt();
        this.retainSourceFile= in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.duration);
        dest.writeString(this.sourceUri);
        // A null offset or scale is still written as two zeros, because the reader always consumes
        // exactly two values for each.
        if (offset != null) {
            dest.writeInt(offset.x);
            dest.writeInt(offset.y);
        }
        else {
            dest.writeInt(0);
            dest.writeInt(0);
        }

        if (scale != null) {
            dest.writeFloat(scale.x);
            dest.writeFloat(scale.y);
        }
        else {
            dest.writeFloat(0);
            dest.writeFloat(0);
        }
        dest.writeInt(rotation);
        // The boolean travels as one byte, 1 for true; the reader counts any non-zero byte as
        // true.
        dest.writeByte((byte) (this.retainSourceFile ? 1 : 0));
    }


    public static final Creator<VideoSegment> CREATOR = new Creator<VideoSegment>() {
        @Override
        public VideoSegment createFromParcel(Parcel in) {
            return new VideoSegment(in);
        }

        @Override
        public VideoSegment[] newArray(int size) {
            return new VideoSegment[size];
        }
    };
}
