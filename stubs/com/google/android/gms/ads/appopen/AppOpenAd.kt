// Stand-in for the Mobile Ads SDK, which is not served here (see ../MobileAds.kt).
package com.google.android.gms.ads.appopen

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd

class AppOpenAd private constructor() : FullScreenAd() {
    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            // Ignores context and request, both of which the real SDK uses to fetch an ad.
            FullScreenAd.load(adUnitId, callback) { AppOpenAd() }
        }
    }
}
