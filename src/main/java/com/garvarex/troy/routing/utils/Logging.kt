/*
 * Builds an AndroidLogger tagged with the receiver's static type name and logs a verbose init line
 * on every call.
 */
package com.garvarex.troy.routing.utils

/**
 * An extension function to create a tagged logger for any class instance.
 * The tag is automatically generated based on the receiver type's simple name.
 * Example for a class named "MyService": "[TroyRouting][MyService]"
 */
inline fun <reified T> T.logger(): AndroidLogger {
    val tag = "[TroyRouting][${T::class.java.simpleName}]"
    return AndroidLogger(tag).also { it.v("init") }
}
