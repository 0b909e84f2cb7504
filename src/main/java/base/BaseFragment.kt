/*
 * Shared base for the consent screens. It looks up the common header views once the view exists
 * and lets a screen remove itself. ThemeSettings groups optional colours, all defaulting to null,
 * so a caller sets only the colours it wants to change.
 */
package base

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.velbenor.lab.citybusnapoli.R

/**
 * Colours of the consent screens; a null colour keeps the layout's own.
 */
class ThemeSettings(
    val backgroundColor: Int? = null,
    val titleColor: Int? = null,
    val buttonTextColor: Int? = null,
    val buttonBackgroundColor: Int? = null,
    val itemTextColor: Int? = null,
    val itemBackgroundColor: Int? = null,
    val itemDividerColor: Int? = null,
)

/**
 * Base of the consent screens: the header's title and close button, found in the screen's layout,
 * the theme colours and typefaces, and close().
 */
open class BaseFragment : Fragment() {
    /**
     * Null until onViewCreated has run.
     */
    var titleView: TextView? = null
    var closeButton: View? = null
    var themeSettings: ThemeSettings? = null
    var boldTypeface: Typeface? = null
    var regularTypeface: Typeface? = null

    /**
     * A subclass that overrides this must call super, or titleView and closeButton stay null. They
     * also stay null when the layout lacks those ids.
     */
    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.in_cmp_title)
        closeButton = view.findViewById(R.id.in_cmp_closeButton)
    }

    /** Removes this screen from its fragment manager. */
    fun close() {
        // Does nothing when the fragment is not attached, where parentFragmentManager would throw.
        // commitAllowingStateLoss lets close() work even after the state has been saved.
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
