/*
 * Lists submitted surveys as cards showing the school name, the submission date and time, the
 * county and the district. A tap on a card passes its position to the interface set through
 * setClickOnNphilListingAdapterInterface. Each bind also applies Alert.setTextViewFonts to the
 * four heading labels.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.nphilServey.model.NphilSubmittedSurveyModel
import com.fendalio.libtravel.utils.Alert

class NphilListingAdapter(
    var context: Context,
    var submittedSurveyList: ArrayList<NphilSubmittedSurveyModel>
) :
    RecyclerView.Adapter<NphilListingAdapter.NPHILListItemAdapterHolder>() {
    /**
     * Set through setClickOnNphilListingAdapterInterface; a card tapped before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var anInterface: nphilListingAdapterInterface

    /**
     * The property initializers run once when the holder is created, so each view is found only
     * once per row.
     */
    class NPHILListItemAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSchoolName = itemView.findViewById<TextView>(R.id.tvSchoolName)
        var tvDateTime = itemView.findViewById<TextView>(R.id.tvDateTime)
        var tvCounty = itemView.findViewById<TextView>(R.id.tvCounty)
        var tvDistrict = itemView.findViewById<TextView>(R.id.tvDistrict)
        var tvSchoolHeading = itemView.findViewById<TextView>(R.id.tvSchoolHeading)
        var tvDateTimeHeading = itemView.findViewById<TextView>(R.id.tvDateTimeHeading)
        var tvCountyHeading = itemView.findViewById<TextView>(R.id.tvCountyHeading)
        var tvDistrictHeading = itemView.findViewById<TextView>(R.id.tvDistrictHeading)
        var cardViewSurveyItem = itemView.findViewById<CardView>(R.id.cardViewSurveyItem)


    }

    interface nphilListingAdapterInterface {
        fun clickOnParticularSurveyListItem(position: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NPHILListItemAdapterHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.custom_servey_item_list, parent, false)
        return NPHILListItemAdapterHolder(view)
    }

    override fun getItemCount(): Int {
        return submittedSurveyList.size
    }

    override fun onBindViewHolder(holder: NPHILListItemAdapterHolder, position: Int) {
        val submittedSurvey = submittedSurveyList[position]
        holder.tvSchoolName.text = submittedSurvey.nameOfSchool
        val dateTimeSubmitted = submittedSurvey.createdAt
        // createdAt must be non-null and contain a space: a null throws NullPointerException here,
        // and a value with no space makes dateListing[1] throw IndexOutOfBoundsException.
        val dateListing = dateTimeSubmitted!!.split(" ")
        // Only the date token is reformatted; the time token is appended unchanged after a single
        // space.
        holder.tvDateTime.text = Alert.returnChangeDateFormat(dateListing[0]) + " " + dateListing[1]
        holder.tvCounty.text = submittedSurvey.county
        holder.tvDistrict.text = submittedSurvey.district
        // Uses the position captured at bind time, so it can be stale if the list changes without
        // the row being bound again.
        holder.cardViewSurveyItem.setOnClickListener {
            anInterface.clickOnParticularSurveyListItem(position)
        }

        // Heading fonts are reapplied on every bind, including when a recycled row is bound again.
        Alert.setTextViewFonts(context, holder.tvSchoolHeading)
        Alert.setTextViewFonts(context, holder.tvDateTimeHeading)
        Alert.setTextViewFonts(context, holder.tvCountyHeading)
        Alert.setTextViewFonts(context, holder.tvDistrictHeading)
    }

    fun setClickOnNphilListingAdapterInterface(nphilListingInterface: nphilListingAdapterInterface) {
        this.anInterface = nphilListingInterface
    }
}
