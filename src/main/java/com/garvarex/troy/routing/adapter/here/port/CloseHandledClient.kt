/*
 * Closes the client socket, which in Java also closes its streams.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.net.Socket

suspend fun closeHandledClient(clientSocket: Socket) {
    clientSocket.close()
}
