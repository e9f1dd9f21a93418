/* Stand-in for the HERE SDK's AngleRange (the real SDK is not served here): a range of angles in
 * degrees. */
package com.here.sdk.core;

public final class AngleRange {
    public double minimumAngleInDegrees;
    public double maximumAngleInDegrees;

    public AngleRange(double minimumAngleInDegrees, double maximumAngleInDegrees) {
        this.minimumAngleInDegrees = minimumAngleInDegrees;
        this.maximumAngleInDegrees = maximumAngleInDegrees;
    }
}
