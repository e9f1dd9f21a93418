/* Stand-in for the HERE SDK's dimension restriction (the real SDK is not served here): a truck
 * dimension limit in centimetres. */
package com.here.sdk.navigation;

public final class DimensionRestriction {
    public DimensionRestrictionType type;
    public int valueInCentimeters;

    public DimensionRestriction(DimensionRestrictionType type, int valueInCentimeters) {
        this.type = type;
        this.valueInCentimeters = valueInCentimeters;
    }
}
