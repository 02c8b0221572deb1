/*
 * Shows a list of HealthFormScreeningModel entries handed in through the launching Intent, and
 * opens a detail screen for whichever row is tapped. onCreate inflates the layout and hands off to
 * initView. initView reads the list, wires the back button, builds the adapter and applies
 * dark-mode colours, in that order. The adapter reports a tap only as a position. The activity
 * looks that index up in its own list and forwards the single model to
 * HealthFormListDetailActivity.
 */
package com.fendalio.libtravel.activity.arrivalform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.adapter.HealthFormListAdapter
import com.fendalio.libtravel.activity.arrivalform.healthForm.HealthFormListDetailActivity
import com.fendalio.libtravel.activity.arrivalform.model.HealthFormScreeningModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class HealthFormListActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Refers to the activity itself and is passed wherever a Context is needed, including to
     * ModePrefManager and the adapter.
     */
    var context: Context = this@HealthFormListActivity
    /**
     * Starts empty and is replaced in initView by the list from the Intent; the adapter and the
     * click handler both index into this same object.
     */
    var healthFormScreeningModelList: ArrayList<HealthFormScreeningModel> = arrayListOf()
    var healthFormListAdapter: HealthFormListAdapter? = null
    var modePrefManager: ModePrefManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_form_listing)
        initView()
    }

    private fun initView() {
        modePrefManager = ModePrefManager(context)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.health_form)
        findViewById<RecyclerView>(R.id.rvHealthFormList).layoutManager = LinearLayoutManager(context)
        // The launching Intent must carry a serializable ArrayList of HealthFormScreeningModel
        // under "list"; without that extra the cast of null to a non-null type throws. This must
        // run before setHealthFormAdapter, which wraps whatever list is held here.
        healthFormScreeningModelList = intent.getSerializableExtra("list") as ArrayList<HealthFormScreeningModel>
        setClickListener()
        setHealthFormAdapter()
        setDarkMode()
    }

    private fun setDarkMode() {
        // Only the dark theme repaints anything here; in any other mode the colours from the
        // layout stay as they are.
        if (modePrefManager?.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            findViewById<RelativeLayout>(R.id.rlHealthFormListMain).setBackgroundColor(resources.getColor(R.color.colorAccent))
        }
    }

    private fun setHealthFormAdapter() {
        healthFormListAdapter = HealthFormListAdapter(context, healthFormScreeningModelList)
        findViewById<RecyclerView>(R.id.rvHealthFormList).adapter = healthFormListAdapter
        healthFormListAdapter?.setClickOnHealthFormAdapter(object : HealthFormListAdapter.healthFormInterface {
            override fun clickOnHealthFormItem(position: Int) {
                // Only the tapped model is sent, not the whole list, although the extra key is
                // again "list".
                startActivity(Intent(context, HealthFormListDetailActivity::class.java).putExtra("list", healthFormScreeningModelList[position]))
            }

        })
    }

    private fun setClickListener() {
        // The safe call skips wiring when the layout has no llBack view.
        findViewById<LinearLayout>(R.id.llBack)?.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.llBack) {
            onBackPressed()
        }
    }

}
