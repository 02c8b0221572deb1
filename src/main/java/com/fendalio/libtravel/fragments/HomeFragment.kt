/*
 * Runs the home dashboard screen. Once the view exists it binds the widgets, asks the server about
 * the logged-in user and then loads a grid of tool tiles. getUserInfo saves the main user's fields
 * in PrefManager and collects the other returned entries into a JSON array under CHILD_ARRAY. It
 * then calls getDashboardTools, which replaces dashboardToolsList and rebuilds the adapter.
 * Tapping a tile routes on its tool_type, either straight to an activity or through chained server
 * checks (getArrivalForms then getImmigrationFormData, or checkResidentTravelerEligibility then
 * checkHomeQuarantineStatus). A local "updateDashboard" broadcast and pull-to-refresh reload the
 * data, and onResume reapplies light or dark colours.
 */
package com.fendalio.libtravel.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.IncomingTraveleresQuarantineDashboard
import com.fendalio.libtravel.activity.arrivalform.AllArrivalFormsActivity
import com.fendalio.libtravel.activity.immigrationForm.ImmigrationForm
import com.fendalio.libtravel.activity.immigrationForm.ShowImmigrationFormDetail
import com.fendalio.libtravel.adapter.DashboardToolsAdapter
import com.fendalio.libtravel.homebased.HomeQuarantineInstructActivity
import com.fendalio.libtravel.homebased.ResidentsQuarantineDashboard
import com.fendalio.libtravel.homebased.model.HomeBasedInstructModel
import com.fendalio.libtravel.homebased.model.HomeBasedQuesSubQuesModel
import com.fendalio.libtravel.model.DashboardToolsModel
import com.fendalio.libtravel.model.GetFilledImmigrationFormModel
import com.fendalio.libtravel.model.SmellGroupCategory
import com.fendalio.libtravel.model.UserModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnRefreshListener so that swipeRefresh can pass the fragment itself as its listener
 * in setClickListener.
 */
class HomeFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach. It is only read in setLocalBroadcast, as a second condition for registering
     * the receiver.
     */
    private var globalContext: Context? = null
    /**
     * Written by checkResidentTravelerEligibility from the first arrival form's
     * screened_data_exist flag. It is false when the user has no arrival forms.
     */
    var isScreenerDetails: Boolean = false
    /**
     * Both preference managers are created in initViews from the host activity. Any use before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var modePrefManager: ModePrefManager
    lateinit var prefManager: PrefManager
    lateinit var tvTitle: TextView
    lateinit var rlToolbar: RelativeLayout
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var llBase: NestedScrollView
    lateinit var rvTools: RecyclerView
    lateinit var llBack: LinearLayout
    /**
     * Nullable, unlike most views here, so getUserInfo and the colour methods write to it through
     * safe calls.
     */
    var tvUrId: TextView? = null
    var tvUrIdInfo: TextView? = null
    /**
     * Filled from the installed package's versionName in getUserInfo and compared with the
     * server's android_version. If the lookup throws, it keeps its previous value.
     */
    var appVersionName = ""
    lateinit var tvWelcome: TextView
    lateinit var tvUrcaseId: TextView


    /**
     * Replaced as a whole by getDashboardTools rather than edited in place. The tile click handler
     * indexes into whatever list is current when the tap happens.
     */
    var dashboardToolsList = ArrayList<DashboardToolsModel>()
    /**
     * Cleared and refilled by every checkHomeQuarantineStatus reply. It is sent as the "list"
     * extra to HomeQuarantineInstructActivity, including from the resend dialog, so that screen
     * always gets the questions from the latest status check.
     */
    var homeQuarantineInstrcutArrayList = ArrayList<HomeBasedInstructModel>()
    /**
     * A new Dialog is created on each call to showResendHomeQuarantineRequestDialog, and this
     * field holds the most recent one.
     */
    lateinit var resendQuarantineRequestDialog: Dialog
    /**
     * Rebuilt on every setDashboardToolsAdapter call and never updated in place.
     */
    lateinit var dashboardToolsAdapter: DashboardToolsAdapter
    lateinit var smellCheckUserList: ArrayList<UserModel>
    lateinit var smellgroupList: ArrayList<SmellGroupCategory>


    /**
     * The order matters. initViews must assign the lateinit views and preference managers before
     * setClickListener uses swipeRefresh and before getUserInfo reads prefManager and
     * swipeRefresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Alert.showLog("onViewCreated","onViewCreated")

        initViews(view)
        setClickListener()
        getUserInfo(requireActivity())
        // Registered here and unregistered in onDestroyView, so every view instance has exactly
        // one registration.
        setLocalBroadcast()
    }

    /**
     * Besides binding views, it creates empty smellCheckUserList and smellgroupList, so those
     * lateinit lists are assigned on every view creation.
     */
    private fun initViews(view: View) {
        smellCheckUserList = ArrayList<UserModel>()
        smellgroupList = ArrayList<SmellGroupCategory>()

        // The !! throws NullPointerException if the fragment has no activity. Inside onViewCreated
        // the fragment is attached, so it is not expected to throw there.
        modePrefManager = activity?.let { ModePrefManager(it) }!!
        prefManager = activity?.let { PrefManager(it) }!!
        llBase=view.findViewById(R.id.llBase)
        tvUrId=view.findViewById(R.id.tvUrId)
        tvUrIdInfo=view.findViewById(R.id.tvUrIdInfo)
        tvWelcome=view.findViewById(R.id.tvWelcome)
        swipeRefresh=view.findViewById(R.id.swipeRefresh)
        rvTools=view.findViewById(R.id.rvTools)
        tvUrcaseId=view.findViewById(R.id.tvUrcaseId)
    }


    @SuppressLint("ResourceAsColor")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Reruns the whole user lookup, which also reloads the tool grid, through
     * getDashboardTools(true), when the lookup succeeds.
     */
    override fun onRefresh() {
        getUserInfo(requireActivity())
    }

    @SuppressLint("ResourceType")
    private fun setClickListener() {
        // Without this registration a pull gesture never reaches onRefresh.
        swipeRefresh.setOnRefreshListener(this)
    }

    //fetch the user's details from the server and store them in the preferences
    private fun getUserInfo(context: Context) {
        try {
            // versionName comes from the installed package. It is compared later with the server's
            // android_version string to decide whether to prompt for an update.
            appVersionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName;
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();
        }

        // The pull-to-refresh spinner is stopped at once. The modal progress dialog opened next is
        // the loading indicator for the request.
        swipeRefresh.isRefreshing = false

        // On failure, an error answer or an unreadable body this dialog is closed at once (an
        // unreadable body also shows an error toast). On success it stays open and is closed by
        // getDashboardTools(true).
        Alert.showProgressDialog(context)

        val apiService: ApiInterface =
            APIClient.getClient().create(ApiInterface::class.java)
        // Both preference values are unwrapped with !!, so a missing phone number or login id
        // throws before any request is sent.
        val call = apiService.callCheckPhoneNbr(
            prefManager.getPreferenceData(SharedPreferencesKey.USER_PHONE)!!,
            prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_USER_ID)!!
        )

        call.enqueue(object : Callback<ResponseBody> {
            // A network failure only closes the dialog. No toast is shown and the tool grid is not
            // reloaded.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {

                    // A null body throws here, and the catch below reports it.
                    val data = response.body()!!

                    val jsonData = data.string()
                    val jsonObj = JSONObject(jsonData)
                    // The reply must hold a "Check User" array. An empty array makes
                    // getJSONObject(0) below throw, which the catch turns into an error toast.
                    val jsonArray = jsonObj.getJSONArray("Check User")
                    val userArray = jsonArray.toString()
                    Alert.showLog("UserArray", userArray)

                    val childJsonArray = JSONArray()

                    // The error flag is read only from the first entry and decides for the whole
                    // array.
                    if (jsonArray.getJSONObject(0).getString("error") == "false") {
                        var i = 0
                        // An entry with an empty parent_id is treated as the main account and
                        // everything else as a dependant. For example, three entries where one has
                        // an empty parent_id give one set of profile writes and two objects in
                        // CHILD_ARRAY. If several entries have an empty parent_id, the last one's
                        // values stay in the preferences.
                        while (i < jsonArray.length()) {
                            val userInfoJsonObject = jsonArray.getJSONObject(i)
                            val parent_id: String = userInfoJsonObject.getString("parent_id")

                            // getString throws if parent_id is absent, so every entry must carry
                            // that key, even an empty one.
                            if (parent_id.isNullOrEmpty()) {
                                tvUrId?.text = context.getString(R.string.your_id_is) + " " +
                                        userInfoJsonObject.getString("id")
                                tvUrIdInfo?.text = context.getString(R.string.your_id_is) + " " +
                                        userInfoJsonObject.getString("id")

                                val userName: String = userInfoJsonObject.getString("name")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_NAME, userName)

                                val userEmail: String = userInfoJsonObject.getString("email")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_EMAIL, userEmail)


                                val userDob: String = userInfoJsonObject.getString("dob")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_DOB, userDob)

                                val userCaseId: String = userInfoJsonObject.getString("case_id")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_CASE_ID, userCaseId)

                                // The case-id line is hidden when the server sends an empty
                                // case_id, and the empty value is still stored in USER_CASE_ID.
                                if (!userCaseId.isNullOrEmpty()) {
                                    tvUrcaseId?.text=context.getString(R.string.your_case_id_is)+" "+userInfoJsonObject.getString("case_id")
                                    tvUrcaseId.visibility=(View.VISIBLE)
                                }else{
                                    tvUrcaseId.visibility=(View.GONE)
                                }

                                val profileImg: String = userInfoJsonObject.getString("profile")
                                prefManager.setPreferenceData(SharedPreferencesKey.PROFILE_IMG, profileImg)

                                val userGender: String = userInfoJsonObject.getString("gender")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_GENDER, userGender)

                                val userPassport: String =
                                    userInfoJsonObject.getString("passport_number")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER, userPassport)

                            } else {
                                // A dependant keeps only six fields. Email and case_id are not
                                // copied for dependants.
                                val childJsonObject = JSONObject()
                                childJsonObject.put("id", userInfoJsonObject.getString("id"))
                                childJsonObject.put("name", userInfoJsonObject.getString("name"))
                                childJsonObject.put("dob", userInfoJsonObject.getString("dob"))
                                childJsonObject.put(
                                    "profile",
                                    userInfoJsonObject.getString("profile")
                                )
                                childJsonObject.put("gender",userInfoJsonObject.getString("gender"))
                                childJsonObject.put(
                                    "passport_number",
                                    userInfoJsonObject.getString("passport_number")
                                )
                                childJsonArray.put(childJsonObject)
                            }
                            i++
                        }

                        // Overwritten on every successful lookup, so it reflects only this reply.
                        // It becomes an empty JSON array when the reply has no dependants.
                        prefManager.setPreferenceData(SharedPreferencesKey.CHILD_ARRAY, childJsonArray.toString())

                        // Passing true makes getDashboardTools close the progress dialog opened in
                        // this method. It runs before the version check, so the grid loads even
                        // when the update prompt appears.
                        getDashboardTools(true)

                        // The version strings are compared exactly. For example, a server value of
                        // "2.1" against an installed "2.0" shows the Play Store prompt, while a
                        // blank server value never does.
                        if (jsonObj.getString("android_version") != appVersionName) {
                            val androidVersion: String = jsonObj.getString("android_version")
                            if (androidVersion.trim().isNotEmpty()) {
                                val title = "There is a newer version available for download! Please update the app by visiting Google play store."
                                Alert.alertDialogRedirectToGooglePlay(context,title)

                            }
                        }
                    } else {
                        // A reply with an error flag leaves the preferences, the labels and the
                        // grid unchanged and only closes the loader.
                        Alert.dismissDialog()
                    }
                } catch (e: Exception) {
                    // Any JSON or key error, including a null body, closes the dialog. The toast
                    // is shown only while an activity is still attached.
                    Alert.dismissDialog()
                    activity?.let { Alert.showToast(it, getString(R.string.something_went_wrong)) }
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so that setLocalBroadcast can check for a context even when activity is null.
        globalContext = context
    }


    /** BROADCAST TO RELOAD THE DASHBOARD TOOLS **/
    private val updateDashboard: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // false, because no progress dialog was opened for a broadcast reload, so there is
            // nothing to dismiss.
            getDashboardTools(false)
        }
    }

    private fun setLocalBroadcast() {
        // Any exception during registration is swallowed. In that case the dashboard simply stops
        // reacting to "updateDashboard" broadcasts.
        try {

            if (activity != null) {
                LocalBroadcastManager.getInstance(requireActivity())
                    .registerReceiver(updateDashboard, IntentFilter("updateDashboard"))
            } else if (globalContext != null) {
                LocalBroadcastManager.getInstance(requireActivity())
                    .registerReceiver(updateDashboard, IntentFilter("updateDashboard"))
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the registration in onViewCreated, so only the Home on screen reloads, and a
        // recreated view registers again.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(updateDashboard)
    }

    private fun getDashboardTools(isShowLoader: Boolean) {
        // The new tools are collected in their own list, so the adapter currently shown and its
        // click handler keep the old list until setDashboardToolsAdapter replaces both.
        val newToolsList = ArrayList<DashboardToolsModel>()
        val apiService =
            APIClient.getClient().create(ApiInterface::class.java)

        // The tools are requested with USER_ID, which is a different key from the LOGIN_USER_ID
        // sent in getUserInfo. The !! throws before the request if USER_ID is missing.
        val userId = prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)!!
        val call = apiService.getDashboardTools(userId)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    // The loader is closed before parsing, so it also closes when parsing then
                    // fails.
                    if (isShowLoader) Alert.dismissDialog()

                    val data = response.body()
                    // A null body becomes the text "null". JSONObject then rejects it, and the
                    // catch reports the error.
                    val apiResponse = data?.string().toString()
                    val jsonData = JSONObject(apiResponse)
                    val jsonArray = jsonData.getJSONArray("Dashboard")
                    // Each entry must carry all seven keys. getString throws on the first missing
                    // one, and that aborts the loop.
                    for (i in 0 until jsonArray.length()) {
                        val iconText = jsonArray.getJSONObject(i).getString("icon_text")
                        val iconBackground = jsonArray.getJSONObject(i).getString("icon")
                        val backgroundImage = jsonArray.getJSONObject(i).getString("background_image")
                        val enableDisable = jsonArray.getJSONObject(i).getString("enable_disable")
                        val toolType = jsonArray.getJSONObject(i).getString("tool_type")
                        val message = jsonArray.getJSONObject(i).getString("message")
                        val iconHeaderText = jsonArray.getJSONObject(i).getString("icon_header_text")
                        // The fields are passed to DashboardToolsModel in the order the server
                        // keys are read.
                        newToolsList.add(DashboardToolsModel(iconText,iconBackground,backgroundImage,enableDisable,toolType,message,iconHeaderText))
                    }
                    // The adapter is rebuilt only after every entry has parsed. A missing key in
                    // any entry aborts the whole update, shows an error toast and leaves the
                    // previous grid in place.
                    dashboardToolsList = newToolsList
                    setDashboardToolsAdapter()
                }catch (e:Exception){
                    activity?.let { Alert.showToast(it, getString(R.string.something_went_wrong)) }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The dialog is closed only when the caller opened one, which matches the flag
                // passed in.
                if (isShowLoader)
                    Alert.dismissDialog()
                try {
                    // activity!! throws when the fragment is detached. The surrounding try
                    // swallows that, so a late failure shows nothing.
                    Alert.showToast(activity!!, getString(R.string.something_went_wrong))
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Creates a new adapter over the current list and sets a two-column grid on every call. Any
     * exception is swallowed, which leaves the previous adapter showing.
     */
    fun setDashboardToolsAdapter() {
        try {
            dashboardToolsAdapter = DashboardToolsAdapter(requireActivity(), dashboardToolsList)
            rvTools.layoutManager = GridLayoutManager(activity, 2)
            rvTools.adapter = dashboardToolsAdapter
            dashboardToolsAdapter.setClickOnInterface(object : DashboardToolsAdapter.itemClickListener{
                override fun onClick(position: Int) {
                    // Only tiles whose enable_disable equals Constants.TOOL_ENABLED act on a tap.
                    // Any other tile shows its server-supplied message in an error dialog.
                    if (dashboardToolsList[position].enable_disable == Constants.TOOL_ENABLED) {
                        val toolType = dashboardToolsList[position].tool_type
                        // Routes on the server's tool_type string. A type not listed here does
                        // nothing when tapped.
                        if (toolType=="tool_arrival_form"){
                            startActivity(Intent(activity!!, AllArrivalFormsActivity::class.java))
                        }else if (toolType=="tool_immigration"){
                            // The immigration tile first confirms that an arrival form exists
                            // (getArrivalForms), then decides which immigration screen to open.
                            getArrivalForms()
                        }else if (toolType=="tool_symptoms_checker"){
                            checkResidentTravelerEligibility("symptomschecker",dashboardToolsList[position].icon_header_text)
                        }else if (toolType=="tool_home_based_quarantine"){
                            // Users without a referral code must pass the arrival-screening check
                            // first. Users with a code go straight to the quarantine status check,
                            // with its own loader.
                            if (prefManager.getPreferenceData(SharedPreferencesKey.REFERRAL_CODE).isNullOrEmpty()){
                                checkResidentTravelerEligibility("homeQuarantine", dashboardToolsList[position].icon_header_text)
                            }else{
                                checkHomeQuarantineStatus(true,dashboardToolsList[position].icon_header_text)
                            }
                        }
                    } else {
                        Alert.showErrorAlertDialog(activity!!, dashboardToolsList[position].message)
                    }
                }
            })
        }catch (e:Exception){
        }
    }

    private fun getArrivalForms() {
        // This dialog stays open on success while getImmigrationFormData runs, and that method's
        // callbacks close it.
        Alert.showProgressDialog(requireActivity())
        val apiService =
            APIClient.getClient().create(ApiInterface::class.java)
        val call = apiService.getAllArrivalForms(prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString())

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val data = response.body()
                    val jsonData = data?.string().toString()
                    val jsonObj = JSONObject(jsonData)
                    // The array is turned into text and parsed again into an equal array. Only its
                    // length is used.
                    val arrivalFormsJson = jsonObj.getJSONArray("Get User All Arriving Screening").toString()
                    val arrivalForms = JSONArray(arrivalFormsJson)
                    // At least one arrival form lets the user go on to the immigration step.
                    // Otherwise they are told to fill in an arrival form first.
                    if (arrivalForms.length()>0){
                        getImmigrationFormData()
                    }else{
                        Alert.dismissDialog()
                        Alert.showErrorAlertDialog(activity!!, activity!!.getString(R.string.please_fill_arrival_form_first))
                    }
                } catch (e: Exception) {
                    Alert.dismissDialog()
                    activity?.let { Alert.showToast(it, getString(R.string.something_went_wrong)) }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                // Unlike the other handlers in this method, it uses activity!!, so a detached
                // fragment throws here.
                Alert.showToast(activity!!, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Opens no dialog of its own. It closes the one left open by getArrivalForms in both
     * callbacks.
     */
    private fun getImmigrationFormData() {
        val apiService = APIClient.getClient().create(ApiInterface::class.java)
        val call = apiService.getImmigrationFormData(prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)!!)
        call.enqueue(object : Callback<GetFilledImmigrationFormModel> {
            override fun onResponse(
                call: Call<GetFilledImmigrationFormModel>,
                response: Response<GetFilledImmigrationFormModel>
            ) {
                Alert.dismissDialog()
                // A non-success HTTP reply only closes the loader and opens nothing.
                if (response.isSuccessful) {
                    val getImmigrationDetailResponse = response.body()!!.getImmigrationData!!
                    // An error value of "true", in any letter case, opens the blank
                    // ImmigrationForm. Any other value passes the whole reply body to
                    // ShowImmigrationFormDetail under "immigrationForm".
                    if (getImmigrationDetailResponse.error.equals("true", true)) {
                        startActivity(Intent(activity, ImmigrationForm::class.java))
                    } else {
                        startActivity(Intent(activity, ShowImmigrationFormDetail::class.java).putExtra("immigrationForm", response.body()))
                    }
                }
            }

            override fun onFailure(call: Call<GetFilledImmigrationFormModel>, t: Throwable) {
                Alert.dismissDialog()
            }
        })
    }

    /**
     * isShowprogressDialog is false when checkResidentTravelerEligibility chains here, because
     * that caller opens its own loader. The home-quarantine tile passes true.
     */
    private fun checkHomeQuarantineStatus(isShowprogressDialog:Boolean, nextScreenTitle: String) {
        if (isShowprogressDialog) Alert.showProgressDialog(requireActivity())
        val apiService = APIClient.getClient().create(ApiInterface::class.java)
        val call = apiService.checkHomeQuarantineStatus(prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)!!)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // Closed before parsing, so errors below appear as dialogs with no loader behind
                // them.
                Alert.dismissDialog()
                try {
                    val data = response.body()
                    val jsonData = data?.string()
                    val mainJsonObject = JSONObject(jsonData)
                    val jsonObject = mainJsonObject.getJSONObject("Check Home Quarantine Status")
                    Alert.showLog("Response", mainJsonObject.toString())

                    // Cleared before parsing, so repeated taps do not pile up questions. A parse
                    // error partway through leaves only the questions read so far.
                    homeQuarantineInstrcutArrayList.clear()

                    val questionArrayResponse=jsonObject.getJSONArray("questions")
                    for (k in 0 until questionArrayResponse.length()){
                        val jsonQuestionsObject=questionArrayResponse.getJSONObject(k)
                        // A question with a non-empty Options array gets the flag true and one
                        // sub-model per option, each starting false with an empty text. A question
                        // without options gets the flag false and an empty list. For example, a
                        // question with two options yields one model holding two unselected
                        // sub-models.
                        if (jsonQuestionsObject.getJSONArray("Options").length()>0){
                            val jsonSubQuestionsArray=jsonQuestionsObject.getJSONArray("Options")

                            val subQuestionsArrayList = ArrayList<HomeBasedQuesSubQuesModel>()
                            for (l in 0 until jsonSubQuestionsArray.length()){
                                val jsonSubQuestionsObj=jsonSubQuestionsArray.getJSONObject(l)
                                subQuestionsArrayList.add(
                                    HomeBasedQuesSubQuesModel(jsonSubQuestionsObj.getString("id"),
                                        jsonSubQuestionsObj.getString("question_option"),false,""))
                            }

                            homeQuarantineInstrcutArrayList.add(HomeBasedInstructModel(jsonQuestionsObject.getString("id"),
                                jsonQuestionsObject.getString("question"),"",true,subQuestionsArrayList))

                        }else{

                            val subQuestionsArrayList = ArrayList<HomeBasedQuesSubQuesModel>()

                            homeQuarantineInstrcutArrayList.add(HomeBasedInstructModel(jsonQuestionsObject.getString("id"),
                                jsonQuestionsObject.getString("question"),"",false,subQuestionsArrayList))
                        }
                    }

                    // The questions are parsed before this check, so the list is refreshed even
                    // when the reply reports an error.
                    if (jsonObject.getString("error") == "false") {
                        // The status is matched against four Constants values. A status outside
                        // them produces no screen and no message.
                        if (jsonObject.getString("home_quarantine_status") == Constants.HOME_QUARANTINE_REQUEST_NOT_SENT) {
                            startActivity(Intent(requireActivity(), HomeQuarantineInstructActivity::class.java).putExtra("list", homeQuarantineInstrcutArrayList).putExtra("request_type", "new_request").putExtra("list", homeQuarantineInstrcutArrayList))
                        } else if (jsonObject.getString("home_quarantine_status") == Constants.HOME_QUARANTINE_REQUEST_SENT_NOT_APPROVED) {
                            Alert.showErrorAlertDialog(activity, jsonObject.getString("message"))
                        } else if (jsonObject.getString("home_quarantine_status") == Constants.HOME_QUARANTINE_REQUEST_APPROVED) {
                            startActivity(Intent(activity!!, ResidentsQuarantineDashboard::class.java).putExtra("title",nextScreenTitle))
                        } else if (jsonObject.getString("home_quarantine_status") == Constants.HOME_QUARANTINE_REQUEST_REJECTED) {
                            // A rejected request offers to resend, and resending reuses the
                            // questions parsed above.
                            showResendHomeQuarantineRequestDialog(jsonObject.getString("message"))
                        }
                    } else {
                        Alert.showErrorAlertDialog(activity, activity!!.getString(R.string.something_went_wrong))
                    }
                } catch (e: Exception) {
                    // Parse failures show an error dialog, not the toast used elsewhere in this
                    // fragment.
                    activity?.let { Alert.showErrorAlertDialog(it, getString(R.string.something_went_wrong)) }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
            }
        })
    }

    private fun showResendHomeQuarantineRequestDialog(message: String) {
        // Each call builds a new full-screen dialog with a transparent window background, so only
        // the layout's own card is visible.
        resendQuarantineRequestDialog = Dialog(requireContext())
        resendQuarantineRequestDialog.setContentView(R.layout.resend_home_based_quarantine_request_dialog)
        resendQuarantineRequestDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        resendQuarantineRequestDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        resendQuarantineRequestDialog.window!!.attributes.gravity = Gravity.CENTER
        val tvYes = resendQuarantineRequestDialog.findViewById<TextView>(R.id.tvYes)
        val tvMessage = resendQuarantineRequestDialog.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = message
        val tvNo = resendQuarantineRequestDialog.findViewById<TextView>(R.id.tvNo)

        val tvDialogTitle = resendQuarantineRequestDialog.findViewById<TextView>(R.id.tvDialogTitle)
        val llDialog = resendQuarantineRequestDialog.findViewById<LinearLayout>(R.id.llDialog)


        // Only dark mode recolours the dialog. In any other mode the layout's default colours stay
        // as they are.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            llDialog.setBackgroundColor(requireActivity().getColor(R.color.colorAccent))
            tvDialogTitle.setBackgroundColor(requireActivity().getColor(R.color.colorToolbarDark))
            tvMessage.setTextColor(requireActivity().getColor(R.color.colorWhite))
        }

        tvNo.setOnClickListener {
            resendQuarantineRequestDialog.dismiss()
        }

        tvYes.setOnClickListener {
            // The dialog is closed before the activity starts, so it does not remain behind the
            // next screen.
            resendQuarantineRequestDialog.dismiss()
            startActivity(Intent(context, HomeQuarantineInstructActivity::class.java).putExtra("request_type", "new_request").putExtra("list", homeQuarantineInstrcutArrayList))
        }
        resendQuarantineRequestDialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a mode change made on another screen takes effect when the user
        // returns. Any stored value other than LIGHT_MODE gives the dark colours.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode()
        } else {
            setDarkMode()
        }
    }

    private fun setLightMode() {
        // Sets only three views. tvUrcaseId keeps whatever colour it already has.
        llBase.setBackgroundColor(resources.getColor(R.color.colorWhite))
        tvWelcome.setTextColor(resources.getColor(R.color.colorWelcomeLight))
        tvUrId?.setTextColor(resources.getColor(R.color.colorWelcomeLight))
    }

    private fun setDarkMode() {
        llBase.setBackgroundColor(requireActivity().resources.getColor(R.color.colorAccent))
        tvWelcome.setTextColor(resources.getColor(R.color.colorWelcomeDark))
        tvUrId?.setTextColor(resources.getColor(R.color.colorWelcomeDark))
        // Dark mode also recolours the case-id line, which the light method leaves unchanged.
        tvUrcaseId.setTextColor(resources.getColor(R.color.colorWelcomeDark))
    }

    /**
     * Uses the same arrival-forms endpoint as getArrivalForms, but reads the screening flag
     * instead of only counting the forms.
     */
    private fun checkResidentTravelerEligibility(type: String, nextScreenTitle: String) {
        Alert.showProgressDialog(requireActivity())
        val apiService =APIClient.getClient().create(ApiInterface::class.java)
        val call = apiService.getAllArrivalForms(prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString())

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val data = response.body()!!
                    val jsonData = data.string()
                    val jsonObj = JSONObject(jsonData)
                    val jsonArray = jsonObj.getJSONArray("Get User All Arriving Screening")

                    // Only the first form is checked, case-insensitively. For example,
                    // [{"screened_data_exist":"yes"}] gives true, and an empty array gives false
                    // without reading any entry.
                    isScreenerDetails = if (jsonArray.length() != 0)
                        jsonArray.getJSONObject(0).getString("screened_data_exist").equals("Yes",true)
                    else false

                    // A verified user goes on to the quarantine status check or the symptoms
                    // dashboard, depending on type. An unverified user gets an error dialog.
                    if (type == "homeQuarantine" && isScreenerDetails){
                        checkHomeQuarantineStatus(false, nextScreenTitle)
                    }else if (type == "symptomschecker" && isScreenerDetails){
                        startActivity(Intent(activity, IncomingTraveleresQuarantineDashboard::class.java).putExtra("title",nextScreenTitle))
                    }else if (!isScreenerDetails){
                        Alert.showErrorAlertDialog(activity!!,getString(R.string.your_arrival_details_is_not_verified_yet))
                    }
                    // Called after the branch has started its work, so in the home-quarantine case
                    // the loader closes while the status request is still running.
                    Alert.dismissDialog()
                }catch (e:Exception){
                    Alert.dismissDialog()
                    activity?.let { Alert.showToast(it, getString(R.string.something_went_wrong)) }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure closes the loader and shows the toast only while an activity
                // is attached.
                Alert.dismissDialog()
                activity?.let { Alert.showToast(it, getString(R.string.something_went_wrong)) }
            }
        })
    }
}    //end of fragment class
