/*
 * Marks route events as carrying a navigation route through WithNavRoute.
 */
package com.garvarex.troy.routing.domain.model

interface GenericRouteEvent : WithNavRoute
