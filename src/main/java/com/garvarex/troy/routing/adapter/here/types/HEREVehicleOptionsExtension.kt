/*
 * Builder-style extensions that write a routing setting into whichever HERE vehicle options the
 * wrapper holds. They change the wrapped SDK object in place and return the same wrapper, so calls
 * can chain, as in options.withAlternatives(2).withOptimizationMode(mode).
 */
package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.routing.OptimizationMode

/**
 * Extension function to set the number of alternative routes to find.
 *
 * @param alternatives The number of alternative routes to find.
 */
@Suppress("unused")
fun HEREVehicleOptions.withAlternatives(alternatives: Int) = this.also {
    // Each branch reaches a different options class but sets the same routeOptions field. Because
    // the interface is sealed, this when is exhaustive, so a new vehicle subtype needs a branch
    // here and in the function below.
    when(it) {
        is HEREVehicleOptions.Car ->
            it.carOptions.routeOptions.also { options ->
                options.alternatives = alternatives
            }
        is HEREVehicleOptions.Bus ->
            it.busOptions.routeOptions.also { options ->
                options.alternatives = alternatives
            }
        is HEREVehicleOptions.Truck ->
            it.truckOptions.routeOptions.also{ options ->
                options.alternatives = alternatives
            }
    }
}

/**
 * Extension function to set the optimization mode for the route search.
 *
 * This function allows the caller to specify how the route should be optimized.
 *
 * @param mode The optimization mode to apply.
 * @return The current instance of [HEREVehicleOptions] for method chaining.
 */
@Suppress("unused")
fun HEREVehicleOptions.withOptimizationMode(mode: OptimizationMode): HEREVehicleOptions =
    this.also {
        // Uses the same dispatch as withAlternatives and differs only in the field it sets and in
        // declaring its return type.
        when (it) {
            is HEREVehicleOptions.Truck ->
                it.truckOptions.routeOptions.also { routeOptions ->
                    routeOptions.optimizationMode = mode
                }
            is HEREVehicleOptions.Bus ->
                it.busOptions.routeOptions.also { routeOptions ->
                    routeOptions.optimizationMode = mode
                }
            is HEREVehicleOptions.Car ->
                it.carOptions.routeOptions.also { routeOptions ->
                    routeOptions.optimizationMode = mode
                }
        }
    }
