/*
 * Sealed parent of map items, each reporting its GeoBox through a MapItemReferenceResolver.
 */
package com.garvarex.troy.routing.domain.model

import com.here.sdk.core.GeoBox

sealed interface MapRepresentation {

    fun boundingBox(resolver: MapItemReferenceResolver): GeoBox?
}
