/*
 * Closes the set of routing platform events to three kinds: library initialization, navigation,
 * and native errors that carry only a reason string.
 */
package com.garvarex.troy.routing.domain.model

sealed interface RoutingPlatformEvent {
  data class LibraryInitialization(val event: LibraryInitializationEvent) : RoutingPlatformEvent
  data class Navigation(val event: NavigationEvent) : RoutingPlatformEvent
  data class NativeError(val errorReason: String) : RoutingPlatformEvent
}
