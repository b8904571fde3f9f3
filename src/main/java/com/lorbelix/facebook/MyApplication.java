package com.lorbelix.facebook;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Initialization runs once per process, before any activity requests ads.
 */
public class MyApplication extends b.t.c_2 {

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);
        b.t.b_2.d(this);
    }
}
