/* Stand-in for React Native's NoSuchKeyException (React Native's bridge is not served here): a
 * ReadableMap read of a key it does not have. */
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String msg) {
        super(msg);
    }
}
