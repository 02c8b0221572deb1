/*
 * Hosts the main dashboard: a toolbar, a bottom bar of tab buttons and a container that shows one
 * fragment at a time. Six boolean flags record the chosen tab, and every branch that changes the
 * tab sets all six together before it swaps the fragment and recolours the bar through the
 * matching setBottomFor method. On each resume the screen reapplies the light or dark colours
 * chosen in ModePrefManager. It then shows an information panel, filled from a network call, until
 * its button stores an acknowledgement in PrefManager, and opens fragments for the flagged tab as
 * setInformationViewVisibilty and onResume decide. The NPHIL tab asks for a login through a dialog
 * first, and a logout dialog clears that login and returns to Home.
 */
package com.fendalio.libtravel.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.comman.SettingsActivity
import com.fendalio.libtravel.fragments.ContactsFragment
import com.fendalio.libtravel.fragments.HomeFragment
import com.fendalio.libtravel.fragments.NPHILFragment
import com.fendalio.libtravel.fragments.NotificationsFragment
import com.fendalio.libtravel.fragments.ReportsFragment
import com.fendalio.libtravel.model.DashboardToolsModel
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

/**
 * Acts as the single click listener for the dashboard's own views and for the two buttons inside
 * the logout dialog, so onClick tells them apart by view id. The login dialog's button uses its
 * own lambda instead.
 */
class DashboardActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Both managers are assigned in initViews, which onCreate runs before the first onResume, so
     * touching either earlier throws UninitializedPropertyAccessException. modePrefManager is read
     * here only for MODE_TYPE, and prefManager serves every other key used in this class.
     */
    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager
    /**
     * Exactly one of these six flags is meant to be true, and each branch in this class that
     * changes the tab writes all six. setLightMode and setDarkMode test them in the order Home,
     * Reports, Contacts, LatestAdvice, Notifications, NPHIL and act on the first true one. Home
     * starts true, so a fresh dashboard opens on Home.
     */
    var isHomeTabSelected: Boolean = true
    var isReportsTabSelected: Boolean = false
    var isContactsTabSelected: Boolean = false
    var isLatestAdviceTabSelected: Boolean = false
    var isNotificationsTabSelected: Boolean = false
    var isNPHILTabSelected: Boolean = false
    var adapter: ArrayAdapter<*>? = null
    /**
     * Refers to the activity itself. It is only read after onCreate, when the activity can serve
     * as the Context for dialogs, Glide and the preference managers.
     */
    var context: Context = this
    /**
     * Filled in server order by getDashboardTools and read by position in setInformationData,
     * which needs at least four entries. An entry beyond the fourth is kept in the list but is not
     * shown by setInformationData.
     */
    var dashboardToolsList = ArrayList<DashboardToolsModel>()
    /**
     * Registered while the activity is being constructed, which meets the AndroidX rule that
     * result launchers be registered before the activity is started. onClick launches
     * SettingsActivity through it, and the callback looks at the returned Intent only when the
     * result code is RESULT_OK.
     */
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (null != data) {
            }
        }
    }

    /**
     * setContentView must come before initViews, which looks up llSettings in the inflated layout.
     * Everything else about the screen is set up in onResume, so it is reapplied after every
     * return from another activity such as SettingsActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        Alert.showLog("Testing", "Dashboard On Create")
        initViews()

    }


    /**
     * Chooses between the information panel and the normal tab content. The panel stays up while
     * SHOW_INFORMATION is unset or equal to the no string. Once it is acknowledged, the panel is
     * hidden and a new fragment opens: the NPHIL one when the launching intent asks for it,
     * otherwise HomeFragment when Home is flagged. setClickListener runs last in both cases, so
     * the listeners match the state just chosen.
     */
    private fun setInformationViewVisibilty() {
        // The comparison is case-sensitive (ignoreCase is false), so any stored value other than
        // null or the exact no string counts as acknowledged. btGotIt stores the yes string.
        if (prefManager.getPreferenceData(SharedPreferencesKey.SHOW_INFORMATION) == null || prefManager.getPreferenceData(
                SharedPreferencesKey.SHOW_INFORMATION
            ).equals(getString(R.string.no), false)
        ) {
            // The dashboard cards are requested only while Home is flagged. With another tab
            // flagged no request is made, and the cards keep whatever an earlier response put in
            // them.
            if (isHomeTabSelected) {
                getDashboardTools(true)
            }
            // rlInfo becomes visible as soon as the request is queued. Its cards fill in later,
            // when setInformationData runs inside the response callback.
            findViewById<RelativeLayout>(R.id.rlInfo).visibility = View.VISIBLE
        } else {
            // hasExtra tests only that the key is present, whatever its value. The extra is
            // taken once and sets the flags as the NPHIL tab does, so later resumes follow the
            // flags like any other tab.
            if (intent.hasExtra("nphil")) {
                intent.removeExtra("nphil")
                isHomeTabSelected = false
                isReportsTabSelected = false
                isContactsTabSelected = false
                isLatestAdviceTabSelected = false
                isNotificationsTabSelected = false
                isNPHILTabSelected = true
                setBottomForNPHILSelected()
                openFragment(NPHILFragment())
            } else {
                // With any other flag set, nothing is opened here. When this is called from
                // onResume, the chain that follows this call handles Reports, Notifications and
                // NPHIL.
                if (isHomeTabSelected) {
                    openFragment(HomeFragment())
                }
            }
            findViewById<RelativeLayout>(R.id.rlInfo).visibility = View.GONE
        }
        setClickListener()
    }


    /**
     * Re-reads SHOW_INFORMATION with the same test as setInformationViewVisibilty. While the panel
     * is up, only btGotIt gets a listener, and the settings, logout and five tab views get none
     * from this method. After acknowledgement all seven bar and toolbar views point to onClick.
     * Running it again on each resume is harmless, because setOnClickListener replaces the
     * previous listener.
     */
    private fun setClickListener() {
        if (prefManager.getPreferenceData(SharedPreferencesKey.SHOW_INFORMATION) == null ||
            prefManager.getPreferenceData(SharedPreferencesKey.SHOW_INFORMATION).equals(
                getString(R.string.no), false
            )
        ) {
        } else {
            findViewById<LinearLayout>(R.id.llSettings).setOnClickListener(this@DashboardActivity)

            findViewById<LinearLayout>(R.id.llLogOut).setOnClickListener(this@DashboardActivity)
            findViewById<LinearLayout>(R.id.llHome).setOnClickListener(this@DashboardActivity)
            findViewById<LinearLayout>(R.id.llReports).setOnClickListener(this@DashboardActivity)
            findViewById<LinearLayout>(R.id.llContacts).setOnClickListener(this@DashboardActivity)
            findViewById<LinearLayout>(R.id.llNotifications).setOnClickListener(this@DashboardActivity)
            findViewById<LinearLayout>(R.id.llNPHIL).setOnClickListener(this@DashboardActivity)
        }
            // btGotIt is wired in both states. Its handler stores the acknowledgement and calls
            // setInformationViewVisibilty again, which attaches the tab listeners at once instead
            // of waiting for the next resume.
            findViewById<Button>(R.id.btGotIt).setOnClickListener(this@DashboardActivity)
    }

    /**
     * Created once in initViews and registered only between onResume and onPause, so each register
     * call is matched by one unregister. Android throws IllegalArgumentException when
     * unregisterReceiver gets a receiver that is not registered.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver

    private fun initViews() {
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)
        // llSettings is shown from the start. Its click listener arrives only later, through
        // setClickListener once the panel is acknowledged.
        findViewById<LinearLayout>(R.id.llSettings).visibility = View.VISIBLE
        internetConnectionReceiver = InternetConnectionReceiver()
    }

    /**
     * Runs on first display and on every return to the dashboard, and the order matters. The mode
     * colours are painted first, then setInformationViewVisibilty decides on the panel and wires
     * the listeners, and last the tab chain reopens the Notifications, Reports or NPHIL fragment
     * with its bar colours. Home is reopened only through setInformationViewVisibilty. No step
     * here reopens Contacts, so the container keeps whatever fragment it already holds.
     */
    override fun onResume() {
        super.onResume()

            // Only an exact match with Constants.LIGHT_MODE gives the light colours. A null or any
            // other stored MODE_TYPE falls through to dark mode.
            if (Constants.LIGHT_MODE == modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)
            ) {
                setLightMode()
            } else {
                setDarkMode()
            }

        setInformationViewVisibilty()

        if (isNotificationsTabSelected) {
            openFragment(NotificationsFragment())

            setBottomForNotificationsSelected()
        } else if (isReportsTabSelected) {
            openFragment(ReportsFragment())

            setBottomForReportsSelected()
        } else if (isNPHILTabSelected) {
            openFragment(NPHILFragment())

            setBottomForNPHILSelected()
        }
        Alert.showLog("isNotificationsTabSelected", "-->" + isNotificationsTabSelected)
        Alert.showLog("isHomeTabSelected", "-->" + isHomeTabSelected)
        Alert.showLog("currentTab", "-->" + isNPHILTabSelected)
        Alert.showLog("currentTab", "-->" + isReportsTabSelected)
        registerReceiver(internetConnectionReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    override fun onPause() {
        super.onPause()
        // Undoes the registration made in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * Paints the bottom bar and toolbar for light mode, then recolours the tabs for the first flag
     * that is true. Each setBottomFor method reads MODE_TYPE again itself, so it paints the same
     * mode that onResume chose from the same stored value.
     */
    private fun setLightMode() {
        findViewById<LinearLayout>(R.id.llBottom).setBackgroundColor(
            resources.getColor(
                R.color.colorBackgroundBottomLight
            )
        )

        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(
            resources.getColor(
                R.color.colorAccent
            )
        )


        if (isHomeTabSelected){
            setBottomForHomeSelected()
        }else if (isReportsTabSelected) {
            setBottomForReportsSelected()
        } else if (isContactsTabSelected) {
            setBottomForContactsSelected()
        } else if (isLatestAdviceTabSelected) {
            setBottomForLatestAdviceSelected()
        } else if (isNotificationsTabSelected) {
            setBottomForNotificationsSelected()
        } else if (isNPHILTabSelected) {
            setBottomForNPHILSelected()
        }

        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Mirrors setLightMode, with the dark toolbar colour on both bars and the dark status-bar
     * call. It tests the flags in the same order, so both modes pick the same setBottomFor method
     * for a given set of flags.
     */
    private fun setDarkMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(
            resources.getColor(
                R.color.colorToolbarDark
            )
        )

        findViewById<LinearLayout>(R.id.llBottom).setBackgroundColor(
            resources.getColor(
                R.color.colorToolbarDark
            )
        )


        if (isHomeTabSelected){
            setBottomForHomeSelected()
        }else if (isReportsTabSelected) {
            setBottomForReportsSelected()
        } else if (isContactsTabSelected) {
            setBottomForContactsSelected()
        } else if (isLatestAdviceTabSelected) {
            setBottomForLatestAdviceSelected()
        } else if (isNotificationsTabSelected) {
            setBottomForNotificationsSelected()
        } else if (isNPHILTabSelected) {
            setBottomForNPHILSelected()
        }

        Alert.setStatusBarColorDarkMode(this)
    }

    /**
     * Highlights Home and titles the toolbar Home in both modes.
     */
    private fun setBottomForHomeSelected() {

        // Logout is hidden for every tab except NPHIL, whose method shows it only while an NPHIL
        // user id is stored. Switching to Home therefore hides it again.
        findViewById<LinearLayout>(R.id.llLogOut).visibility = View.GONE
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.home)

        // Light mode marks the chosen tab in colorAccent and colours the others with the
        // unselected-tab colours. Each tab has three views to set: the indicator bar, the icon
        // tint and the label colour.
        if (Constants.LIGHT_MODE == modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)
        ) {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorAccent
                )
            )
            findViewById<ImageView>(R.id.ivHome).setColorFilter(resources.getColor(R.color.colorAccent))
            findViewById<TextView>(R.id.tvHome).setTextColor(resources.getColor(R.color.colorAccent))
            // A transparent colour hides the indicator bar of each unselected tab.
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
        } else {
            // In dark mode, white marks Home, and colorSkyBlue tints the icons and labels of the
            // other four tabs.
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorWhite
                )
            )
            findViewById<ImageView>(R.id.ivHome).setColorFilter(resources.getColor(R.color.colorWhite))
            findViewById<TextView>(R.id.tvHome).setTextColor(resources.getColor(R.color.colorWhite))
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
        }
    }

    /**
     * Follows the same steps as setBottomForHomeSelected, with Reports as the chosen tab.
     * colorReportRed marks it in both modes, unlike Home and NPHIL, whose marking colour changes
     * with the mode.
     */
    private fun setBottomForReportsSelected() {

        findViewById<LinearLayout>(R.id.llLogOut).visibility = View.GONE
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports)

        if (Constants.LIGHT_MODE == modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)
        ) {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorReportRed
                )
            )
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorReportRed
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorReportRed
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
        } else {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorReportRed
                )
            )
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorReportRed
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorReportRed
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
        }
    }

    /**
     * Marks Contacts with colorgreen in both modes. It is called from the llContacts click right
     * after ContactsFragment is opened, and from setLightMode and setDarkMode when the Contacts
     * flag is the first true one.
     */
    private fun setBottomForContactsSelected() {

        findViewById<LinearLayout>(R.id.llLogOut).visibility = View.GONE

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.contacts)

        if (Constants.LIGHT_MODE == modePrefManager.getPreferenceData(
                SharedPreferencesKey.MODE_TYPE
            )
        ) {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorgreen
                )
            )
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(resources.getColor(R.color.colorgreen))
            findViewById<TextView>(R.id.tvContacts).setTextColor(resources.getColor(R.color.colorgreen))
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
        } else {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorgreen
                )
            )
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(resources.getColor(R.color.colorgreen))
            findViewById<TextView>(R.id.tvContacts).setTextColor(resources.getColor(R.color.colorgreen))
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
        }
    }

    /**
     * Sets the toolbar title to the notfications string and hides logout, then paints all five
     * tabs in their unselected colours, so no indicator bar is visible. Being private, it runs
     * only from setLightMode and setDarkMode, when isLatestAdviceTabSelected is the first true
     * flag.
     */
    private fun setBottomForLatestAdviceSelected() {

        findViewById<LinearLayout>(R.id.llLogOut).visibility = View.GONE

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notfications)

        if (Constants.LIGHT_MODE == modePrefManager.getPreferenceData(
                SharedPreferencesKey.MODE_TYPE
            )
        ) {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
        } else {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
        }
    }

    /**
     * Marks Notifications with colorNotificationYellow in both modes. It is called after
     * NotificationsFragment is opened, both by the tab click and by onResume, and from the two
     * mode methods.
     */
    private fun setBottomForNotificationsSelected() {

        findViewById<LinearLayout>(R.id.llLogOut).visibility = View.GONE

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notfications)

        if (Constants.LIGHT_MODE == modePrefManager.getPreferenceData(
                SharedPreferencesKey.MODE_TYPE
            )
        ) {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorNotificationYellow
                )
            )
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorNotificationYellow
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorNotificationYellow
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
        } else {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorNotificationYellow
                )
            )
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorNotificationYellow
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorNotificationYellow
                )
            )
            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
        }
    }

    /**
     * Unlike the other setBottomFor methods, this one changes the title and the logout button only
     * while a non-empty NPHIL_USER_ID is stored. Otherwise the title left by the previous tab
     * stays and llLogOut keeps its current visibility. nphilLogin stores the id before calling
     * this, which is why a fresh login gets the NPHIL title and the logout button.
     */
    private fun setBottomForNPHILSelected() {
        // toString() turns the stored value into text, and length > 0 rejects an empty one. A
        // stored empty string leaves the title and logout untouched, while any id of one character
        // or more passes.
        if (prefManager.getPreferenceData(SharedPreferencesKey.NPHIL_USER_ID) != null && prefManager.getPreferenceData(
                SharedPreferencesKey.NPHIL_USER_ID
            ).toString().length > 0
        ) {
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.nphil)
            findViewById<LinearLayout>(R.id.llLogOut).visibility = View.VISIBLE
        }

        // Light mode marks NPHIL with colorAccent and dark mode with colorWhite, the same pair
        // Home uses.
        if (Constants.LIGHT_MODE == modePrefManager.getPreferenceData(
                SharedPreferencesKey.MODE_TYPE
            )
        ) {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorImageUnselectedTab
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorTextUnselectedTab
                )
            )

            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorAccent
                )
            )
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(resources.getColor(R.color.colorAccent))
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(resources.getColor(R.color.colorAccent))
        } else {
            findViewById<View>(R.id.viewHomeSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivHome).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvHome).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewReportSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivReports).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvReports).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewContactsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivContacts).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvContacts).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewNotificationsSelected).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.ivNotification).setColorFilter(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<TextView>(R.id.tvNotification).setTextColor(
                resources.getColor(
                    R.color.colorSkyBlue
                )
            )
            findViewById<View>(R.id.viewNPHILSelected).setBackgroundColor(
                resources.getColor(
                    R.color.colorWhite
                )
            )
            findViewById<ImageView>(R.id.ivNPHIL).setColorFilter(resources.getColor(R.color.colorWhite))
            findViewById<TextView>(R.id.tvNPHIL).setTextColor(resources.getColor(R.color.colorWhite))
        }
    }

    /**
     * Handles the settings, logout, tab and acknowledgement views as well as the two buttons of
     * the logout dialog. Each tab branch sets all six flags, opens a new fragment and recolours
     * the bar. The NPHIL branch writes no CURRENT_HOME_SCREEN of its own; nphilLogin writes it
     * instead on a successful login.
     */
    override fun onClick(view: View?) {

        // A null view gives a null id, which matches no branch, so nothing happens.
        when (view?.id) {
            R.id.llSettings -> {
                val intent = Intent(this@DashboardActivity, SettingsActivity::class.java)
                // Launched through resultLauncher so that the settings screen's result comes back
                // to the registered callback. onResume runs on return either way and repaints the
                // mode colours.
                resultLauncher.launch(intent)
            }

            R.id.btGotIt -> {
                // The yes string is stored before setInformationViewVisibilty runs again, so the
                // panel test now fails. As a result the panel hides, HomeFragment opens when Home
                // is flagged, and setClickListener wires the tab views.
                prefManager.setPreferenceData(SharedPreferencesKey.SHOW_INFORMATION, getString(R.string.yes))
                setInformationViewVisibilty()
            }

            // llLogOut only becomes visible on the NPHIL tab after a login, through
            // setBottomForNPHILSelected.
            R.id.llLogOut -> showLogoutDialog()

            R.id.llHome -> {
                // Home, Reports, Contacts and Notifications follow one pattern: store the tab's
                // string under CURRENT_HOME_SCREEN, set the flags, open a new fragment and
                // recolour the bar. Tapping the tab that is already current repeats all of it, so
                // that tab's fragment is rebuilt from scratch.
                prefManager.setPreferenceData(
                    SharedPreferencesKey.CURRENT_HOME_SCREEN,
                    getString(R.string.home)
                )
                isHomeTabSelected = true
                isReportsTabSelected = false
                isContactsTabSelected = false
                isLatestAdviceTabSelected = false
                isNotificationsTabSelected = false
                isNPHILTabSelected = false
                openFragment(HomeFragment())

                setBottomForHomeSelected()
            }
            R.id.llReports -> {

                prefManager.setPreferenceData(
                    SharedPreferencesKey.CURRENT_HOME_SCREEN,
                    getString(R.string.reports)
                )
                isHomeTabSelected = false
                isReportsTabSelected = true
                isContactsTabSelected = false
                isLatestAdviceTabSelected = false
                isNotificationsTabSelected = false
                isNPHILTabSelected = false
                openFragment(ReportsFragment())

                setBottomForReportsSelected()
            }
            R.id.llContacts -> {

                prefManager.setPreferenceData(
                    SharedPreferencesKey.CURRENT_HOME_SCREEN,
                    getString(R.string.contacts)
                )
                isHomeTabSelected = false
                isReportsTabSelected = false
                isContactsTabSelected = true
                isLatestAdviceTabSelected = false
                isNotificationsTabSelected = false
                isNPHILTabSelected = false

                openFragment(ContactsFragment())

                setBottomForContactsSelected()
            }

            R.id.llNotifications -> {

                prefManager.setPreferenceData(
                    SharedPreferencesKey.CURRENT_HOME_SCREEN,
                    getString(R.string.notifications)
                )
                isHomeTabSelected = false
                isReportsTabSelected = false
                isContactsTabSelected = false
                isLatestAdviceTabSelected = false
                isNotificationsTabSelected = true
                isNPHILTabSelected = false
                openFragment(NotificationsFragment())


                setBottomForNotificationsSelected()
            }

            R.id.llNPHIL -> {

                // The NPHIL tab is gated by NPHIL_USER_NAME, while setBottomForNPHILSelected tests
                // NPHIL_USER_ID. nphilLogin writes both from one response, so a login that returns
                // a non-empty id and username sets both. A null or empty name opens the login
                // dialog and leaves the current tab and flags unchanged.
                val nphilUsername: String? = prefManager.getPreferenceData(SharedPreferencesKey.NPHIL_USER_NAME)
                if (nphilUsername == null || nphilUsername.length == 0) {
                    // view is forwarded to checkNPHILLoginValidations through the dialog.
                    shownphilLoginDialog(view)
                } else {
                    // A stored username skips the dialog and opens NPHIL directly. Here the bar is
                    // recoloured before the fragment is opened, the reverse of the other tab
                    // branches.
                    isHomeTabSelected = false
                    isReportsTabSelected = false
                    isContactsTabSelected = false
                    isLatestAdviceTabSelected = false
                    isNotificationsTabSelected = false
                    isNPHILTabSelected = true

                    setBottomForNPHILSelected()
                    openFragment(NPHILFragment())
                }

            }

            // The click listener reaches tvCancelLogout and tvLogout through showLogoutDialog,
            // which assigns logoutDialog before wiring them, so these branches run with the dialog
            // already built.
            R.id.tvCancelLogout -> logoutDialog.dismiss()

            R.id.tvLogout -> {
                // Confirming logout returns to Home. The flags and bar are reset and the dialog
                // closed before prefManager.nphilLogout runs, then a fresh HomeFragment replaces
                // the NPHIL one. CURRENT_HOME_SCREEN is not rewritten here.
                isHomeTabSelected = true
                isReportsTabSelected = false
                isContactsTabSelected = false
                isLatestAdviceTabSelected = false
                isNotificationsTabSelected = false
                isNPHILTabSelected = false
                setBottomForHomeSelected()
                logoutDialog.dismiss()
                prefManager.nphilLogout()
                openFragment(HomeFragment())
            }
        }

    }
    /**
     * The dialog and its views are rebuilt on every showLogoutDialog call and kept in fields so
     * that onClick can dismiss the latest dialog. The root, title and description views are kept
     * only for dark-mode recolouring.
     */
    lateinit var logoutDialog: Dialog
    lateinit var tvCancelLogout: TextView
    lateinit var tvLogout: TextView
    lateinit var llLogOutDialogMain: LinearLayout
    lateinit var tvLogoutDialogTitle: TextView
    lateinit var tvLogOutDesc: TextView

    /**
     * Builds the logout confirmation from logout_pop_up each time it is called. The window is
     * sized to full width and content height, and its background is made transparent so that only
     * the layout's own views are drawn.
     */
    private fun showLogoutDialog() {
        logoutDialog = Dialog(context)
        logoutDialog.setContentView(R.layout.logout_pop_up)
        tvCancelLogout = logoutDialog.findViewById(R.id.tvCancelLogout)
        tvLogout = logoutDialog.findViewById(R.id.tvLogout)
        logoutDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        logoutDialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )

        llLogOutDialogMain= logoutDialog.findViewById(R.id.llLogOutDialogMain)
        tvLogoutDialogTitle = logoutDialog.findViewById(R.id.tvLogoutDialogTitle)
        tvLogOutDesc = logoutDialog.findViewById(R.id.tvLogOutDesc)
        tvCancelLogout.setOnClickListener(this)
        tvLogout.setOnClickListener(this)

        // Only Constants.DARK_MODE recolours this dialog. onResume treats any non-light value as
        // dark, but here a null or other MODE_TYPE keeps the layout's default colours.
        if (Constants.DARK_MODE == modePrefManager.getPreferenceData(
                SharedPreferencesKey.MODE_TYPE
            )
        ) {
            llLogOutDialogMain.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            tvLogoutDialogTitle.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            tvLogOutDesc.setTextColor(resources.getColor(R.color.colorWhite))
        }

        logoutDialog.show()
    }

    /**
     * Reassigned on every shownphilLoginDialog call. nphilLogin's success path dismisses whichever
     * dialog this field holds when the response arrives.
     */
    lateinit var nphilLoginDialog: Dialog

    /**
     * Builds the NPHIL login dialog. The v parameter takes no part in building the dialog itself.
     */
    fun shownphilLoginDialog(v: View) {
        nphilLoginDialog = Dialog(context)
        nphilLoginDialog.setContentView(R.layout.nphil_login_dialog)
        nphilLoginDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        nphilLoginDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // Both settings allow the dialog to be closed without logging in. Closing it leaves the
        // flags and the current tab untouched, and the next NPHIL tap builds a new dialog from the
        // layout.
        nphilLoginDialog.setCancelable(true)
        nphilLoginDialog.setCanceledOnTouchOutside(true)


        val etUserName = nphilLoginDialog.findViewById<EditText>(R.id.etUsername)
        val etPassword = nphilLoginDialog.findViewById<EditText>(R.id.etPassword)
        val tvLogin = nphilLoginDialog.findViewById<TextView>(R.id.tvLogin)
        val tvTitle = nphilLoginDialog.findViewById<TextView>(R.id.tvTitle)
        val llChildBase = nphilLoginDialog.findViewById<LinearLayout>(R.id.llChildBase)
        val ivLogo = nphilLoginDialog.findViewById<ImageView>(R.id.ivLogo)

        // Light mode uses the accent title, the light body and the light logo. Any other
        // MODE_TYPE, null included, gets the dark title, the accent body and the dark logo, which
        // follows onResume's rule rather than showLogoutDialog's.
        if (Constants.LIGHT_MODE == modePrefManager.getPreferenceData(
                SharedPreferencesKey.MODE_TYPE)
        ) {
            tvTitle.setBackgroundColor(resources.getColor(R.color.colorAccent))
            llChildBase.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
            ivLogo.setImageResource(R.drawable.light_mode_form_logo)
        } else {
            tvTitle.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            llChildBase.setBackgroundColor(resources.getColor(R.color.colorAccent))
            ivLogo.setImageResource(R.drawable.dark_mode_logo)
        }

        // Each tap reads both fields fresh and trims spaces at both ends, so " user1 " is sent as
        // "user1". The same trimmed values go to the validation and to nphilLogin.
        tvLogin.setOnClickListener(View.OnClickListener {

            val isValidationSuccess =
                Alert.checkNPHILLoginValidations(
                    v, context,
                    etUserName.text.toString().trim(),
                    etPassword.text.toString().trim()
                )
            // Only a passing validation starts the request. On failure the dialog stays open and
            // the fields keep what was typed.
            if (isValidationSuccess) {
                nphilLogin(etUserName.text.toString().trim(), etPassword.text.toString().trim())
            }
        })
        nphilLoginDialog.show()
    }

    /**
     * Sends the credentials with Retrofit's asynchronous enqueue. On Android, Retrofit delivers
     * both callbacks on the main thread, so they can touch views, preferences and fragments
     * directly. A progress dialog from Alert is shown first and dismissed as the first step of
     * either callback.
     */
    private fun nphilLogin(nphil_username: String, nphil_password: String) {
        Alert.showProgressDialog(context)
        val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        val call = apiInterface.nphilLogin(nphil_username, nphil_password)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    Alert.progressDialog!!.dismiss()
                    // A null body or a missing "Login" object throws out of this block. The login
                    // dialog then stays open and the failure message shows.
                    val jsonObj = JSONObject(response.body()!!.string())
                    Alert.showLog("jsonObj", jsonObj.toString())

                    // The response is expected to hold a "Login" object whose "error" field is the
                    // text true on rejection; any other value, such as false, is taken as success.
                    // On rejection the server's message is toasted and the dialog stays open for
                    // another try.
                    val loginObject = jsonObj.getJSONObject("Login")
                    if (loginObject.getString("error").equals("true")) {
                        Alert.showToast(
                            context, loginObject.getString(
                                "message"
                            )
                        )
                    } else {
                        // On success the screen name, id and username are stored before
                        // setBottomForNPHILSelected runs, because that method sets the NPHIL title
                        // and shows logout only when it finds a non-empty id. The dialog is
                        // dismissed last, so a JSONException on a missing "id" or "username"
                        // leaves it open behind the failure toast.
                        prefManager.setPreferenceData(
                            SharedPreferencesKey.CURRENT_HOME_SCREEN,
                            getString(R.string.nphil)
                        )
                        prefManager.setPreferenceData(SharedPreferencesKey.NPHIL_USER_ID, loginObject.getString("id"))
                        prefManager.setPreferenceData(SharedPreferencesKey.NPHIL_USER_NAME, loginObject.getString("username"))
                        isHomeTabSelected = false
                        isReportsTabSelected = false
                        isContactsTabSelected = false
                        isLatestAdviceTabSelected = false
                        isNotificationsTabSelected = false
                        isNPHILTabSelected = true
                        setBottomForNPHILSelected()
                        openFragment(NPHILFragment())

                        nphilLoginDialog.dismiss()
                    }
                } catch (e: Exception) {
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }

            // A transport failure only dismisses the progress dialog and logs the Throwable's
            // localized message. No toast appears, and the login dialog stays open.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Alert.progressDialog?.dismiss()
                val reason = t.localizedMessage
                Alert.showLog("nphilLogin", reason)
            }
        })
    }

    /**
     * Replaces whatever sits in R.id.container with a new instance and commits without adding to
     * the back stack. The back button therefore reaches onBackPressed instead of popping
     * fragments, and the replaced fragment's state is not kept. commit() schedules the change
     * rather than applying it at once.
     */
    private fun openFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    /**
     * Binds the first four entries of dashboardToolsList to the panel's four cards, entry 0 to the
     * One views through entry 3 to the Four views. Each card gets an icon and a background image
     * loaded by Glide, plus the icon text and the header text. With only two entries, cards One
     * and Two are filled before get(2) throws IndexOutOfBoundsException. Inside getDashboardTools
     * that exception lands in the catch and shows the failure toast.
     */
    internal fun setInformationData() {
        Glide.with(context).load(dashboardToolsList.get(0).icon)
            .into(findViewById<ImageView>(R.id.ivImageOne))
        Glide.with(context).load(dashboardToolsList.get(0).background_image)
            .into(findViewById<RoundedImageView>(R.id.roundImageOne))
        findViewById<TextView>(R.id.tvTextOne).setText(dashboardToolsList.get(0).icon_text)
        findViewById<TextView>(R.id.tvHeaderTextOne).setText(dashboardToolsList.get(0).icon_header_text)

        Glide.with(context).load(dashboardToolsList.get(1).icon)
            .into(findViewById<ImageView>(R.id.ivImageTwo))
        Glide.with(context).load(dashboardToolsList.get(1).background_image)
            .into(findViewById<RoundedImageView>(R.id.roundImageTwo))
        findViewById<TextView>(R.id.tvTextTwo).setText(dashboardToolsList.get(1).icon_text)
        findViewById<TextView>(R.id.tvHeaderTextTwo).setText(dashboardToolsList.get(1).icon_header_text)

        Glide.with(context).load(dashboardToolsList.get(2).icon)
            .into(findViewById<ImageView>(R.id.ivImageThree))
        Glide.with(context).load(dashboardToolsList.get(2).background_image)
            .into(findViewById<RoundedImageView>(R.id.roundImageThree))
        findViewById<TextView>(R.id.tvTextThree).setText(dashboardToolsList.get(2).icon_text)
        findViewById<TextView>(R.id.tvHeaderTextThree).setText(dashboardToolsList.get(2).icon_header_text)

        Glide.with(context).load(dashboardToolsList.get(3).icon)
            .into(findViewById<ImageView>(R.id.ivImageFour))
        Glide.with(context).load(dashboardToolsList.get(3).background_image)
            .into(findViewById<RoundedImageView>(R.id.roundImageFour))
        findViewById<TextView>(R.id.tvTextFour).setText(dashboardToolsList.get(3).icon_text)
        findViewById<TextView>(R.id.tvHeaderTextFour).setText(dashboardToolsList.get(3).icon_header_text)

    }

    /**
     * Requests the dashboard cards for the stored USER_ID. On success it refills
     * dashboardToolsList and binds it through setInformationData. Being private, its only caller
     * is setInformationViewVisibilty, which passes true, so both callbacks call
     * Alert.dismissDialog.
     */
    private fun getDashboardTools(isShowLoader: Boolean) {
        // Cleared before the request rather than in the callback, so a second resume does not
        // append a second set behind the first. The list stays empty until the response is parsed.
        dashboardToolsList.clear()
        val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        // The !! requires USER_ID to be stored before the dashboard resumes with the panel up. A
        // null throws NullPointerException here, synchronously and outside any try.
        val call = apiInterface.getDashboardTools(
            prefManager.getPreferenceData(
                SharedPreferencesKey.USER_ID
            )!!
        )
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    // The loader is dismissed before parsing, so a parse failure still closes it
                    // before the toast.
                    if (isShowLoader) Alert.dismissDialog()
                    // A null body turns into the four-letter text "null" through toString(), and
                    // JSONObject rejects it with a JSONException. A body without a "Dashboard"
                    // array throws the same way, so setInformationData is not reached and the
                    // failure message shows.
                    var jsonObj = JSONObject(response.body()?.string().toString())
                    // Each element of "Dashboard" must carry all seven fields. A missing one
                    // throws JSONException, the entries parsed before it stay in the list, and
                    // setInformationData is skipped.
                    val jsonArray = jsonObj.getJSONArray("Dashboard")

                    // Entries are appended in array order, so the server's first element fills
                    // card One. The constructor takes the fields in this order: text, icon,
                    // background image, enable_disable, tool_type, message, header text.
                    for (i in 0 until jsonArray.length()) {
                        dashboardToolsList.add(
                            DashboardToolsModel(
                                jsonArray.getJSONObject(i).getString("icon_text"),
                                jsonArray.getJSONObject(i).getString("icon"),
                                jsonArray.getJSONObject(i).getString("background_image"),
                                jsonArray.getJSONObject(i).getString("enable_disable"),
                                jsonArray.getJSONObject(i).getString("tool_type"),
                                jsonArray.getJSONObject(i).getString("message"),
                                jsonArray.getJSONObject(i).getString("icon_header_text")
                            )
                        )
                    }
                    setInformationData()
                } catch (e: Exception) {
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }

            // On a transport failure the list stays cleared and empty, and the cards keep whatever
            // they showed before.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (isShowLoader) Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * From Home, back leaves the app: finishAffinity finishes this activity together with the
     * activities below it in the task that share its affinity. From any other tab, back returns to
     * Home instead, and unlike the llHome click it does not rewrite CURRENT_HOME_SCREEN.
     */
    override fun onBackPressed() {
        if (isHomeTabSelected) {
            finishAffinity()
        }else{
            // All six flags are set, as in the tab branches, so the next resume keeps Home.
            isHomeTabSelected = true
            isReportsTabSelected = false
            isContactsTabSelected = false
            isLatestAdviceTabSelected = false
            isNotificationsTabSelected = false
            isNPHILTabSelected = false
            openFragment(HomeFragment())

            setBottomForHomeSelected()
        }
    }

}
