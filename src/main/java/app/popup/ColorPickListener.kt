/*
 * Click handler that tints a popup's card background and four text views from the owning dialog's
 * theme, then shows the popup as a dropdown under the icon.
 */
package app.popup

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView

// Applies the theme colors to the popup views and shows it below the icon.
internal class ColorPickListener(
    private val owner: ConfirmDialog?,
    private val popup: PopupWindow?,
    private val icon: ImageView?,
    private val card: CardView?,
    private val textPrimary: TextView?,
    private val textSecondary: TextView?,
    private val textTertiary: TextView?,
    private val textAccent: TextView?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = owner!!
        val window = popup!!
        // Each color is applied only when the theme and that color are non-null; otherwise the
        // views keep their current colors.
        dialog.theme?.backgroundColor?.let { card!!.setBackgroundTintList(ColorStateList.valueOf(it.toInt())) }
        dialog.theme?.textColor?.let { color ->
            val csl = ColorStateList.valueOf(color.toInt())
            textPrimary!!.setTextColor(csl)
            textSecondary!!.setTextColor(csl)
            textTertiary!!.setTextColor(csl)
            textAccent!!.setTextColor(csl)
        }
        // Showing the popup comes last, so it appears already tinted.
        window.showAsDropDown(icon)
    }
}
