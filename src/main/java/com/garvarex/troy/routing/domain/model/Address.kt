package com.garvarex.troy.routing.domain.model

/**
 * Domain model representing a structured address.
 * Contains the address components alongside the full address text.
 */
data class Address(
    val addressText: String,
    val number: String,
    val street: String,
    val city: String,
    val subdivision: String,
    val subdivisionCode: String,
    val country: String,
    val countryCode: String,
    val postalCode: String,
)
