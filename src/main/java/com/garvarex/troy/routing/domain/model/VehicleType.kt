/*
 * Two-value enum that tells a car apart from a truck.
 */
package com.garvarex.troy.routing.domain.model

enum class VehicleType { Car, Truck }
