package com.fendalio.libtravel.arrival

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.TestSupport

// View steps shared by the arrival-form tests.

internal fun <T : View> Activity.v(id: Int): T = findViewById(id)

/** The rows [rv] shows once laid out on a tall screen. */
internal fun rows(rv: RecyclerView): List<View> {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    rv.layout(0, 0, 1080, rv.measuredHeight.coerceAtLeast(1))
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

internal fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the row of [rv] showing [text], once it is there. */
internal fun clickRow(rv: RecyclerView, text: String) {
    var row: View? = null
    TestSupport.waitFor("row '$text'") { row = rows(rv).firstOrNull { r -> texts(r).any { it.contains(text) } }; row != null }
    row!!.performClick()
    TestSupport.idle()
}
