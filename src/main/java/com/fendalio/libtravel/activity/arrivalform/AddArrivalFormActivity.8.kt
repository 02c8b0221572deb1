package com.fendalio.libtravel.activity.arrivalform

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.adapter.SelectChildAdapter
import com.fendalio.libtravel.adapter.AddCountryAdapter
import com.fendalio.libtravel.adapter.SymptomAdapter
import com.fendalio.libtravel.model.ArrivalSymptomModel
import com.fendalio.libtravel.utils.Alert

class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener,
    View.OnTouchListener {

    var isPaymentEnabled: Boolean = false
    var arrivalSymptomModelList: ArrayList<ArrivalSymptomModel> = ArrayList()
    /**
     * Kept so that code inside the anonymous listeners below can pass the activity, because "this"
     * there would be the listener object.
     */
    private var context: AddArrivalFormActivity = this

    /**
     * Copies each child's isSelected from childList onto the entry in parentChildCovidResultList
     * whose user_id equals that child's child_user_id. Entries with no matching child keep their
     * previous flag.
     */
    private fun setSelectChildAdapter() {
        val count: Int = parentChildCovidResultList.size
        for (i in 0 until count) {
            val childListSize = childList.size
            for (j in 0 until childListSize) {
                if (!childList.get(j).isSelected) {
                    if (parentChildCovidResultList.get(i).user_id.equals(childList.get(j).child_user_id)) {
                        parentChildCovidResultList.get(i).isSelected = false;
                        break;
                    }

                } else {
                    if (parentChildCovidResultList.get(i).user_id.equals(childList.get(j).child_user_id)) {
                        parentChildCovidResultList.get(i).isSelected = true;
                        break;
                    }

                }
            }
        }

        // The flag is reset on every unselected child and only stays true when the loop breaks on
        // a selected one. An empty childList leaves it false, so tvChildDetails is hidden.
        var isAtLeastOneChildSelected = false
        for (i in 0 until childList.size) {
            if (childList.get(i).isSelected) {
                isAtLeastOneChildSelected = true
                break;
            }
            isAtLeastOneChildSelected = false
        }

        if (isAtLeastOneChildSelected) {
            findViewById<TextView>(R.id.tvChildDetails).visibility = View.VISIBLE;
        } else {
            findViewById<TextView>(R.id.tvChildDetails).visibility = View.GONE;
        }

        selectChildAdapter = SelectChildAdapter(context, childList)
        findViewById<RecyclerView>(R.id.rvChildTravelling).layoutManager =
            GridLayoutManager(context, 2)
        findViewById<RecyclerView>(R.id.rvChildTravelling).adapter = selectChildAdapter
        selectChildAdapter.setClickOnInterface(object : SelectChildAdapter.itemClickListener {
            override fun onCheckUncheck(position: Int) {
                // Once paymentStatus is "Successful" (case-insensitive), taps are ignored and the
                // child selection stays fixed.
                if (!paymentStatus.equals("Successful", ignoreCase = true)) {
                    // Changing which children travel clears the COVID test checkbox (white tint,
                    // flag false), so the user has to tick it again for the new selection.
                    if (isPaymentEnabled) {
                        findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(getResources().getColor(R.color.colorWhite));
                        isSubjectedToCovidTestChecked = false;
                    }
                    childList.get(position).isSelected = !childList.get(position).isSelected;
                    // Both adapters are refreshed because both views read the isSelected flags in
                    // childList.
                    selectChildAdapter.notifyDataSetChanged();
                    childArrivalFormAdapter.notifyDataSetChanged();

                    // Same recheck as on setup. It assigns the captured local, so the flag follows
                    // the latest toggle.
                    for (i in 0 until childList.size) {
                        if (childList.get(i).isSelected) {
                            isAtLeastOneChildSelected = true
                            break;
                        }
                        isAtLeastOneChildSelected = false
                    }
                    if (isAtLeastOneChildSelected) {
                        findViewById<TextView>(R.id.tvChildDetails).visibility = View.VISIBLE;
                    } else {
                        findViewById<TextView>(R.id.tvChildDetails).visibility = View.GONE;
                    }

                    // Re-syncs the COVID result entries with the new selection before the upload
                    // adapter redraws them.
                    val count: Int = parentChildCovidResultList.size
                    for (i in 0 until count) {
                        val childListSize: Int = childList.size
                        for (j in 0 until childListSize) {
                            if (!childList.get(j).isSelected) {
                                if (parentChildCovidResultList.get(i).user_id.equals(childList.get(j).child_user_id)) {
                                    parentChildCovidResultList.get(i).isSelected = false;
                                    break;
                                }

                            } else {
                                if (parentChildCovidResultList.get(i).user_id.equals(childList.get(j).child_user_id)) {
                                    parentChildCovidResultList.get(i).isSelected = true;
                                    break;
                                }

                            }
                        }
                    }
                    uploadCovidReportAdapter.notifyDataSetChanged();
                }
            }

        })
        // Runs after the adapter is attached, on every call of this method.
        setAddChildButtonVisibility();
    }

    private fun setClickListener() {
        findViewById<RelativeLayout>(R.id.rlTestedBeforeYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlTestedBeforeNo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCaseIdYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCaseIdNo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlDoNotRemember).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llTransitYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llTransitNo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llSymptomYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llSymptomsNo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCovidPayment).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llAddcountry).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCovidReportYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCovidReportNo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llAddcountry).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        // Country and city pickers and the drop-down icons use touch rather than click listeners,
        // so onTouch handles them.
        findViewById<TextView>(R.id.tvSelectCountry).setOnTouchListener(this)
        findViewById<ImageView>(R.id.ivDropDownSelectCountry).setOnTouchListener(this)
        findViewById<ImageView>(R.id.ivDropDownSelectCity).setOnTouchListener(this)
        findViewById<TextView>(R.id.tvSelectCity).setOnTouchListener(this)
        findViewById<Button>(R.id.btSubmitArrivalForm).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llExemptTravelerYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llExemptTravelerNo).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFlightNumberDropDown).setOnTouchListener(this)
        findViewById<AutoCompleteTextView>(R.id.autoNationality).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDoTravel).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlVacinatedYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlVacinatedNo).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.rlConventionYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlConventionNo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlUploadVaccine).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlYvacinatedYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlYvacinatedNo).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivVacinateDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvViewConventionDetail).setOnClickListener(this)
    }



    private fun setCountryAdapter(isEditCountry: Boolean) {
        addCountryAdapter = AddCountryAdapter(context, countryList, isEditCountry)
        findViewById<RecyclerView>(R.id.rvCityCountryVisited).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvCityCountryVisited).adapter = addCountryAdapter
        addCountryAdapter.setClickOnInterface(object : AddCountryAdapter.itemClickListener {
            override fun onCloseClick(position: Int) {
                // The position comes from the adapter callback and must still be valid in
                // countryList at the time of removal.
                countryList.removeAt(position)
                addCountryAdapter.notifyItemRemoved(position)
                // Rebinds the rows after the removed one so that later close taps report their
                // shifted positions, not stale ones.
                addCountryAdapter.notifyItemRangeChanged(position, countryList.size)
            }

        })
    }

    /**
     * Two-column staggered grid. Selection rules live in the callback below, not in the adapter.
     */
    private fun setSymptomsAdapter() {
        findViewById<RecyclerView>(R.id.rvSymptomChecker).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        symptomAdapter = SymptomAdapter(context, arrivalSymptomModelList)
        findViewById<RecyclerView>(R.id.rvSymptomChecker).adapter = symptomAdapter
        symptomAdapter.setClickOnSymptomInterfaceItems(object : SymptomAdapter.symptomInterface {
            override fun selectSymptoms(position: Int) {
                // Plain toggle first; the exclusivity rule below may then clear other items.
                if (arrivalSymptomModelList.get(position).isSelected) {
                    arrivalSymptomModelList.get(position).isSelected = false
                } else {
                    arrivalSymptomModelList.get(position).isSelected = true
                }

                // Clicking the last item deselects all other symptoms; clicking any other item deselects the last one
                if (position == arrivalSymptomModelList.size - 1) {
                    // Runs even when the tap deselected the last item. The others are already
                    // clear in that case, so the loop changes nothing.
                    for (i in 0 until arrivalSymptomModelList.size - 1) {
                        arrivalSymptomModelList.get(i).isSelected = false
                    }

                } else {
                    arrivalSymptomModelList.get(arrivalSymptomModelList.size - 1).isSelected =
                        false
                }
                symptomAdapter.notifyDataSetChanged()
                // Symptom taps can come while a text field has focus, so the keyboard is hidden
                // after each selection.
                Alert.hideKeyBoard(this@AddArrivalFormActivity)
            }

        })
    }



}
