/*
 * Shows a list of immigration purpose entries as rows, each with the purpose name and a check icon
 * tinted by that entry's selected flag. Row text color follows the light or dark mode stored in
 * preferences. A tap on a row is passed, by its position, to the callback registered through
 * setClickOnImmigrationProcessInterface.
 */
package com.fendalio.libtravel.activity.immigrationForm.adapter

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

class ImmigrationPurposeAdapter(var context: Context, list: ArrayList<ImmigrationNPHILCommanModel>) : RecyclerView.Adapter<ImmigrationPurposeAdapter.MyImmigrationPurposeHolder>() {

    /**
     * Assigned in init to the same list object the constructor receives, so the adapter reads the
     * caller's list rather than a copy.
     */
    var immigrationPurposeList: ArrayList<ImmigrationNPHILCommanModel>
    class MyImmigrationPurposeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivUnCheck: ImageView
        var tvPurpose: TextView
        var llImmigratinProcessMain:LinearLayout

        init {
            ivUnCheck = itemView.findViewById(R.id.ivUnCheck)
            tvPurpose = itemView.findViewById(R.id.tvPurpose)
            llImmigratinProcessMain = itemView.findViewById(R.id.llImmigratinProcessMain)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyImmigrationPurposeHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.custom_immigration_purpose, parent, false)
        return MyImmigrationPurposeHolder(view)
    }

    override fun getItemCount(): Int {
        return immigrationPurposeList.size
    }

    override fun onBindViewHolder(holder: MyImmigrationPurposeHolder, position: Int) {
        // The listener captures the position at bind time and hands only that index to the
        // callback, which decides what selection means.
        holder.llImmigratinProcessMain.setOnClickListener {

            anImmigrationProcessInterface.selectImmigrationProcess(position)

        }

        holder.tvPurpose.setText(immigrationPurposeList.get(position).purposeName)

        // Selected rows tint the icon light grey and unselected rows white, so the selected flag
        // alone drives the icon's look.
        if (immigrationPurposeList.get(position).isSelected){
            holder.ivUnCheck.setColorFilter(context.resources.getColor(R.color.colorTextlightgrey))

        }
        else{
            holder.ivUnCheck.setColorFilter(context.resources.getColor(R.color.colorWhite))

        }

        // The mode preference is read again on every bind, and any value other than the light
        // constant gives white text.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            holder.tvPurpose.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        } else {
            holder.tvPurpose.setTextColor(context.resources.getColor(R.color.colorWhite))

        }

    }


    interface immigrationProcessInterface {
        fun selectImmigrationProcess(position: Int)

    }



    fun setClickOnImmigrationProcessInterface(clickInterface: immigrationProcessInterface) {
        anImmigrationProcessInterface = clickInterface
    }



    /**
     * Set only by setClickOnImmigrationProcessInterface, which must run before any row is tapped,
     * because reading an uninitialized lateinit property throws.
     */
    lateinit var anImmigrationProcessInterface: immigrationProcessInterface

    init {
        this.immigrationPurposeList = list
    }
}
