/*
 * An ArrayList of VideoSegment that can be put into a Bundle or Parcel as a whole. It writes its
 * items as a typed array, and the parcel constructor rebuilds them through VideoSegment.CREATOR,
 * so each element keeps VideoSegment's own field order.
 */
package com.dorvania.videoeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoSegmentsArray extends ArrayList<VideoSegment> implements Parcelable {

    public VideoSegmentsArray() { };

    protected VideoSegmentsArray(Parcel in) {
        // Reads the length and the elements that writeTypedArray stored, creating each segment
        // with VideoSegment.CREATOR.
        VideoSegment[] segments = in.createTypedArray(VideoSegment.CREATOR);
        addAll(new ArrayList(Arrays.asList(segments)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        VideoSegment[] array = this.toArray(new VideoSegment[this.size()]);
        dest.writeTypedArray(array, flags);
    }

    public static final Creator<VideoSegmentsArray> CREATOR = new Creator<VideoSegmentsArray>() {
        @Override
        public VideoSegmentsArray createFromParcel(Parcel in) {
            return new VideoSegmentsArray(in);
        }

        @Override
        public VideoSegmentsArray[] newArray(int size) {
            return new VideoSegmentsArray[size];
        }
    };
}
