/*
 * Holds one country's name, country code string, ISO 3166-1 alpha-2 and alpha-3 codes and a
 * primary flag. matches(String) filters entries by name prefix, and compareTo puts primary entries
 * before the rest in name order. equals and hashCode use only the name and country code.
 * writeToParcel and the Parcel constructor move all five values as one string array in a fixed
 * order, with the flag carried as "1" or "0".
 */
package com.dorvania.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * Equality and hashing ignore both ISO codes and the primary flag, so two entries that differ only
 * there are equal and land on the same hash.
 */
public class CountryCode  implements Comparable<CountryCode>, Parcelable {
    private String name;
    private String countryCode;
    private String iso3166_1_alpha_2;
    private String iso3166_1_alpha_3;

    /**
     * Travels through a parcel as the string "1" or "0", since all five values are written as one
     * string array.
     */
    private boolean isPrimary;

    public CountryCode(String p_name, String p_countryCode, String p_iso3166_1_alpha_2, String p_iso3166_1_alpha_3, boolean p_isPrimary) {
        this.name = p_name;
        this.countryCode = p_countryCode;
        this.iso3166_1_alpha_2 = p_iso3166_1_alpha_2;
        this.iso3166_1_alpha_3 = p_iso3166_1_alpha_3;
        this.isPrimary = p_isPrimary;

    }

    public CountryCode(Parcel in) {
        // One slot per value written by writeToParcel; readStringArray needs an array whose length
        // matches the written one.
        String[] data = new String[5];

        in.readStringArray(data);
        // the order needs to be the same as in writeToParcel() method
        this.name = data[0];
        this.countryCode = data[1];
        this.iso3166_1_alpha_2 = data[2];
        this.iso3166_1_alpha_3 = data[3];
        // Any value other than "1", such as "0", gives false.
        this.isPrimary = data[4].equals("1");
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIso3166_1_alpha_2() {
        return iso3166_1_alpha_2;
    }

    public String getIso3166_1_alpha_3() {
        return iso3166_1_alpha_3;
    }

    public boolean getIsPrimary() {
        return isPrimary;
    }

    // An empty or missing query matches every country
    public boolean matches (String queryInLowerCase) {
        boolean matches = true;
        boolean queryHasChars = queryInLowerCase != null && !queryInLowerCase.isEmpty();
        if (queryHasChars) {
            int queryLength = queryInLowerCase.length();
            // This is a case-insensitive prefix test on the name only, and the query must already
            // be lower case because only the name is lowered. For name "Germany" and query "ger",
            // the first three characters "Ger" lower to "ger" and match, but query "GER" never
            // matches. A query longer than the name fails the length check before substring could
            // throw.
            if (name.length() < queryLength || !name.substring(0, queryLength).toLowerCase(Locale.ENGLISH).equals(queryInLowerCase)) {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * Exact, case-sensitive match on both fields, and equals relies on it; a null argument throws
     * NullPointerException.
     */
    public boolean matches(String name, String countryCode) {
        return (name.equals(this.name) && countryCode.equals(this.countryCode));
    }

    @Override
    public int compareTo(@NonNull CountryCode countryCode) {
        // primary countries sort first, the rest by name
        int isMorePrimary = (this.isPrimary ? 1 : 0) - (countryCode.isPrimary ? 1 : 0);
        // isMorePrimary is 1 when only this entry is primary, so -1 is returned and this entry
        // sorts first; -1 returns +1. When the flags agree, String.compareTo orders by name,
        // case-sensitively.
        return (isMorePrimary == 0) ? name.compareTo(countryCode.name) :  -isMorePrimary;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal objects get equal hashes.
        return 31 * this.name.hashCode() + this.countryCode.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CountryCode somethingToMatch = (CountryCode) o;
        return this.matches(somethingToMatch.name, somethingToMatch.countryCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // The element order here must match indexes 0 to 4 in the Parcel constructor.
        dest.writeStringArray(new String[] {
                this.name,
                this.countryCode,
                this.iso3166_1_alpha_2,
                this.iso3166_1_alpha_3,
                this.isPrimary ? "1" : "0"});
    }

    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator CREATOR = new Creator() {

        public CountryCode createFromParcel(Parcel in) {
            return new CountryCode(in);
        }

        public CountryCode[] newArray(int size) {

            return new CountryCode[size];
        }
    };
}
