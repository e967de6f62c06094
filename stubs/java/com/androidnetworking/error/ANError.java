// Replacement for the networking library's error (com.androidnetworking), written from this app's
// callers: a failed request; its message holds the HTTP code and body when the server answered.
package com.androidnetworking.error;

public class ANError extends Exception {

    /**
     * Only message and cause here; the library's ANError also keeps error code and error body.
     */
    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
