package com.fendalio.libtravel.fragments

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps every page of the reports graph inside the fragment's WebView instead of handing links to
 * a browser.
 */
class AppWebViewClientsReports : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null) {
            view?.loadUrl(url)
        }
        return true
    }

}
