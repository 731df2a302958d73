package com.dorvania.app.location;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place offered by search, place detection or reverse geocoding. The id is empty when the place
 * came from the geocoder. Address and position are set only when known.
 */
public class AutoCompletePlace
{
    private final String id;
    private final String name;
    private String address;
    private LatLng latLng;

    public AutoCompletePlace(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public LatLng getLatLng()
    {
        return latLng;
    }

    public void setLatLng(LatLng latLng)
    {
        this.latLng = latLng;
    }
}
