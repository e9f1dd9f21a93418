/*
 * Generic single-method callback that maps a parameter of type T to a result of type S.
 */
package com.garvarex.troy;

public interface OnActivityResultImplementation<S, T> {

    public S execute(T parameter);
}
