/*
 * Closes the client socket after handling; its streams close with it.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.net.Socket

suspend fun closeClientAfterHandling(clientSocket: Socket) {
    clientSocket.close()
}
