/*
 * Immutable user profile nested in check-ins, shared locations and yubl metadata: identity,
 * contact and profile strings plus following and followers counts. The constructor requires all
 * ten strings to be non-null, so an absent value must arrive as some non-null string for
 * construction to succeed. equals compares all twelve fields and hashCode folds them in the same
 * order, so two values with the same id still differ when any other field, such as followers,
 * differs.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

final class AutoValue_User extends User {

    private final String id;
    private final String username;
    private final String country_code;
    private final String phone_number;
    /**
     * These are plain ints with no range check; negative values are stored as given.
     */
    private final int following;
    private final int followers;
    private final String date_of_birth;
    private final String biography;
    private final String profile_image;
    private final String last_name;
    private final String first_name;
    private final String email;

    /**
     * Argument order matches the field order above. Ten parameters are Strings, so two of them
     * swapped at a call site would still compile and silently mix up the fields.
     */
    AutoValue_User(
            String id,
            String username,
            String country_code,
            String phone_number,
            int following,
            int followers,
            String date_of_birth,
            String biography,
            String profile_image,
            String last_name,
            String first_name,
            String email) {
        // Checks run in parameter order, so when several strings are null only the first one is
        // named in the exception; the two ints are assigned between the checks without any test.
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (username == null) {
            throw new NullPointerException("Null username");
        }
        this.username = username;
        if (country_code == null) {
            throw new NullPointerException("Null country_code");
        }
        this.country_code = country_code;
        if (phone_number == null) {
            throw new NullPointerException("Null phone_number");
        }
        this.phone_number = phone_number;
        // The two ints need no null check because primitives cannot be null.
        this.following = following;
        this.followers = followers;
        if (date_of_birth == null) {
            throw new NullPointerException("Null date_of_birth");
        }
        this.date_of_birth = date_of_birth;
        if (biography == null) {
            throw new NullPointerException("Null biography");
        }
        this.biography = biography;
        if (profile_image == null) {
            throw new NullPointerException("Null profile_image");
        }
        this.profile_image = profile_image;
        if (last_name == null) {
            throw new NullPointerException("Null last_name");
        }
        this.last_name = last_name;
        if (first_name == null) {
            throw new NullPointerException("Null first_name");
        }
        this.first_name = first_name;
        if (email == null) {
            throw new NullPointerException("Null email");
        }
        this.email = email;
    }

    @NonNull
    @Override
    public String id() {
        return id;
    }

    @NonNull
    @Override
    public String username() {
        return username;
    }

    @NonNull
    @Override
    public String country_code() {
        return country_code;
    }

    @NonNull
    @Override
    public String phone_number() {
        return phone_number;
    }

    @Override
    public int following() {
        return following;
    }

    @Override
    public int followers() {
        return followers;
    }

    @NonNull
    @Override
    public String date_of_birth() {
        return date_of_birth;
    }

    @NonNull
    @Override
    public String biography() {
        return biography;
    }

    @NonNull
    @Override
    public String profile_image() {
        return profile_image;
    }

    @NonNull
    @Override
    public String last_name() {
        return last_name;
    }

    @NonNull
    @Override
    public String first_name() {
        return first_name;
    }

    @NonNull
    @Override
    public String email() {
        return email;
    }

    /**
     * Prints all twelve fields in declaration order, including phone_number, email and
     * date_of_birth, so any log of a User carries them too.
     */
    @Override
    public String toString() {
        return "User{"
                + "id=" + id
                + ", username=" + username
                + ", country_code=" + country_code
                + ", phone_number=" + phone_number
                + ", following=" + following
                + ", followers=" + followers
                + ", date_of_birth=" + date_of_birth
                + ", biography=" + biography
                + ", profile_image=" + profile_image
                + ", last_name=" + last_name
                + ", first_name=" + first_name
                + ", email=" + email
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof User) {
            User that = (User) o;
            // String fields use equals and int fields use ==; the && chain stops at the first
            // mismatch, starting with id.
            return (this.id.equals(that.id()))
                    && (this.username.equals(that.username()))
                    && (this.country_code.equals(that.country_code()))
                    && (this.phone_number.equals(that.phone_number()))
                    && (this.following == that.following())
                    && (this.followers == that.followers())
                    && (this.date_of_birth.equals(that.date_of_birth()))
                    && (this.biography.equals(that.biography()))
                    && (this.profile_image.equals(that.profile_image()))
                    && (this.last_name.equals(that.last_name()))
                    && (this.first_name.equals(that.first_name()))
                    && (this.email.equals(that.email()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Runs twelve rounds of multiply by 1000003 then XOR. Int overflow wraps, as Java int
        // arithmetic does, so the large products stay within int range.
        int h = 1;
        h *= 1000003;
        h ^= this.id.hashCode();
        h *= 1000003;
        h ^= this.username.hashCode();
        h *= 1000003;
        h ^= this.country_code.hashCode();
        h *= 1000003;
        h ^= this.phone_number.hashCode();
        h *= 1000003;
        // Ints enter as their own value. With following 5 and followers 0 against following 0 and
        // followers 5, the hashes differ because each count is XORed in at a different
        // multiplication step.
        h ^= this.following;
        h *= 1000003;
        h ^= this.followers;
        h *= 1000003;
        h ^= this.date_of_birth.hashCode();
        h *= 1000003;
        h ^= this.biography.hashCode();
        h *= 1000003;
        h ^= this.profile_image.hashCode();
        h *= 1000003;
        h ^= this.last_name.hashCode();
        h *= 1000003;
        h ^= this.first_name.hashCode();
        h *= 1000003;
        h ^= this.email.hashCode();
        return h;
    }

}
