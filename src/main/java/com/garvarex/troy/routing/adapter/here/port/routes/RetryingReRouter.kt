/*
 * Retries routing after a failure: while the navigation state is a retrying routing failure, a
 * loop waits for a delay and then asks the base rerouter for a new route, over and over. Any other
 * state cancels the loop. Start and stop requests each run in their own coroutine, started at once
 * in the order the states arrive, and share retryJob under a mutex.
 */
package com.garvarex.troy.routing.adapter.here.port.routes

import com.garvarex.troy.routing.adapter.here.types.ReRouter
import com.garvarex.troy.routing.domain.model.NavigationState
import com.garvarex.troy.routing.domain.port.ConfigurationManager
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class RetryingReRouter(
    private val baseReRouter: ReRouter,
    navState: StateFlow<NavigationState>,
    private val config: ConfigurationManager,
    parent: CoroutineContext,
) : CoroutineScope {
    private val log = AndroidLogger("[TroyRouting][RetryingReRouter]").apply {
        v("init")
    }
    /**
     * A child Job of the parent's is combined with the parent context, so every coroutine launched
     * here, including the retry loop, is a child of that Job and ends with the parent.
     */
    override val coroutineContext = parent + Job(parent[Job])

    private val retryLock = Mutex()
    private var retryJob: Job? = null

    init {
        navState.onEach { state ->
            if (state is NavigationState.RoutingFailure && state.isRetrying) {
                startJob()
            } else {
                stopJob()
            }
        }.launchIn(this)
    }

    private fun startJob() {
        launch(start = CoroutineStart.UNDISPATCHED) {
            // The lock keeps the check of retryJob and its assignment from interleaving with a
            // concurrent stop.
            retryLock.withLock {
                log.v("startJob - in lock")
                // Only start a new retry loop if none is running.
                if (retryJob?.isCompleted != false) {
                    retryJob = launch {
                        while (isActive) {
                            // The delay is read on every pass, so a config change applies at the
                            // next wait. A null value falls back to 15 seconds. The first reroute
                            // only happens after one full delay.
                            val delayTime = config.value.routerConfig.failureRetryDelay ?: RETRY_INTERVAL

                            delay(delayTime)

                            log.v("RETRY_INTERVAL elapsed, triggering reroute")
                            baseReRouter.triggerReRoute()
                        }
                    }
                }
            }
        }
    }

    private fun stopJob() {
        launch(start = CoroutineStart.UNDISPATCHED) {
            retryLock.withLock {
                log.v("stopJob - in lock")
                // Cancelling interrupts the pending delay, so no further reroute is triggered.
                retryJob?.cancel()
                retryJob = null
            }
        }
    }

    private companion object {
        val RETRY_INTERVAL = 15.seconds
    }
}
