/*
 * Sealed choice for the vehicle restrictions overlay: either off, or on for a truck described by
 * its specification, hazardous materials and tunnel category.
 */
package com.garvarex.troy.routing.domain.model

sealed interface VehicleRestrictionsOverlayVisibility {
    object Disabled : VehicleRestrictionsOverlayVisibility
    data class TruckEnabled(
        val specification: TruckSpecification,
        val hazardousMaterials: List<HazardousMaterialType>,
        val tunnelCategory: TunnelCategory
    ) : VehicleRestrictionsOverlayVisibility
}
