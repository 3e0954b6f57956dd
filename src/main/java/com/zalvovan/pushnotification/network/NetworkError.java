/*
 * Lists the failure kinds a network request reports, each with a fixed human-readable message from
 * errorMessage; NO_ERROR marks success.
 */
package com.zalvovan.pushnotification.network;

public enum NetworkError {
    NO_ERROR("No error"),
    URL_IS_WRONG("The URL is wrong"),
    UNSUPPORTED_EXCEPTION("Unsupported exception"),
    SOCKET_TIMEOUT("Socket timeout"),
    NETWORK_CONNECTION_EXCEPTION("Network connection exception");

    private final String message;

    NetworkError(String message) {
        this.message = message;
    }

    public String errorMessage() {
        return message;
    }
}
