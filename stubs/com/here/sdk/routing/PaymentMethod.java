/* Stand-in for the HERE SDK's PaymentMethod (the real SDK is not served here): ways a toll fare can be paid. */
package com.here.sdk.routing;

public enum PaymentMethod {
    BANK_CARD, CASH, CASH_EXACT, CREDIT_CARD, PASS_SUBSCRIPTION, TRANSPONDER, TRAVEL_CARD, VIDEO_TOLL, UNKNOWN
}
