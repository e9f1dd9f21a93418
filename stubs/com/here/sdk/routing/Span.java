/* Stand-in for the HERE SDK's Span (the real SDK is not served here): a stretch of a section with the
 * same road attributes, starting at a vertex index of the section geometry. */
package com.here.sdk.routing;

import com.here.time.Duration;

public final class Span {
    public int sectionPolylineOffset;
    public int lengthInMeters;
    public Duration duration;
    public DynamicSpeedInfo dynamicSpeedInfo;
    public LocalizedRoadNumbers roadNumbers = new LocalizedRoadNumbers();
    public String countryCode;
    public String stateCode;

    public Span(int sectionPolylineOffset, int lengthInMeters, Duration duration, DynamicSpeedInfo dynamicSpeedInfo) {
        this.sectionPolylineOffset = sectionPolylineOffset;
        this.lengthInMeters = lengthInMeters;
        this.duration = duration;
        this.dynamicSpeedInfo = dynamicSpeedInfo;
    }

    /** The text to print on the shield of one of this span's road numbers. */
    public String getShieldText(LocalizedRoadNumber roadNumber) {
        return roadNumber.localizedNumber == null ? "" : roadNumber.localizedNumber.text;
    }
}
