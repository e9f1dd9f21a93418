/* Host stand-in (React Native's host side, for the start): one device input of the line
 * protocol, a line `!name args` acting on the device the app runs on. DeviceInputs lists them. */
package com.facebook.react.host;

public interface DeviceInput {
    void run(Host host, String args) throws Exception;
}
