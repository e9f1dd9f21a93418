/*
 * Builds one shared trust store of root certificates for a region. loadIntoKeyStore looks the
 * region up in a fixed map, reads each listed asset file as X.509, and stores the result under its
 * alias.
 */
package com.garvarex.troy.mtls

import android.content.Context
import java.security.KeyStore
import java.security.cert.CertificateFactory

object CaCertificates {
  // Root CA certificates per region, loaded from the app assets
  private val trustMap = hashMapOf(
    "us" to arrayOf(
      CaCertificate("us_mtls_root_ca", "us_mtls_root_ca.pem"),
    ),
    "eu" to arrayOf(
      CaCertificate("eu_mtls_root_ca", "eu_mtls_root_ca.pem"),
    ),
    "ca" to arrayOf(
      CaCertificate("ca_mtls_root_ca", "ca_mtls_root_ca.pem"),
    ),
  )

  /**
   * Starts empty, and entries build up across calls. Loading the same region again replaces
   * entries that have the same alias.
   */
  val trustChainStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }

  fun loadIntoKeyStore(context: Context, region: String) {
    // An unknown region, such as "jp", throws before any entry is added.
    val certs = trustMap.get(region) ?: throw Exception("invalid region " + region + " detected while loading CA certificates")
    for (cert in certs) {
      val certFactory = CertificateFactory.getInstance("X.509")
      context.assets.open(cert.file).use { fis ->
        trustChainStore.setCertificateEntry(cert.alias, certFactory.generateCertificate(fis))
      }
    }
  }
}
