/* Stand-in for the HERE SDK's TruckRestrictionWarning (the real SDK is not served here): a truck
 * restriction ahead, reached or passed; dimensionRestriction is null for other kinds of restriction. */
package com.here.sdk.navigation;

public final class TruckRestrictionWarning {
    public double distanceInMeters;
    public DistanceType distanceType;
    public DimensionRestriction dimensionRestriction;

    public TruckRestrictionWarning(double distanceInMeters, DistanceType distanceType,
                                   DimensionRestriction dimensionRestriction) {
        this.distanceInMeters = distanceInMeters;
        this.distanceType = distanceType;
        this.dimensionRestriction = dimensionRestriction;
    }
}
