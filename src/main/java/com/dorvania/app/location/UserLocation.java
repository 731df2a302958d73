package com.dorvania.app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * A point on the map, with the user who put it there and when. The user id and date may be null.
 * Passed between screens in "locations" lists and the "user-location" result extra.
 */
public class UserLocation implements Parcelable
{
    public static final Parcelable.Creator<UserLocation> CREATOR = new Parcelable.Creator<UserLocation>()
    {
        @Override
        public UserLocation createFromParcel(Parcel in)
        {
            // Reads in writeToParcel's order: position, user id, date (-1 for none).
            LatLng latLng = in.readParcelable(LatLng.class.getClassLoader());
            String userId = in.readString();
            long time = in.readLong();
            return new UserLocation(latLng, userId, time == -1 ? null : new Date(time));
        }

        @Override
        public UserLocation[] newArray(int size)
        {
            return new UserLocation[size];
        }
    };

    private final LatLng latLng;
    private final String userId;
    private final Date date;

    public UserLocation(LatLng latLng, String userId, Date date)
    {
        this.latLng = latLng;
        this.userId = userId;
        this.date = date;
    }

    public LatLng getLatLng()
    {
        return latLng;
    }

    public String getUserId()
    {
        return userId;
    }

    public Date getDate()
    {
        return date;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(latLng, flags);
        dest.writeString(userId);
        dest.writeLong(date != null ? date.getTime() : -1);
    }
}
