/*
 * Hands back the client socket's own output stream, unwrapped, for writing replies.
 */
package com.garvarex.troy.routing.adapter.here.port

import java.io.OutputStream
import java.net.Socket

fun proxyAuthWriter(clientSocket: Socket): OutputStream {
  return clientSocket.outputStream
}
