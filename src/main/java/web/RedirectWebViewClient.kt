/*
 * Every requested URL is loaded back into the same WebView and true is returned, so no link leaves
 * the dialog.
 */
package web

import android.webkit.WebView
import android.webkit.WebViewClient
import app.payment.PaymentContext

/** Keeps the APN pages (and their redirects) inside the payment web dialog. */
class RedirectWebViewClient(val context: PaymentContext?, val mode: Int) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }
}
