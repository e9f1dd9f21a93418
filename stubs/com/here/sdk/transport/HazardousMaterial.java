/* Stand-in for the HERE SDK's HazardousMaterial (the real SDK is not served here). */
package com.here.sdk.transport;

public enum HazardousMaterial {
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
