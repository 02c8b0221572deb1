/*
 * Runs as an activity (it extends AppCompatActivity) that loads the latest advice entries from the
 * API, lists them, and opens a detail screen for a tapped entry. onCreate sets the layout, creates
 * the preference managers, wires the back button and starts the request. The response callback
 * parses the JSON into adviceList and only then builds the adapter. onResume picks light or dark
 * colours from the stored mode each time the screen comes to the front. Any network or parsing
 * failure ends in the same error toast.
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

class LatestAdviceFragment : AppCompatActivity(), View.OnClickListener {
    var context: Context = this
    /**
     * Assigned in initViews during onCreate, which runs before onResume reads it.
     */
    lateinit var modePrefManager: ModePrefManager
    lateinit var prefManager: PrefManager
    /**
     * Shared between the request callback, which fills it, and the adapter and click handler,
     * which read it by position.
     */
    var adviceList=ArrayList<AdviceModel>()
    lateinit var adviceAdapter: AdviceAdapter


    private fun initViews() {
        modePrefManager= ModePrefManager(context)
        prefManager= PrefManager(context)
        findViewById<TextView>(R.id.tvTitle).text=getString(R.string.latest_advice)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_latest_advice)
        initViews()
        setClickListener()
        getAdvice()

    }

    private fun getAdvice() {
        // Cleared first so that a repeated call does not append the new entries after the old
        // ones.
        adviceList.clear()
        Alert.showProgressDialog(context)
        val api: Call<ResponseBody> =
            APIClient.getClient().create(ApiInterface::class.java).getLatestAdvice()
        api.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // The dialog is dismissed in both callbacks, so it is closed whatever the outcome
                // of the request.
                Alert.dismissDialog()
                try {
                    // A missing body becomes the text "null", which JSONObject rejects with a
                    // JSONException; the catch below then shows an error toast.
                    val responseString = response.body()?.string().toString()
                    val responseObject = JSONObject(responseString)
                    // getJSONArray throws if the "Latest Advice" key is missing or is not an
                    // array, which lands in the catch. The array is then written out as text and
                    // parsed again into a fresh JSONArray.
                    val jsonArray = JSONArray(responseObject.getJSONArray("Latest Advice").toString())
                    for (i in 0 until jsonArray.length()) {
                        // Each element must have "id", "advice" and "created_at", all read as
                        // strings. If, say, the third element lacks one, getString throws, the
                        // first two entries stay in adviceList, and setAdapter is never reached.
                        adviceList.add(AdviceModel(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("advice"), jsonArray.getJSONObject(i).getString("created_at")))
                    }
                    setAdapter()
                } catch (e: Exception) {
                    Alert.showToast(context,getString(R.string.something_went_wrong))
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context,getString(R.string.something_went_wrong))

            }

        })
    }

    private fun setAdapter() {
        // A new adapter is built over the shared adviceList on each successful load.
        adviceAdapter= AdviceAdapter(context,adviceList)
        findViewById<RecyclerView>(R.id.rvAdvice).layoutManager= LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvAdvice).adapter=adviceAdapter
        adviceAdapter.setClickOnInterface(object:AdviceAdapter.itemClickListener{
            override fun onClick(position: Int) {
                // adviceList[position] is the entry shown in the tapped row, and it is passed to
                // the detail screen under the "data" key.
                val intent= Intent(context,AdviceDetailScreenActivity::class.java).putExtra("data", adviceList[position] as Serializable)
                startActivity(intent)
            }

        })
    }

    private fun setClickListener() {
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
    }

    private fun setLightMode() {
        findViewById<LinearLayout>(R.id.llLatestAdvice).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorLightMode(this)

    }
    private fun setDarkMode() {
        findViewById<LinearLayout>(R.id.llLatestAdvice).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        Alert.setStatusBarColorDarkMode(this)
    }
    override fun onResume() {
        super.onResume()
        // Only the exact LIGHT_MODE value selects the light colours; any other value falls through
        // to dark mode.
        if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.LIGHT_MODE){
            setLightMode()
        }
        else{
            setDarkMode()
        }

    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when(v?.id){
            R.id.llBack-> onBackPressed()
        }
    }
}
