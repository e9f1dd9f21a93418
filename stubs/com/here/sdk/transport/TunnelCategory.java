/* Stand-in for the HERE SDK's TunnelCategory (the real SDK is not served here): tunnel
 * restriction classes for dangerous goods, B least and E most restrictive. */
package com.here.sdk.transport;

public enum TunnelCategory {
    B,
    C,
    D,
    E
}
