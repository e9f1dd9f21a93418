/*
 * Holds a toll's fare options as a list, which may be empty.
 */
package com.garvarex.troy.routing.domain.model

data class Toll(
    val fareOptions: List<TollFare>,
)
