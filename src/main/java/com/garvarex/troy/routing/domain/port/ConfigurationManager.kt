/*
 * Exposes the current routing platform configuration as a state flow and accepts changes through
 * update.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.ConfigurationUpdate
import com.garvarex.troy.routing.domain.model.RoutingPlatformConfiguration
import kotlinx.coroutines.flow.StateFlow

interface ConfigurationManager: StateFlow<RoutingPlatformConfiguration> {
  fun update(configChange: ConfigurationUpdate)
}
