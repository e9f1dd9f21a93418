/*
 * Closes the TLS socket, which also closes its input and output streams.
 */
package com.garvarex.troy.routing.adapter.here.port

import javax.net.ssl.SSLSocket

suspend fun closeSecuredClient(sslClientSocket: SSLSocket) {
    sslClientSocket.close()
}
