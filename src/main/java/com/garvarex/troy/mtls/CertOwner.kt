/*
 * Holds one owner's client identity state: an in-memory PKCS12 store, which of two slots is
 * active, and a persistence manager that is meant to be set once.
 */
package com.garvarex.troy.mtls

import java.security.KeyStore
import java.time.Instant

class CertOwner(
  val label: String,
) {
  val identityStore = KeyStore.getInstance("PKCS12").apply { load(null) }

  val slots = arrayOf(0, 1)
  var currentSlot: Int = 0
  var persistence: ClientCertPersistenceManager? = null
  var keyAlias: String = ""
  var notValidAfter: Instant? = null

  fun otherSlot(): Int {
    // With two slots this maps 0 to 1 and 1 to 0, so switchSlot alternates between them.
    return (currentSlot + 1) % slots.size
  }

  fun switchSlot() {
    currentSlot = otherSlot()
  }

  fun shouldSetCertPersistenceManager(): Boolean {
    return persistence == null
  }

  fun setCertPersistenceManager(manager: ClientCertPersistenceManager) {
    persistence = manager
  }
}
