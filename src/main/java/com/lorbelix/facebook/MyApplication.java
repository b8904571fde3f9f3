/*
 * Initializes the Audience Network ads SDK when the application process starts, on a
 * multidex-enabled application base class.
 */
package com.lorbelix.facebook;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);
        MultiDex.install(this);
    }
}
