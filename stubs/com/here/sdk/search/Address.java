/* Stand-in for the HERE SDK's search Address (the real SDK is not served here): the parts of a
 * place's address; parts that do not apply are empty strings. */
package com.here.sdk.search;

public final class Address {
    public String addressText = "";
    public String houseNumOrName = "";
    public String street = "";
    public String city = "";
    public String state = "";
    public String stateCode = "";
    public String countryCode = "";
    public String country = "";
    public String postalCode = "";

    public Address() {
    }
}
