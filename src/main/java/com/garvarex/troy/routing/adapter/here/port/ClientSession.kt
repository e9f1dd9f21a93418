/*
 * Suspending pass-through that gives an accepted socket to the proxy and adds no logic.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.net.Socket

/**
 * Handles one accepted client connection via [HttpsMitmProxy.handleClient].
 */
internal suspend fun handleClientSession(proxy: HttpsMitmProxy, clientSocket: Socket) {
  proxy.handleClient(clientSocket)
}
