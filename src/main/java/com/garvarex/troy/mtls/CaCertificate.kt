/*
 * Pairs a keystore alias with the asset file holding one root certificate.
 */
package com.garvarex.troy.mtls

data class CaCertificate(
  val alias: String,
  val file: String,
)
