package com.dorvania.model;

public enum MimeType
{
    /**
     * These strings are the form returned by toString.
     */
    IMAGE_JPEG( "image/jpeg" ),
    IMAGE_PNG( "image/png" ),
    VIDEO_MP4( "video/mp4" );

    private String type;

    MimeType( String type )
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return type;
    }
}
