/* Stand-in for the HERE SDK's SearchOptions (the real SDK is not served here): result language and
 * the maximum number of results (null: 20). */
package com.here.sdk.search;

import com.here.sdk.core.LanguageCode;

public final class SearchOptions {
    public LanguageCode languageCode;
    public Integer maxItems;

    public SearchOptions() {
    }
}
