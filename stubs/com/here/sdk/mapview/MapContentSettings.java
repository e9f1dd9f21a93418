/* Stand-in for the HERE SDK's MapContentSettings (the real SDK is not served here): the global
 * truck restriction filter for the vehicle restrictions map feature, kept in memory. */
package com.here.sdk.mapview;

import com.here.sdk.transport.HazardousMaterial;
import com.here.sdk.transport.TruckSpecifications;
import com.here.sdk.transport.TunnelCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapContentSettings {
    private static TruckSpecifications truckSpecifications;
    private static List<HazardousMaterial> hazardousMaterials = Collections.emptyList();
    private static TunnelCategory tunnelCategory;

    private MapContentSettings() {
    }

    public static synchronized void filterVehicleRestrictions(TruckSpecifications specifications,
                                                              List<HazardousMaterial> materials,
                                                              TunnelCategory category) {
        truckSpecifications = specifications;
        hazardousMaterials = materials == null ? Collections.emptyList() : new ArrayList<>(materials);
        tunnelCategory = category;
    }

    public static synchronized void resetVehicleRestrictionFilter() {
        truckSpecifications = null;
        hazardousMaterials = Collections.emptyList();
        tunnelCategory = null;
    }
}
