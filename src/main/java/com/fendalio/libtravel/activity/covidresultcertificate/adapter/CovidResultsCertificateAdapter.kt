/*
 * Shows a list of certificate entries, each row with a reformatted date and, when the entry has a
 * file, view and download controls. Viewing is handled here: a file string containing ".pdf" is
 * parsed as a URI and opened with an ACTION_VIEW intent, and any other file goes to
 * Alert.imageFullScreen. Downloading is passed to the host: the row position goes to the
 * covidCertificatesInterface listener, which the host registers through
 * setClickOnCovidCertificatesAdapter.
 */
package com.fendalio.libtravel.activity.covidresultcertificate.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.covidresultcertificate.model.VaccinationCertificateModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.ModePrefManager

class CovidResultsCertificateAdapter(
    var context: Context,
    var covidResultCertificateList: ArrayList<VaccinationCertificateModel>
) : RecyclerView.Adapter<CovidResultsCertificateAdapter.CovidResultCertificateViewHolder>() {
    /**
     * Must be set through setClickOnCovidCertificatesAdapter before a download row is tapped, or
     * reading it throws UninitializedPropertyAccessException.
     */
    lateinit var covidCertificatesObj: covidCertificatesInterface
    lateinit var modePrefManager: ModePrefManager

    interface covidCertificatesInterface {
        /**
         * Receives only the adapter position of the tapped row, so the listener has to look up the
         * entry itself.
         */
        fun setClickOnDownload(position: Int)
    }

    /**
     * Row views are found once per holder, so binding only sets text, visibility and listeners.
     */
    class CovidResultCertificateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        var llViewFile = itemView.findViewById<LinearLayout>(R.id.llViewFile)
        var cardView = itemView.findViewById<CardView>(R.id.cardView)
        var llDownloadFile = itemView.findViewById<LinearLayout>(R.id.llDownloadFile)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CovidResultCertificateViewHolder {
        val layout = LayoutInflater.from(context)
            .inflate(R.layout.custom_layout_covid_result_certificate, parent, false)
        return CovidResultCertificateViewHolder(layout)
    }

    /**
     * Both click listeners capture the position passed here, so they act on whatever entry sat at
     * that index when the row was bound.
     */
    override fun onBindViewHolder(holder: CovidResultCertificateViewHolder, position: Int) {

        modePrefManager = ModePrefManager(context)

        holder.tvTime.text =
            Alert.returnChangeDateFormat3(covidResultCertificateList[position].dateTime)


        // An empty file string makes both controls INVISIBLE rather than GONE, so their space
        // stays reserved. For example, file = "" leaves only the date showing.
        if (covidResultCertificateList[position].file.isNotEmpty().and(true)) {
            holder.llViewFile.visibility = View.VISIBLE
        } else {
            holder.llViewFile.visibility = View.INVISIBLE
        }
        if (covidResultCertificateList[position].file.isNotEmpty().and(true)) {
            holder.llDownloadFile.visibility = View.VISIBLE
        } else {
            holder.llDownloadFile.visibility = View.INVISIBLE
        }

        holder.llViewFile.setOnClickListener {

            // PDFs open in an external viewer, anything else is shown as a full-screen image
            if (covidResultCertificateList[position].file.contains(".pdf").and(true)) {
                // This is a substring test, so a URL with ".pdf" anywhere in it goes to the
                // external viewer.
                val pdfUrl = covidResultCertificateList[position].file
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl))
                context.startActivity(intent)
            } else {
                Alert.imageFullScreen(
                    context,
                    covidResultCertificateList[position].file
                )
            }
        }

        holder.llDownloadFile.setOnClickListener {
            covidCertificatesObj.setClickOnDownload(position)
        }

    }

    fun setClickOnCovidCertificatesAdapter(clickInterface: covidCertificatesInterface) {
        covidCertificatesObj = clickInterface
    }


    /**
     * The count mirrors the list, so changes to the list appear only once the adapter is notified.
     */
    override fun getItemCount(): Int {
        return covidResultCertificateList.size
    }
}
