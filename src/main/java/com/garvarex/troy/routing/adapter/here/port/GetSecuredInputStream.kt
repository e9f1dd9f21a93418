/*
 * Returns the TLS socket's decrypted input stream; reading it first may trigger the handshake.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.io.InputStream
import javax.net.ssl.SSLSocket

suspend fun getSecuredInputStream(sslClientSocket: SSLSocket): InputStream {
    return sslClientSocket.getInputStream()
}
