/*
 * Keeps link navigation inside the WebView. Both modes load the URL into the same view and return
 * true, telling WebView the load is handled.
 */
package app.payment

import android.webkit.WebView
import android.webkit.WebViewClient

// Abre os links no próprio WebView
class UrlLoadingWebViewClient(val mode: Int) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return when (mode) {
            0 -> {
                view.loadUrl(url)
                true
            }
            else -> {
                view.loadUrl(url)
                true
            }
        }
    }
}
