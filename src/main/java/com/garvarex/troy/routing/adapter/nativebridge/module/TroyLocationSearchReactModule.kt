/*
 * Exposes location search to JavaScript as a React Native native module. Each bridge method turns
 * the raw search-center string into a domain value, calls the injected LocationSearchModule, and
 * converts the domain results back into bridge maps. Every call runs inside settle together with
 * the caller's Promise, and the Job that settle returns is handed back, which ties the work to
 * this module's own coroutine scope. The three converters are created once and shared by every
 * call.
 */
package com.garvarex.troy.routing.adapter.nativebridge.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.garvarex.troy.routing.adapter.nativebridge.converter.ListReadableMapConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.MapLocationConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.SearchCenterConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.SearchSuggestionConverter
import com.garvarex.troy.routing.adapter.nativebridge.util.settle
import com.garvarex.troy.routing.domain.model.MapLocation
import com.garvarex.troy.routing.domain.model.SearchSuggestion
import com.garvarex.troy.routing.domain.module.LocationSearchModule
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

@ReactModule(name = TroyLocationSearchReactModule.TAG)
class TroyLocationSearchReactModule(
    private val reactContext: ReactApplicationContext,
    private val locationSearchModule: LocationSearchModule,
    parent: CoroutineContext
) : ReactContextBaseJavaModule(reactContext), CoroutineScope {

    private val log = AndroidLogger("[TroyRouting][$TAG]").apply { v("init") }

    /**
     * Adding a new Job replaces any Job carried by parent, so coroutines started here share this
     * module's own Job while keeping parent's dispatcher and other elements.
     */
    override val coroutineContext: CoroutineContext = parent + Job()

    private val searchCenterConverter = SearchCenterConverter()
    /**
     * Wraps the per-item converter so that a whole list of MapLocation results is converted in one
     * step; searchByAddress and searchByString both rely on it.
     */
    private val mapLocationListConverter: ListReadableMapConverter<MapLocation, WritableMap> =
        ListReadableMapConverter(MapLocationConverter())
    private val searchSuggestionConverter: ListReadableMapConverter<SearchSuggestion, ReadableMap> =
        ListReadableMapConverter(SearchSuggestionConverter())

    /**
     * React Native registers the module under this name, which matches the TAG given to the
     * ReactModule annotation.
     */
    override fun getName(): String {
        return TAG
    }

    override fun invalidate() {
        super.invalidate()
        cancel()
    }

    @ReactMethod
    fun searchByAddress(addressText: String, searchCenter: String, promise: Promise): Job {
        return settle(promise) {
            log.v("searchByAddress")
            // This local shadows the raw string parameter, so the search call below gets the
            // converted center, not the JavaScript string.
            val searchCenter = searchCenterConverter.convertInbound(searchCenter)
            val result = locationSearchModule.searchByAddress(addressText, searchCenter)
            return@settle mapLocationListConverter.convertOutbound(result)
        }
    }

    @ReactMethod
    fun searchByString(
        query: String,
        searchCenter: String,
        searchRadiusMeters: Int,
        promise: Promise
    ): Job {
        return settle(promise) {
            log.v("searchByString")
            val searchCenter = searchCenterConverter.convertInbound(searchCenter)
            val result = locationSearchModule.searchByString(query, searchCenter, searchRadiusMeters)
            return@settle mapLocationListConverter.convertOutbound(result)
        }
    }

    @ReactMethod
    fun suggestByString(
        query: String,
        searchCenter: String,
        searchRadiusMeters: Int,
        promise: Promise
    ): Job {
        return settle(promise) {
            log.v("searchByString")
            val searchCenter = searchCenterConverter.convertInbound(searchCenter)
            // Suggestions use their own list converter because the result items are
            // SearchSuggestion rather than MapLocation.
            val result = locationSearchModule.suggestByText(query, searchCenter, searchRadiusMeters)
            return@settle searchSuggestionConverter.convertOutbound(result)
        }
    }

    companion object {
        const val TAG = "TroyLocationSearchReactModule"
    }

}
