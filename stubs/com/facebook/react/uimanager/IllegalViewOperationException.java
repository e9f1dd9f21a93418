/* Stand-in for React Native's IllegalViewOperationException (React Native is not served here): a
 * bad operation on a native view. */
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
    public IllegalViewOperationException(String msg) {
        super(msg);
    }
}
