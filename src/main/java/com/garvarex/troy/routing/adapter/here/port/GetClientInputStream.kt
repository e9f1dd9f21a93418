/*
 * Returns the socket's input stream; closing that stream closes the socket.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.io.InputStream
import java.net.Socket

suspend fun getClientInputStream(clientSocket: Socket): InputStream {
    return clientSocket.getInputStream()
}
