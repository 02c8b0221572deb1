package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.adapter.SelectCountryAdapterModelType
import com.fendalio.libtravel.activity.highriskprotocol.HighRiskProtocolActivity
import com.fendalio.libtravel.adapter.NationalityAdapter
import com.fendalio.libtravel.adapter.SelectCityAdapter
import com.fendalio.libtravel.model.LocalCityJsonModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.localCountryFullList
import com.fendalio.libtravel.utils.localCountryList
import com.fendalio.libtravel.utils.nationalityModelList
import com.fendalio.libtravel.utils.nationalityModelListFull
import java.io.Serializable

class AddArrivalFormActivity : AppCompatActivity() , View.OnClickListener, View.OnTouchListener {

    var context: AddArrivalFormActivity = this
        private set
    var isSubjectedToCovidTestChecked = false
    var localCityDialogList: ArrayList<LocalCityJsonModel> = ArrayList()
        private set
    var localCityDialogFullList: ArrayList<LocalCityJsonModel> = ArrayList()
        private set

    fun showFinishFormDialog(message: String) {
        // A new Dialog is built on every call and replaces the one held in formFinishDialog.
        formFinishDialog = Dialog(context)
        formFinishDialog.setContentView(R.layout.finish_form_dialog)
        formFinishDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        formFinishDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        formFinishDialog.window!!.attributes.gravity = Gravity.CENTER
        modePrefManager = ModePrefManager(context)
        // The dialog cannot be cancelled or closed by touching outside it. The OK button is the
        // only way out, and it also leaves this screen.
        formFinishDialog.setCancelable(false)
        formFinishDialog.setCanceledOnTouchOutside(false)
        val llFormSubmitted: LinearLayout =
            formFinishDialog.findViewById(R.id.llFormSubmitted) as LinearLayout
        val tvFormSubmittedDialog: TextView =
            formFinishDialog.findViewById(R.id.tvFormSubmittedDialog) as TextView
        val tvFormSubmittedMessage: TextView =
            formFinishDialog.findViewById(R.id.tvFormSubmittedMessage) as TextView
        val tvFormSubmittedOk: TextView =
            formFinishDialog.findViewById(R.id.tvFormSubmittedOk) as TextView
        Alert.setTextViewFonts(context, tvFormSubmittedDialog)
        Alert.setTextViewFonts(context, tvFormSubmittedOk)

        tvFormSubmittedMessage.text = message
        tvFormSubmittedOk.setOnClickListener {
            formFinishDialog.dismiss()
            onBackPressed()
        }
        // A stored mode_type of "0" selects the first color set. Any other value selects the
        // second.
        if (modePrefManager.getPreferenceData("mode_type").equals("0")) {
            tvFormSubmittedDialog.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            llFormSubmitted.setBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
            tvFormSubmittedMessage.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        } else {
            tvFormSubmittedDialog.setBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
            llFormSubmitted.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            tvFormSubmittedMessage.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
        formFinishDialog.show()
    }

    private fun showSelectCountryDialog(typeDialog: String) {
        val countryDialog = Dialog(context)
        countryDialog.setContentView(R.layout.country_dialog)
        countryDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        countryDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        val rvCountry: RecyclerView = countryDialog.findViewById(R.id.rvCountry)
        val etSearch: EditText = countryDialog.findViewById(R.id.etSearch)
        val tvSelectCityCountry: TextView = countryDialog.findViewById(R.id.tvSelectCityCountry)
        rvCountry.setNestedScrollingEnabled(false);
        rvCountry.layoutManager = LinearLayoutManager(context)
        // typeDialog is matched against localized strings. Any value other than nationality or
        // country opens the city picker.
        if (typeDialog.equals(getString(R.string.nationality))) {
            // Refilling from the full list before building the adapter keeps a search from the
            // last opening from hiding entries now.
            nationalityModelList.clear()
            nationalityModelList.addAll(nationalityModelListFull)
            tvSelectCityCountry.text = getString(R.string.select_nationality)
            nationalityAdapter = NationalityAdapter(context, nationalityModelList,
                nationalityModelListFull)
            rvCountry.adapter = nationalityAdapter
            nationalityAdapter.setClickOnInterface(object : NationalityAdapter.itemClickListener {
                override fun onClick(view: View, pos: Int) {
                    Alert.hideKeyBoard(this@AddArrivalFormActivity)
                    findViewById<AutoCompleteTextView>(R.id.autoNationality).setText(
                        nationalityModelList.get(pos).nationality)
                    // A nationality change also drops any ticked COVID test payment.
                    if (isSubjectedToCovidTestChecked) {
                        findViewById<TextView>(R.id.tvPaymentStatus).setVisibility(View.GONE)
                        findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(
                            resources.getColor(R.color.colorWhite))
                        isSubjectedToCovidTestChecked = false
                    }
                    countryDialog.dismiss()
                }
            })
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p: Editable) {
                }
                override fun beforeTextChanged(p: CharSequence, p1: Int, p2: Int, p3: Int) {
                }
                override fun onTextChanged(p: CharSequence, p1: Int, p2: Int, p3: Int) {
                    nationalityAdapter.getFilter().filter(p);
                }
            })
        } else if (typeDialog.equals(getString(R.string.country))) {
            // The country list is refilled the same way, for the same reason as the nationality
            // list above.
            localCountryList.clear()
            localCountryList.addAll(localCountryFullList)
            selectCountryAdapterModelType = SelectCountryAdapterModelType(context,
                localCountryList,
                localCountryFullList)
            rvCountry.adapter = selectCountryAdapterModelType
            selectCountryAdapterModelType.setClickOnInterface(object : SelectCountryAdapterModelType.itemClickListener {
                override fun onClick(v: View, pos: Int) {
                    Alert.hideKeyBoard(this@AddArrivalFormActivity)
                    // Picking a country clears any earlier city choice. It then fills the city
                    // lists from this country, and the city dialog reads those lists, so it stays
                    // empty until a country is picked.
                    cityId = ""
                    countryName = ""
                    findViewById<TextView>(R.id.tvSelectCity).text = ""
                    localCityDialogList.clear()
                    localCityDialogFullList.clear()
                    // pos indexes the list the adapter shows, which is localCountryList and may be
                    // filtered by the search box. It is not localCountryFullList.
                    localCityDialogList.addAll(localCountryList.get(pos).localCityModelList)
                    localCityDialogFullList.addAll(localCountryList.get(pos).localCityModelList)
                    // Every non-matching entry checked before a match sets the country text, and a
                    // later match blanks it again. So the visible text ends up empty only when the
                    // country is on the high-risk list. With no match, countryName stays empty
                    // from the reset above.
                    if (highRiskAllertStringArrayList.size > 0) {
                        for (i in 0 until highRiskAllertStringArrayList.size) {
                            if (localCountryList.get(pos).countryName.equals(
                                    highRiskAllertStringArrayList.get(i))) {
                                findViewById<TextView>(R.id.tvSelectCountry).text = ""
                                countryName = ""
                                countryName = localCountryList.get(pos).countryName
                                val intent = Intent(context, HighRiskProtocolActivity::class.java)
                                    .putExtra("highRiskProtocolPriceTitle",
                                        highRiskProtocolPriceTitle)
                                    .putExtra("highRiskProtocolPriceDesc",
                                        highRiskProtocolPriceDesc)
                                    .putExtra("protocolDesc", highRiskProtocolDesc)
                                    .putExtra("protocolList",
                                        highRiskProtocolFacilityMainModelList as Serializable)

                                // The chosen country is not shown here; only countryName is kept,
                                // and the protocol screen's result comes back through
                                // hotelQuarantineIntentReceiver. The break stops after the first
                                // matching entry, so the protocol screen opens once.
                                hotelQuarantineIntentReceiver.launch(intent)
                                break
                            } else {
                                findViewById<TextView>(R.id.tvSelectCountry).text = localCountryList.get(
                                    pos).countryName
                                findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility =
                                    View.GONE
                            }
                        }
                    } else {
                        findViewById<TextView>(R.id.tvSelectCountry).text = localCountryList.get(
                            pos).countryName
                        findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility =
                            View.GONE
                    }
                    // countryId is set for every pick, including a high-risk one whose name is
                    // left off the form.
                    countryId = localCountryList.get(pos).countryId
                    // Changing country unticks the COVID test payment box and hides the payment
                    // status, so the payment choice must be made again.
                    findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(
                        resources.getColor(R.color.colorWhite))
                    isSubjectedToCovidTestChecked = false
                    findViewById<TextView>(R.id.tvPaymentStatus).setVisibility(View.GONE)
                    countryDialog.dismiss()
                }
            })
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p: Editable) {

                }

                override fun beforeTextChanged(p: CharSequence, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p: CharSequence, p1: Int, p2: Int, p3: Int) {
                    selectCountryAdapterModelType.getFilter().filter(p);
                }
            })

        } else {
            tvSelectCityCountry.text = getString(R.string.select_city)
            val selectCityAdapter = SelectCityAdapter(context,
                localCityDialogList,
                localCityDialogFullList)
            rvCountry.adapter = selectCityAdapter
            selectCityAdapter.setClickOnInterface(object : SelectCityAdapter.itemClickListener {
                override fun onClick(v: View, pos: Int) {
                    Alert.hideKeyBoard(this@AddArrivalFormActivity)
                    // Like the country pick, pos refers to the search-filtered
                    // localCityDialogList.
                    cityId = localCityDialogList.get(pos).cityId
                    findViewById<TextView>(R.id.tvSelectCity).text = localCityDialogList.get(
                        pos).cityName
                    countryDialog.dismiss()
                }
            })
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p: Editable) {
                }

                override fun beforeTextChanged(p: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p: CharSequence, p1: Int, p2: Int, p3: Int) {
                    selectCityAdapter.getFilter().filter(p)
                }
            })

        }
        countryDialog.show()
    }
}
