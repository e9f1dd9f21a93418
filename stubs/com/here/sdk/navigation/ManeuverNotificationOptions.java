/* Stand-in for the HERE SDK's ManeuverNotificationOptions (the real SDK is not served here): the
 * language and units of the voice guidance texts. */
package com.here.sdk.navigation;

import com.here.sdk.core.LanguageCode;
import com.here.sdk.core.UnitSystem;

public final class ManeuverNotificationOptions {
    public LanguageCode language = LanguageCode.EN_US;
    public UnitSystem unitSystem = UnitSystem.METRIC;
}
