/*
 * Feeds the routing library's provider ports into one shared RoutingPlatformState flow and one
 * RoutingPlatformEvent stream, and gates library calls on init and consent checks. Each
 * subscribeInto launches collectors in the given scope. Those collectors fold provider updates
 * into the shared state with copy, each overwriting only its own fields, and re-emit provider
 * events wrapped in RoutingPlatformEvent. Every subscribeInto returns its receiver so setup calls
 * can be chained. The collectors keep running until the scope is cancelled.
 */
package com.garvarex.troy.routing.adapter.here.module

import com.garvarex.troy.routing.adapter.here.converter.toGpsCoordinate
import com.garvarex.troy.routing.domain.model.LibraryInitializationState
import com.garvarex.troy.routing.domain.model.PositionListeningState
import com.garvarex.troy.routing.domain.model.RoutingPlatformEvent
import com.garvarex.troy.routing.domain.model.RoutingPlatformState
import com.garvarex.troy.routing.domain.model.UserAllowanceState
import com.garvarex.troy.routing.domain.module.CommercialNavLibrary
import com.garvarex.troy.routing.domain.port.ConsentProvider
import com.garvarex.troy.routing.domain.port.InitializationProvider
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.domain.port.NavigationSession
import com.garvarex.troy.routing.utils.throttleWithLeadingNonNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal fun InitializationProvider.subscribeInto(
    state: MutableStateFlow<RoutingPlatformState>,
    event: MutableSharedFlow<RoutingPlatformEvent>,
    scope: CoroutineScope,
):InitializationProvider{
    this.state.onEach {
        // A true value from the provider maps to Initialized and false to NotInitialized, passed
        // as copy's first positional parameter.
        state.value = state.value.copy(
            if(it) LibraryInitializationState.Initialized else LibraryInitializationState.NotInitialized
        )
    }.launchIn(scope)
    this.event.onEach {
        // emit suspends while the shared flow has no room, so a slow subscriber holds back this
        // collector.
        event.emit(RoutingPlatformEvent.LibraryInitialization(it))
    }.launchIn(scope)
    return this
}

internal fun ConsentProvider.subscribeInto(
    state: MutableStateFlow<RoutingPlatformState>,
    scope: CoroutineScope,
):ConsentProvider{
    this.state.onEach {
        state.value = state.value.copy(userTrackingConsent = it)
    }.launchIn(scope)
    return this
}

internal fun LocationProvider.subscribeInto(
    state: MutableStateFlow<RoutingPlatformState>,
    scope: CoroutineScope,
):LocationProvider{
    // Subscribing to locations implies the location permission was granted
    state.value = state.value.copy(
        positionListeningState = PositionListeningState.Listening(null),
        userLocationPermissions = UserAllowanceState.Granted
    )
    // Location updates are throttled to a 10 s window
    this.locations.throttleWithLeadingNonNull(10000L).onEach {
        // A null location or null coordinates gives Listening(null), the same value set before the
        // first update arrives.
        state.value = state.value.copy(
            positionListeningState = PositionListeningState.Listening(it?.coordinates?.toGpsCoordinate())
        )
    }.launchIn(scope)
    return this
}

internal fun NavigationSession.subscribeInto(
    state: MutableStateFlow<RoutingPlatformState>,
    event: MutableSharedFlow<RoutingPlatformEvent>,
    scope: CoroutineScope,
):NavigationSession{
    this.state.onEach {
        state.value = state.value.copy(navigationState = it)
    }.launchIn(scope)
    this.event.onEach {
        event.emit(RoutingPlatformEvent.Navigation(it))
    }.launchIn(scope)
    return this
}

/**
 * Runs block only when init reports initialised. Otherwise it throws a plain Throwable, which
 * handlers catching only Exception will not catch.
 */
fun <T> CommercialNavLibrary.verifyInit(block:()-> T):T{
    if(init.isInit()) return block()
    else throw Throwable("Library state, init:${init.isInit()}")
}

/**
 * Both conditions must hold. The message reports both flags, for example init:true, consent:false
 * when only consent is missing.
 */
fun <T> CommercialNavLibrary.verifyInitAndConsent(block:()-> T):T{
    if(init.isInit() && consent.hasConsent) return block()
    else throw Throwable("Library state, init:${init.isInit()}, consent:${consent.hasConsent}")
}
