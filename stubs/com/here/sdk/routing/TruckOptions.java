/* Stand-in for the HERE SDK's TruckOptions (the real SDK is not served here): the options of a truck
 * route, with its dimensions, load and the tunnel category it may use. */
package com.here.sdk.routing;

import com.here.sdk.transport.HazardousMaterial;
import com.here.sdk.transport.TruckSpecifications;
import com.here.sdk.transport.TunnelCategory;
import java.util.ArrayList;
import java.util.List;

public final class TruckOptions {
    public RouteOptions routeOptions = new RouteOptions();
    public AvoidanceOptions avoidanceOptions = new AvoidanceOptions();
    public TruckSpecifications truckSpecifications = new TruckSpecifications();
    public TunnelCategory linkTunnelCategory;
    public List<HazardousMaterial> hazardousMaterials = new ArrayList<>();
}
