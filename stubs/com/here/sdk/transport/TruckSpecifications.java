/* Stand-in for the HERE SDK's TruckSpecifications (the real SDK is not served here): optional
 * truck dimensions and weights (null when not given). */
package com.here.sdk.transport;

public final class TruckSpecifications {
    public Integer axleCount;
    public Integer grossWeightInKilograms;
    public Integer weightPerAxleInKilograms;
    public Integer heightInCentimeters;
    public Integer widthInCentimeters;
    public Integer lengthInCentimeters;
    public Integer trailerCount;

    public TruckSpecifications() {
    }
}
