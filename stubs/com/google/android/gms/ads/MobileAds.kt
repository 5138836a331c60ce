// Stand-in for Google's Mobile Ads SDK, which is not served here: only the members the app calls.
// Its ads load and show at once on the main looper, with no network and nothing drawn.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    internal var initialized = false

    fun initialize(context: Context) {
        initialized = true
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdClicked() {}
}

/** What the stand-in's ads share: a load, and a show that succeeds once. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    fun show(activity: Activity) {
        val callback = fullScreenContentCallback
        val again = shown
        shown = true
        post {
            if (again) {
                callback?.onAdFailedToShowFullScreenContent(AdError("Shown before"))
            } else {
                callback?.onAdShowedFullScreenContent()
                // Dismisses right after showing, with no user action, unlike the real SDK, which
                // keeps the ad up until the user closes it.
                callback?.onAdDismissedFullScreenContent()
            }
        }
    }

    internal companion object {
        fun post(action: () -> Unit) = Handler(Looper.getMainLooper()).post(action)

        fun <AdT> load(adUnitId: String, callback: AdLoadCallback<AdT>, ad: () -> AdT) = post {
            when {
                !MobileAds.initialized -> callback.onAdFailedToLoad(LoadAdError("Not initialized"))
                adUnitId.isBlank() -> callback.onAdFailedToLoad(LoadAdError("Blank ad unit id"))
                else -> callback.onAdLoaded(ad())
            }
        }
    }
}
