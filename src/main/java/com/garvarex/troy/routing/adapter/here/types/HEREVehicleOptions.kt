package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.routing.BusOptions
import com.here.sdk.routing.CarOptions
import com.here.sdk.routing.TruckOptions

/**
 * Represents different types of vehicle options for routing.
 * Each subtype encapsulates specific options for a particular vehicle type.
 */
sealed interface HEREVehicleOptions {
    /**
     * Options for car routing.
     * @property carOptions The [CarOptions] object containing car-specific route parameters.
     */
    data class Car(val carOptions: CarOptions): HEREVehicleOptions

    /**
     * Options for bus routing.
     * @property busOptions The [BusOptions] object containing bus-specific route parameters.
     */
    data class Bus(val busOptions: BusOptions): HEREVehicleOptions
    
    /**
     * Options for truck routing.
     * @property truckOptions The [TruckOptions] object containing truck-specific route parameters.
     */
    data class Truck(val truckOptions: TruckOptions): HEREVehicleOptions
}
