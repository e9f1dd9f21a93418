/*
 * Manages a per-owner client certificate for mutual TLS and exposes it to React Native as
 * promise-based methods. The calls must come in order. initialize loads the CA certificates for a
 * region. certMustBeRenewed creates the owner and its persistence, finds a stored chain,
 * reinstalls that chain's key in the owner's identity store, and reports whether renewal is due.
 * generateCsr makes a P-256 key pair, stores its private key in the owner's other slot and returns
 * a PEM CSR. addNewCert stores the signed chain in that same slot, installs it, deletes the old
 * slot and switches slots, so a working key and cert exist at every step.
 */
package com.garvarex.troy.mtls

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.io.ByteArrayInputStream
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder

class MtlsCertificateManagerModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {
  /**
   * Reused by addNewCert to parse every PEM chain it receives.
   */
  private val certFactory = CertificateFactory.getInstance("X.509")

  override fun getName(): String {
    return "MtlsCertificateManagerReactModule"
  }

  @ReactMethod
  fun initialize(region: String, promise: Promise) {
    try {
      // Success resolves with null; any exception becomes a CERT_MANAGER_INIT_ERROR rejection
      // carrying the exception text.
      CaCertificates.loadIntoKeyStore(this.reactApplicationContext, region)
      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject("CERT_MANAGER_INIT_ERROR", e.toString())
    }
  }

  @ReactMethod
  fun certMustBeRenewed(owner: String, renewBeforeDays: Int, promise: Promise) {
    val now = Instant.now()
    // Only this method creates an owner; generateCsr, addNewCert and MtlsClientModule.addHost use
    // get and reject a missing owner, so this must be called first.
    val certOwner = CertOwnerManager.getOrCreate(owner)

    // Initialize persistence for this cert owner if necessary
    if (certOwner.shouldSetCertPersistenceManager()) {
      certOwner.setCertPersistenceManager(
          ClientCertPersistenceManager(this.reactApplicationContext, owner))
    }

    // Use the existing notValidAfter date if it has already been parsed
    if (certOwner.notValidAfter != null) {
      // Example: if notValidAfter is day 100 and renewBeforeDays is 30, renewDate is day 70, so a
      // call on day 71 resolves true and one on day 60 resolves false.
      val renewDate = certOwner.notValidAfter!!.minus(renewBeforeDays.toLong(), ChronoUnit.DAYS)
      // This cached path skips reloading the key, because the first uncached call or addNewCert
      // already set the identity store entry.
      promise.resolve(now.isAfter(renewDate))
      return
    }

    // Figure out which slot contains a valid cert for this owner
    val existingClientChain = determineCertSlot(certOwner)
    if (existingClientChain == null) {
      // No slot holds a chain, so no certificate has ever been issued and one must be requested.
      promise.resolve(true)
      return
    }

    // Use the "notAfter" date from the cert to determine if a renewal is necessary
    val clientCert = existingClientChain[0] as X509Certificate
    val notAfter = clientCert.notAfter.toInstant()
    // Cached so that later calls take the early path above without touching persistence.
    certOwner.notValidAfter = notAfter
    val renewDate = notAfter.minus(renewBeforeDays.toLong(), ChronoUnit.DAYS)

    // Re-retrieve the private key and initialize the identity store if the cert has not expired.
    // This could happen in cases where the app was restarted before renewal. We do not do this
    // if the cert has expired. In that case cert renewal is not possible.
    if (!now.isAfter(notAfter)) {

      // currentSlot was just set by determineCertSlot, so the key comes from the same slot as the
      // chain.
      val privateKey = certOwner.persistence!!.loadPrivateKey(certOwner.currentSlot)
      if (privateKey == null) {
        promise.reject(
            "CLIENT_CERT_KEY_MISSING",
            "key for existing client cert must exist. this is likely a corruption. reset phone data")
        return
      }

      val identityStore = certOwner.identityStore
      // Stored under the owner name with a null password, the same alias and password addNewCert
      // uses.
      identityStore.setKeyEntry(owner, privateKey, null, existingClientChain)
    }

    // An expired certificate also resolves true whenever renewBeforeDays is not negative, because
    // now is past both notAfter and renewDate.
    promise.resolve(now.isAfter(renewDate))
  }

  // Iterate through the persistence slots until we find a stored cert chain.
  private fun determineCertSlot(certOwner: CertOwner): Array<Certificate>? {
    // The first slot in certOwner.slots order that holds a chain wins. Setting currentSlot here is
    // a side effect that certMustBeRenewed relies on for the key lookup.
    for (i in certOwner.slots) {
      val chain = certOwner.persistence!!.loadClientChain(i)
      if (chain != null) {
        certOwner.currentSlot = i
        return chain
      }
    }

    return null
  }

  @ReactMethod
  fun generateCsr(owner: String, subjectMap: ReadableMap, promise: Promise) {
    // Uses get, not getOrCreate, so an owner unknown to certMustBeRenewed is rejected.
    val certOwner = CertOwnerManager.get(owner)
    if (certOwner == null) {
      promise.reject(
          "CSR_GENERATION_ERROR",
          "out of sequence call to generateCsr. certMustBeRenewed must be called first")
      return
    }

    val subject = MtlsCertHelper.parseSubject(subjectMap)
    if (subject == null) {
      promise.reject("CSR_GENERATION_ERROR", "failed to parse subject")
      return
    }

    // Key generation failures come back as null rather than an exception, so they become a
    // rejection here.
    val keyPair = generateKeyPairP256EcdsaSha256()
    if (keyPair == null) {
      promise.reject("CSR_GENERATION_ERROR", "failed to generate key pair for csr")
      return
    }

    // Store the private key of the new client cert that is about to be created
    certOwner.persistence!!.storePrivateKey(certOwner.otherSlot(), keyPair.private)

    // Create the CSR
    val csrBuilder = JcaPKCS10CertificationRequestBuilder(subject, keyPair.public)
    // The CSR is signed with the new private key using SHA512withECDSA, so the CA can check that
    // the requester holds the key matching the public key.
    val signer = JcaContentSignerBuilder("SHA512withECDSA").build(keyPair.private)
    val csr = csrBuilder.build(signer)

    val csrPem = MtlsCertHelper.csrToPem(csr)
    if (csrPem == null) {
      promise.reject("CSR_GENERATION_ERROR", "failed to convert csr to pem")
      return
    }

    // Resolve with PEM representation of csr
    promise.resolve(csrPem)
  }

  @ReactMethod
  fun addNewCert(owner: String, pemCertChain: String, promise: Promise) {
    // We expect generateCsr to have been called before this and so we should have a cert owner and
    // persistence manager.
    val certOwner = CertOwnerManager.get(owner)
    if (certOwner == null) {
      promise.reject(
          "CLIENT_CERT_ADD_ERROR",
          "no existing trace of csr found for this cert. call generateCsr first")
      return
    }

    try {
      // Convert the pem chain to a stream and parse it as X.509 certs.
      val inputStream = ByteArrayInputStream(pemCertChain.toByteArray(Charsets.UTF_8))
      // generateCertificates reads every concatenated PEM block in order, so index 0 is the first
      // certificate in the string.
      val newCertificateChain = certFactory.generateCertificates(inputStream).toTypedArray()

      // Store the cert chain that was generated from the newly signed client cert
      // The private key is already stored inside the generateCsr function
      certOwner.persistence!!.storeClientChain(certOwner.otherSlot(), pemCertChain)

      // Retrieve the private key and set it as the private key of the identity store
      val privateKey = certOwner.persistence!!.loadPrivateKey(certOwner.otherSlot())
      if (privateKey == null) {
        promise.reject("CLIENT_CERT_ADD_ERROR", "no key could be found for the new certificate")
        return
      }

      // This replaces the entry set by certMustBeRenewed under the same owner alias.
      certOwner.identityStore.setKeyEntry(owner, privateKey, null, newCertificateChain)

      // Now that the new certificate and private key have been set, we can safely delete the old
      // ones
      certOwner.persistence!!.deleteKeyAndCert(certOwner.currentSlot)

      // Now that all of the persistence has succeeded, we can flip the slot index. This ensures
      // that the next key generated will not overwrite the existing key
      certOwner.switchSlot()

      // Now that the new cert has been successfully added, we can update the notValidAfter field
      // from it.
      val clientCert = newCertificateChain[0] as X509Certificate
      certOwner.notValidAfter = clientCert.notAfter.toInstant()

      // All done! The new certificate and private key have been persisted.
      promise.resolve(null)
    } catch (e: Exception) {
      // Any parse or persistence exception rejects with its message. The slot switch happens only
      // once every earlier step has succeeded.
      promise.reject("CLIENT_CERT_ADD_ERROR", e.message)
      return
    }
  }

  // Generates an ECDSA key pair using the secp256r1 curve (NIST P-256)
  private fun generateKeyPairP256EcdsaSha256(): KeyPair? {
    return try {
      // Builds a P-256 EC key pair from a fresh SecureRandom. Any provider or parameter failure
      // returns null.
      val keyGen = KeyPairGenerator.getInstance("EC")
      val ecSpec = ECGenParameterSpec("secp256r1")
      val secureRandom = SecureRandom()
      keyGen.initialize(ecSpec, secureRandom)
      keyGen.generateKeyPair()
    } catch (e: Exception) {
      null
    }
  }
}
