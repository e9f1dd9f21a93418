/* Stand-in for the HERE SDK's AvoidanceOptions (the real SDK is not served here): road features, zones,
 * countries and areas a route should avoid. */
package com.here.sdk.routing;

import com.here.sdk.core.CountryCode;
import java.util.ArrayList;
import java.util.List;

public final class AvoidanceOptions {
    public List<RoadFeatures> roadFeatures = new ArrayList<>();
    public List<ZoneCategory> zoneCategories = new ArrayList<>();
    public List<CountryCode> countries = new ArrayList<>();
    public List<AvoidPolygonAreaOptions> avoidPolygonAreasOptions = new ArrayList<>();
}
