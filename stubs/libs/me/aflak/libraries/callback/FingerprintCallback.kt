// Stand-in for FingerprintCallback of the Fingerprint library (me.aflak.libraries:fingerprint),
// which the registry doesn't serve: the callbacks LoginActivity implements.
package me.aflak.libraries.callback

interface FingerprintCallback {
    fun onAuthenticationSucceeded()

    fun onAuthenticationFailed()

    fun onAuthenticationError(errorCode: Int, error: String)
}
