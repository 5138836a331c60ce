/*
 * Shows a full-screen splash overlay with a horizontal progress bar and drives it with a countdown
 * that ticks every 100 ms for 10 seconds. The listener is told 500 ms after the bar reaches 100.
 * initLoadingScreen must run before showLoading: it creates the timer, and showLoading builds the
 * views and starts it (with no timer nothing starts). onPause cancels the countdown and onResume
 * rebuilds it from the last remaining time, while speedUpLoading ends it at the next tick.
 * hideLoading cancels and hides the overlay without notifying the listener.
 */
package com.cyrafen.helpers

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.cyrafen.R

class LoadingManager {
    internal var timer: CountDownTimer? = null
    private var listener: LoadingManagerListener? = null
    private lateinit var relativeLayout: RelativeLayout
    internal lateinit var progressBar: ProgressBar

    private var isTimerFinished = false
    private var isPaused = false
    /**
     * Remaining milliseconds recorded on each tick and used as the new duration when resuming.
     */
    internal var millsLeft: Long = 0

    /**
     * Kept at the full duration even after a resume, so progress is always measured against the
     * original 10 seconds.
     */
    internal var maxTime: Long = 0

    internal var isFinishTimerASAP = false

    interface LoadingManagerListener {
        fun onLoadingFinish()
    }

    fun initLoadingScreen(activity: Activity, loadingManagerListener: LoadingManagerListener) {
        listener = loadingManagerListener
        isFinishTimerASAP = false
        maxTime = 10000
        initTimer()
    }

    private fun initTimer(startTime: Long = maxTime) {
        // Advances the progress bar and finishes early once speedUpLoading() was requested
        timer = object : CountDownTimer(startTime, 100) {
            override fun onTick(millisUntilFinished: Long) {
                millsLeft = millisUntilFinished
                // The flag is only read here, so a speed-up request takes effect at the next tick,
                // up to 100 ms later.
                if (isFinishTimerASAP) {
                    cancel()
                    timer = null
                    progressBar.progress = 100
                    finishWithLatency()
                    return
                }
                // Elapsed share of maxTime in percent with truncating Long division, e.g. 7300 ms
                // left of 10000 gives 2700*100/10000 = 27.
                progressBar.progress = ((maxTime - millisUntilFinished) * 100 / maxTime).toInt()
            }

            override fun onFinish() {
                progressBar.progress = 100
                finishWithLatency()
            }
        }
    }

    internal fun onLoadingFinish() {
        listener?.onLoadingFinish()
    }

    /**
     * Marking finished stops onResume from restarting the countdown, and the 500 ms delay leaves
     * the full bar visible before the listener runs.
     */
    internal fun finishWithLatency() {
        isTimerFinished = true
        Handler(Looper.getMainLooper()).postDelayed({
                onLoadingFinish()
        }, 500)
    }

    private fun startTimer() {
        isPaused = false
        timer?.start()
    }

    fun onPause() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
            isPaused = true
        }
    }

    fun onResume() {
        // Restarts only if a pause cancelled a running timer and loading has not finished.
        if (!isTimerFinished && isPaused) {
            initTimer(millsLeft)
            startTimer()
        }
    }

    fun showLoading(activity: Activity) {
        relativeLayout = RelativeLayout(activity)
        relativeLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        relativeLayout.setOnClickListener(null)
        relativeLayout.setOnTouchListener(null)

        val splashView = ImageView(activity)
        splashView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        splashView.scaleType = ImageView.ScaleType.FIT_XY

        splashView.setOnClickListener(null)
        splashView.setOnTouchListener(null)

        progressBar = ProgressBar(activity, null, R.attr.progressBarStyle)
        val containerLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        containerLayoutParams.setMargins(0, 0, 0, 50)
        progressBar.layoutParams = containerLayoutParams
        progressBar.setPadding(30, 0, 30, 0)
        progressBar.isIndeterminate = false
        progressBar.max = 100
        progressBar.progress = 0
        val drawable = ContextCompat.getDrawable(activity, R.drawable.loading_style_horizontal)
        progressBar.progressDrawable = drawable

        progressBar.setOnClickListener(null)
        progressBar.setOnTouchListener(null)
        relativeLayout.addView(splashView)
        relativeLayout.addView(progressBar)

        // Expects the content view's first child to be a ViewGroup; the overlay is added last so
        // it draws above that child's other views.
        val view = activity.findViewById<View>(android.R.id.content) as ViewGroup
        val layout = view.getChildAt(0) as ViewGroup
        layout.addView(relativeLayout)
        // getIdentifier returns 0 when the drawable is absent, in which case a plain background
        // color is used.
        val splashIdentifier = activity.resources.getIdentifier("loading_splash", "drawable", activity.packageName)
        if (splashIdentifier != 0) {
            val splashImage = ContextCompat.getDrawable(activity, R.drawable.loading_splash)
            splashView.setImageDrawable(splashImage)
        } else {
            splashView.setBackgroundColor(ContextCompat.getColor(activity, R.color.loader_screen_color))
        }
        startTimer()
    }

    fun hideLoading() {
        timer?.cancel()
        timer = null
        progressBar.progress = 100
        relativeLayout.setOnClickListener(null)
        relativeLayout.setOnTouchListener(null)
        relativeLayout.visibility = View.GONE
    }

    fun speedUpLoading() {
        isFinishTimerASAP = true
    }
}
