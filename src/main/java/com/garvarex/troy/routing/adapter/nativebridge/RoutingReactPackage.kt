/*
 * Registers the routing native modules and view managers with React Native, which calls
 * createNativeModules and createViewManagers on a registered package. Modules and views are built
 * from the object returned by LibraryProvider.getLibrary(reactContext), and all of them share
 * LibraryProvider.dispatcher. The view managers receive factories that run each time a view is
 * created with its themed context. HERE-backed views are built inside runCatching, so a failure
 * logs an error and an EmptyView is wrapped in the Library view instead.
 */
package com.garvarex.troy.routing.adapter.nativebridge

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.garvarex.troy.routing.adapter.here.module.HERERoutingMapView
import com.garvarex.troy.routing.adapter.here.module.HEREShieldIconView
import com.garvarex.troy.routing.adapter.here.port.HERESearchEngine
import com.garvarex.troy.routing.adapter.here.port.ViewMapSession
import com.garvarex.troy.routing.adapter.nativebridge.module.EmptyView
import com.garvarex.troy.routing.adapter.nativebridge.module.TroyCommercialRoutingReactModule
import com.garvarex.troy.routing.adapter.nativebridge.module.TroyLocationSearchReactModule
import com.garvarex.troy.routing.adapter.nativebridge.module.TroyRoutingMapReactViewManager
import com.garvarex.troy.routing.adapter.nativebridge.module.TroyRoutingMapView
import com.garvarex.troy.routing.adapter.nativebridge.module.TroyShieldIconReactModule
import com.garvarex.troy.routing.adapter.nativebridge.module.TroyShieldIconReactViewManager
import com.garvarex.troy.routing.adapter.nativebridge.module.TroyShieldIconView
import com.garvarex.troy.routing.lib.module.LibraryCommercialRoutingModule
import com.garvarex.troy.routing.lib.module.LibraryLocationSearchModule
import com.garvarex.troy.routing.lib.module.LibraryProvider
import com.garvarex.troy.routing.lib.module.LibraryRoutingMapView
import com.garvarex.troy.routing.lib.module.LibraryShieldIconView
import com.garvarex.troy.routing.utils.AndroidLogger

class RoutingReactPackage : ReactPackage {

    /**
     * The bracketed prefix tags every log line from this package.
     */
    private val log = AndroidLogger("[TroyRouting][RoutingReactPackage]")

    init {
        log.v("init")
    }

    /**
     * Both library-backed modules call getLibrary with the same reactContext and receive the same
     * dispatcher.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            TroyCommercialRoutingReactModule(
                reactContext,
                LibraryCommercialRoutingModule(LibraryProvider.getLibrary(reactContext)),
                LibraryProvider.dispatcher
            ),
            TroyShieldIconReactModule(reactContext),
            TroyLocationSearchReactModule(
                reactContext,
                LibraryLocationSearchModule(LibraryProvider.getLibrary(reactContext)),
                LibraryProvider.dispatcher
            )
        )

    /**
     * The factories run lazily at each view creation, not when the managers are built, so library
     * or HERE failures surface per view.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(
            TroyRoutingMapReactViewManager(
                constructor = { themedContext ->
                    LibraryRoutingMapView(
                        themedContext,
                        // Falls back to an empty view when the HERE map view cannot be created
                        runCatching {
                            // runCatching catches anything thrown here, including a failing
                            // getLibrary, a ClassCastException when searchEngine is not a
                            // HERESearchEngine, or a constructor error.
                            HERERoutingMapView(
                                LibraryProvider.getLibrary(reactContext).mapSession,
                                LibraryProvider.getLibrary(reactContext).searchEngine as HERESearchEngine,
                                LibraryProvider.getLibrary(reactContext).configurationManager,
                                LibraryProvider.getLibrary(reactContext).state,
                                LibraryProvider.dispatcher
                            )
                        }.getOrElse {
                            // The message embeds the throwable's string form, which gives its
                            // class and message.
                            log.e("Failed to initialize HERERoutingMapView due to: $it")
                            // The EmptyView takes the HERE view's place, and the dispatcher is
                            // still passed to LibraryRoutingMapView.
                            EmptyView()
                        },
                        LibraryProvider.dispatcher
                    )
                }
            ),
            TroyShieldIconReactViewManager(
                constructor = { themedContext ->
                    LibraryShieldIconView(
                        themedContext,
                        runCatching {
                            // This throws when mapSession is not a ViewMapSession or its mapView
                            // is still null, and getOrElse below catches both cases.
                            HEREShieldIconView(
                                themedContext,
                                (LibraryProvider.getLibrary(reactContext).mapSession as ViewMapSession).mapView!!.mapContext
                            )
                        }.getOrElse {
                            // Unlike the map view fallback, this log omits the caught throwable.
                            log.e("Failed to create ShieldIconView")
                            EmptyView()
                        }
                    )
                }
            )
        )
}
