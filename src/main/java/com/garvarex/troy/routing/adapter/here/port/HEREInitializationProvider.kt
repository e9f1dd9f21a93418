/*
 * Creates the process-wide HERE SDK engine once, using key credentials and optional proxy and
 * low-memory settings, and reports the outcome through a state flow and an event stream.
 * initialize is a suspend function that emits Starting, then Success or Failure, and returns the
 * same result it stores in the state. When the proxy config asks for it, the proxy manager
 * supplies a certificate path and a local port, and the engine is pointed at an HTTP proxy on the
 * loopback address. setProxyInfo later repoints an engine that already exists. It does nothing
 * until initialize has set the engine.
 */
package com.garvarex.troy.routing.adapter.here.port

import android.content.Context
import com.here.sdk.core.engine.AuthenticationMode
import com.here.sdk.core.engine.CertificateSettings
import com.here.sdk.core.engine.ProxySettings
import com.here.sdk.core.engine.SDKNativeEngine
import com.here.sdk.core.engine.SDKOptions
import com.here.sdk.core.errors.InstantiationErrorException
import com.garvarex.troy.routing.domain.model.LibraryInitConfig
import com.garvarex.troy.routing.domain.model.LibraryInitializationEvent
import com.garvarex.troy.routing.domain.port.InitializationProvider
import com.garvarex.troy.routing.domain.port.ProxyManager
import com.garvarex.troy.routing.utils.AndroidLogger
import java.net.InetAddress
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

internal class HEREInitializationProvider(
    private val proxyManager: ProxyManager,
) : InitializationProvider {

    private val log = AndroidLogger("[TroyRouting][HEREInitializationProvider]")

    private var engine: SDKNativeEngine? = null

    /**
     * True only after a successful initialize. It is never reset to false once set.
     */
    private val _state = MutableStateFlow(false)
    override val state: StateFlow<Boolean> = _state

    override fun isInit(): Boolean = _state.value

    /**
     * Replay of five lets a collector that subscribes late still see Starting and the final
     * Success or Failure of up to two attempts.
     */
    private val _event = MutableSharedFlow<LibraryInitializationEvent>(replay = 5)
    override val event: SharedFlow<LibraryInitializationEvent> = _event

    init {
        log.v("init")
    }

    override suspend fun initialize(
        libraryInitConfig: LibraryInitConfig, context: Context,
    ): Boolean {
        log.v("initialize")

        // Repeated calls after success return at once, without emitting events or building a
        // second engine.
        if (_state.value) {
            return true
        }

        _event.emit(LibraryInitializationEvent.Starting)

        try {
            log.d("creating new SDKNativeEngine")
            val authenticationMode = AuthenticationMode.withKeySecret(
                    libraryInitConfig.keyId, libraryInitConfig.keySecret
            )

            val options = SDKOptions(authenticationMode)

            libraryInitConfig.proxyConfig?.also {
                // A present config with shouldInitialize false skips proxy setup entirely. The
                // engine then starts with default network settings.
                if (!it.shouldInitialize) return@also
                try {
                    log.e("initializing proxy.")
                    // The returned certificate path, when not null, is attached as the certificate
                    // blob. Empty strings fill the two constructor arguments.
                    val p12Path = proxyManager.setup(libraryInitConfig.proxyConfig)
                    p12Path?.let {
                        // Init proxy certificate.
                        options.networkSettings.certificates =
                                CertificateSettings("", "").apply {
                                    certFileBlob = p12Path
                                }
                    }
                    // A null result from configure leaves proxySettings untouched. A result with a
                    // null port sets proxySettings to null.
                    proxyManager.configure(it)?.also { proxyInfo ->
                        val proxyPort = proxyInfo.port
                        val proxySettings = proxyPort?.let {

                            val portNumber = it.toInt()
                            // The proxy is always reached on the device's own loopback interface,
                            // and only the port comes from the proxy info.
                            val addr = InetAddress.getLoopbackAddress()

                            ProxySettings(
                                    ProxySettings.ProxyType.HTTP, addr, portNumber
                            ).also { settings ->
                                proxyInfo.authCredentials?.let { (username, password) ->
                                    settings.credentials = ProxySettings.Credentials(
                                        username, password
                                    )
                                }
                            }
                        }
                        options.networkSettings.proxySettings = proxySettings
                    }
                } catch (t: Throwable) {
                    // Any error in proxy setup, including a port that fails toInt, is logged and
                    // swallowed. Engine creation then goes on with whatever settings were already
                    // applied.
                    log.e("failed to initialize proxy")
                }
            }

            options.lowMemoryMode = libraryInitConfig.lowMemoryMode

            // makeSharedInstance registers the engine globally. It is then read back, because
            // other adapters fetch it through getSharedInstance.
            SDKNativeEngine.makeSharedInstance(context, options)
            engine = SDKNativeEngine.getSharedInstance()
            engine?.run {
                // Enable the flag to collect anonymous usage statistics
                enableUsageStats(true)
            }

            log.d("successfully created SDKNativeEngine")
        } catch (e: InstantiationErrorException) {
            log.e("failed to create SDKNativeEngine: $e")
            _state.value = false
            _event.emit(LibraryInitializationEvent.Failure(e.message ?: "No message"))
            return false
        }
        _state.value = true
        _event.emit(LibraryInitializationEvent.Success)
        return true
    }

    /**
     * This rebuilds the same loopback HTTP proxy as initialize, but on the live engine. A null
     * port clears the engine's proxy.
     */
    override fun setProxyInfo(info: ProxyManager.Info) {
        engine?.let { e ->
            val proxyPort = info.port
            val proxySettings = proxyPort?.let {

                val portNumber = it.toInt()
                val addr = InetAddress.getLoopbackAddress()

                ProxySettings(
                        ProxySettings.ProxyType.HTTP, addr, portNumber
                ).also { settings ->
                    info.authCredentials?.let { (username, password) ->
                        settings.credentials = ProxySettings.Credentials(
                            username, password
                        )
                    }
                }
            }
            e.proxySettings = proxySettings
        }
    }

}
