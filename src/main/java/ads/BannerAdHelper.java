/*
 * Creates a standard-size banner AdView for the given ad unit, appends it after the layout's
 * existing children and starts loading it with a default request.
 */
package ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts a banner ad at the end of a layout.
 */
public class BannerAdHelper {

    public static void loadBanner(Context context, LinearLayout layout, String unitId) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
