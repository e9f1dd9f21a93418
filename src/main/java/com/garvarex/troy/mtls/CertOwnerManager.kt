/*
 * Keeps a process-wide registry of CertOwner objects keyed by label. getOrCreate builds an owner
 * on first use, so later lookups share its identity store.
 */
package com.garvarex.troy.mtls

import java.security.KeyStore

object CertOwnerManager {
  private val ownerMap = HashMap<String, CertOwner>()

  fun set(owner: String, info: CertOwner) {
    ownerMap[owner] = info
  }

  fun get(owner: String): CertOwner? {
    return ownerMap[owner]
  }

  fun getOrCreate(owner: String): CertOwner {
    if (ownerMap[owner] == null) {
      ownerMap[owner] = CertOwner(owner)
    }
    return ownerMap[owner]!!
  }

  fun getIdentity(owner: String): KeyStore? {
    return ownerMap[owner]?.identityStore
  }
}
