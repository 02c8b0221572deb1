/*
 * Checks that the privacy-policy and terms dialogs opened from the login and sign-up screens show
 * the text served by the stub server. policyDialog polls until the latest dialog is showing and
 * holds the policy text view, reads its title and text, then taps OK to close it. Each tap that
 * opens a policy must therefore be followed by exactly one policyDialog call.
 */
package com.fendalio.libtravel.account

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.LinearLayout
import android.widget.TextView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PoliciesTest {

    /** Waits for the policy dialog and returns its title and text. */
    private fun policyDialog(): Pair<String, String> {
        TestSupport.waitFor("policy dialog") {
            // Checking for the text view id tells the policy dialog apart from any other dialog
            // shown last.
            AccountSteps.latestDialog().let { it.isShowing && it.findViewById<TextView>(R.id.webViewTermsAndConditions) != null }
        }
        val dialog = AccountSteps.latestDialog()
        val shown = dialog.findViewById<TextView>(R.id.tvTitle).text.toString() to
            dialog.findViewById<TextView>(R.id.webViewTermsAndConditions).text.toString()
        dialog.findViewById<LinearLayout>(R.id.llOk).performClick()
        return shown
    }

    @Test
    fun policiesFromLoginAndSignUpShowTheServersText() {
        TestSupport.server()
        val login = TestSupport.openLogin()
        login.findViewById<LinearLayout>(R.id.llPrivacyPolicyLogin).performClick()
        val (title, text) = policyDialog()
        assertEquals(login.getString(R.string.privacy_policy), title)
        assertTrue(text, text.contains("We collect the details you enter"))

        login.findViewById<LinearLayout>(R.id.llSignUp).performClick()
        val signUp = TestSupport.start(shadowOf(login).nextStartedActivity).get()
        val links = signUp.findViewById<TextView>(R.id.tvTermsAndConditions)
        // Sorting the clickable spans by start position makes index 0 the first link (terms) and
        // index 1 the second (privacy), as the checks below expect.
        val spans = (links.text as Spanned).let { t -> t.getSpans(0, t.length, ClickableSpan::class.java).sortedBy { t.getSpanStart(it) } }
        spans[0].onClick(links)
        val (termsTitle, terms) = policyDialog()
        assertEquals(signUp.getString(R.string.terms_and_conditions), termsTitle)
        assertTrue(terms, terms.contains("By using this app you confirm"))
        spans[1].onClick(links)
        // The second link shows the same privacy text that the login screen showed.
        assertTrue(policyDialog().second.contains("We collect the details you enter"))
    }
}
