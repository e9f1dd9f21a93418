/*
 * Forces the TLS handshake now instead of on first read or write.
 */
package com.garvarex.troy.routing.adapter.here.port

import javax.net.ssl.SSLSocket

suspend fun startSslHandshake(sslClientSocket: SSLSocket) {
    sslClientSocket.startHandshake()
}
