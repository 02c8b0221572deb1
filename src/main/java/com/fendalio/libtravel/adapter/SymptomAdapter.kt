/*
 * Shows symptoms as tappable rows, each with a title and an icon whose tint marks whether the
 * symptom is selected. A tap only passes the row position to symptomInterface; the caller changes
 * isSelected and asks the adapter to redraw. Text colour follows the display mode stored in
 * preferences.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ArrivalSymptomModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class SymptomAdapter (var context:Context,var symtomsModelList: ArrayList<ArrivalSymptomModel>) :
    RecyclerView.Adapter<SymptomAdapter.SymptomsAdapterViewHolder>() {

    /**
     * Must be set through setClickOnSymptomInterfaceItems before a row is tapped, or the click
     * throws UninitializedPropertyAccessException.
     */
    lateinit var sysmptomsListener: symptomInterface

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymptomsAdapterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_symptoms, parent, false)
        return SymptomsAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return symtomsModelList.size
    }

    override fun onBindViewHolder(holder: SymptomsAdapterViewHolder, position: Int) {
        // Selected icons are tinted grey and unselected ones white, and both cases are set so that
        // recycled rows are reset.
        if (symtomsModelList[position].isSelected) {
            holder.ivSymptoms.setColorFilter(context.resources.getColor(R.color.colorTextlightgrey))
        } else {
            holder.ivSymptoms.setColorFilter(context.resources.getColor(R.color.colorWhite))
        }
        // The listener gets the position captured at this bind.
        holder.itemView.setOnClickListener {
            sysmptomsListener.selectSymptoms(position)
        }
        holder.tvSymptoms.text = symtomsModelList[position].title

        // In light mode the text uses the same grey as a selected icon; every other mode value
        // gives white text.
        if(ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            holder.tvSymptoms.setTextColor(context.resources.getColor(R.color.colorTextlightgrey))
        }else{
            holder.tvSymptoms.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
    }

    class SymptomsAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, when the holder is created, and reused on every bind.
         */
        var ivSymptoms = itemView.findViewById<ImageView>(R.id.ivSymptoms)
        var tvSymptoms = itemView.findViewById<TextView>(R.id.tvSymptoms)
    }

    fun setClickOnSymptomInterfaceItems(listener: symptomInterface ){
        this.sysmptomsListener=listener
    }
    interface symptomInterface
    {
        fun selectSymptoms(position:Int)
    }
}
