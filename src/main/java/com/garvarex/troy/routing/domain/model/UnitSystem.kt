/*
 * Names three unit systems, British, Imperial and Metric, as separate choices.
 */
package com.garvarex.troy.routing.domain.model

enum class UnitSystem {
    British,
    Imperial,
    Metric
}
