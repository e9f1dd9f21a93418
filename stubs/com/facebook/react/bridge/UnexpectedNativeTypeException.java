/* Stand-in for React Native's UnexpectedNativeTypeException (React Native's bridge is not served
 * here): a ReadableMap/ReadableArray value read as the wrong type. */
package com.facebook.react.bridge;

public class UnexpectedNativeTypeException extends RuntimeException {
    public UnexpectedNativeTypeException(String msg) {
        super(msg);
    }
}
