/* Stand-in for the HERE SDK's time rule of a toll fare (the real SDK is not served here): when a fare
 * applies, as a rule string with its time zone offset and daylight-saving spec. */
package com.here.sdk.routing;

public final class TimeRule {
    public String timeRuleString;
    public int timeZoneOffsetSeconds;
    public String dstSpec;

    public TimeRule(String timeRuleString, int timeZoneOffsetSeconds, String dstSpec) {
        this.timeRuleString = timeRuleString;
        this.timeZoneOffsetSeconds = timeZoneOffsetSeconds;
        this.dstSpec = dstSpec;
    }
}
