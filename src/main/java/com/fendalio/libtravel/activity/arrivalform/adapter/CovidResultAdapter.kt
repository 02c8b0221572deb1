/*
 * Lists ParentChildCovidModel entries as rows of user name and covid test date. A report link is
 * visible only for entries that carry a non-empty covidTestReport. Taps on that link go by
 * position to a single covidResultInterface, set through setClickOnCovidResultInterface. That
 * property is lateinit, so the setter must run before any link is tapped. Each bind reads the
 * MODE_TYPE preference again and, in dark mode, turns the texts and the five divider views white.
 */
package com.fendalio.libtravel.activity.arrivalform.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.model.ParentChildCovidModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class CovidResultAdapter(
    var context: Context,
    var childArrivalFormModelList: ArrayList<ParentChildCovidModel>
) :
    RecyclerView.Adapter<CovidResultAdapter.CovidResultViewHolder>() {

    /**
     * Receives the row position when a report link is tapped; it must be set before the first tap,
     * or reading it throws.
     */
    lateinit var covidResultInterfaceObj: covidResultInterface

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CovidResultViewHolder {
        return CovidResultViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.custom_get_users_covid_reprt, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return childArrivalFormModelList.size
    }

    override fun onBindViewHolder(holder: CovidResultViewHolder, position: Int) {
        holder.tvCReportUserName.text = childArrivalFormModelList[position].user_name
        holder.tvCReportDate.text = childArrivalFormModelList[position].covid_test_date

        // Only the dark branch sets colours; in every other mode the colours from the layout are
        // used.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            holder.tvCReportUserName.setTextColor(context.getColor(R.color.colorWhite))
            holder.tvCReportDate.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.viewCReportStart.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            holder.viewCReportMiddleOne.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            holder.viewUserScreenMiddleTwo.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            holder.viewCReportEnd.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            holder.viewCReportBottom.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
        }

        val covidTestReport = childArrivalFormModelList[position].covidTestReport

        // Null and an empty string are treated alike: the link becomes INVISIBLE, which keeps its
        // layout space, rather than GONE.
        if (covidTestReport == null || covidTestReport.length == 0)
            holder.tvCReportImage.visibility = View.INVISIBLE
        else
            holder.tvCReportImage.visibility = View.VISIBLE

        // The listener is attached on every bind, whatever the link's visibility; the position
        // passed on is the index bound here.
        holder.tvCReportImage.setOnClickListener {
            covidResultInterfaceObj.showCovidReportImage(position)
        }
    }

    /**
     * Caches the two text fields, the report link and the five divider views, all looked up once
     * per holder.
     */
    class CovidResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCReportUserName: TextView = itemView.findViewById(R.id.tvCReportUserName)
        var tvCReportDate: TextView = itemView.findViewById(R.id.tvCReportDate)
        var tvCReportImage: TextView = itemView.findViewById(R.id.tvCReportImage)
        var viewCReportStart: View = itemView.findViewById(R.id.viewCReportStart)
        var viewCReportMiddleOne: View = itemView.findViewById(R.id.viewCReportMiddleOne)
        var viewUserScreenMiddleTwo: View = itemView.findViewById(R.id.viewUserScreenMiddleTwo)
        var viewCReportEnd: View = itemView.findViewById(R.id.viewCReportEnd)
        var viewCReportBottom: View = itemView.findViewById(R.id.viewCReportBottom)
    }

    interface covidResultInterface {
        /**
         * Gets an index into the adapter's childArrivalFormModelList; the implementer looks the
         * entry up itself.
         */
        fun showCovidReportImage(position: Int)
    }

    /**
     * Replaces any earlier listener, so only the most recent one receives taps.
     */
    fun setClickOnCovidResultInterface(onCovidInterfaceObj: covidResultInterface) {
        covidResultInterfaceObj = onCovidInterfaceObj
    }
}
