/*
 * Carries the values for filling in a route stop template, with colors kept as strings.
 */
package com.garvarex.troy.routing.domain.model

data class RouteStopTemplateData(
    val stopNumber: Int,
    val isCompleted: Boolean,
    val backgroundColor: String,
    val textColor: String,
    val borderColor: String,
    val width: Int,
    val height: Int,
    val fontSize: Int
)
