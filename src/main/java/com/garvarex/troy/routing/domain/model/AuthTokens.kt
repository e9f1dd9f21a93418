package com.garvarex.troy.routing.domain.model

/**
 * Domain model containing authentication tokens for API calls.
 *
 * - [csrf]: CSRF token for request validation
 * - [cookie]: Session cookie for authentication
 */
data class AuthTokens(val csrf: String, val cookie: String)
