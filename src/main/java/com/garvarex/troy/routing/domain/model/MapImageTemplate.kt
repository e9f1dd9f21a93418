/*
 * Pairs a template type name with the route stop data it renders.
 */
package com.garvarex.troy.routing.domain.model

data class MapImageTemplate(
    /** The type of template represented by this object. */
    val type: String,

    /** The actual data to be rendered by the map layer. */
    val data: RouteStopTemplateData
)
