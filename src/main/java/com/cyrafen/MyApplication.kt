package com.cyrafen

import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.cyrafen.helpers.ads.AppOpenManager

/**
 * We override onCreate to initialize the Google Mobile Ads SDK.
 */
class MyApplication : MultiDexApplication() {

    var appOpenManager: AppOpenManager = AppOpenManager
    private var interstitialFireRate = 0

    /**
     * When triggered, initialize Google Mobile Ads' SDK and start loading the app open ad.
     */
    override fun onCreate() {
        super.onCreate()

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)

        // lateinit, so reading instance before this line throws.
        instance = this
        appOpenManager.loadAd(this)
    }

    /**
     * Returns the new count: the first call after start or a reset returns 1. The count is kept
     * only in memory.
     */
    fun incrementInterstitialFireRate() : Int {
        interstitialFireRate = interstitialFireRate + 1
        return interstitialFireRate
    }

    fun resetInterstitialFireRate() {
        interstitialFireRate = 0
    }

    companion object {
        lateinit var instance: MyApplication
            private set
    }
}
