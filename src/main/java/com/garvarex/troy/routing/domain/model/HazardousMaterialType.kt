/*
 * Enumerates hazardous material categories, with OTHER covering anything not listed.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Hazardous material types
 */
enum class HazardousMaterialType {
    COMBUSTIBLE,
    CORROSIVE,
    EXPLOSIVE,
    FLAMMABLE,
    GAS,
    HARMFUL_TO_WATER,
    ORGANIC,
    POISON,
    POISONOUS_INHALATION,
    RADIOACTIVE,
    OTHER
}
