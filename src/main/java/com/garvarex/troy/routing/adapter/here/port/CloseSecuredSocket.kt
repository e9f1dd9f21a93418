/*
 * Closes the TLS socket together with its input and output streams.
 */
package com.garvarex.troy.routing.adapter.here.port

import javax.net.ssl.SSLSocket

suspend fun closeSecuredSocket(sslClientSocket: SSLSocket) {
    sslClientSocket.close()
}
