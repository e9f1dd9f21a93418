/*
 * Helpers for a certificate signing request. parseSubject turns a JS map into an X.500 subject,
 * and csrToPem renders a finished request as PEM text.
 */
package com.garvarex.troy.mtls

import com.facebook.react.bridge.ReadableMap
import java.io.StringWriter
import javax.security.auth.x500.X500Principal
import org.bouncycastle.pkcs.PKCS10CertificationRequest
import org.bouncycastle.util.io.pem.PemObject
import org.bouncycastle.util.io.pem.PemWriter

internal object MtlsCertHelper {
  fun parseSubject(subject: ReadableMap): X500Principal? {
    // Returns null when commonName or organizationUnit is null. All other subject fields are
    // fixed.
    val cn = subject.getString("commonName") ?: return null
    val ou = subject.getString("organizationUnit") ?: return null
    return X500Principal("C=US, ST=California, L=San Francisco, O=Example Fleet Co, CN=$cn, OU=$ou")
  }

  fun csrToPem(csr: PKCS10CertificationRequest): String? {
    return try {
      val pemObject = PemObject("CERTIFICATE REQUEST", csr.encoded)
      val writer = StringWriter()
      PemWriter(writer).use { it.writeObject(pemObject) }
      writer.toString()
    } catch (e: Exception) {
      null
    }
  }
}
