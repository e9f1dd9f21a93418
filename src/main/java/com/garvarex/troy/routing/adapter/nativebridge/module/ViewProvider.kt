package com.garvarex.troy.routing.adapter.nativebridge.module

import android.content.Context
import android.view.View

/**
 * Because troy views need context, we register them later once we have context for inflation
 * **/
public interface ViewProvider {
    /**
     * Define this method as pass to [LayoutInflater.inflate] call, passing argument [context] to inflater.
     **/
    public fun getView(context: Context): View?
}
