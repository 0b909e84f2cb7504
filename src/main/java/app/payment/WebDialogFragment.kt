/*
 * Shows a full-screen dialog that loads the "url" argument in a JavaScript-enabled WebView, with a
 * close button.
 */
package app.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.adapters.SwitchClickListener
import com.velneto.payment.R

class WebDialogFragment: DialogFragment() {
    lateinit var  rootView : View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it must be applied before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_Velneto_FullscreenDialog)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView= inflater.inflate(R.layout.dialog_webview, container, false)
        rootView.findViewById<ImageView>(R.id.close).visibility = View.VISIBLE
        // Close taps go to SwitchClickListener with this fragment and mode 4.
        rootView.findViewById<ImageView>(R.id.close).setOnClickListener(SwitchClickListener(this, 4))
        val bundle = arguments
        val url = bundle?.getString("url")
        rootView.findViewById<WebView>(R.id.apn_webview).settings.javaScriptEnabled = true
        // Overview mode together with a wide viewport fits the page to the screen width.
        rootView.findViewById<WebView>(R.id.apn_webview).settings.loadWithOverviewMode = true
        rootView.findViewById<WebView>(R.id.apn_webview).settings.useWideViewPort = true
        // Page navigation goes through UrlLoadingWebViewClient in mode 1.
        rootView.findViewById<WebView>(R.id.apn_webview).webViewClient = UrlLoadingWebViewClient(1)
        rootView.findViewById<WebView>(R.id.apn_webview).loadUrl(url)
        return rootView
    }
}
