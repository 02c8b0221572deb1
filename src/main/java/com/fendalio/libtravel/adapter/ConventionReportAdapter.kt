/*
 * Lists ConventionReportModel entries, one row per entry, showing its dateTime and temp strings as
 * given. The view holder finds the row's text views once at inflation. Each bind then copies both
 * strings straight from conventionReportModelList, with no formatting, filtering or click
 * handling.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ConventionReportModel

import java.util.ArrayList

class ConventionReportAdapter(
    var context: Context,
    var conventionReportModelList: ArrayList<ConventionReportModel>
) : RecyclerView.Adapter<ConventionReportAdapter.ConventionReportViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConventionReportViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.custom_convention_report, parent, false)
        return ConventionReportViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count follows the list directly, so items the caller adds to
        // conventionReportModelList only appear after the caller notifies the adapter.
        return conventionReportModelList.size
    }

    override fun onBindViewHolder(holder: ConventionReportViewHolder, position: Int) {
        // Both texts are set on every bind, so a recycled row never shows the previous entry's
        // values.
        holder.tvConventionDateTime.text = conventionReportModelList[position].dateTime
        holder.tvConventionTemp.text = conventionReportModelList[position].temp
    }

    class ConventionReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvConventionDateTime = itemView.findViewById<TextView>(R.id.tvConventionDateTime)
        var tvConventionTemp = itemView.findViewById<TextView>(R.id.tvConventionTemp)
        var rlCustomConventionTemp =
            itemView.findViewById<RelativeLayout>(R.id.rlCustomConventionTemp)
    }
}
