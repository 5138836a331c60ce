/*
 * Base activity that sets a shared UI scale from the screen's physical size, takes part in
 * app-open and ads helper callbacks, and gives subclasses a hook that runs once after the window
 * first gains focus. onCreate computes the scale, arms the one-time flag and registers with the
 * app-open manager, while onResume registers with the ads helper. When an app-open ad is
 * dismissed, the next one is loaded, and the app-open lifecycle start event shows one if
 * available. The other ad callbacks are empty overrides for subclasses to fill in.
 */
package com.cyrafen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cyrafen.helpers.ads.AdsHelper
import com.cyrafen.helpers.ads.AppOpenManager
import kotlin.math.sqrt

open class MasterActivity : AppCompatActivity(), AppOpenManager.AppOpenManagerListener,
    AdsHelper.AdsHelperListener {
    /**
     * Set in onCreate and cleared on the first focus change, so onFirstInit runs once per activity
     * instance.
     */
    private var firstInit = false
    @JvmField
    var adsHelperManager: AdsHelper = AdsHelper()
    val appOpenManager: AppOpenManager
        get() = AppOpenManager

    companion object {
        /**
         * Shared by all activities; each onCreate overwrites it with its own computed value.
         */
        @JvmField
        var scale = 0f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScale()
        firstInit = true
        appOpenManager.setListener(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (firstInit) {
            onFirstInit()
            firstInit = false
        }
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        super.onPointerCaptureChanged(hasCapture)
    }

    protected open fun onFirstInit() {
    }

    private fun setScale() {
        val metrics = this.resources.displayMetrics
        val scaleFactor = metrics.density
        // Pixel diagonal divided by dots per inch gives inches, e.g. 1080x1920 at 480 dpi gives
        // sqrt(4852800)/480 ≈ 4.59, so the phone branch keeps scale equal to density.
        val diagonalInches = (sqrt((metrics.widthPixels * metrics.widthPixels + metrics.heightPixels*metrics.heightPixels).toDouble()) / metrics.densityDpi)

        if (diagonalInches > 9) {
            //*** TABLET ***
            scale = scaleFactor * 2
        } else if (diagonalInches > 6) {
            //*** TABLET with 7 inches ***
            scale = scaleFactor * 1.5f
        } else {
            //*** SMARTPHONE ***
            scale = scaleFactor
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume so the activity in the foreground receives the ad callbacks.
        adsHelperManager.setListener(this)
    }

    override fun onAppOpenDismissed() {
        // Preloads a fresh app-open ad once the shown one is gone.
        appOpenManager.loadAd(this, this)
    }

    override fun onAppOpenStartLifecycle() {
        appOpenManager.showAdIfAvailable(this, this)
    }

    override fun onAdLoaded(adType: AdsHelper.AdType) {
    }

    override fun onAdFailedToLoad(adType: AdsHelper.AdType) {
    }

    override fun onAdShowed(adType: AdsHelper.AdType) {
    }

    override fun onAdFailedToShow(adType: AdsHelper.AdType) {
    }

    override fun onAdNotShowed(adType: AdsHelper.AdType) {

    }

    override fun onAdDismissed(adType: AdsHelper.AdType) {
    }

    override fun onAdClicked(adType: AdsHelper.AdType) {
    }

    override fun onAppOpenLoaded() {
    }

    override fun onAppOpenFailedToLoad() {
    }

    override fun onAppOpenShowed() {
    }

    override fun onAppOpenFailedToShow() {
    }

    override fun onAppOpenClicked() {
    }
}
