/*
 * Returns the socket's output stream; closing that stream closes the socket.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.io.OutputStream
import java.net.Socket

suspend fun getClientOutputStream(clientSocket: Socket): OutputStream {
    return clientSocket.getOutputStream()
}
