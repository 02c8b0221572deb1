/*
 * Shows a list of health districts, each with its name taken from purposeName and a check icon
 * that mirrors the model's isSelected flag. Tapping a row does not change any selection here. It
 * only reports the row position through healthDistrictInterface, so the listener decides what
 * becomes selected and must update the flags and notify the adapter.
 * setClickOnHealthDistrictInterface must be called before any tap because anInterface is lateinit.
 */
package com.fendalio.libtravel.activity.nphilServey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ImmigrationNPHILCommanModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

import java.util.ArrayList

class HealthDistrictAdapter(
    var context: Context,
    var healthDistrictList: ArrayList<ImmigrationNPHILCommanModel>
) : RecyclerView.Adapter<HealthDistrictAdapter.HealthDistrictMyHolder>()
{
    class HealthDistrictMyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var llHealthDistrictMain = itemView.findViewById<LinearLayout>(R.id.llHealthDistrictMain)
        var ivUnCheck = itemView.findViewById<ImageView>(R.id.ivUnCheck)
        var tvHealthDistrict = itemView.findViewById<TextView>(R.id.tvHealthDistrict)
    }
    
    /**
     * Tapping a row before this is set throws UninitializedPropertyAccessException.
     */
    lateinit var anInterface:healthDistrictInterface

    interface healthDistrictInterface{
        fun selectHealthDistrict(position:Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthDistrictMyHolder {
        return HealthDistrictMyHolder(LayoutInflater.from(context).inflate(R.layout.custom_health_districy,parent,false))
    }

    override fun getItemCount(): Int {
        return healthDistrictList.size
    }

    override fun onBindViewHolder(holder: HealthDistrictMyHolder, position: Int) {

        // Only dark mode recolors the text; otherwise the layout's color is kept.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            holder.tvHealthDistrict.setTextColor(context.getColor(R.color.colorWhite))
        }
        // Both branches set the icon, so a reused holder never keeps the check state of the
        // district it showed before.
        if (healthDistrictList.get(position).isSelected) {
            holder.ivUnCheck.setImageDrawable(context.resources.getDrawable(R.drawable.ic_check))
        } else {
            holder.ivUnCheck.setImageDrawable(context.resources.getDrawable(R.drawable.ic_uncheck))
        }

        holder.tvHealthDistrict.text = healthDistrictList[position].purposeName

        // Passes the position captured at bind time, for example 0 for the first district.
        holder.llHealthDistrictMain.setOnClickListener {
            anInterface.selectHealthDistrict(position)
        }
    }

    fun setClickOnHealthDistrictInterface(clickInterface:healthDistrictInterface) {
        anInterface = clickInterface
    }


}
