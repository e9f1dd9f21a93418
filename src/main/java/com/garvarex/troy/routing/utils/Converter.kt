/*
 * Two-way conversion between a domain type (Inner) and an outside type (Outer). Each converter
 * overrides only the directions it supports; the other direction throws. The result* methods wrap
 * a conversion in runCatching. Inner and Outer may be nullable types.
 */
package com.garvarex.troy.routing.utils

interface Converter<Inner, Outer> {
    fun convertInbound(outerType: Outer): Inner =
        throw UnsupportedOperationException("${this::class.java.simpleName} has no inbound conversion")

    fun convertOutbound(innerType: Inner): Outer =
        throw UnsupportedOperationException("${this::class.java.simpleName} has no outbound conversion")

    fun resultInbound(outerType: Outer): Result<Inner> = runCatching { convertInbound(outerType) }

    fun resultOutbound(innerType: Inner): Result<Outer> = runCatching { convertOutbound(innerType) }
}
