/* Stand-in for React Native's Promise (React Native's bridge is not served here): the JS promise
 * a module method settles, in the forms the modules call. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, String message, Throwable throwable);

    void reject(Throwable throwable);
}
