/* Stand-in for React Native's PromiseImpl (React Native's bridge is not served here): a Promise
 * that settles through two callbacks; the reject callback gets a map {code, message}, the code
 * EUNSPECIFIED where none is given. Only the first settlement counts. */
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private Callback resolve;
    private Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public synchronized void resolve(Object value) {
        if (resolve != null) {
            resolve.invoke(value);
        }
        resolve = null;
        reject = null;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, throwable.getMessage(), throwable);
    }

    @Override
    public synchronized void reject(String code, String message, Throwable throwable) {
        if (reject != null) {
            WritableMap error = new WritableNativeMap();
            error.putString("code", code != null ? code : "EUNSPECIFIED");
            error.putString("message", message != null ? message : (throwable != null ? throwable.toString() : null));
            reject.invoke(error);
        }
        resolve = null;
        reject = null;
    }
}
