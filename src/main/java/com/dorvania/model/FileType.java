/*
 * Enum of file kinds, each tied to a type string that toString returns and from maps back to the
 * constant.
 */
package com.dorvania.model;

public enum FileType
{
    CONVERSATION_ICON( "conversation/icon" ),
    USER_PROFILE_IMAGE( "user/icon" ),
    YUBL_AUDIO( "yubl/audio" ),
    YUBL_BACKGROUND( "yubl/background" ),
    YUBL_THUMBNAIL( "yubl/thumb" ),
    YUBL_VIDEO( "yubl/video" );

    private String type;

    FileType( String type )
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return type;
    }

    /**
     * Matches the exact string in a linear scan, so from("yubl/audio") gives YUBL_AUDIO; null or
     * an unknown string gives null.
     */
    public static FileType from( String type )
    {
        if (type != null )
        {
            FileType[] fileTypes = values();
            for ( FileType fileType : fileTypes )
            {
                if ( fileType.type.equals( type ) )
                {
                    return fileType;
                }
            }
        }
        return null;
    }
}
