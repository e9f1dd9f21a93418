/* Stand-in for the HERE SDK's TollFare (the real SDK is not served here): one price of a toll, its ISO
 * currency code, how it can be paid and when it applies. */
package com.here.sdk.routing;

import java.util.ArrayList;
import java.util.List;

public final class TollFare {
    public double price;
    public String currency;
    public List<PaymentMethod> paymentMethods = new ArrayList<>();
    public TimeRule timeRule;

    public TollFare(double price, String currency, List<PaymentMethod> paymentMethods, TimeRule timeRule) {
        this.price = price;
        this.currency = currency;
        this.paymentMethods = paymentMethods;
        this.timeRule = timeRule;
    }
}
