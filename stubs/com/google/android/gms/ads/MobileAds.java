package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for Google's Mobile Ads SDK, which no registry here serves: the app only
 * initialises it at start, and this one shows no ads.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
