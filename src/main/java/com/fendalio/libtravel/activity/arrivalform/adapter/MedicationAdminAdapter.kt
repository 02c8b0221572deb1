/*
 * Lists the medications given, one row per entry showing name, dose and route from
 * medicationAdminModelList. Each holder inflates custom_medication_administration_health_form, and
 * onBindViewHolder copies the three text fields from the model at that position. When the stored
 * mode equals Constants.DARK_MODE, the bind also turns the backgrounds of the five plain views and
 * the three texts white; in any other mode it applies no colour of its own.
 */
package com.fendalio.libtravel.activity.arrivalform.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.model.MedicationsAdministeredModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class MedicationAdminAdapter(
    var context: Context,
    var medicationAdminModelList: ArrayList<MedicationsAdministeredModel>
) : RecyclerView.Adapter<MedicationAdminAdapter.MedicationAdminViewHolder>() {

    var modePrefManager: ModePrefManager? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicationAdminViewHolder {

        val v =
            LayoutInflater.from(context)
                .inflate(R.layout.custom_medication_administration_health_form, parent, false)

        return MedicationAdminViewHolder(v)
    }

    /**
     * The row count follows the list directly, so the host must call a notify method after
     * changing medicationAdminModelList for the rows to update.
     */
    override fun getItemCount(): Int {
        return medicationAdminModelList.size
    }

    override fun onBindViewHolder(holder: MedicationAdminViewHolder, position: Int) {
        // A new ModePrefManager is made on every bind, so the mode is read from storage each time
        // a row is shown.
        modePrefManager = ModePrefManager(context)
        if (modePrefManager!!.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            holder.viewCustomMedication1.setBackgroundColor(Color.WHITE)
            holder.viewCustomMedication2.setBackgroundColor(Color.WHITE)
            holder.viewCustomMedication3.setBackgroundColor(Color.WHITE)
            holder.viewCustomMedication4.setBackgroundColor(Color.WHITE)
            holder.viewCustomMedication5.setBackgroundColor(Color.WHITE)
            holder.tvMedicationName.setTextColor(Color.WHITE)
            holder.tvDoseValue.setTextColor(Color.WHITE)
            holder.tvRouteValue.setTextColor(Color.WHITE)
        }
        // Values are shown exactly as stored on the model; the adapter does no formatting of dose
        // or route.
        holder.tvMedicationName.text = medicationAdminModelList[position].medicationName
        holder.tvDoseValue.text = medicationAdminModelList[position].medicationDose
        holder.tvRouteValue.text = medicationAdminModelList[position].medicationRoute
    }


    /**
     * Holds the three text views and the five plain views that are whitened in dark mode, each
     * looked up once per holder.
     */
    class MedicationAdminViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMedicationName: TextView = itemView.findViewById(R.id.tvMedicationName)
        var tvDoseValue: TextView = itemView.findViewById(R.id.tvDoseValue)
        var tvRouteValue: TextView = itemView.findViewById(R.id.tvRouteValue)
        var viewCustomMedication1: View = itemView.findViewById(R.id.viewCustomMedication1)
        var viewCustomMedication2: View = itemView.findViewById(R.id.viewCustomMedication2)
        var viewCustomMedication3: View = itemView.findViewById(R.id.viewCustomMedication3)
        var viewCustomMedication4: View = itemView.findViewById(R.id.viewCustomMedication4)
        var viewCustomMedication5: View = itemView.findViewById(R.id.viewCustomMedication5)
    }
}
