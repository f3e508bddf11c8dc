// Stand-in for Google Mobile Ads' AdRequest, written for this project with only the members the
// app calls. A request carries no data: these stand-ins never go to the network.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
