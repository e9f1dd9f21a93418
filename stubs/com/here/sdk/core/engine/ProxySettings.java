/* Stand-in for the HERE SDK's ProxySettings (the real SDK is not served here): the proxy the
 * engine's network requests go through. */
package com.here.sdk.core.engine;

import java.net.InetAddress;

public final class ProxySettings {
    public enum ProxyType {
        HTTP,
        HTTPS,
        SOCKS4,
        SOCKS4A,
        SOCKS5,
        SOCKS5_HOSTNAME
    }

    public static final class Credentials {
        public String username;
        public String password;

        public Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    public ProxyType type;
    public InetAddress address;
    public int port;
    public Credentials credentials;

    public ProxySettings(ProxyType type, InetAddress address, int port) {
        this.type = type;
        this.address = address;
        this.port = port;
    }
}
