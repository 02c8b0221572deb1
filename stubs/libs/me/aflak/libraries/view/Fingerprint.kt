// Stand-in for the Fingerprint view of the Fingerprint library (me.aflak.libraries:fingerprint),
// which the registry doesn't serve. It draws nothing and reads no sensor: isAvailable() reports
// whether the device has one, and authenticate() reports an error to the callback instead of
// authenticating, so the login screen runs without a fingerprint.
package me.aflak.libraries.view

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import me.aflak.libraries.callback.FingerprintCallback

class Fingerprint @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var callback: FingerprintCallback? = null

    fun callback(callback: FingerprintCallback): Fingerprint {
        this.callback = callback
        return this
    }

    fun authenticate() {
        callback?.onAuthenticationError(ERROR_UNAVAILABLE, "Fingerprint authentication is not available")
    }

    fun cancel() {
    }

    companion object {
        private const val ERROR_UNAVAILABLE = 1

        @JvmStatic
        fun isAvailable(context: Context): Boolean =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
    }
}
