/*
 * Models each kind of configuration change as its own case of a sealed interface, so an exhaustive
 * when over an update needs no else branch.
 */
package com.garvarex.troy.routing.domain.model

import java.util.Locale

/**
 * Represents different types of configuration updates with their values.
 */
sealed interface ConfigurationUpdate {
    data class RouterConfigChange(val config: RouterConfig) : ConfigurationUpdate
    data class UnitSystemChange(val unitSystem: UnitSystem) : ConfigurationUpdate
    data class LanguageChange(val locale: Locale) : ConfigurationUpdate
    data class AllowsDevChange(val allowsDev: Boolean) : ConfigurationUpdate
    /**
     * authTokens is nullable, so an update may carry no tokens at all.
     */
    data class AuthChange(val authTokens: AuthTokens?) : ConfigurationUpdate
}
