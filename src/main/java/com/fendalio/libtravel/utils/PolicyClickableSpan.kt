package com.fendalio.libtravel.utils

import android.text.style.ClickableSpan
import android.view.View

/**
 * Link span for Alert's makeLinks: a tap on the linked phrase (pair.first) runs pair.second.
 */
class PolicyClickableSpan(private val pair: Pair<String, View.OnClickListener>) : ClickableSpan() {

    override fun onClick(view: View) {
        pair.second.onClick(view)
    }

}
