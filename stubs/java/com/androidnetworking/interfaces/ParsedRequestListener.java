// Replacement for the networking library's parsed answer listener (com.androidnetworking), written
// from this app's callers; called on the main looper with the answer parsed by Gson.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface ParsedRequestListener<T> {
    void onResponse(T response);

    void onError(ANError anError);
}
