/*
 * Returns only direct children, in index order; a view that is not a ViewGroup has none.
 */
package views

import android.view.View
import android.view.ViewGroup

/** Reads a view's class name and children. */
object ViewInspector {
    @JvmStatic
    fun describe(view: View): String = view.javaClass.simpleName

    @JvmStatic
    fun children(view: View): List<View> =
        if (view is ViewGroup) (0 until view.childCount).map { view.getChildAt(it) } else emptyList()
}
