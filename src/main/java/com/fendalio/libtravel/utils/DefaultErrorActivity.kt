/*
 * Full-screen error page with two buttons, both of which end the task. "Close" calls
 * finishAffinity at once. "Report" first shows a thank-you toast, then closes after 500 ms, which
 * leaves the toast time to appear. The back key does nothing here, so the buttons are the only way
 * out.
 */
package com.fendalio.libtravel.utils

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.fendalio.libtravel.R

class DefaultErrorActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Refers to the activity itself; it is used only as the Context for the toast.
     */
    var context: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default_error)

        initViews()
        setClickListener()
    }

    private fun setClickListener() {
        findViewById<Button>(R.id.btCloseApp).setOnClickListener(this)
        findViewById<Button>(R.id.btReportError).setOnClickListener(this)
    }

    override fun onClick(v:View?) {
        when (v?.id) {

            R.id.btCloseApp -> {
                // finishAffinity ends this activity and those below it in the same task; finish
                // then ends this one.
                finishAffinity()
                finish()
            }

            R.id.btReportError -> {
                val toastMsg = getString(R.string.thanks_for_your_valuable_feedback)
                Alert.showToast(context, toastMsg)

                Handler().postDelayed({
                    finishAffinity()
                    finish()
                }, 500)
            }

        }
    }

    private fun initViews() {
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {
    }

}
