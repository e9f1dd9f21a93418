/*
 * Persists an EC private key and a PEM client certificate chain for each slot in the app's files
 * directory, under file names prefixed by alias. Private keys are encrypted with AES-GCM under a
 * 256-bit master key kept in the Android Keystore, and getOrCreateMasterKey creates that key on
 * first use. Storing and loading both fetch the master key first, so a key file decrypts only
 * while that master key still exists. Two slots let a new key and chain be written beside the
 * current ones.
 */
package com.garvarex.troy.mtls

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class ClientCertPersistenceManager(private val context: Context, private val alias: String) {
  /**
   * The name is derived from alias, so managers with different aliases never share a master key.
   */
  private val masterKeyAlias = "${alias}_master_key"
  private val masterKeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

  fun storePrivateKey(slot: Int, key: PrivateKey) {
    val masterKey = getOrCreateMasterKey()
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // No IV is passed, so the provider generates a fresh one, which must be saved with the
    // ciphertext.
    cipher.init(Cipher.ENCRYPT_MODE, masterKey)

    val encKey = cipher.doFinal(key.encoded)
    val file = File(context.filesDir, keyFile(slot))
    // Layout: IV length (4 bytes), IV, encrypted key
    FileOutputStream(file, false).use { fos ->
      fos.write(ByteBuffer.allocate(Integer.BYTES).putInt(cipher.iv.size).array())
      fos.write(cipher.iv)
      fos.write(encKey)
    }
  }

  fun loadPrivateKey(slot: Int): PrivateKey? {
    val file = File(context.filesDir, keyFile(slot))
    // A missing file returns null before any master key is fetched or created.
    if (!file.exists()) return null
    val masterKey = getOrCreateMasterKey()

    FileInputStream(file).use { fis ->
      val sizeBytes = ByteArray(Integer.BYTES)
      fis.read(sizeBytes)
      val iv = ByteArray(ByteBuffer.wrap(sizeBytes).int)
      fis.read(iv)

      // Everything after the IV is ciphertext plus the 128-bit GCM tag, which doFinal checks. An
      // altered file or a different master key makes it throw.
      val encoded = fis.readBytes()
      val cipher = Cipher.getInstance("AES/GCM/NoPadding")
      val spec = GCMParameterSpec(128, iv)
      cipher.init(Cipher.DECRYPT_MODE, masterKey, spec)

      val decrypted = cipher.doFinal(encoded)
      // The decrypted bytes are the PKCS#8 encoding written from key.encoded, and they are always
      // rebuilt as an EC key.
      return KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(decrypted))
    }
  }

  fun storeClientChain(slot: Int, chainPem: String) {
    val file = File(context.filesDir, certFile(slot))
    FileOutputStream(file, false).use { fos ->
      fos.write(chainPem.toByteArray(Charsets.UTF_8))
    }
  }

  fun loadClientChain(slot: Int): Array<Certificate>? {
    val file = File(context.filesDir, certFile(slot))
    if (!file.exists()) return null
    FileInputStream(file).use { fis ->
      val factory = CertificateFactory.getInstance("X.509")
      // Returns every certificate parsed from the stored PEM text.
      return factory.generateCertificates(fis.readBytes().inputStream()).toTypedArray()
    }
  }

  /**
   * Clears both files for one slot. File.delete returns false for a missing key file instead of
   * throwing.
   */
  fun deleteKeyAndCert(slot: Int) {
    File(context.filesDir, keyFile(slot)).delete()
    val chainFile = File(context.filesDir, certFile(slot))
    if (!chainFile.exists())  return
    chainFile.delete()
  }

  private fun getOrCreateMasterKey(): SecretKey  {
    // Reuses an existing entry, so keys stored earlier can still be decrypted.
    masterKeyStore.getKey(masterKeyAlias, null)?.let { return it as SecretKey }

    val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
    val spec = KeyGenParameterSpec
      .Builder(masterKeyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
      .setKeySize(256)
      .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
      .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
      .build()
    keyGen.init(spec)
    return keyGen.generateKey()
  }

  /**
   * For example, alias "x" and slot 1 give the files x_k1 and x_c1.
   */
  private fun keyFile(slot: Int): String = "${alias}_k$slot"
  private fun certFile(slot: Int): String = "${alias}_c$slot"
}
