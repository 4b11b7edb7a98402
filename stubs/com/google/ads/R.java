/*
 * Stand-in for the ad SDK's resource class com.google.ads.R. The ad SDK is not rebuilt here: this
 * holds only the layout id that PubActivity.mThumbIds names.
 */
package com.google.ads;

public final class R {
    public static final class layout {
        public static final int admob_320_50_test = 0;
    }
}
