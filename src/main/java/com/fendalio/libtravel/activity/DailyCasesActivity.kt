/*
 * Shows Liberia's new confirmed COVID-19 cases for each of the last seven days as a bar chart,
 * along with their average. onCreate runs its steps in a fixed order. initViews must come first,
 * because it creates the lateinit lists and the preference manager. Then the date range and date
 * keys are filled in. Only then does getPastSevenDaysData start the request. The asynchronous
 * callback reads the JSON into dayWiseDataList, reverses it and hands it to setBarGraph, which
 * fills barModelList and the average label. onResume applies the saved light or dark colors and
 * registers the connectivity receiver, and onPause unregisters it.
 */
package com.fendalio.libtravel.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.DayWiseDataModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.DefaultErrorActivity
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClientCOVIDDayWiseData
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import okhttp3.ResponseBody
import org.eazegraph.lib.charts.BarChart
import org.eazegraph.lib.models.BarModel
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyCasesActivity : AppCompatActivity(), View.OnClickListener {

    var context: Context = this
    lateinit var modePrefManager: ModePrefManager
    /**
     * Holds one entry per date found in the response, as a MM-dd label and the new-case count kept
     * as a string. It is filled newest first and reversed before charting.
     */
    lateinit var dayWiseDataList : ArrayList<DayWiseDataModel>
    lateinit var barModelList : ArrayList<BarModel>
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    /**
     * Both dates are yyyy-MM-dd strings in the Africa/Monrovia time zone and are sent as the
     * request range; they stay empty until setStartDate and setEndDate run.
     */
    var startDate = ""
    var endDate =""

    /**
     * Nothing ever clears this list, so setPastSevenDaysDateList must run only once or the date
     * keys would repeat.
     */
    var pastSevenDatesList = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_daily_cases)

        initViews()
        setClickListener()

        setStartDate()
        setEndDate()
        setPastSevenDaysDateList()

        getPastSevenDaysData()
    }

    /**
     * i = 1 gives yesterday and i = 7 gives seven days ago, so index 0 holds the newest key. If
     * today is the 10th, the keys run from the 9th down to the 3rd.
     */
    private fun setPastSevenDaysDateList() {
        for(i in 1..7){

            pastSevenDatesList.add(getPastDates(i))
        }

        for(i in pastSevenDatesList.indices){
            Alert.showLog("Dates",pastSevenDatesList[i])
        }
    }

    private fun setStartDate(){
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Africa/Monrovia"))
        // Going back eight days starts the range one day before the oldest key, which is seven
        // days back. Together with an end date of yesterday, the range covers every key.
        calendar.add(Calendar.DATE, -8)

        startDate = getDate(calendar)

        Alert.showLog("StartDate",startDate)
    }

    /**
     * Builds a fresh Monrovia-zone calendar on each call, so each key is counted from the current
     * moment, not from a shared base date.
     */
    private fun getPastDates(days: Int) : String{
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Africa/Monrovia"))
        calendar.add(Calendar.DATE, -days)
        return getDate(calendar)
    }

    private fun setEndDate(){
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Africa/Monrovia"))
        calendar.add(Calendar.DATE, -1)
        endDate = getDate(calendar)
        Alert.showLog("Enddate",endDate)
    }

    private fun setClickListener(){
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
    }

    /**
     * Both lists are cleared before the progress dialog is shown. The callback runs after onCreate
     * has already returned.
     */
    private fun getPastSevenDaysData(){
        dayWiseDataList.clear()
        barModelList.clear()
        Alert.showProgressDialog(context)
        val apiInterface = APIClientCOVIDDayWiseData.client.create(ApiInterface::class.java)
        val call: Call<ResponseBody> = apiInterface.getCovidDayWiseData(startDate,endDate)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.dismissDialog()
                try {
                    // A response with no body makes !! throw. That exception, any missing JSON key
                    // and any non-numeric count inside setBarGraph all land in the catch below,
                    // which opens DefaultErrorActivity.
                    val resObj: ResponseBody = response.body()!!
                    val responseJson = JSONObject(resObj.string())

                    val datesJsonObject = responseJson.getJSONObject("dates")

                    // Dates missing from the dates object are skipped, so the list can hold fewer
                    // than seven entries. The average and the label later use the real size.
                    for (i in pastSevenDatesList.indices){
                        if(datesJsonObject.has(pastSevenDatesList[i])) {

                            // "yyyy-MM-dd" -> "MM-dd"
                            val day : String = pastSevenDatesList[i].substring(5, 10)

                            val countryJsonObject = datesJsonObject.getJSONObject(pastSevenDatesList[i])
                                .getJSONObject("countries").getJSONObject("Liberia")

                            // getString keeps the count as text; setBarGraph turns it into a
                            // number with toFloat.
                            val newCases = countryJsonObject.getString("today_new_confirmed")

                            dayWiseDataList.add(
                                DayWiseDataModel(
                                    day,
                                    newCases
                                )
                            )
                        }
                    }
                    for (i in dayWiseDataList.indices){
                        Alert.showLog("Casessdsdsd",dayWiseDataList[i].newCasesToday)
                    }

                    Alert.showLog("counytryJsonArray",responseJson.toString())

                    // Reversing puts the oldest day first, so the bars read from left to right in
                    // date order.
                    Collections.reverse(dayWiseDataList)

                    setBarGraph()

                } catch (e: Exception) {
                    startActivity(Intent(context, DefaultErrorActivity::class.java))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Calendar.MONTH counts from zero, so 1 is added. Month and day are zero-padded to two digits:
     * the fifth day of March gives month 2 + 1 = 3, and the result is YEAR-03-05.
     */
    private fun getDate(cal: Calendar): String {
        var year = cal[Calendar.YEAR].toString()
        var month = (cal[Calendar.MONTH] + 1).toString()
        var day = cal[Calendar.DATE].toString()

        if (cal[Calendar.MONTH] + 1 < 10) {
            month = "0$month"
        }
        if (cal[Calendar.DATE] < 10) {
            day = "0$day"
        }

        return "$year-$month-$day"
    }

    /**
     * Bars above 20 new cases get colorRed and the rest get coloryellow. The light-mode and
     * dark-mode branches choose the same colors.
     */
    private fun setBarGraph(){
        val modeType = modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)

        if (modeType.equals(Constants.LIGHT_MODE)) {

            for (i in dayWiseDataList.indices) {
                if (dayWiseDataList[i].newCasesToday.toFloat() > 20F) {

                    barModelList.add(
                        BarModel(
                            dayWiseDataList[i].day,
                            dayWiseDataList[i].newCasesToday.toFloat(),
                            resources.getColor(R.color.colorRed)
                        )
                    )
                } else {

                    barModelList.add(
                        BarModel(
                            dayWiseDataList[i].day,
                            dayWiseDataList[i].newCasesToday.toFloat(),
                            resources.getColor(R.color.coloryellow)
                        )
                    )
                }
            }
        }
        else {
            for (i in dayWiseDataList.indices) {
                if (dayWiseDataList[i].newCasesToday.toFloat() > 20F) {

                    barModelList.add(
                        BarModel(
                            dayWiseDataList[i].day,
                            dayWiseDataList[i].newCasesToday.toFloat(),
                            resources.getColor(R.color.colorRed)
                        )
                    )
                } else {

                    barModelList.add(
                        BarModel(
                            dayWiseDataList[i].day,
                            dayWiseDataList[i].newCasesToday.toFloat(),
                            resources.getColor(R.color.coloryellow)
                        )
                    )
                }
            }
        }

        // A point as the decimal separator whatever the device's locale, so that toDouble below
        // reads the formatted average back.
        val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
        var sum : Float = 0F
        var count : Int = 0

        for (i in dayWiseDataList.indices) {
            sum += dayWiseDataList[i].newCasesToday.toFloat()
        }
        count = dayWiseDataList.size
        // Worked example: counts 10, 25 and 3 give a sum of 38 over 3 days. That is 12.666…,
        // formatted as "12.67", and Math.round below turns it into 13.
        var average : String = df.format((sum / dayWiseDataList.size))

        Alert.showLog("DailyCases","$sum\n$count\n${Math.round(average.toDouble())}")

        // The label shows how many days were found and the rounded average, not a fixed seven.
        findViewById<TextView>(R.id.tvAverageCases).text = "${getString(R.string.average_cases_in_last)} ${dayWiseDataList.size} ${getString(R.string.days_semicolon)} ${Math.round(average.toDouble())}"

        // Bars are added first and then animated; both calls look up the same chart view.
        findViewById<BarChart>(R.id.barChart).addBarList(barModelList);
        findViewById<BarChart>(R.id.barChart).startAnimation()
    }

    private fun initViews() {
        modePrefManager = ModePrefManager(context)
        dayWiseDataList = ArrayList()
        barModelList = ArrayList()

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.covid_19_daily_cases)
        Alert.setTextViewFonts(context,findViewById(R.id.tvTitle))

        internetConnectionReceiver = InternetConnectionReceiver()
    }

    /**
     * Only the back button in the toolbar is handled; it behaves like the system back action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * Sets the toolbar, background and both text labels to the light palette and uses the light
     * status bar style.
     */
    private fun setLightMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvRecordedCases).setTextColor(resources.getColor(R.color.colorTextBlackLight))
        findViewById<TextView>(R.id.tvAverageCases).setTextColor(resources.getColor(R.color.colorTextBlackLight))

        Alert.setStatusBarColorLightMode(this)
    }
    /**
     * Same views as setLightMode, given the dark palette and the dark status bar style.
     */
    private fun setDarkMode(){
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<TextView>(R.id.tvRecordedCases).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvAverageCases).setTextColor(resources.getColor(R.color.colorWhite))

        Alert.setStatusBarColorDarkMode(this)
    }

    override fun onResume() {
        super.onResume()
        // The mode is read again on every resume, so a mode changed on another screen takes effect
        // on return. Any value other than LIGHT_MODE falls back to dark.
        val modeType = modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)
        if (modeType.equals(Constants.LIGHT_MODE)) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // The receiver listens for CONNECTIVITY_ACTION only while the screen is resumed.
        // Registering here pairs with the unregister in onPause, which would throw if no
        // registration had happened.
        registerReceiver(internetConnectionReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }
}
