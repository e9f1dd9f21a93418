/*
 * Closes the client socket after HTTPS work, closing its streams too.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.net.Socket

suspend fun closeClientSocketAfterHttps(clientSocket: Socket) {
    clientSocket.close()
}
