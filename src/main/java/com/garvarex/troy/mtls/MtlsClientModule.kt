/*
 * Sends protobuf POST requests over mutual TLS on behalf of React Native. addHost builds one
 * OkHttpClient per host from the CA trust store and the owner's identity store, and caches it.
 * postProtobuf picks the cached client by the URL's host, decodes the base64 body, runs the call
 * synchronously and resolves with the status and a base64 body. addHost can only succeed once
 * CertOwnerManager knows the owner.
 */
package com.garvarex.troy.mtls

import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.net.URI
import java.security.cert.CertificateFactory
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class MtlsClientModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {
  /**
   * Keyed by host name only, without the port or scheme.
   */
  private val hosts: HashMap<String, OkHttpClient> = HashMap()

  private val certFactory = CertificateFactory.getInstance("X.509")

  override fun getName(): String {
    return "MtlsClientReactModule"
  }

  @ReactMethod
  fun addHost(mtlsClientHostInfo: ReadableMap, promise: Promise) {
    try {
      val parsedMtlsClientHostInfo = this.parseHostInfo(mtlsClientHostInfo)

      // A host that is already registered resolves at once without rebuilding its client, even if
      // a different owner name is passed.
      if (hosts[parsedMtlsClientHostInfo.host] != null) {
        promise.resolve(null)
        return
      }

      val certOwner = CertOwnerManager.get(parsedMtlsClientHostInfo.name)
      // This checks only that the owner exists, not that its identity store holds a key.
      if (certOwner == null) {
        promise.reject("MTLS_ADDHOST_ERROR", "no certificates have been added for " + parsedMtlsClientHostInfo.name)
        return
      }

      val tmf = TrustManagerFactory.getInstance("X509")
      // Server certificates are trusted only if they chain to the CAs that CaCertificates holds.
      tmf.init(CaCertificates.trustChainStore)

      val kmf = KeyManagerFactory.getInstance("X509")
      // A null key password matches the null password used when the certificate manager sets the
      // key entry.
      kmf.init(certOwner.identityStore, null)

      val sslContext = SSLContext.getInstance("TLSv1.3")
      sslContext.init(kmf.keyManagers, tmf.trustManagers, null)

      // Configure client
      hosts[parsedMtlsClientHostInfo.host] = OkHttpClient.Builder()
          .sslSocketFactory(sslContext.socketFactory, tmf.trustManagers[0] as X509TrustManager)
          .build()

      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun postProtobuf(url: String, bodyBase64Str: String, promise: Promise) {
    try {
      val body = Base64.decode(bodyBase64Str, Base64.DEFAULT)
      // A URL without a host yields a null host, so the lookup misses and the call is rejected. A
      // malformed URL throws and is caught below.
      val host = URI(url).host
      val client = hosts[host] ?: run {
        promise.reject(Exception("no http client found for host: $host"))
        return
      }

      val request = Request.Builder()
        .url(url)
        .addHeader("Content-Type", "application/x-protobuf")
        .post(body.toRequestBody())
        .build()

      // execute blocks the calling thread until the response arrives. use closes the response on
      // every path, including the early return.
      client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
          // For a non-2xx status, the error body is read into the rejection message.
          promise.reject(Exception("non-ok status code was received: ${response.code} - ${response.body?.string()}"))
          return
        }
        // A missing body gives null data, which MtlsClientResponse passes on as a null string.
        val bodyBytes = response.body?.bytes()
        val mtlsClientResponse = MtlsClientResponse(statusCode = response.code, data = bodyBytes)
        promise.resolve(mtlsClientResponse.toReadableMap())
      }
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  private fun parseHostInfo(mtlsClientHostInfo: ReadableMap): MtlsClientHostInfo {
    return MtlsClientHostInfo(
      name = mtlsClientHostInfo.getString("name") ?: throw Exception("missing host info: name"),
      host = mtlsClientHostInfo.getString("host") ?: throw Exception("missing host info: host"),
    )
  }

  companion object {
    val protobufMediaType: MediaType = "application/x-protobuf".toMediaType()
  }
}
