package com.fendalio.libtravel.activity.arrivalform

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fendalio.libtravel.R
import com.fendalio.libtravel.payment.Covid19PaymentInfoModel
import com.fendalio.libtravel.payment.Payment
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import java.util.Random
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {
    private var apiServices: ApiInterface? = null
    private var call: Call<ResponseBody>? = null
    lateinit var usersList: ArrayList<Covid19PaymentInfoModel>
    var context: AddArrivalFormActivity = this
    private var jsonArray = JSONArray()
    private var firstName = ""
    private var lastName = "."
    var paymentStatus = "Pending"
    var paymentReferenceID = ""
    var covidTestCost = "0"
    var totalPaymentAmount = 0

    private fun getOnlinePaymentSettings() {
        val call = apiServices?.getArrivalFormPaymentStatus()
        call?.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.showToast(
                    context,
                    getString(R.string.something_went_wrong)
                )
            }

            @SuppressLint("SetTextI18n", "ResourceAsColor")
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {

                    val responseJsonObject = JSONObject(response.body()!!.string())
                    val jsonObject: JSONObject = responseJsonObject.getJSONObject("Payment status")
                    Alert.showLog("PaymentStatus", responseJsonObject.toString())

                    highRiskProtocolDesc = jsonObject.getString("high_risk_protocol")
                    highRiskProtocolPriceTitle = jsonObject.getString("protocol_title")
                    highRiskProtocolPriceDesc = jsonObject.getString("payment_description")

                    if (!jsonObject.isNull("question")) {
                        val sJobj = jsonObject.getJSONArray("question")
                        if (sJobj.length() > 0) {
                            if (sJobj.getJSONObject(0).getString("status") == "1") {
                                conventionId = sJobj.getJSONObject(0).getString("id")
                                findViewById<LinearLayout>(R.id.llConventionMeet).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tvConventionMeetQues).text = sJobj.getJSONObject(0).getString("question")
                                findViewById<TextView>(R.id.tvConventionMeetTitle).text = sJobj.getJSONObject(0).getString("title")
                            }
                        }
                    }
                    val highRiskCountries = jsonObject.getJSONArray("High_risk_country")
                    for (i in 0 until highRiskCountries.length()) {
                        highRiskAllertStringArrayList.add(highRiskCountries.getJSONObject(i).getString("country"))
                    }

                    covidTestCost = jsonObject.getString("covid19_test_cost")
                    covidTestForWestAfricanStatesCost = jsonObject.getString("covid19_test_cost_west_african_states")
                    ecowasStringArrayList.clear()
                    if (!jsonObject.isNull("ecowas_countries")) {
                        val ecowasCountries = jsonObject.getJSONArray("ecowas_countries")
                        for (i in 0 until ecowasCountries.length()) {
                            ecowasStringArrayList.add(ecowasCountries.getJSONObject(i).getString("nationality"))
                        }

                    }

                    if (jsonObject.getString("payment").equals("Enabled", true)) {
                        isPaymentEnabled = true
                    } else {
                        findViewById<LinearLayout>(R.id.llCovidPayment).isEnabled = false
                        isSubjectedToCovidTestChecked = true
                        findViewById<ImageView>(R.id.ivCovidPaymentCheckBox)
                            .setColorFilter(resources.getColor(R.color.colorTextlightgrey))
                        isPaymentEnabled = false
                        findViewById<TextView>(R.id.tvPaymentStatus).visibility = View.VISIBLE
                    }

                    getFlightsList()

                } catch (e: Exception) {
                }
            }
        })
    }

    private fun setTextWatcher() {
        findViewById<EditText>(R.id.etPassportNbr).addTextChangedListener(object : TextWatcher {
            @SuppressLint("UseCompatLoadingForColorStateLists")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = false
                    findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.colorTextlightgrey)
                } else {
                    if (findViewById<EditText>(R.id.etPassportNbr).text.toString().trim().equals(findViewById<EditText>(R.id.etReenterPassportNbr).text.toString().trim())) {
                        findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = true
                        findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                            ContextCompat.getColorStateList(context, R.color.colorSubmitDark)
                    }else{
                        findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = false
                        findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                            ContextCompat.getColorStateList(context, R.color.colorTextlightgrey)
                    }


                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}


        })

        findViewById<EditText>(R.id.etReenterPassportNbr).addTextChangedListener(object : TextWatcher {
            @SuppressLint("UseCompatLoadingForColorStateLists")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null && s.isNotEmpty()) {
                        if (findViewById<EditText>(R.id.etPassportNbr).text.toString().trim().equals(findViewById<EditText>(R.id.etReenterPassportNbr).text.toString().trim())) {
                            findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = true
                            findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                                ContextCompat.getColorStateList(context, R.color.colorSubmitDark)
                        }else{
                            findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = false
                            findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                                ContextCompat.getColorStateList(context, R.color.colorTextlightgrey)

                        }
                    }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}


        })

    }


    private fun getUsersList_2() {
        usersList.clear()
        usersList.add(
            Covid19PaymentInfoModel(
                getPrefManager().getPreferenceData("user_id").toString() + "",
                getPrefManager().getPreferenceData("user_name").toString() + "",
                getPrefManager().getPreferenceData("user_dob").toString() + "", covidTestCost, false
            )
        )

        if (!getPrefManager().getPreferenceData("child_array").isNullOrEmpty()) {
            setChildJSONArray(JSONArray(getPrefManager().getPreferenceData("child_array").toString() + ""))
            Alert.showLog("Children", getChildJSONArray().toString())
            if (getChildJSONArray().length() != 0) {
                for (i in 0 until getChildJSONArray().length()) {
                    usersList.add(
                        Covid19PaymentInfoModel(
                            getChildJSONArray().getJSONObject(i).getString("id"),
                            getChildJSONArray().getJSONObject(i).getString("name"),
                            getChildJSONArray().getJSONObject(i).getString("dob"), covidTestCost, false
                        )
                    )
                }
            }
        }

    }


    private fun startPayment(arrivalFormId: String) {

        val parts = getPrefManager().getPreferenceData("user_name")?.split(" ")
        if (parts?.size != 0) {
            firstName = parts!![0]
        }
        if (parts!!.size > 1) {
            lastName = ""
            for (i in 1 until parts.size) {
                lastName += parts[i] + " "
            }
        }
        val uniqueId = getPrefManager().getPreferenceData("login_user_id").toString() + Random().nextInt()
        Alert.showLog("Names,uniqueId", "$firstName,$lastName,$uniqueId")
        Alert.showLog("totalPaymentAmount.toString()", totalPaymentAmount.toString())
        Payment.initWebView(
            context,
            getPrefManager().getPreferenceData("user_phone").toString() + "", firstName, lastName.trim(), uniqueId,
            totalPaymentAmount.toString(),
            object : Payment.OnOKClickListner {
                override fun onOK(returnUrl: String) {
                    paymentDialog.dismiss()
                    val paymentParts = returnUrl.split("transaction_id=")
                    val paymentRefID = paymentParts[paymentParts.size - 1].split("&")
                    paymentReferenceID = paymentRefID[0]
                    paymentStatus = getString(R.string.successful)

                    setAddChildButtonVisibility()
                    callUpdatePaymentStatusApi(arrivalFormId, paymentStatus, paymentReferenceID, getString(R.string.online), totalPaymentAmount.toString())

                }

                override fun onDeclined(returnUrl: String) {
                    findViewById<LinearLayout>(R.id.llPaymentSuccessDetails).visibility = View.VISIBLE
                    paymentStatus = "Pending"
                    val paymentParts = returnUrl.split("transaction_id=")
                    val paymentRefID = paymentParts[paymentParts.size - 1].split("&")
                    if (!returnUrl.contains("redirect_failure")) {
                        paymentReferenceID = paymentRefID[0]
                    }
                    llPaymentDetailsDailog.visibility = View.VISIBLE
                    tvTransactionIdDialog.text = paymentReferenceID
                    tvPaymentInfoDialog.setTextColor(resources.getColor(R.color.colorRed))
                    tvPaymentInfoDialog.text = getString(R.string.declined)

                    setAddChildButtonVisibility()
                    callUpdatePaymentStatusApi(arrivalFormId, paymentStatus, paymentReferenceID, "", "0")
                }


            })
    }

    private fun callUpdatePaymentStatusApi(
        arrivalFormId: String,
        paymentStatus: String,
        paymentReferenceID: String,
        paymentMode: String,
        amount: String
    ) {
        call = apiServices?.updatePaymentStatusApi(arrivalFormId, paymentStatus, paymentReferenceID, paymentMode, amount)

        call?.enqueue(UpdatePaymentStatusCallback(paymentStatus,this))
    }


}
