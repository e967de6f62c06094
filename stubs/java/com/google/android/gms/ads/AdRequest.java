// Stand-in for the ad service's request (com.google.android.gms.ads), written from this app's
// callers: an empty request made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
