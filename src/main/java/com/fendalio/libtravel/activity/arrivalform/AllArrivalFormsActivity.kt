/*
 * Lists the signed-in user's arrival forms, fetched from the server, and lets the user open one or
 * start a new one. onCreate sets up views and listeners, then getArrivalForms requests the list
 * for the stored user id, turns each JSON entry into an AllArrivalFormModel, and either shows the
 * empty message or builds the adapter. Opening or adding a form goes through resultLauncher, whose
 * callback fetches the list again when the launched screen returns. onResume applies light or dark
 * colours and registers the connectivity receiver, which onPause unregisters; both back actions
 * return to the dashboard with the task cleared.
 */
package com.fendalio.libtravel.activity.arrivalform

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.arrivalform.adapter.ArrivalFormsAdapter
import com.fendalio.libtravel.activity.arrivalform.model.AllArrivalFormModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllArrivalFormsActivity : AppCompatActivity(), View.OnClickListener {

    var context: Context = this
    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var arrivalFormList: ArrayList<AllArrivalFormModel>
    lateinit var arrivalFormsAdapter: ArrivalFormsAdapter

    //result launcher
    var resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        getArrivalForms()
    }

    // Views of activity_all_arrival_forms, looked up on each access.
    private val btAddArrivalForm: Button get() = findViewById(R.id.btAddArrivalForm)
    private val llBack: LinearLayout get() = findViewById(R.id.llBack)
    private val rlBase: RelativeLayout get() = findViewById(R.id.rlBase)
    private val rlToolbar: RelativeLayout get() = findViewById(R.id.rlToolbar)
    private val rvArrivalForms: RecyclerView get() = findViewById(R.id.rvArrivalForms)
    private val tvNoForms: TextView get() = findViewById(R.id.tvNoForms)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_arrival_forms)
        initViews()
        setClickListner()
        getArrivalForms()
    }

    private fun setArrivalFormAdapter() {
        // Called only after the fetch added at least one entry, so index 0 exists. The first form
        // alone decides whether the add button looks active; "yes" is matched ignoring case.
        if (arrivalFormList[0].isScreenedData.equals(context.getString(R.string.yes), true)) {
            btAddArrivalForm.visibility = View.VISIBLE
            btAddArrivalForm.background = resources.getDrawable(R.drawable.submit_button_background)
            btAddArrivalForm.setTextColor(resources.getColor(R.color.colorWhite))
        } else {
            btAddArrivalForm.setTextColor(resources.getColor(R.color.colorTextBlackLight))
            btAddArrivalForm.background = resources.getDrawable(R.drawable.button_grey_out_8)
        }

        arrivalFormsAdapter = ArrivalFormsAdapter(context, arrivalFormList)
        rvArrivalForms.layoutManager = LinearLayoutManager(context)
        rvArrivalForms.adapter = arrivalFormsAdapter

        // A tap opens the tapped model in ShowArrivalFormActivity under the "arrivalForm" extra,
        // through resultLauncher, so the list refreshes on return.
        arrivalFormsAdapter.setClickOnInterface(object : ArrivalFormsAdapter.itemClickListener {
            override fun onClick(position: Int) {
                try {
                    val intent = Intent(this@AllArrivalFormsActivity, ShowArrivalFormActivity::class.java)
                    intent.putExtra("arrivalForm", arrivalFormList[position])
                    resultLauncher.launch(intent)
                } catch (e: Exception) {
                    onRestart()
                }
            }
        })
    }

    private fun getArrivalForms() {
        // Each fetch starts a new list. The adapter from an earlier fetch keeps the old list until
        // setArrivalFormAdapter builds a new adapter. prefManager must already be set, which
        // initViews does before the first call.
        arrivalFormList = ArrayList()
        arrivalFormList.clear()
        // Shown here and dismissed in both onResponse and onFailure.
        Alert.showProgressDialog(context)
        val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        apiInterface.getAllArrivalForms(prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString())
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>,
                ) {
                    Alert.dismissDialog()
                    try {
                        // With no body, the text "null" is parsed, which throws and ends in the
                        // error toast.
                        val data = JSONObject(response.body()?.string().toString())
                        val jsonArray = data.getJSONArray("Get User All Arriving Screening")
                        Alert.showLog("JsonArray", jsonArray.toString())

                        for (i in 0 until jsonArray.length()) {
                            // Example: name "A" with children "B" and "C" becomes "A (" + parent
                            // label + ")\nB\nC". With no children it stays just "A".
                            var name = jsonArray.getJSONObject(i).getString("name") + " (" + getString(R.string.parent) + ")"
                            val childArray = jsonArray.getJSONObject(i).getJSONArray("children")
                            if (childArray.length() != 0) {
                                for (j in 0 until childArray.length()) {
                                    name += "\n" + childArray.getJSONObject(j).getString("child_name")
                                }
                            } else
                                name = jsonArray.getJSONObject(i).getString("name")
                            val arrivalId = jsonArray.getJSONObject(i).getString("arrival_id")
                            val createdAt = jsonArray.getJSONObject(i).getString("created_at")
                            val isScreenedData =
                                jsonArray.getJSONObject(i).getString("screened_data_exist")

                            val paymentStatus = jsonArray.getJSONObject(i).getString("payment_status")
                            arrivalFormList.add(
                                AllArrivalFormModel(
                                    arrivalId,
                                    name,
                                    createdAt,
                                    isScreenedData,
                                    paymentStatus
                                )
                            )
                        }
                        // For an empty reply the adapter is not rebuilt; only the empty message
                        // shows.
                        if (arrivalFormList.size == 0) {
                            rvArrivalForms.visibility = View.GONE
                            tvNoForms.visibility = View.VISIBLE
                        } else {
                            rvArrivalForms.visibility = View.VISIBLE
                            tvNoForms.visibility = View.GONE
                            setArrivalFormAdapter()
                        }
                    } catch (e: Exception) {
                        // A bad entry stops the loop. Entries added before it stay in the list,
                        // but the views are not updated.
                        Alert.showToast(
                            context,
                            getString(R.string.something_went_wrong)
                        )
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Alert.dismissDialog()
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }

            })
    }

    private fun setClickListner() {
        llBack.setOnClickListener(this)
        btAddArrivalForm.setOnClickListener(this)
    }

    private fun initViews() {
        internetConnectionReceiver = InternetConnectionReceiver()
        // Set here so that onClick can read its size before the first fetch returns.
        arrivalFormList = ArrayList()
        tvTitle.text = getString(R.string.all_arrival_forms)
        Alert.setTextViewFonts(context, tvTitle)
        Alert.setButtonFonts(context, btAddArrivalForm)
        prefManager = PrefManager(context)
        modePrefManager = ModePrefManager(context)
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.btAddArrivalForm -> {
                    // Adding is allowed when there are no forms or the first form is screened.
                    // Otherwise an info dialog explains why.
                    if (arrivalFormList.size == 0) {
                        val intent = Intent(this, AddArrivalFormActivity::class.java)
                        intent.putExtra("isUpdate", "No")
                        resultLauncher.launch(intent)
                    } else if (arrivalFormList[0].isScreenedData.equals(context.getString(R.string.yes), true)) {
                        val intent = Intent(this, AddArrivalFormActivity::class.java)
                        intent.putExtra("isUpdate", "No")
                        resultLauncher.launch(intent)
                    } else {
                        Alert.showInfoAlertDialog(
                            this,
                            getString(R.string.arrival_form_not_screened)
                        )
                    }
                }

                // Returns to the dashboard, clearing the activities above it.
                R.id.ivHome, R.id.llBack -> {
                    val intent = Intent(context, DashboardActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Any value other than the light-mode constant, including a missing one, picks dark mode.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE))
            setLightMode()
        else
            setDarkMode()
        // Paired with the unregister in onPause, so each resume adds one registration and each
        // pause removes it. Unregistering a receiver that was never registered would throw.
        this.registerReceiver(
            internetConnectionReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    private fun setLightMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorAccent))
        rlBase.setBackgroundColor(resources.getColor(R.color.colorWhite))
        tvNoForms.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        Alert.setStatusBarColorLightMode(this)
    }

    private fun setDarkMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        rlBase.setBackgroundColor(resources.getColor(R.color.colorAccent))
        tvNoForms.setTextColor(resources.getColor(R.color.colorWhite))
        Alert.setStatusBarColorDarkMode(this)
    }

    /**
     * Does not call super, so back always goes to the dashboard instead of just finishing this
     * screen.
     */
    override fun onBackPressed() {
        val intent = Intent(context, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }
}
