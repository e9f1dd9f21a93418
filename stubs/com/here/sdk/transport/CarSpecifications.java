/* Stand-in for the HERE SDK's CarSpecifications (the real SDK is not served here): optional
 * vehicle dimensions and weights (null when not given). */
package com.here.sdk.transport;

public final class CarSpecifications {
    public Integer axleCount;
    public Integer grossWeightInKilograms;
    public Integer heightInCentimeters;
    public Integer widthInCentimeters;
    public Integer lengthInCentimeters;

    public CarSpecifications() {
    }
}
