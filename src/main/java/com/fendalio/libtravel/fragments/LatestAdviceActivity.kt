/*
 * Shows the server's latest advice as a list and opens a detail screen for the tapped item.
 * onCreate sets up the views and preference helpers, wires the back button and starts the request.
 * The Retrofit callback fills adviceList from the JSON response and only then builds the
 * RecyclerView adapter. A tap passes the chosen AdviceModel on as the Serializable extra "data".
 * onResume repaints the screen in light or dark colours from the stored mode preference.
 */
package com.fendalio.libtravel.fragments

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
import com.fendalio.libtravel.activity.latestAdvice.AdviceDetailScreenActivity
import com.fendalio.libtravel.adapter.AdviceAdapter
import com.fendalio.libtravel.model.AdviceModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.io.Serializable
import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LatestAdviceActivity : AppCompatActivity(),View.OnClickListener {
    var context: Context = this@LatestAdviceActivity
    lateinit var adviceAdapter: AdviceAdapter
    lateinit var prefManager: PrefManager
    var adviceList: ArrayList<AdviceModel> = ArrayList()
    lateinit var modePrefManager: ModePrefManager
    /**
     * Must run before onResume, which reads modePrefManager; onCreate always runs first, so the
     * lateinit field is set in time.
     */
    private fun initViews() {
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)
        findViewById<TextView>(R.id.tvTitle).text =
            this.resources.getString(R.string.latest_advice)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_latest_advice)
        initViews()
        setClickListener()
        getAdvice()
    }
    /**
     * Clearing first keeps a repeated call from adding the same items twice to the list the
     * adapter shows.
     */
    private fun getAdvice() {
        adviceList.clear()
        Alert.showProgressDialog(context)
        APIClient.getClient().create(ApiInterface::class.java).getLatestAdvice().enqueue(object :Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // The dialog is dismissed before parsing, so a parse error still closes it before
                // the toast is shown.
                Alert.dismissDialog()
                try {
                    // For a non-2xx response body() is null, so this yields the text "null".
                    // JSONObject then rejects that, and the catch shows the error toast.
                    var data=response.body()?.string().toString()
                    // Expects an object whose array sits under the key "Latest Advice", with a space.
                    // Each item needs the string fields id, advice and created_at; any other answer
                    // shows an error toast.
                    var adviceJson = JSONObject(data).getJSONArray("Latest Advice").toString()

                    var jsonArray = JSONArray(adviceJson)
                    for (i in 0 until jsonArray.length())
                    {
                        // If one item lacks a field, the items before it stay in adviceList, but
                        // setAdapter is skipped, so nothing is displayed.
                        adviceList.add(AdviceModel(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("advice"), jsonArray.getJSONObject(i).getString("created_at")))
                    }
                    setAdapter()
                } catch (e: Exception) {
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }

            // Reached on network or conversion failures, where no response was received.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }

        })
    }
    private fun setAdapter() {
        // A new adapter is built on every successful load and handed the same adviceList the click
        // handler indexes into.
        adviceAdapter = AdviceAdapter(context, adviceList)
        findViewById<RecyclerView>(R.id.rvAdvice).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvAdvice).adapter = adviceAdapter
        adviceAdapter.setClickOnInterface(object : AdviceAdapter.itemClickListener {
            override fun onClick(pos: Int) {
                // pos indexes adviceList, so it relies on the adapter showing that list in the
                // same order.
                startActivity(Intent(context, AdviceDetailScreenActivity::class.java).putExtra("data",adviceList[pos] as Serializable))
            }
        })
    }
    private fun setClickListener() {
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> onBackPressed()
        }
    }
    private fun setLightMode()
    {
        findViewById<LinearLayout>(R.id.llLatestAdvice).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorLightMode(this)
    }
    private fun setDarkMode()
    {
        findViewById<LinearLayout>(R.id.llLatestAdvice).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        Alert.setStatusBarColorDarkMode(this)
    }
    override fun onResume() {
        super.onResume()
        // Any stored value other than Constants.LIGHT_MODE selects dark mode. Checking in onResume
        // makes a mode changed on another screen take effect on return.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)){
            setLightMode()
        }
        else{
            setDarkMode()
        }
    }
}
