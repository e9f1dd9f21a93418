/*
 * Closes the client socket, ending the connection and its streams.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.net.Socket

suspend fun closeAuthRejectedClient(clientSocket: Socket) {
    clientSocket.close()
}
