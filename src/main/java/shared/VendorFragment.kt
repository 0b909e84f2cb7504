/*
 * Shows a single TextView holding the vendors title, built in code rather than inflated from a
 * layout, so the inflater only supplies the context.
 */
package shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.velbenor.lab.citybusnapoli.R

/**
 * The vendor list under the US-privacy consent screen.
 */
class VendorFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setText(R.string.in_cmp_vendors_title) }
}
