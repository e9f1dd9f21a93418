/*
 * Pairs a cert owner name with the host it serves.
 */
package com.garvarex.troy.mtls

data class MtlsClientHostInfo(val name: String, val host: String)
