/*
 * Shows one slideshow frame on the UI thread: it sets the logo's background to the drawable id at
 * position in the adapter's imageResIds, then attaches a fade-in and fade-out set to the logo.
 */
package app.ui2

import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

class LogoFadeRunnable(
    adapter: BrandAdapter?,
    logo: ImageView?,
    position: Int
) : Runnable {
    val adapter: BrandAdapter?
    val logo: ImageView?
    val position: Int

    init {
        this.adapter = adapter
        this.logo = logo
        this.position = position
    }

    override fun run() {
        val backgroundID = adapter!!.imageResIds[position]
        logo!!.setBackgroundResource(backgroundID)

        val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f)
        fadeIn.setInterpolator(DecelerateInterpolator())
        fadeIn.duration = 2000

        val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
        fadeOut.setInterpolator(AccelerateInterpolator())
        fadeOut.startOffset = 1000
        fadeOut.duration = 2000

        // false lets each animation keep its own interpolator. Fade-in covers 0–2000 ms and
        // fade-out 1000–3000 ms, so a frame lasts 3000 ms, the timer period, with the middle
        // second overlapping.
        val animation = AnimationSet(false)
        animation.addAnimation(fadeIn)
        animation.addAnimation(fadeOut)
        logo.setAnimation(animation)
    }
}
