/*
 * Shows the user's covid result certificates in a two-column grid and lets each one be downloaded.
 * On create, the views are bound, the certificate list is fetched from the server for the stored
 * user id, and dark colours are applied if the mode preference asks for them. Swipe-to-refresh
 * runs the same fetch again. Each fetch refills a list shared with a newly built adapter, whose
 * download callback passes an entry's pdf path and creation date to the system download manager. A
 * progress dialog covers the request and is closed when a reply or failure arrives.
 */
package com.fendalio.libtravel.activity.covidresultcertificate

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.covidresultcertificate.adapter.CovidResultsCertificateAdapter
import com.fendalio.libtravel.activity.covidresultcertificate.model.VaccinationCertificateModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import org.json.JSONObject

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CovidResultCertificatesActivity : AppCompatActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * The activity itself, passed to the preference managers, dialogs, toasts and the adapter.
     */
    var context: Context = this@CovidResultCertificatesActivity
    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager
    var apiCall: Call<ResponseBody>? = null
    var apiInterface: ApiInterface? = null
    /**
     * The adapter holds this same list instance, so clearing or filling it here changes what the
     * grid shows once the adapter is notified.
     */
    var veccinationCertificateList = ArrayList<VaccinationCertificateModel>()
    var llBack: LinearLayout? = null
    var swipe_refreshLetterEdu: SwipeRefreshLayout? = null
    var rlToolbar: RelativeLayout? = null
    var llCovidCertificates: LinearLayout? = null
    var covidResultsCertificateAdapter: CovidResultsCertificateAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_covid_result_certificates)
        initView()
    }

    private fun initView() {
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)
        apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        swipe_refreshLetterEdu = findViewById(R.id.swipe_refreshLetterEdu)
        llBack = findViewById(R.id.llBack)
        rlToolbar = findViewById(R.id.rlToolbar)
        llCovidCertificates = findViewById(R.id.llCovidCertificates)
        val tvToolbarTitle = findViewById<TextView>(R.id.tvTitle)
        tvToolbarTitle.text = getString(R.string.certificates)

        val rvCertificates : RecyclerView? = findViewById(R.id.rvCovidResultCertificates)
        // The layout manager is set here, but the adapter is only attached after the data arrives.
        rvCertificates?.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        setClickListener()
        callGetCovidResultCertificates()

        // Dark colours are applied only when the stored mode equals Constants.DARK_MODE; otherwise
        // the layout's own colours remain.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            setDarkMode()
        }
    }
    private fun setDarkMode() {
        rlToolbar?.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        llCovidCertificates?.setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorDarkMode(this)

    }
    private fun callGetCovidResultCertificates() {
        try {
            // The list is cleared before every request, so a refresh replaces the entries instead
            // of adding to them. The shown adapter is told, so no row outlives its entry.
            veccinationCertificateList.clear()
            covidResultsCertificateAdapter?.notifyDataSetChanged()
            // Stops the swipe spinner at once, leaving the progress dialog as the only loading
            // sign.
            swipe_refreshLetterEdu?.isRefreshing = false
            Alert.showProgressDialog(context)
            // If no user id is stored, the !! throws, the outer catch swallows it, and no request
            // is queued.
            apiCall =
                apiInterface?.getVaccinationCertificates(
                    prefManager.getPreferenceData(
                        SharedPreferencesKey.USER_ID
                    )!!)
            apiCall?.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        // body() is null for an error status, so the !! throws into the catch
                        // below.
                        val responseResult: String = response.body()!!.string()
                        val jsonObject: JSONObject = JSONObject(responseResult)
                        // The reply must hold a "Covid Result" object whose "error" string is
                        // "false" for the list to be read; any other value shows that object's
                        // "message" instead.
                        val covidResultObject: JSONObject = jsonObject.getJSONObject("Covid Result")
                        if (covidResultObject.getString("error") == "false") {

                            //certificates
                            val certificatesArray = covidResultObject.getJSONArray("certificates")
                            val certificateArrayLength: Int = certificatesArray.length()
                            // If an element lacks "pdf" or "created_at", the loop stops at that
                            // element; entries already added stay in the list, but no adapter is
                            // built.
                            for (certificate in 0 until certificateArrayLength) {
                                val certificateObj: JSONObject = certificatesArray.getJSONObject(certificate)
                                veccinationCertificateList.add(
                                    VaccinationCertificateModel(
                                        certificateObj.getString("pdf"),
                                        certificateObj.getString("created_at")
                                    )
                                )


                            }
                            // A fresh adapter is created and attached on every successful fetch
                            // instead of reusing the old one.
                            setCovidResultsCertificateAdapter()

                        } else {
                            Alert.showLongToast(
                                context,
                                covidResultObject.getString("message").toString()
                            )
                        }
                        Alert.dismissDialog()
                    } catch (e: Exception) {
                        // An error status (no body) or an answer without the expected keys.
                        Alert.dismissDialog()
                        Alert.showToast(context, getString(R.string.something_went_wrong))
                    }
                }

                // A network failure only closes the dialog, with no message, leaving the list as
                // cleared.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Alert.dismissDialog()

                }
            })
        } catch (e: Exception) {
        }
    }

    private fun setCovidResultsCertificateAdapter() {
        covidResultsCertificateAdapter = CovidResultsCertificateAdapter(context,veccinationCertificateList)
        val rvCovidResultCertificates : RecyclerView? = findViewById(R.id.rvCovidResultCertificates)
        rvCovidResultCertificates?.adapter = covidResultsCertificateAdapter
        covidResultsCertificateAdapter?.setClickOnCovidCertificatesAdapter(object :
            CovidResultsCertificateAdapter.covidCertificatesInterface {
            override fun setClickOnDownload(position: Int) {

                // The download runs only when the permission check returns true; otherwise this
                // tap does nothing.
                if (Alert.checkStoragePermissions(context, this@CovidResultCertificatesActivity)) {
                    // Entries with a blank pdf path are skipped.
                    if (veccinationCertificateList[position].file.isNotBlank()) {
                        // This lifts every StrictMode check for the calling thread before the
                        // download is queued, and the relaxed policy stays in place afterwards.
                        val policy =
                            StrictMode.ThreadPolicy.Builder().permitAll().build()
                        StrictMode.setThreadPolicy(policy)
                        downloadFile(veccinationCertificateList[position].file,veccinationCertificateList[position].dateTime)
                    }
                }
            }
        })

    }
    /**
     * Queues a background transfer with the system download manager, which shows a notification
     * during the download and after it completes. The title carries the date as reformatted by
     * Alert.returnChangeDateFormat3. The file goes to the public Downloads folder under the
     * app_name string, so every download is given the same file name.
     */
    fun downloadFile(path: String, date: String) {
        val downloadManager: DownloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(path)
        val request: DownloadManager.Request = DownloadManager.Request(uri)
        request.setTitle("Covid Report " + Alert.returnChangeDateFormat3(date))
        request.setDescription("Downloading")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name))
        downloadManager.enqueue(request)
    }

    private fun setClickListener() {
        llBack?.setOnClickListener(this)
        swipe_refreshLetterEdu?.setOnRefreshListener(this)

    }

    /**
     * Only the back row is handled; clicks from any other id are ignored.
     */
    override fun onClick(view: View) {
        when(view.id){
            R.id.llBack->{
                onBackPressed()
            }
        }
    }

    /**
     * Reruns the whole fetch, which first empties the list, so entries are replaced rather than
     * added to.
     */
    override fun onRefresh() {
        callGetCovidResultCertificates()
    }
}
