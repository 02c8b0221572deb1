/*
 * Shows a health-risk protocol text and a list of facilities, then returns the user's chosen
 * facility package to the calling activity. The caller supplies the protocol list, the description
 * and the optional price texts as intent extras, and initView reads them before it wires the
 * clicks and the adapter. The flow is stepwise: ticking the accept icon reveals the next button,
 * next reveals the facility list and package price, and choosing a package in
 * HighRiskProtocolAdapter fills the private hotel and price fields and shows submit. Submit
 * returns those fields with RESULT_OK, while both back paths return RESULT_CANCELED with an empty
 * intent.
 */
package com.fendalio.libtravel.activity.highriskprotocol

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.highriskprotocol.adapter.HighRiskProtocolAdapter
import com.fendalio.libtravel.model.FacilityModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class HighRiskProtocolActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Flipped by each tap on the accept icon; the next button is visible only while this is true.
     */
    var isAcceptProtocol: Boolean = false
    var REQ_CODE_HIGH_RISK = 111
    /**
     * Refers to the activity itself and is only used from initView onward, after the activity is
     * attached.
     */
    var context: Context = this
    var modePrefManager: ModePrefManager? = null
    /**
     * Replaced in initView by the "protocolList" extra. The adapter callback indexes into this
     * list.
     */
    var facilitiesModelList: ArrayList<FacilityModel> = ArrayList()

    /**
     * Set in passHotelValues and returned on submit. They stay empty strings and zeros until a
     * package is chosen.
     */
    private var hotelName: String = ""
    private var hotelAddres: String = ""
    private var hotelBookingPrice: String = ""
    /**
     * After a choice, at most one of the two prices is non-zero: the per-person price when the
     * package has one, otherwise the whole-package price.
     */
    private var packagePerPersonPrice: Int = 0
    private var packagePrice: Int = 0

    /**
     * Both ids come from the chosen package entry, not from the facility itself.
     */
    private var facilityPackageId: String = ""
    private var facilityId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because every step there looks up views by id.
        setContentView(R.layout.activity_high_risk_protocol)
        initView()
    }

    private fun initView() {

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.health_risk_protocols)

        val layoutManager = LinearLayoutManager(context)
        val rvHotels = findViewById<RecyclerView>(R.id.rvHotels)
        rvHotels.layoutManager = layoutManager

        // The caller must pass an ArrayList of FacilityModel. If the extra is absent, the non-null
        // cast throws here.
        facilitiesModelList =
            intent.getSerializableExtra("protocolList") as ArrayList<FacilityModel>
        findViewById<TextView>(R.id.tvHighRiskProtocol).text =
            Html.fromHtml(intent.getStringExtra("protocolDesc"))

        val observation_price_title = intent.getStringExtra("observation_price_title")


        // Price details are only shown when no observation price title was passed
        if (observation_price_title.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llProtocolPrice).visibility = View.VISIBLE
            // The title is wrapped in u tags so it renders underlined. A missing extra becomes the
            // literal text "null" through toString.
            findViewById<TextView>(R.id.tvProtocolPriceHeading).text = Html.fromHtml(
                "<u>" + intent.getStringExtra("highRiskProtocolPriceTitle")
                    .toString() + "</u>"
            )
            findViewById<TextView>(R.id.tvProtocolPrice).text =
                Html.fromHtml(intent.getStringExtra("highRiskProtocolPriceDesc"))

            findViewById<TextView>(R.id.tvProtocolPackagePriceHeading).text =
                getString(R.string.should_you_prefer_to_wire_accommodation)

            // This shows the same highRiskProtocolPriceDesc text as tvProtocolPrice. Its block,
            // llProtocolPackagePrice, becomes visible only after next is tapped.
            findViewById<TextView>(R.id.tvProtocolPackagePrice).text =
                Html.fromHtml(intent.getStringExtra("highRiskProtocolPriceDesc"))
        }


        // This has to be created before the dark-mode check below reads the stored mode.
        modePrefManager = ModePrefManager(context)
        findViewById<LinearLayout>(R.id.llBack).visibility = View.VISIBLE

        setClickListener()

        setFacilityAdapter()

        // Only a stored mode equal to DARK_MODE switches colours. Any other value, or none, keeps
        // the layout's own colours.
        if (modePrefManager!!.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE))
            setDarkMode()
    }

    private fun setClickListener() {
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNextProtocol)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAcceptProtocol)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvSubmitHotelInfo)?.setOnClickListener(this)

    }

    /**
     * Backgrounds come from colour resources, and the protocol, price and accommodation texts are
     * forced to white.
     */
    private fun setDarkMode() {
        findViewById<LinearLayout>(R.id.constaintHighRisk).setBackgroundColor(
            resources.getColor(
                R.color.colorBackgroundActivity
            )
        )

        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(
            resources.getColor(
                R.color.colorToolbarDark
            )
        )
        findViewById<TextView>(R.id.tvHighRiskProtocol).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tvProtocolPriceHeading).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tvProtocolPackagePriceHeading).setTextColor(Color.WHITE)

        findViewById<TextView>(R.id.tvProtocolPackagePrice).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tvProtocolPrice).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tvAcceptProtocol).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tvBelowAccommodation).setTextColor(Color.WHITE)
    }

    /**
     * Returns the same cancelled result as the toolbar back button.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llBack -> {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
            R.id.ivAcceptProtocol -> {

                // Toggles acceptance of the protocol and the "next" button with it
                if (isAcceptProtocol) {
                    findViewById<TextView>(R.id.tvNextProtocol).visibility = View.GONE
                    isAcceptProtocol = false
                    // The tint marks the state: white while unticked, light grey while ticked.
                    findViewById<ImageView>(R.id.ivAcceptProtocol).setColorFilter(resources.getColor(R.color.colorWhite))
                } else {
                    // Scrolls to the end first so the next button, shown below, comes into view.
                    findViewById<NestedScrollView>(R.id.nestedScrollView).fullScroll(View.FOCUS_DOWN)
                    findViewById<TextView>(R.id.tvNextProtocol).visibility = View.VISIBLE
                    isAcceptProtocol = true

                    findViewById<ImageView>(R.id.ivAcceptProtocol).setColorFilter(resources.getColor(R.color.colorTextlightgrey))
                }
            }
            // Swaps the protocol description for the facility list and package-price block.
            // Nothing in this class reverses the swap.
            R.id.tvNextProtocol -> {

                findViewById<TextView>(R.id.tvBelowAccommodation).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.llHotels).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.llProtocolPackagePrice).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.llProtocolsDesc).visibility = View.GONE

            }
            // The returned fields are set in passHotelValues, which also shows this button. Before
            // any choice they hold empty strings and zeros.
            R.id.tvSubmitHotelInfo -> {

                val intent = Intent()
                intent.putExtra("id", facilityPackageId)
                intent.putExtra("facilityId", facilityId)
                intent.putExtra("hotelName", hotelName)
                intent.putExtra("hotelAddress", hotelAddres)
                intent.putExtra("hotelBookingPrice", hotelBookingPrice)
                intent.putExtra("packagePerPersonPrice", packagePerPersonPrice)
                // Both prices are put as Int extras, so the caller must read them with
                // getIntExtra.
                intent.putExtra("packagePrice", packagePrice)
                setResult(RESULT_OK, intent)
                finish()

            }
        }
    }


    private fun setFacilityAdapter() {

        val adapter = HighRiskProtocolAdapter(context, facilitiesModelList)
        findViewById<RecyclerView>(R.id.rvHotels).adapter = adapter

        adapter.passHighRiskValues(object : HighRiskProtocolAdapter.highRiskProtocolInterface {
            // position indexes the facility and pos indexes that facility's packages. For example,
            // position 1 and pos 0 select facilitiesModelList[1].facilityPackage[0]. Any null
            // field read with !! throws.
            override fun passHotelValues(position: Int, pos: Int) {
                hotelName = facilitiesModelList[position].facilityName!!
                hotelAddres = facilitiesModelList[position].facilityAddress!!
                hotelBookingPrice = facilitiesModelList[position].facilityPackage!![pos].packageName!!

                // Packages without a per-person price are charged as a whole
                if (facilitiesModelList[position].facilityPackage!![pos].packagePricePerPerson!!.isEmpty()) {
                    packagePrice =
                        facilitiesModelList[position].facilityPackage!![pos].packagePrice!!.toInt()
                    packagePerPersonPrice = 0
                } else {
                    packagePerPersonPrice =
                        facilitiesModelList[position].facilityPackage!![pos].packagePricePerPerson!!.toInt()
                    packagePrice = 0
                }
                facilityPackageId = facilitiesModelList[position].facilityPackage!![pos].id!!
                facilityId = facilitiesModelList[position].facilityPackage!![pos].facilityId!!


                findViewById<TextView>(R.id.tvSubmitHotelInfo).visibility = View.VISIBLE

                // Scroll down once the submit button has been laid out
                Handler().postDelayed({
                    // The 100 ms delay is posted on the current thread's looper. The view's bottom
                    // coordinate is used as the y offset, and NestedScrollView clamps it to the
                    // scroll range, which lands at the end.
                    findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(
                        0,
                        findViewById<NestedScrollView>(R.id.nestedScrollView).bottom
                    )
                }, 100)
            }
        })
    }
}
