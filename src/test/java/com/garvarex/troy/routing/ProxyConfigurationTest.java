/*
 * Checks that the routing library's proxy, once enabled through updateProxyConfiguration,
 * intercepts HTTPS to matching hosts, rewrites the requests to a local upstream and requires basic
 * proxy credentials. A JDK HttpServer on an ephemeral loopback port records the path and the
 * context header of each request it receives. The test reads the proxy address and credentials
 * from the engine, trusts the proxy's CA, and sends a request through the proxy with OkHttp. A raw
 * CONNECT with a wrong password must be answered with 407.
 */
package com.garvarex.troy.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.host.Host;
import com.here.sdk.core.engine.ProxySettings;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the engine's traffic goes through the loopback MITM proxy to the rewrite prefix. */
@RunWith(RobolectricTestRunner.class)
public class ProxyConfigurationTest {
    @Test
    public void rewritesMatchingHostsToThePrefixBehindBasicAuth() throws Exception {
        // Port 0 picks a free ephemeral port, which is read back later through
        // getAddress().getPort() to build the rewrite prefix.
        HttpServer upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Slot 0 holds the request URI and slot 1 the context header; an array is used so the
        // handler lambda can write to it.
        String[] seen = new String[2];
        upstream.createContext("/", exchange -> {
            seen[0] = exchange.getRequestURI().toString();
            seen[1] = exchange.getRequestHeaders().getFirst("X-Garvarex-Commercial-Nav-Context");
            // Content length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        upstream.start();
        String ca = resource("proxy-ca.pem");
        // The same JSON object serves both calls: it is created disabled for initializeLibrary,
        // then mutated with put to enabled plus rewrite settings before updateProxyConfiguration
        // serialises it again.
        JSONObject proxy = new JSONObject().put("shouldInitialize", true).put("caCertificate", ca)
                .put("caPrivateKey", resource("proxy-ca-key.pem")).put("enabled", false);
        Host host = new Host().boot();
        host.run("TroyCommercialRoutingReactModule.initializeLibrary(" + new JSONObject().put("keyId", "k")
                .put("keySecret", "s").put("proxyConfig", proxy) + ")");
        proxy.put("enabled", true).put("rewriteEligibleHostSuffixes", new org.json.JSONArray().put(".hereapi.example"))
                .put("rewritePrefixUrl", "http://127.0.0.1:" + upstream.getAddress().getPort() + "/relay")
                .put("headerCommercialNavContext", "fleet-42");
        List<String> out = host.run("TroyCommercialRoutingReactModule.updateProxyConfiguration(" + proxy + ")");
        assertTrue(out.contains("resolve TroyCommercialRoutingReactModule.updateProxyConfiguration null"));

        // The engine's shared instance carries the proxy settings the update applied; only their
        // address, port and credentials are used below.
        ProxySettings settings = SDKNativeEngine.getSharedInstance().getProxySettings();
        assertTrue(settings.address.isLoopbackAddress());
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty keystore, so the only trusted certificate is the test
        // CA. The TLS handshake through the proxy therefore succeeds only if the proxy presents a
        // certificate chained to that CA.
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(ca.getBytes(StandardCharsets.UTF_8))));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // OkHttp calls the proxyAuthenticator when the proxy answers 407, and retries the request
        // with a Proxy-Authorization header built from the engine's username and password.
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.address, settings.port)))
                .proxyAuthenticator((route, response) -> response.request().newBuilder().header("Proxy-Authorization",
                        Credentials.basic(settings.credentials.username, settings.credentials.password)).build())
                .sslSocketFactory(tls.getSocketFactory(), (X509TrustManager) trust.getTrustManagers()[0]).build();
        // The host name ends with the configured suffix ".hereapi.example", so this request is
        // eligible for rewriting.
        try (Response response = client.newCall(new Request.Builder().url("https://tiles.hereapi.example/v3/tile?z=12").build()).execute()) {
            assertEquals("ok", response.body().string());
        }
        // The rewritten path is the prefix path "/relay", then "/https:/", then host:443, then the
        // original path and query.
        assertEquals("/relay/https:/tiles.hereapi.example:443/v3/tile?z=12", seen[0]);
        assertEquals("fleet-42", seen[1]);

        try (Socket socket = new Socket(settings.address, settings.port)) {
            // The header is sent by hand with the right username and a wrong password, to test the
            // proxy's own check rather than OkHttp's retry.
            socket.getOutputStream().write(("CONNECT tiles.hereapi.example:443 HTTP/1.1\r\nProxy-Authorization: "
                    + Credentials.basic(settings.credentials.username, "wrong") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // "HTTP/1.1 407" is exactly 12 bytes (9 for "HTTP/1.1 " and 3 for the code), so
            // reading 12 bytes captures the status.
            assertTrue(new String(socket.getInputStream().readNBytes(12), StandardCharsets.ISO_8859_1).endsWith(" 407"));
        }
        upstream.stop(0);
    }

    /**
     * Loads the file from the classpath relative to this class's package; a missing resource gives
     * a null stream, which throws and fails the test.
     */
    private static String resource(String name) throws Exception {
        try (InputStream in = ProxyConfigurationTest.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
