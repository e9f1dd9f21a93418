/* Stand-in for the HERE SDK's InstantiationErrorException (the real SDK is not served here):
 * thrown when an SDK object cannot be created from its input. */
package com.here.sdk.core.errors;

public class InstantiationErrorException extends Exception {
    public InstantiationErrorException(String message) {
        super(message);
    }
}
