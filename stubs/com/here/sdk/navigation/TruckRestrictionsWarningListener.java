/* Stand-in for the HERE SDK's TruckRestrictionsWarningListener (the real SDK is not served here): receives truck restriction warnings. */
package com.here.sdk.navigation;

import java.util.List;

public interface TruckRestrictionsWarningListener {
    void onTruckRestrictionsWarningUpdated(List<TruckRestrictionWarning> warnings);
}
