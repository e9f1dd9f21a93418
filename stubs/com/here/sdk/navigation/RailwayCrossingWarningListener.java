/* Stand-in for the HERE SDK's RailwayCrossingWarningListener (the real SDK is not served here): receives railway crossing warnings. */
package com.here.sdk.navigation;

public interface RailwayCrossingWarningListener {
    void onRailwayCrossingWarningUpdated(RailwayCrossingWarning warning);
}
