/*
 * Shows the signed-in user's or a child's submitted answers for one day, a temperature graph
 * loaded into a WebView, and a grid of convention temperature readings. onViewCreated binds the
 * views and sets up the report adapter, then checkUserType builds the user list and requests the
 * graph and day 1. The first reports answer gives the "Days" count, which fills the day dropdown;
 * filling it also starts the temperature request. selectUserPosition is the shared index into
 * usersList that every request uses, and picking a user empties daysList so the next answer
 * rebuilds it.
 */
package com.fendalio.libtravel.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fendalio.libtravel.R
import com.fendalio.libtravel.adapter.ConventionReportAdapter
import com.fendalio.libtravel.adapter.ReportsAdapter
import com.fendalio.libtravel.model.ConventionReportModel
import com.fendalio.libtravel.model.ReportModel
import com.fendalio.libtravel.model.SmellDataDayWise
import com.fendalio.libtravel.model.UserModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportsFragment : Fragment(),View.OnClickListener {

    lateinit var rvReports : RecyclerView
    /**
     * Shared with ReportsAdapter and only cleared and refilled in place, so the adapter sees each
     * change once notifyDataSetChanged runs.
     */
    lateinit var reportList : ArrayList<ReportModel>
    lateinit var reportsAdapter : ReportsAdapter
    /**
     * Holds labels "Day 1" to "Day N". An empty list also marks that the next reports answer must
     * supply the day count.
     */
    lateinit var daysList : ArrayList<String>
    /**
     * Index 0 is the signed-in user (last flag true) and children follow in stored order.
     * usersStringList is filled in the same steps, so a dropdown position equals an index here.
     */
    lateinit var usersList: ArrayList<UserModel>
    lateinit var webView: WebView
    lateinit var selectuserDialog: Dialog
    lateinit var rlSelectDay: RelativeLayout
    lateinit var rlSelectUser: RelativeLayout
    lateinit var actUser : AutoCompleteTextView
    lateinit var actDay : AutoCompleteTextView
    lateinit var ivDropDown : ImageView
    lateinit var ivDropDownSelectUser : ImageView
    lateinit var tvBodyTemperatureGraph : TextView
    lateinit var rlConventionArrow : RelativeLayout
    lateinit var ivConventionDropDown : ImageView
    lateinit var rvConventionData : RecyclerView
    lateinit var tvReportConventionTitle : TextView
    lateinit var llConventionMeetTemp : LinearLayout
    lateinit var llBase : androidx.core.widget.NestedScrollView
    lateinit var usersStringList: ArrayList<String>

    lateinit var childJSONArray: JSONArray
    lateinit var modePrefManager: ModePrefManager
    lateinit var prefManager: PrefManager

    var conventionReportAdapter : ConventionReportAdapter? = null
    /**
     * Reused across requests: callUserTemp clears and refills it, then a new adapter is built over
     * it.
     */
    var conventionReportModel = ArrayList<ConventionReportModel>()
    /**
     * Tracks whether the convention grid is expanded. It starts false, so the first tap on the
     * arrow expands it.
     */
    var isShowHideConventionData = false
    /**
     * Index into usersList for the user whose graph, reports and temperatures are requested. It
     * starts at the signed-in user.
     */
    var selectUserPosition = 0

    lateinit var dayWiseDataList : ArrayList<SmellDataDayWise>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dayWiseDataList = ArrayList()

        // The !! throws if the fragment has no activity at this point.
        modePrefManager = activity?.let { ModePrefManager(it) }!!
        prefManager = activity?.let { PrefManager(it) }!!

        llBase = view.findViewById(R.id.llBase)
        llConventionMeetTemp = view.findViewById(R.id.llConventionMeetTemp)
        rvReports = view.findViewById(R.id.rvReports)
        rlConventionArrow = view.findViewById(R.id.rlConventionArrow)
        ivConventionDropDown = view.findViewById(R.id.ivConventionDropDown)
        rvConventionData = view.findViewById(R.id.rvConventionData)
        actDay = view.findViewById(R.id.actDay)
        rlSelectUser = view.findViewById(R.id.rlSelectUser)
        rlSelectDay = view.findViewById(R.id.rlSelectDay)
        actUser = view.findViewById(R.id.actUser)
        ivDropDownSelectUser = view.findViewById(R.id.ivDropDownSelectUser)
        ivDropDown = view.findViewById(R.id.ivDropDown)
        tvBodyTemperatureGraph = view.findViewById(R.id.tvBodyTemperatureGraph)
        tvReportConventionTitle = view.findViewById(R.id.tvReportConventionTitle)
        daysList = ArrayList()
        reportList = ArrayList()
        webView = view.findViewById(R.id.webView)

        usersList = ArrayList()
        usersStringList = ArrayList()

        // Convention readings are laid out two per row.
        rvConventionData.setLayoutManager(
            StaggeredGridLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL
            )
        )


        // The hint shows the signed-in user because index 0 is selected by default.
        actUser.setHint(prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME))

        // Must run before checkUserType, because getUserReportByDay calls notifyDataSetChanged on
        // the lateinit reportsAdapter.
        setReportAdapter()

        checkUserType()

        setClickListener()
    }

    /**
     * Fetches convention temperatures for the selected user. Each entry becomes a reading with its
     * creation time. The section is made visible only when there is at least one reading and the
     * question text is non-empty. With readings but an empty question, its visibility stays as it
     * was.
     */
    @SuppressLint("SetTextI18n")
    fun callUserTemp() {

        val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        apiInterface.getUserConventionTempApi(usersList[selectUserPosition].user_id)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    try {
                        // A null body throws here, and the catch shows the generic error toast.
                        val response_data = response.body()!!.string()
                        val jsonObject = JSONObject(response_data)
                        val jsonArray = jsonObject.getJSONArray("get_user_temperature")

                        // Drop entries from any earlier request before refilling
                        conventionReportModel.clear()
                        for (i in 0 until jsonArray.length()) {
                            val temperatureObject = jsonArray.getJSONObject(i)
                            conventionReportModel.add(ConventionReportModel(temperatureObject.getString("temperature"),temperatureObject.getString("created_at")))
                        }

                        if(conventionReportModel.size > 0) {
                            val conventionQuestion = jsonObject.getString("convention_question")
                            if (conventionQuestion != null && conventionQuestion.length != 0) {
                                llConventionMeetTemp.visibility = View.VISIBLE
                                tvReportConventionTitle.text = jsonObject.getString("convention_question")
                            }
                            setConventionAdapter()
                        } else {
                            llConventionMeetTemp.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        if(activity != null) {
                            Alert.showToast(
                                activity!!,
                                getString(R.string.something_went_wrong)
                            )
                        }
                    }

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                }
            })
    }

    private fun setConventionAdapter(){
        // The callback can arrive after the fragment is detached, so the adapter is built only
        // while it is attached.
        if(isAdded && activity != null) {
            conventionReportAdapter = ConventionReportAdapter(activity!!, conventionReportModel)
            rvConventionData.adapter = conventionReportAdapter

        }
    }

    /**
     * Builds usersList and usersStringList from stored preferences, then loads the graph and day 1
     * for index 0.
     */
    private fun checkUserType(){
        usersList.add(
            UserModel(
                prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)
                    .toString(), prefManager.getPreferenceData(
                    SharedPreferencesKey.USER_NAME
                )
                    .toString(), prefManager.getPreferenceData(
                    SharedPreferencesKey.PROFILE_IMG
                )
                    .toString(), true
            )
        )

        usersStringList.add(prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME).toString())

        val childArray = prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY)
        // A missing or empty stored child array means only the signed-in user is listed.
        if (childArray == null || childArray.length == 0) {

        }else{
            val jsonString = prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).toString()
            childJSONArray = JSONArray(jsonString)
            if (childJSONArray.length() == 0) {
            }else{
                // Each child entry needs "id", "name" and "profile" keys.
                for(i in 0 until childJSONArray.length()){
                    usersList.add(
                        UserModel(
                            childJSONArray.getJSONObject(i).getString("id"),
                            childJSONArray.getJSONObject(i).getString("name"),
                            childJSONArray.getJSONObject(i).getString("profile"), false))
                    usersStringList.add(childJSONArray.getJSONObject(i).getString("name"))
                }
            }
        }

        // Both branches load the same data. The user picker is hidden only when there are no
        // children; for example, one child gives size 2 and keeps the picker shown.
        if(usersList.size > 1){
            setSelectUserAdapter()
            loadGraph()
            getUserReportByDay("1")
        }else{
            rlSelectUser.visibility = View.GONE
            loadGraph()
            getUserReportByDay("1")
        }
    }

    private fun setSelectUserAdapter(){
        // With no activity the adapter is null and the dropdown has no items.
        val arrayAdapter : android.widget.ArrayAdapter<String>? = if(activity == null) null else android.widget.ArrayAdapter(activity!!,android.R.layout.simple_dropdown_item_1line,usersStringList)
        actUser.setAdapter(arrayAdapter)

        // Reloads everything for the chosen user. setDaysAdapter here starts the temperature
        // request at once, and it runs again when the new day count arrives and setdays rebuilds
        // the list.
        actUser.setOnItemClickListener { parent, view, position, id ->
            selectUserPosition = position
            loadGraph()
            // The day list is rebuilt from this user's "Days".
            daysList.clear()
            getUserReportByDay("1")
            // Clears the previous user's day choice from the field.
            actDay.setText("")
            setDaysAdapter()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun loadGraph(){

        // Returning true consumes every touch, so the user cannot scroll or zoom the graph even
        // though zoom controls are enabled.
        webView.setOnTouchListener { _, _ -> true }

        webView.setWebViewClient(AppWebViewClientsReports())
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setBuiltInZoomControls(true)
        webView.getSettings().setDisplayZoomControls(true)
        // Starts at 10 percent scale together with the wide viewport, so the whole page fits in
        // the view.
        webView.setInitialScale(10)
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR)
        webView.settings.useWideViewPort = true

        // The graph page is chosen only by the selected user's user_id query parameter.
        webView.loadUrl(APIClient.baseURL+"getGraph.php?user_id="+usersList[selectUserPosition].user_id)
    }

    /**
     * Binds daysList to the day dropdown. Each time it runs, it also refreshes the temperature
     * section.
     */
    private fun setDaysAdapter(){
        val arrayAdapter : android.widget.ArrayAdapter<String>? = if(activity == null) null else android.widget.ArrayAdapter(activity!!,android.R.layout.simple_dropdown_item_1line,daysList)
        actDay.setAdapter(arrayAdapter)

        // Position p maps to day p+1, matching the "Day p+1" label; for example, picking "Day 3"
        // at position 2 requests "3".
        actDay.setOnItemClickListener { _, _, position, _ ->
            getUserReportByDay((position+1).toString())

        }

        callUserTemp()
    }

    /**
     * For example, 3 gives "Day 1", "Day 2" and "Day 3", and 0 gives an empty dropdown.
     */
    private fun setdays(daysValue : Int){
        daysList.clear()
        for(i in 0 until daysValue){
            daysList.add("Day "+(i+1))
        }
        setDaysAdapter()
    }

    /**
     * Loads one day's answers for the selected user into reportList. Old rows are removed at once,
     * so they do not stay visible while the request runs.
     */
    private fun getUserReportByDay(dayValue : String){
        if(activity != null) {
            Alert.showProgressDialog(activity!!)
        }
        reportList.clear()
        reportsAdapter.notifyDataSetChanged()

        val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        apiInterface.getReportsByDay(
            usersList[selectUserPosition].user_id,
            dayValue
        )
        .enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    // Dismissed before parsing, so the progress dialog closes even when parsing
                    // fails.
                    Alert.dismissDialog()

                    // A null body becomes the text "null". That fails to parse, and the catch below
                    // shows an error toast and leaves the list empty.
                    val responseData = response.body()?.string().toString()
                    val mainObject = JSONObject(responseData)
                    // Each entry must carry all eight keys read below. A missing key jumps to the
                    // catch and shows the generic error toast.
                    val data   = mainObject.getJSONArray("Reports").toString()
                    val dataArray = JSONArray(data)

                    for (i in 0 until dataArray.length()) {
                        val id          = dataArray.getJSONObject(i).getString("id")
                        val dayName     = dataArray.getJSONObject(i).getString("day")
                        val questionId  = dataArray.getJSONObject(i).getString("question_id")
                        val question    = dataArray.getJSONObject(i).getString("question")
                        val optionId    = dataArray.getJSONObject(i).getString("submitted_option_id")
                        val option      = dataArray.getJSONObject(i).getString("submitted_option")
                        val subjective  = dataArray.getJSONObject(i).getString("subjective_answer")
                        val createdAt   = dataArray.getJSONObject(i).getString("created_at")

                        reportList.add(
                            ReportModel(
                                id,dayName,questionId,question,optionId,option,subjective,createdAt
                            )
                        )
                    }
                    // The day count is read only while daysList is empty, that is for the first
                    // answer after opening or picking a user.
                    if(daysList.size == 0){
                        // getInt throws if "Days" is absent, which also ends in the catch.
                        setdays(mainObject.getInt("Days"))
                    }

                    // An empty day shows a toast that ends with the requested day number, and
                    // hides the list.
                    if(reportList.size == 0){
                        if(activity != null) {
                            Alert.showToast(
                                activity!!,
                                getString(R.string.could_not_find_recoed_for_this_day)+" "+dayValue
                            )
                        }
                        rvReports.visibility = View.GONE
                    }else{
                        rvReports.visibility = View.VISIBLE
                    }
                    reportsAdapter.notifyDataSetChanged()
                }catch (e : Exception){
                    if(activity != null) {
                        Alert.showToast(
                            activity!!,
                            getString(R.string.something_went_wrong)
                        )
                    }
                }
            }

            // A network failure closes the progress dialog and leaves reportList empty, since it
            // was cleared before the call.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                if(activity != null) {
                    Alert.showToast(
                        activity!!,
                        getString(R.string.something_went_wrong)
                    )
                }
            }
        })
    }

    private fun setReportAdapter(){
        // Binds reportList to the adapter with one row per line. Row taps are routed to a listener
        // that does nothing.
        reportsAdapter = if(activity == null) null!! else ReportsAdapter(activity!!,reportList)
        rvReports.layoutManager = LinearLayoutManager(activity)
        rvReports.adapter = reportsAdapter

        reportsAdapter.setClickOnInterface(object : ReportsAdapter.itemClickListener{
            override fun onClick(position: Int) {

            }
        })
    }

    private fun setClickListener(){
        // Each touch listener returns true, so the fields never take focus or open the keyboard. A
        // touch only opens the matching dropdown, and this happens for every touch event, not just
        // taps.
        actDay.setOnTouchListener { _, _ ->
            actDay.showDropDown()
            true
        }

        ivDropDown.setOnTouchListener { _: View, _: MotionEvent ->
            actDay.showDropDown()
            true
        }

        actUser.setOnTouchListener { _, _ ->
            actUser.showDropDown()
            true
        }
        ivDropDownSelectUser.setOnTouchListener { _: View, _: MotionEvent ->
            actUser.showDropDown()
            true
        }
        // Only the convention arrow is routed to this fragment's onClick.
        rlConventionArrow.setOnClickListener(this)
    }

    /**
     * Light colors for the page background and the graph title.
     */
    private fun setLightMode(){
        llBase.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        tvBodyTemperatureGraph.setTextColor(resources.getColor(R.color.colorTextBlackLight))
    }

    /**
     * Dark colors: the accent color as background and white title text.
     */
    private fun setDarkMode(){
        llBase.setBackgroundColor(requireActivity().resources!!.getColor(R.color.colorAccent))
        tvBodyTemperatureGraph.setTextColor(resources.getColor(R.color.colorWhite))
    }

    override fun onResume() {
        super.onResume()
        // Any stored mode other than the light-mode constant, including none, selects dark colors.
        // Running this in onResume reapplies the mode each time the fragment returns to the
        // foreground.
        if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)){
            setLightMode()
        }else{
            setDarkMode()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout. Views are bound later in onViewCreated.
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.rlConventionArrow -> {
                // Toggles the convention grid and swaps the arrow: up while expanded, down while
                // collapsed.
                if(isShowHideConventionData){
                    ivConventionDropDown.setImageResource(R.drawable.down_arrow)
                    rvConventionData.visibility = View.GONE
                    isShowHideConventionData = false
                }else{
                    ivConventionDropDown.setImageResource(R.drawable.up_arrow)
                    rvConventionData.visibility = View.VISIBLE
                    isShowHideConventionData = true
                }
            }
            R.id.tvContinue -> {
                selectuserDialog.dismiss()
                loadGraph()
            }
        }
    }

}
