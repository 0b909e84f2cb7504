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

        // The fade-in takes 2000 ms.
        val anim1: Animation = AlphaAnimation(0.0f, 1.0f)
        anim1.setInterpolator(DecelerateInterpolator())
        anim1.duration = 2000

        val anim2: Animation = AlphaAnimation(1.0f, 0.0f)
        anim2.setInterpolator(AccelerateInterpolator())
        // The fade-out starts at 1000 ms and overlaps the fade-in, so each cycle ends at 3000 ms.
        // That matches the slideshow timer period.
        anim2.startOffset = 1000
        anim2.duration = 2000

        // Passing false lets each child animation keep its own interpolator.
        val animation = AnimationSet(false)
        animation.addAnimation(anim1)
        animation.addAnimation(anim2)
        logo.setAnimation(animation)
    }
}
