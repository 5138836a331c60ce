/*
 * Holds at most one app open ad for the whole process and watches the process lifecycle, calling
 * the stored listener each time the app starts. The stored listener gets only that start event:
 * load and show results go to the listener passed into loadAd or showAdIfAvailable. A show takes
 * the held ad, clears it and sets isShowingAd until the ad is dismissed or fails to show, so each
 * show needs a new load first.
 */
package com.cyrafen.helpers.ads

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.cyrafen.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/** Keeps one app open ad, and tells the registered listener each time the app comes to the foreground. */
object AppOpenManager : DefaultLifecycleObserver {
    private var listener: AppOpenManagerListener? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Stays true from the show call until dismissal or a failed show; onAdShowedFullScreenContent
     * does not clear it.
     */
    private var isShowingAd = false

    interface AppOpenManagerListener {
        fun onAppOpenStartLifecycle()
        fun onAppOpenLoaded()
        fun onAppOpenFailedToLoad()
        fun onAppOpenShowed()
        fun onAppOpenFailedToShow()
        fun onAppOpenClicked()
        fun onAppOpenDismissed()
    }

    /**
     * Runs on first access of the object, so the lifecycle observer is attached only once
     * something touches AppOpenManager.
     */
    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun setListener(listener: AppOpenManagerListener) {
        this.listener = listener
    }

    /** The app came to the foreground. */
    override fun onStart(owner: LifecycleOwner) {
        listener?.onAppOpenStartLifecycle()
    }

    /**
     * This parameter shadows the stored listener, so with the default null the load result reaches
     * no one.
     */
    fun loadAd(context: Context, listener: AppOpenManagerListener? = null) {
        val adUnitId = context.getString(R.string.app_open_ad_unit_id)
        AppOpenAd.load(context, adUnitId, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                listener?.onAppOpenLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) { listener?.onAppOpenFailedToLoad() }
        })
    }

    /** Shows the loaded ad, or loads one when none is ready; never while one is showing. */
    fun showAdIfAvailable(activity: Activity, listener: AppOpenManagerListener) {
        if (isShowingAd) return
        // With no ad held this only starts a load and returns; nothing is shown when the load
        // completes, so the caller must ask again.
        val ad = appOpenAd ?: return loadAd(activity, listener)
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { listener.onAppOpenShowed() }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                isShowingAd = false
                listener.onAppOpenFailedToShow()
            }

            override fun onAdClicked() { listener.onAppOpenClicked() }

            override fun onAdDismissedFullScreenContent() {
                isShowingAd = false
                listener.onAppOpenDismissed()
            }
        }
        appOpenAd = null
        isShowingAd = true
        ad.show(activity)
    }
}
