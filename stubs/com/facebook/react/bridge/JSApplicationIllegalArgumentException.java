/* Stand-in for React Native's JSApplicationIllegalArgumentException (React Native's bridge is not
 * served here): a bad argument from JS. */
package com.facebook.react.bridge;

public class JSApplicationIllegalArgumentException extends RuntimeException {
    public JSApplicationIllegalArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
