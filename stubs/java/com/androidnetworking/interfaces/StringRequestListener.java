// Replacement for the networking library's text answer listener (com.androidnetworking), written
// from this app's callers; called on the main looper.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
