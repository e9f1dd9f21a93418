/*
 * Wraps an accepted plain socket in a TLS socket from the given factory.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.net.Socket
import javax.net.ssl.SSLSocketFactory

/**
 * The host and port passed are the peer's own, read from the wrapped socket.
 */
suspend fun createSslClientSocket(sslSocketFactory: SSLSocketFactory, clientSocket: Socket): Socket {
    // Layers TLS over the already connected client socket; closing the TLS socket closes it too.
    return sslSocketFactory.createSocket(
        clientSocket,
        clientSocket.inetAddress.hostAddress,
        clientSocket.port,
        true
    )
}
