/*
 * Immutable longitude and latitude pair, sent as the body of a location share and nested in each
 * SharedLocation. Neither double is validated, so NaN or out-of-range coordinates are kept as
 * given.
 */
package com.dorvania.app.feature.yubl.api.model;

final class AutoValue_Location extends Location {

    private final double longitude;
    private final double latitude;

    /**
     * Note the order: longitude comes before latitude, and both are plain doubles, so swapping
     * them at a call site still compiles.
     */
    AutoValue_Location(
            double longitude,
            double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public double longitude() {
        return longitude;
    }

    @Override
    public double latitude() {
        return latitude;
    }

    @Override
    public String toString() {
        return "Location{"
                + "longitude=" + longitude
                + ", latitude=" + latitude
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Location) {
            Location that = (Location) o;
            // Compares raw bit patterns instead of ==, so NaN equals NaN while 0.0 and -0.0 are
            // unequal, which keeps equals consistent with hashCode.
            return (Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(that.longitude()))
                    && (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(that.latitude()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit pattern into an int as high half XOR low half, then the compound
        // assignment truncates. For 1.0, 0x3FF0000000000000 folds to 0x3FF00000; for -0.0,
        // 0x8000000000000000 folds to 0x80000000.
        h ^= (Double.doubleToLongBits(this.longitude) >>> 32) ^ Double.doubleToLongBits(this.longitude);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(this.latitude) >>> 32) ^ Double.doubleToLongBits(this.latitude);
        return h;
    }

}
