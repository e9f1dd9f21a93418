/*
 * Holds the one CommercialNavLibrary of the process, built on first use from the application
 * context, and the coroutine context the routing modules, views, service and receiver run on.
 * The HERE SDK and the map views are driven from the main thread, so that is the dispatcher.
 */
package com.garvarex.troy.routing.lib.module

import android.content.Context
import com.garvarex.troy.routing.adapter.here.module.HERECommercialNavLibrary
import com.garvarex.troy.routing.domain.module.CommercialNavLibrary
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

object LibraryProvider {

    val dispatcher: CoroutineContext = Dispatchers.Main

    @Volatile
    private var library: CommercialNavLibrary? = null

    /**
     * Every call returns the same instance; only the first caller's context is used, through its
     * application context, so no Activity or service is held.
     */
    fun getLibrary(context: Context): CommercialNavLibrary =
        library ?: synchronized(this) {
            library ?: HERECommercialNavLibrary(context.applicationContext, dispatcher)
                .also { library = it }
        }
}
