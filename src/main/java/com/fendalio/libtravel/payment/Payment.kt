/*
 * Shows a full-screen dialog whose WebView posts a form-encoded payment request to the payment
 * server and reports the outcome by watching the URLs it is sent to. initWebView builds the
 * dialog, stores it in the shared paymentDialog field, posts the encoded fields and installs
 * AppWebViewClients. The client calls onOK or onDeclined on a transaction URL and dismisses the
 * dialog through that same field. Only one dialog is tracked: a newer call overwrites the field,
 * and the dismiss listener clears it only while it still points at the dismissed dialog.
 */
package com.fendalio.libtravel.payment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.retrofit.ServerSettings
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object Payment {
    /**
     * The dialog now shown, or null once dismissed; AppWebViewClients reads it to close the
     * payment screen after a result.
     */
    @SuppressLint("SetJavaScriptEnabled")
    var paymentDialog: Dialog?=null

    /**
     * context must not be null, since context!! throws; amount is sent exactly as the caller
     * formats it.
     */
    fun initWebView(context: Context?, phone:String, firstName:String, lastName:String,  uniqueId:String, amount:String,onOKClickListnerr: OnOKClickListner) {
        paymentDialog = Dialog(context!!)

        paymentDialog!!.setContentView(R.layout.payment_web)
        // Released once dismissed, so the dialog, its WebView and the activity are not kept
        paymentDialog!!.setOnDismissListener { if (paymentDialog === it) paymentDialog = null }
        // Sized after setContentView so the dialog fills the whole screen instead of wrapping its
        // content.
        paymentDialog?.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        paymentDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val llProgressBar = paymentDialog!!.findViewById<LinearLayout>(R.id.llProgressBar)
        val simpleProgressBar = paymentDialog!!.findViewById<ProgressBar>(R.id.simple)

        val llBackButton = paymentDialog!!.findViewById<LinearLayout>(R.id.llBackButton)
        val tvToolbarTitle = paymentDialog!!.findViewById<TextView>(R.id.tvToolbarTitle)
        // context is smart-cast to non-null here by the earlier context!!.
        tvToolbarTitle.text  = context.getString(R.string.payment)

        llBackButton.setOnClickListener {
            paymentDialog?.dismiss()
        }

        val webView = paymentDialog!!.findViewById<WebView>(R.id.payment_web)
        webView.settings.javaScriptEnabled = true
        // Passing true also clears the disk cache, so earlier payment pages are not reused.
        webView.clearCache(true)
        webView.settings.useWideViewPort = true
        webView.settings.setSupportZoom(true)
        webView.settings.displayZoomControls = false

        try {
            // Each value is URL-encoded so spaces, '&' or '=' in names cannot break the key=value
            // pairs; for example firstName "Ann Lee" is sent as "Ann+Lee".
            val postData =   "email=" + URLEncoder.encode("contact@company.example", "UTF-8") +
                    "&firstname=" + URLEncoder.encode(firstName, "UTF-8") +
                    "&lastname=" + URLEncoder.encode( lastName, "UTF-8") +
                    "&phone=" + URLEncoder.encode( phone, "UTF-8") +
                    "&merchantID=" + URLEncoder.encode( "YOUR_MERCHANT_ID", "UTF-8") +
                    "&uniqueID=" + URLEncoder.encode(uniqueId, "UTF-8") +
                    "&description="+URLEncoder.encode("Lib Travel Covid test", "UTF-8") +
                    "&amount=" + URLEncoder.encode(amount, "UTF-8") +
                    "&returnUrl=" + URLEncoder.encode("https://www.return-site.example/", "UTF-8")

            Alert.showLog("postData", "PAYMENT_TRANSACTIONS$postData")
            // Sends the body as an HTTP POST to paymentBaseUrl + "api/bill/payment".
            webView.postUrl(ServerSettings.paymentBaseUrl + "api/bill/payment", postData.toByteArray(Charsets.UTF_8))

        } catch (ex: UnsupportedEncodingException) {
            // If encoding fails nothing is posted, yet the dialog below is still shown.
            Alert.showLog("", "UnsupportedEncodingException0$ex")
            ex.printStackTrace()
        }

        webView.webViewClient = object :AppWebViewClients(llProgressBar,context,onOKClickListnerr){}

        paymentDialog!!.show()
    }


    /**
     * Open so initWebView can attach it as an anonymous subclass; it keeps the progress bar and
     * the result listener.
     */
    open class AppWebViewClients(var llProgressBar: LinearLayout,var context: Context,onOKClickListnerr: OnOKClickListner) : WebViewClient() {
        var onOKClickListnerr = onOKClickListnerr

        // Transaction result URLs end the payment; any other URL is loaded in place.
        override fun shouldOverrideUrlLoading(view: WebView?, request: String?): Boolean {
            Alert.showLog("ShowiuldOverride", request.toString())
            // Matched by substring: with base B, a URL containing "B" +
            // "transaction/success?success=True" calls onOK, any other URL containing "B" +
            // "transaction/" such as "B" + "transaction/failed" calls onDeclined, and both then
            // close the dialog.
            if (request.toString().contains(ServerSettings.paymentBaseUrl + "transaction/")){
                if (request.toString().contains(ServerSettings.paymentBaseUrl + "transaction/success?success=True")){
                    if (request != null){
                        onOKClickListnerr.onOK(request)
                    }
                }else{
                    if (request != null){
                        onOKClickListnerr.onDeclined(request)
                    }
                }
                Alert.showLog("PaymentSuccess", "Yes$request")
                paymentDialog?.dismiss()
            } else {
                if (request != null) {
                    // Loaded explicitly in the same WebView, since returning true stops the
                    // WebView from navigating on its own.
                    view!!.loadUrl(request)
                }
                llProgressBar.visibility = View.VISIBLE
            }
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            llProgressBar.visibility = View.VISIBLE
            Alert.showLog("OnPageStartedUrl", url.toString())
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            llProgressBar.visibility = View.GONE
            Alert.showLog("OnPageFinished", url.toString())
        }
    }

    /**
     * Both callbacks get the full transaction URL, so callers can read its query parameters.
     */
    interface OnOKClickListner{
        fun onOK(returnUrl:String)
        fun onDeclined(returnUrl:String)
    }
}
