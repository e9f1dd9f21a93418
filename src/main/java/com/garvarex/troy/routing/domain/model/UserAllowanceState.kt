/*
 * Lists the four states a user allowance can hold: NotChecked, Granted, Requesting or Denied.
 */
package com.garvarex.troy.routing.domain.model

enum class UserAllowanceState {

    NotChecked,
    Granted,
    Requesting,
    Denied

}
