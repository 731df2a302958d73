/*
 * Request body for a contact upload, holding a map of phone numbers under caller-chosen keys, plus
 * the Result the server answers with.
 */
package com.dorvania.model;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for uploading Contact data.
 *
 */
public class ContactUpload
{

    public static class Result
    {
        private String status;
        /**
         * Returned by getMatchingContacts.
         */
        private int n;

        public String getStatus()
        {
            return status;
        }

        public int getMatchingContacts()
        {
            return n;
        }
    }

    private Map<String, String> phoneNumbers = new HashMap<>();

    public Map<String, String> getPhoneNumbers()
    {
        // Returns the live map, not a copy.
        return phoneNumbers;
    }

    /**
     * Reusing a key replaces the earlier number.
     */
    public void addPhoneNumber( @NonNull String key, @NonNull String value )
    {
        phoneNumbers.put( key, value );
    }

}
