/*
 * Runs on the Timer thread each period, posting a LogoFadeRunnable for the current index and then
 * advancing the shared IntRef.
 */
package app.ui2

import android.widget.ImageView
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class SlideshowTask(adapter: BrandAdapter?, logo: ImageView?, position: Ref.IntRef) :
    TimerTask() {
    val adapter: BrandAdapter?
    val logo: ImageView?
    val position: Ref.IntRef

    init {
        this.adapter = adapter
        this.logo = logo
        this.position = position
    }

    override fun run() {
        // The runnable receives a copy of position.element, so advancing the counter afterwards
        // cannot change the frame already posted.
        adapter!!.activity!!.runOnUiThread(
            LogoFadeRunnable(
                adapter, logo, position.element
            )
        )

        // if reached the end of the array it starts from beginning
        if (position.element == adapter.imageResIds.lastIndex) {
            // With three ids the frames run 0, 1, 2, 0; with one id the index stays 0.
            position.element = 0
        } else {
            position.element++
        }
    }
}
