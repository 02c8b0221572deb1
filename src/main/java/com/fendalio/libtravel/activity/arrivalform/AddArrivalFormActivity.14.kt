package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.payment.adapter.Covid19TestPaymentAdapter
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.isAgeLessThan5Years

class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {

    private var context: AddArrivalFormActivity = this

    lateinit var tvPlanDescription: TextView
    lateinit var tvPlanDescriptionAmount: TextView
    lateinit var rvUsers: RecyclerView
    lateinit var llObservationProtocol: LinearLayout
    lateinit var tvObservationProtocol: TextView
    lateinit var tvPaymentInfoDialog: TextView
    lateinit var tvTransactionIdDialog: TextView
    lateinit var llPaymentDetailsDailog: LinearLayout

    private var countryName: String = ""
    private var covidTestCost: String = "0"
    private var covidTestForWestAfricanStatesCost: String = "0"
    private var covidTestCostNeedToPay: String = "0"
    private var ecowasStringArrayList = ArrayList<String>()
    private var packagePerPersonPrice: Int = 0
    private var packagePrice: Int = 0
    private var totalPackagePerPersonPrice: Int = 0
    private var totalPersonObservationCount: Int = 0

    private var totalPaymentAmount: Int = 0

    private fun showPaymentDialog(
        isFirstTimeOpened: Boolean,
        arrivalFormId: String,
        message: String
    ) {

        paymentDialog = Dialog(context)
        paymentDialog.setContentView(R.layout.payment_info_dialog)
        val tvPayUponArrival: TextView = paymentDialog.findViewById(R.id.tvPayUponArrival)
        val tvPayNow: TextView = paymentDialog.findViewById(R.id.tvPayNow)
        val tvNote: TextView = paymentDialog.findViewById(R.id.tvNote)
        val tvDismiss: TextView = paymentDialog.findViewById(R.id.tvDismiss)
        val tvUserName: TextView = paymentDialog.findViewById(R.id.tvUserName)
        val tvCovidTestCharges: TextView = paymentDialog.findViewById(R.id.tvCovidTestCharges)

        paymentDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        paymentDialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        val llPaymentDialog: LinearLayout = paymentDialog.findViewById(R.id.llPaymentDialog)
        val tvDialogTitle: TextView = paymentDialog.findViewById(R.id.tvDialogTitle)
        val ivClosePaymentDialog: ImageView = paymentDialog.findViewById(R.id.ivClosePaymentDialog)
        tvPlanDescription = paymentDialog.findViewById(R.id.tvPlanDescription)
        tvPlanDescriptionAmount = paymentDialog.findViewById(R.id.tvPlanDescriptionAmount)
        llObservationProtocol = paymentDialog.findViewById(R.id.llObservationProtocol)
        tvObservationProtocol = paymentDialog.findViewById(R.id.tvObservationProtocol)
        rvUsers = paymentDialog.findViewById(R.id.rvUsers)
        llPaymentDetailsDailog = paymentDialog.findViewById(R.id.llPaymentDetailsDailog)
        tvTransactionIdDialog = paymentDialog.findViewById(R.id.tvTransactionIdDialog)
        tvPaymentInfoDialog = paymentDialog.findViewById(R.id.tvPaymentInfoDialog)

        // On first opening only Dismiss is offered; the pay and close controls stay hidden.
        if (isFirstTimeOpened) {
            tvPayNow.visibility = View.GONE
            ivClosePaymentDialog.visibility = View.GONE
            tvPayUponArrival.visibility = View.GONE
            tvDismiss.visibility = View.VISIBLE
        }

        // West African (ECOWAS) nationalities pay the reduced test cost
        for (i in ecowasStringArrayList.indices) {
            val nationality: String =
                findViewById<AutoCompleteTextView>(R.id.autoNationality).text.toString().trim()
            // The match ignores case and stops at the first hit; with an empty list,
            // covidTestCostNeedToPay keeps its earlier value.
            if (nationality.equals(ecowasStringArrayList[i], true)) {
                covidTestCostNeedToPay = covidTestForWestAfricanStatesCost
                break
            } else {
                covidTestCostNeedToPay = covidTestCost
            }
        }

        val paymentNote =
            getString(R.string.please_note_that_by_paying_now_will_help_you_avoid_long_queue_upon_arrival)

        if (!isFirstTimeOpened) {
            tvUserName.text = (prefManager.getPreferenceData("user_name") + ",")
            tvNote.text = Html.fromHtml(paymentNote)
        }

        if (countryName.isNotEmpty()) {
            llObservationProtocol.visibility = View.VISIBLE
            tvObservationProtocol.text =
                getString(R.string.amount_to_be_paid_for_observatio_protocol) + " " + totalPackagePerPersonPrice
        }
        tvCovidTestCharges.text = "$" + covidTestCostNeedToPay

        tvPayUponArrival.setOnClickListener {
            paymentDialog.dismiss()
            Alert.showFinishFormDialog(context, message)
        }

        ivClosePaymentDialog.setOnClickListener {
            paymentDialog.dismiss()
            Alert.showFinishFormDialog(context, message)
        }
        // The dialog cannot be dismissed by back or an outside tap; it closes only through its own
        // buttons.
        paymentDialog.setCanceledOnTouchOutside(false)
        paymentDialog.setCancelable(false)

        // Runs only after covidTestCostNeedToPay is chosen and the dialog views are bound, because
        // it writes per-user amounts from that cost and sets tvPlanDescriptionAmount and rvUsers.
        setAmountPaidForCavedTest()

        tvPayNow.setOnClickListener {
            // Payment starts only for a positive total; a zero total leaves the dialog open.
            if (totalPaymentAmount > 0) {
                startPayment(arrivalFormId)
            }
        }

        tvDismiss.setOnClickListener {
            paymentDialog.dismiss()
        }

        tvDialogTitle.text = getString(R.string.covid_test_payment)

        if (modePrefManager.getPreferenceData("mode_type").equals("1")) {
            llPaymentDialog.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            tvDialogTitle.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            tvPlanDescription.setTextColor(resources.getColor(R.color.colorWhite))
            tvPlanDescriptionAmount.setTextColor(resources.getColor(R.color.colorWhite))
            tvCovidTestCharges.setTextColor(resources.getColor(R.color.colorWhite))
            tvNote.setTextColor(resources.getColor(R.color.colorWhite))
            tvUserName.setTextColor(resources.getColor(R.color.colorWhite))
            tvObservationProtocol.setTextColor(resources.getColor(R.color.colorWhite))
        }

        // With the example of 60 over 3 people this shows 20 per person; otherwise the flat
        // packagePrice is shown.
        if (packagePerPersonPrice > 0) {
            val perPersonPrice =
                totalPackagePerPersonPrice / totalPersonObservationCount
            tvObservationProtocol.text =
                getString(R.string.amount_to_be_paid_for_observatio_protocol) + " $" + perPersonPrice + " per person"
        } else {
            tvObservationProtocol.text =
                getString(R.string.amount_to_be_paid_for_observatio_protocol) + " $" + packagePrice
        }

        paymentDialog.show()

    }

    /**
     * Rebuilds every user's amount and the payable total from scratch, so it can be called again
     * without double counting.
     */
    private fun setAmountPaidForCavedTest() {
        totalPersonObservationCount = 0
        totalPackagePerPersonPrice = 0
        for (i in usersList.indices) {
            // Every user starts checked, and those under 5 are charged nothing for the test.
            usersList[i].isChecked = true
            if (isAgeLessThan5Years(usersList[i].dob)) {
                usersList[i].amount = "0"
            } else {
                usersList[i].amount = covidTestCostNeedToPay
            }
        }

        // Children that were not selected pay nothing
        for (i in usersList.indices) {
            for (j in childList.indices) {
                // Matches on user ID, so an unselected child is unchecked and zeroed even if the
                // age rule charged them.
                if (!childList[j].isSelected && usersList[i].userId.equals(childList[j].child_user_id)
                ) {
                    usersList[i].amount = "0"
                    usersList[i].isChecked = false
                    break
                }
            }
        }

        // The per-person package is summed only when no flat packagePrice is set; a checked child
        // under 5 still counts here despite a zero test amount.
        for (i in usersList.indices) {
            if (usersList[i].isChecked) {
                if (packagePrice == 0) {
                    totalPackagePerPersonPrice =
                        totalPackagePerPersonPrice + packagePerPersonPrice
                    totalPersonObservationCount++
                }
            }
        }

        totalPaymentAmount = 0
        for (i in 0 until usersList.size) {
            // Each amount must hold an integer string, since Integer.parseInt throws
            // NumberFormatException otherwise.
            totalPaymentAmount += Integer.parseInt(usersList[i].amount)
        }

        // Example: three checked users, one under 5, test cost "50", packagePrice 0,
        // packagePerPersonPrice 20 gives 0+50+50 for tests plus 60 for observation, so 160.
        if (countryName.isNotEmpty() && packagePrice == 0) {
            totalPaymentAmount += totalPackagePerPersonPrice
        } else if (countryName.isNotEmpty() && packagePrice > 0) {
            totalPaymentAmount += packagePrice
        }

        tvPlanDescriptionAmount.text = "$$totalPaymentAmount"

        setCaved19TestPaymentAdapter()
    }

    private fun setCaved19TestPaymentAdapter() {
        covid19TestPaymentAdapter = Covid19TestPaymentAdapter(
            context,
            usersList
        )
        rvUsers.layoutManager = LinearLayoutManager(context)
        rvUsers.adapter = covid19TestPaymentAdapter
    }

    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData("mode_type").equals("0")) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Registered here and unregistered in onPause so the calls stay paired; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(
            internetConnectionReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    private fun setLightMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        findViewById<ImageView>(R.id.ivFormLogo).setImageResource(R.drawable.light_mode_form_logo)
        Alert.setStatusBarColorLightMode(this)
    }
}
