/*
 * Robolectric tests drive MasterActivity, the ad helpers and LoadingManager against the stub
 * Mobile Ads, which posts its callbacks to the main looper. Each test makes calls, drains the
 * looper with advance, and then compares either the ordered event names that RecordingActivity
 * collected or the progress bar value.
 */
package com.cyrafen

import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.cyrafen.helpers.LoadingManager
import com.cyrafen.helpers.ads.AdsHelper
import com.cyrafen.helpers.ads.AdsHelper.Companion.SHOW_EVERY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A screen that records its first inits and the callbacks it receives. */
class RecordingActivity : MasterActivity(), LoadingManager.LoadingManagerListener {
    /**
     * Names are appended in callback order, so the assertions check order as well as count.
     */
    val events = mutableListOf<String>()

    override fun onFirstInit() { events += "firstInit" }
    override fun onLoadingFinish() { events += "loadingFinish" }
    override fun onAppOpenLoaded() { events += "appOpenLoaded" }
    override fun onAppOpenFailedToLoad() { events += "appOpenFailedToLoad" }
    override fun onAppOpenShowed() { events += "appOpenShowed" }
    override fun onAppOpenDismissed() {
        events += "appOpenDismissed"
        // Calling super keeps MasterActivity's own dismissal handling in the chain.
        super.onAppOpenDismissed()
    }
    override fun onAdLoaded(adType: AdsHelper.AdType) { events += "loaded" }
    override fun onAdNotShowed(adType: AdsHelper.AdType) { events += "notShowed" }
    override fun onAdShowed(adType: AdsHelper.AdType) { events += "showed" }
    override fun onAdDismissed(adType: AdsHelper.AdType) { events += "dismissed" }
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the app open test can start the process lifecycle before the activity exists.
     */
    private val controller by lazy { Robolectric.buildActivity(RecordingActivity::class.java).setup() }
    private val activity by lazy { controller.get() }

    /**
     * idleFor runs the tasks that fall due within the given time; with 0 it runs only those
     * already due, such as the stub's posted ad callbacks.
     */
    private fun advance(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The README's start command: the host creates the app and opens the launcher screen. */
    @Test
    fun appStartsFromManifest() {
        assertSame(app, MyApplication.instance)
        Robolectric.buildActivity(MasterActivity::class.java).setup()
    }

    @Test
    fun scaleFollowsDensityAndScreenDiagonal() {
        val scales = listOf("mdpi", "w600dp-h960dp-hdpi", "w800dp-h1280dp").map { qualifiers ->
            RuntimeEnvironment.setQualifiers(qualifiers)
            Robolectric.buildActivity(MasterActivity::class.java).create()
            MasterActivity.scale
        }
        // Expected scales: mdpi gives 1, the 600 by 960 dp hdpi screen gives 2.25, and the 800 by
        // 1280 dp screen gives 2.
        assertEquals(listOf(1f, 2.25f, 2f), scales)
    }

    @Test
    fun firstInitRunsOnFirstFocusOnly() {
        controller.windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true)
        assertEquals(listOf("firstInit"), activity.events)
    }

    @Test
    fun appOpenAdShowsWhenAppComesToForeground() {
        // The host's part: lifecycle-process starts through its provider.
        app.contentResolver.acquireContentProviderClient("com.cyrafen.androidx-startup")!!.close()
        advance()
        val screen = activity
        advance()
        screen.appOpenManager.showAdIfAvailable(screen, screen)
        // This call returns at once, because isShowingAd is still true: the stub has only posted
        // the first show's callbacks and they have not run yet.
        screen.appOpenManager.showAdIfAvailable(screen, screen)
        advance()
        val blankIds = object : ContextWrapper(app) {
            override fun getResources() = object : Resources(app.assets, null, null) {
                // A blank ad unit id makes the stub's load fail, which gives appOpenFailedToLoad.
                override fun getString(id: Int) = ""
            }
        }
        screen.appOpenManager.loadAd(blankIds, screen)
        advance()
        // The app's ad shows on start; a request while the next one shows does nothing.
        val shown = listOf("appOpenShowed", "appOpenDismissed", "appOpenLoaded")
        assertEquals(shown + shown + "appOpenFailedToLoad", screen.events)
    }

    @Test
    fun interstitialShowsOnEveryNthRequestWithAnAdLoaded() {
        val ads = activity.adsHelperManager
        val request = { ads.showInterstitial(activity); advance() }
        val load = { ads.loadInterstitial(activity); advance() }
        // With no ad loaded, each of these requests is counted but reports notShowed.
        repeat(SHOW_EVERY) { request() }
        load()
        // The count already reached SHOW_EVERY, so the first request after a load shows the ad.
        request()
        load()
        // After the reset, the first SHOW_EVERY - 1 requests report notShowed and the last one
        // shows the second loaded ad.
        repeat(SHOW_EVERY) { request() }
        val notShowed = { n: Int -> List(n) { "notShowed" } }
        val shown = listOf("showed", "dismissed")
        val expected = notShowed(SHOW_EVERY) + "loaded" + shown + "loaded" + notShowed(SHOW_EVERY - 1) + shown
        assertEquals(expected, activity.events)
    }

    private val content by lazy { FrameLayout(activity) }

    private fun showLoading() = LoadingManager().apply {
        // The content view is set before the overlay is built; the overlay ends up as its first
        // child, which the final check reads.
        activity.setContentView(content)
        initLoadingScreen(activity, activity)
        showLoading(activity)
    }

    @Test
    fun loadingOverlayFillsResumesAndFinishesEarlyOnSpeedUp() {
        val loading = showLoading()
        assertEquals(0, loading.progressBar.progress)
        advance(3000)
        loading.onPause()
        advance(5000)
        // The bar reached 30 after 3 seconds and did not move during the 5 second pause.
        assertEquals(30, loading.progressBar.progress)
        loading.onResume()
        advance(1000)
        assertEquals(40, loading.progressBar.progress)
        loading.speedUpLoading()
        advance(599)
        // After speedUpLoading the bar is full within 599 ms, but loadingFinish fires only at 600
        // ms.
        assertEquals(100, loading.progressBar.progress)
        assertEquals(listOf<String>(), activity.events)
        advance(1)
        assertEquals(listOf("loadingFinish"), activity.events)
        loading.hideLoading()
        assertEquals(View.GONE, content.getChildAt(0).visibility)
    }

    @Test
    fun loadingFinishesOnceAcrossPauseAndResume() {
        val loading = showLoading()
        advance(10500)
        assertEquals(100, loading.progressBar.progress)
        loading.onPause()
        // A pause and resume after the bar is full must not restart the fill or fire a second
        // loadingFinish.
        loading.onResume()
        advance(11000)
        assertEquals(listOf("loadingFinish"), activity.events)
    }
}
