/*
 * Keeps the current routing platform configuration in a state flow, and delegates StateFlow to it
 * so callers can read and collect it directly. update stores a copy of the configuration that
 * differs only in the field the given change names. Collectors get the new value when it differs
 * from the old one. No other method writes the flow.
 */
package com.garvarex.troy.routing.domain.types

import com.garvarex.troy.routing.domain.model.ConfigurationUpdate
import com.garvarex.troy.routing.domain.model.RoutingPlatformConfiguration
import com.garvarex.troy.routing.domain.port.ConfigurationManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Default implementation of the [ConfigurationManager].
 */
class RoutingPlatformConfigurationManager private constructor(
    private val configuration: MutableStateFlow<RoutingPlatformConfiguration>,
) : ConfigurationManager, StateFlow<RoutingPlatformConfiguration> by configuration {

    /**
     * The public constructor always starts from the default configuration; keeping the flow
     * private leaves update as the only writer.
     */
    constructor() : this(MutableStateFlow(RoutingPlatformConfiguration.defaultRoutingPlatformConfiguration()))

    override fun update(configChange: ConfigurationUpdate) {
        when (configChange) {
            is ConfigurationUpdate.LanguageChange -> {
                configuration.value = configuration.value.copy(language = configChange.locale)
            }
            is ConfigurationUpdate.UnitSystemChange -> {
                configuration.value = configuration.value.copy(unitSystem = configChange.unitSystem)
            }
            is ConfigurationUpdate.AllowsDevChange -> {
                configuration.value = configuration.value.copy(allowsDev = configChange.allowsDev)
            }
            is ConfigurationUpdate.AuthChange -> {
                configuration.value = configuration.value.copy(authTokens = configChange.authTokens)
            }
            is ConfigurationUpdate.RouterConfigChange -> {
                // Router settings are not set directly: the current routerConfig and the change
                // are passed to coalesce.
                configuration.value = configuration.value.copy(
                    routerConfig = configuration.value.routerConfig.coalesce(configChange.config)
                )
            }
        }
    }
}
