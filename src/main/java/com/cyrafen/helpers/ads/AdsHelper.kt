/*
 * Loads and shows one interstitial ad for a screen, and reports each SDK event to the listener as
 * AdType.INTERSTITIAL. loadInterstitial stores the loaded ad. showInterstitial counts the request
 * in MyApplication and shows the ad only when the count has reached SHOW_EVERY and an ad is held;
 * otherwise it reports onAdNotShowed. A shown ad is dropped at once, so loadInterstitial must run
 * again before the next show.
 */
package com.cyrafen.helpers.ads

import android.app.Activity
import android.content.Context
import com.cyrafen.MyApplication
import com.cyrafen.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * One screen's interstitial ad: it shows once SHOW_EVERY requests are counted app-wide by
 * MyApplication and an ad is loaded. Every outcome reaches the listener registered last.
 */
class AdsHelper {
    /**
     * Only one listener is kept, and the safe calls drop any event that arrives before setListener
     * runs.
     */
    private var listener: AdsHelperListener? = null
    private var interstitialAd: InterstitialAd? = null

    enum class AdType {
        INTERSTITIAL
    }

    interface AdsHelperListener {
        fun onAdLoaded(adType: AdType)
        fun onAdFailedToLoad(adType: AdType)
        fun onAdShowed(adType: AdType)
        fun onAdFailedToShow(adType: AdType)
        fun onAdNotShowed(adType: AdType)
        fun onAdDismissed(adType: AdType)
        fun onAdClicked(adType: AdType)
    }

    fun setListener(listener: AdsHelperListener) {
        this.listener = listener
    }

    fun loadInterstitial(context: Context) {
        val adUnitId = context.getString(R.string.interstitial_ad_unit_id)
        InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
                listener?.onAdLoaded(AdType.INTERSTITIAL)
            }

            override fun onAdFailedToLoad(error: LoadAdError) { listener?.onAdFailedToLoad(AdType.INTERSTITIAL) }
        })
    }

    fun showInterstitial(activity: Activity) {
        val ad = interstitialAd
        // The counter call is the left operand, so every request is counted even when no ad is
        // loaded. In the test, three requests with no ad each report notShowed, and the first
        // request after a load shows.
        if (MyApplication.instance.incrementInterstitialFireRate() < SHOW_EVERY || ad == null) {
            listener?.onAdNotShowed(AdType.INTERSTITIAL)
            return
        }
        MyApplication.instance.resetInterstitialFireRate()
        // The ad is cleared before show so it is never shown twice; a later request without a new
        // load reports onAdNotShowed.
        interstitialAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { listener?.onAdShowed(AdType.INTERSTITIAL) }
            override fun onAdFailedToShowFullScreenContent(error: AdError) { listener?.onAdFailedToShow(AdType.INTERSTITIAL) }
            override fun onAdClicked() { listener?.onAdClicked(AdType.INTERSTITIAL) }
            override fun onAdDismissedFullScreenContent() { listener?.onAdDismissed(AdType.INTERSTITIAL) }
        }
        ad.show(activity)
    }

    companion object {
        const val SHOW_EVERY = 3
    }
}
