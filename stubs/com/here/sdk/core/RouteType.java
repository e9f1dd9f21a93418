/* Stand-in for the HERE SDK's RouteType (the real SDK is not served here): the importance level
 * of a numbered road, TYPE1 being the most important. */
package com.here.sdk.core;

public enum RouteType {
    TYPE1,
    TYPE2,
    TYPE3,
    TYPE4,
    TYPE5,
    TYPE6
}
