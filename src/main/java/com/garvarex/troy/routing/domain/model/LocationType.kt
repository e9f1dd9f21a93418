package com.garvarex.troy.routing.domain.model

/**
 * Types of geographic locations represented by a [MapLocation] object.
 */
enum class LocationType {
    /**
     * Point of interest, i.e., pushpin, gas stations, tourist attractions, etc.
     */
    POI,

    /**
     * Outdoor physical location defined by their name, civic location, and coordinates.
     * It is usually the second level of area details, above streets.
     */
    Address,

    /**
     * Polygon area boundary with an irregular shape. They are usually bound to a city,
     * state, or any region in the world, which are defined by law. They can also be
     * entertainment or tourist districts previously defined by a local government.
     * Parks or hiking areas defined by their entrances are other types of areas. It is
     * also possible for a POI in the map data to be of type area.
     *
     * Any area that represents a street is named "street" type.
     */
    Area,

    /**
     * Roads or sidewalks, which are routes that the users take with a car, or on foot.
     */
    Street,

    /**
     * Represents an unknown type of location.
     */
    Unknown
}
